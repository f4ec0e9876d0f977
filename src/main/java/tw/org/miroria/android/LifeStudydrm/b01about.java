/*
 * Shows the About screen: a custom title bar, a version line built from the package's versionName,
 * and a menu icon that opens an options menu. The version gets " DRM" when the package name
 * contains "drm" anywhere and " PLAY" otherwise; e.g. versionName 2.1 in a package ending in
 * LifeStudydrm gives "Ver 2.1 DRM". The icon click goes through showOptionsMenu to the
 * openOptionsMenu override.
 */
package tw.org.miroria.android.LifeStudydrm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

public class b01about extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.b01about);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.my_title);
		TextView tv = (TextView) findViewById(R.id.title_txt);
		tv.setText(getText(R.string.app_name) + " ● "
				+ getString(R.string.str_setting));

		// If the package lookup fails, verName stays empty and the label reads just "Ver ".
		String verName = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);

			verName = info.versionName;
			String packageName = info.packageName;
			if (packageName.lastIndexOf("drm") >= 0) {
				verName += " DRM";
			} else {
				verName += " PLAY";
			}// end if
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}// end try

		TextView tv1 = (TextView) findViewById(R.id.about_version);
		tv1.setText("Ver " + verName);

		// Both branches do the same thing, so on any screen size show_menu1 to show_menu4 are GONE
		// (8) and show_menu is VISIBLE (0).
		if (isTablet(getApplicationContext())) {
			ImageView show_menu1 = (ImageView) findViewById(R.id.show_menu1);
			ImageView show_menu2 = (ImageView) findViewById(R.id.show_menu2);
			ImageView show_menu3 = (ImageView) findViewById(R.id.show_menu3);
			ImageView show_menu4 = (ImageView) findViewById(R.id.show_menu4);
			ImageView show_menu = (ImageView) findViewById(R.id.show_menu);

			show_menu1.setVisibility(View.GONE);
			show_menu2.setVisibility(View.GONE);
			show_menu3.setVisibility(View.GONE);
			show_menu4.setVisibility(View.GONE);
			show_menu.setVisibility(View.VISIBLE);
		} else {
			ImageView show_menu1 = (ImageView) findViewById(R.id.show_menu1);
			ImageView show_menu2 = (ImageView) findViewById(R.id.show_menu2);
			ImageView show_menu3 = (ImageView) findViewById(R.id.show_menu3);
			ImageView show_menu4 = (ImageView) findViewById(R.id.show_menu4);
			ImageView show_menu = (ImageView) findViewById(R.id.show_menu);

			show_menu1.setVisibility(View.GONE);
			show_menu2.setVisibility(View.GONE);
			show_menu3.setVisibility(View.GONE);
			show_menu4.setVisibility(View.GONE);
			show_menu.setVisibility(View.VISIBLE);
		}

	}
	
	@Override
	public void openOptionsMenu() {
		invalidateOptionsMenu();

		Configuration config = getResources().getConfiguration();
		// Above LARGE, screenLayout on the shared Configuration is set to LARGE only around the
		// super call and restored afterwards.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
		} else {
			super.openOptionsMenu();
		}
	}// end openOptionsMenu

	public static boolean isScreenOriatationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	/**
	 * True for the LARGE size class and above, after masking off the other screenLayout bits.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/* 选单按钮 */
	public void showOptionsMenu() {
		this.openOptionsMenu();
	}

	/**
	 * onClick target for the menu icon; routes through showOptionsMenu to the openOptionsMenu
	 * override.
	 */
	public void onClickShowMenu(View v) {
		showOptionsMenu();
	}

}
