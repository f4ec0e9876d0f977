/*
 * Static helpers shared by the screens to pick title background, list background and list text
 * colors by theme number, plus a text size helper. For each background lookup, a theme with no
 * matching case keeps the default the method starts with.
 */
package tw.org.miroria.android.lifestudy;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import tw.org.miroria.android.lifestudydrm.R;

public class PublicFunction {

	public static Drawable GetTitleBackgroup(Resources res,int theme){
		Drawable dr=res.getDrawable(R.drawable.khaki_color);
		switch(theme)
		{
		case 1:		dr=res.getDrawable(R.drawable.khaki_color);break;
		case 2:		dr=res.getDrawable(R.drawable.brown_color);break;
		case 3:		dr=res.getDrawable(R.drawable.brown_color);break;
		case 4:		dr=res.getDrawable(R.drawable.khaki_color);break;
		case 5:		dr=res.getDrawable(R.drawable.blackgrey_color);break;
		}
		return dr;
	}

	/**
	 * ListType 1 is the first line and 2 the second; each starts from its own default color,
	 * overridden only for theme 4 (second line) and theme 5 (both lines).
	 */
	public static int GetListTextColor(Resources res ,int theme,int ListType)
	{
		int color=res.getColor(R.drawable.peru_color);

		if(ListType==2)
			color=res.getColor(R.drawable.dimgray_color);

		switch(theme)
		{
		case 4:		if(ListType==2)
						color=res.getColor(R.drawable.white_color);break;
		case 5:		if(ListType==1)
						color=res.getColor(R.drawable.lightgoldenrodyellow_color);
					else
						color=res.getColor(R.drawable.white_color);
					break;
		}
		return color;
	}


	public static Drawable GetListBackgroup(Resources res,int theme){
		Drawable dr=res.getDrawable(R.drawable.beige_color);

		switch(theme)
		{
		case 1:		dr=res.getDrawable(R.drawable.beige_color);break;
		case 2:		dr=res.getDrawable(R.drawable.white_color);break;
		case 3:		dr=res.getDrawable(R.drawable.grey_color);break;
		case 4:		dr=res.getDrawable(R.drawable.black_color);break;
		case 5:		dr=res.getDrawable(R.drawable.blue_color);break;
		}
		return dr;
	}

	/**
	 * Converts num sp to pixels, then divides by the display density, which leaves num times the
	 * system font scale; e.g. num 20 with font scale 1.15 gives 23 on any screen density.
	 */
	public static float getSP(Resources res,WindowManager manager,int num){ 
		float dipValue=TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,num,res.getDisplayMetrics());
		DisplayMetrics dm=new DisplayMetrics();
		manager.getDefaultDisplay().getMetrics(dm);
		return dipValue*(160f/dm.densityDpi);
	}    
}
