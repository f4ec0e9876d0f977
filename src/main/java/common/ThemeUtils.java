package common;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.view.WindowManager;

import tw.org.miroria.android.lifestudy.PublicFunction;

/**
 * The theme colours and text size of the lifestudydrm screens; PublicFunction does the work.
 * Themes run 1 to 5; text type 1 is a heading, 2 body text.
 */
public class ThemeUtils {

	public static Drawable getTitleBackground(Resources res, int theme) {
		return PublicFunction.GetTitleBackgroup(res, theme);
	}

	public static Drawable getBackground(Resources res, int theme) {
		return PublicFunction.GetListBackgroup(res, theme);
	}

	public static Drawable getItemBackground(Resources res, int theme) {
		return PublicFunction.GetListBackgroup(res, theme);
	}

	public static int getTextColor(Resources res, int theme, int type) {
		return PublicFunction.GetListTextColor(res, theme, type);
	}

	public static float getTextSize(Resources res, WindowManager manager, int sp) {
		return PublicFunction.getSP(res, manager, sp);
	}

	public static float getScaledTextSize(Resources res, WindowManager manager, int sp) {
		return PublicFunction.getSP(res, manager, sp);
	}

	/** Each screen reads its theme from the preferences itself, so a start needs nothing more. */
	public static void onActivityStart(Context context) {
	}
}
