/*
 * Shows an about screen whose version label is the installed package's version name plus a " DRM"
 * or " PLAY" suffix, chosen by whether the package name contains "drm". In the non-DRM case the
 * release-license button is hidden. That button's handler asks for confirmation, then opens
 * Register_rst and closes this screen. A second handler shows a short informational dialog with a
 * close button.
 */
package tw.org.miroria.android.lifestudydrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import tw.org.miroria.android.LifeStudydrm.Register_rst;

public class About extends Activity {
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		Button release_license_btn = (Button)findViewById(R.id.release_license);
		// Starts empty, so if the package lookup fails the label still reads "Ver: " with nothing
		// after it and neither suffix is added.
		String verName="";
		try {
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			verName = pinfo.versionName;
			String pkName = pinfo.packageName;
			
			// lastIndexOf returns -1 only when the text is absent, so "drm" anywhere in the
			// package name selects the DRM branch.
			if(pkName.lastIndexOf("drm")>=0) {
				verName += " DRM";
			}else {
				release_license_btn.setVisibility(View.GONE);
				verName += " PLAY";
			}
			
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		final TextView text = (TextView)findViewById(R.id.version);
		text.setText("Ver: "+verName);

	}
	
	/**
	 * Takes a View so it can act as a click handler; nothing is unregistered until the user
	 * presses Ok.
	 */
	public void release_license(View V) {
		AlertDialog alertDialog = new AlertDialog.Builder( About.this ).create();
		alertDialog.setTitle( getString(R.string.un_register) );
		alertDialog.setMessage( getString(R.string.un_register_tip) );
		                  
		alertDialog.setButton( "Ok" , new DialogInterface.OnClickListener() {
		    	// 點選 Ok 解除註冊
		        public void onClick(DialogInterface dialog, int which) {
		            Intent intent = new Intent();
		            intent.setClass(About.this, Register_rst.class);
		            startActivity(intent);
		           	// Finishing removes this screen from the back stack, so leaving Register_rst
		           	// does not return here.
		           	About.this.finish();
		        }
		});

		alertDialog.show();
	}

	public void show_briefly(View V) {
		AlertDialog alertDialog = new AlertDialog.Builder( About.this ).create();
		alertDialog.setTitle( getString(R.string.about_dialog_title) );	
		alertDialog.setMessage( getString(R.string.about_dialog_data) );
		                  
		alertDialog.setButton( getString(R.string.dialog_close) , new DialogInterface.OnClickListener() {
		    	// 點選關閉對話盒
		        public void onClick(DialogInterface dialog, int which) {
		        	// Cancelling only dismisses the dialog; no other action follows.
		        	dialog.cancel();
		        }
		});

		alertDialog.show();
	}
	
}
