/*
 * Shows one map image, picked by the "id" extra and fitted to the screen, which the user can drag
 * to pan and zoom up to four steps each way with two buttons. onCreate decodes the drawable once
 * into bmp and computes init_scale so the shorter side fits. small() and big() then rebuild a
 * scaled copy from that same original each time, using init_scale times the running
 * scaleWidth/scaleHeight factor. The zoom counter is shared by both methods and decides which
 * button is enabled.
 */
package tw.org.miroria.android.lifestudy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import tw.org.miroria.android.lifestudydrm.R;

public class MapView extends Activity {

	private ImageButton mZoomOutButton, mZoomInButton;
	private ImageView mImageView;
	private Bitmap bmp;
	/**
	 * Net count of zoom-in minus zoom-out presses, held within -4..4 by disabling the matching
	 * button at either end.
	 */
	private int zoom = 0;
	/**
	 * Running zoom factor relative to the fitted size; set back to exactly 1 whenever zoom returns
	 * to 0.
	 */
	private float scaleWidth = 1;
	private float scaleHeight = 1;
	/**
	 * Fit-to-screen factor set once in onCreate; stays 1 when the image already fits.
	 */
	private double init_scale = 1;
	/**
	 * Last touch position, used to turn each move event into a scroll offset.
	 */
	float mx, my;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mapview);

		int id = getIntent().getExtras().getInt("id");
		String[] item_name = getResources().getStringArray(R.array.maplist);
		// The title array is indexed from 0 while ids start at 1, so id 1 gets item_name[0].
		setTitle(item_name[id-1]);
		mImageView = (ImageView)findViewById(R.id.imageview);

		// Looks up the drawable named map_ plus the id, e.g. id 3 gives map_3; the decoded bitmap
		// stays unscaled and is the source for every later zoom.
		bmp = BitmapFactory.decodeResource(getResources(),
				getResources().getIdentifier("map_" + id, "drawable", getPackageName()));

		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int displayWidth = dm.widthPixels;
		int displayHeight = dm.heightPixels - 60;

		// Only the shorter side is fitted, and only when it is too large: a 2000x1000 map on an
		// 800-pixel-high display (740 after subtracting 60) gets init_scale 740/1000 = 0.74. The
		// longer side may then extend past the screen and is reached by dragging.
		if(bmpWidth > bmpHeight){
			if(bmpHeight > displayHeight)
				init_scale = (double)displayHeight / bmpHeight;
		}
		else{
			if(bmpWidth > displayWidth)
				init_scale = (double)displayWidth / bmpWidth;
		}

		Matrix matrix = new Matrix();
		matrix.postScale((float)init_scale, (float)init_scale);

		// createBitmap with the matrix returns a new filtered, scaled copy, leaving bmp unchanged
		// for later zooms.
		Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
		mImageView.setImageBitmap(resizeBmp);

		mImageView.setOnTouchListener(OT);

		mZoomOutButton = (ImageButton)findViewById(R.id.myButton1);
		mZoomInButton = (ImageButton)findViewById(R.id.myButton2);

		mZoomOutButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				small();
			}
		});

		mZoomInButton.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				big();
			}
		});
	}

	/**
	 * Drag-to-pan handler; returning true keeps the view receiving the rest of each gesture.
	 */
	private View.OnTouchListener OT=new View.OnTouchListener(){

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) { 
            case MotionEvent.ACTION_DOWN: 
            	mx = event.getX(); 
            	my = event.getY(); 
                break; 
            case MotionEvent.ACTION_MOVE: 
            	float curX = event.getX(); 
            	float curY = event.getY(); 
            	// The offset is the reverse of the finger's movement so the content follows it,
            	// e.g. a move from x=200 to x=150 calls scrollBy(50, …), shifting the content 50
            	// pixels left.
            	mImageView.scrollBy((int)(mx - curX), (int)(my - curY)); 
            	mx = curX; 
            	my = curY; 
                break; 
            case MotionEvent.ACTION_UP: 
            	float curX1 = event.getX(); 
            	float curY1 = event.getY(); 
            	// Applies the final bit of movement on release; mx/my are not updated because the
            	// next ACTION_DOWN resets them.
            	mImageView.scrollBy((int)(mx - curX1), (int)(my - curY1));
            	break;
        	}
			return true;
		}
	};

	/**
	 * Zooms out one step by a factor of 0.8 and re-renders from the original bitmap.
	 */
	private void small()
	{
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		float scale = (float) 0.8;

		zoom -=1;
		// Returning to step 0 sets the factor to exactly 1 instead of multiplying, so a zoom-in
		// then a zoom-out gives 1 rather than the float product 1.25*0.8.
		if(zoom == 0){
			scaleWidth = 1;
			scaleHeight = 1;
		}
		else{
			scaleWidth = scaleWidth * scale;
			scaleHeight = scaleHeight * scale;
		}
		// zoom factor is applied on top of the initial fit-to-screen scale
		Matrix matrix = new Matrix();
		matrix.postScale((float)(init_scale)*scaleWidth,(float)(init_scale)*scaleHeight);

		Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
		mImageView.setImageBitmap(resizeBmp);

		// Any zoom-out makes zoom-in possible again; at -4 (factor 0.8^4 = 0.41) zoom-out is
		// disabled.
		mZoomInButton.setEnabled(true);
		if(zoom <= -4)
			mZoomOutButton.setEnabled(false);
	}

	/**
	 * Mirror of small() with factor 1.25; at +4 the factor is 1.25^4 = 2.44 and zoom-in is
	 * disabled.
	 */
	private void big()
	{
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		float scale = (float) 1.25;

		zoom += 1;
		if(zoom == 0){
			scaleWidth = 1;
			scaleHeight = 1;
		}
		else{
			scaleWidth = scaleWidth * scale;
			scaleHeight = scaleHeight * scale;
		}
		// zoom factor is applied on top of the initial fit-to-screen scale
		Matrix matrix = new Matrix();
		matrix.postScale((float)init_scale*scaleWidth,(float)init_scale*scaleHeight);

		Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);
		mImageView.setImageBitmap(resizeBmp);

		mZoomOutButton.setEnabled(true);
		if(zoom >= 4)
			mZoomInButton.setEnabled(false);
	}
}
