/*
 * Shows a cover image for two seconds and then opens a01menu, but only for a registered install:
 * CheckISREG finishes the activity when LicenseKey is still "NULL". onCreate also stores 9999 as
 * the a01position value in the FIELDS table of b02config.db. The delayed jump is posted in onStart
 * and cancelled in onStop and on Back, so it fires only while the cover is visible.
 */
package tw.org.miroria.android.LifeStudydrm;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.Window;
import android.widget.ImageButton;

public class a00coverpage extends Activity {

	ImageButton imageCover = null;

	private static final int dbVERSION = 1;
	private static final String dbDBNAME = "b02config.db";
	private static final int unusePOSITION = 9999;
	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;

	// 進入主選單
	private final Handler handler = new Handler();
	/**
	 * Starts a01menu without finishing this activity, so the cover stays beneath the menu on the
	 * back stack.
	 */
	private Runnable GotoMenu = new Runnable() {
		@Override
		public void run() {
			Intent intent = new Intent();
			intent.setClass(a00coverpage.this, a01menu.class);
			startActivity(intent);
		}
	};

	/**
	 * Runs only when the activity handles configuration changes itself; it reloads the portrait or
	 * landscape layout.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// checks the orientation of the screen
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.a00coverpage_v);
		} else {
			setContentView(R.layout.a00coverpage_h);
		}
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("a00coverpage a01menu");
		// finish() does not end onCreate, so the layout and database write below still run before
		// the activity closes.
		CheckISREG(this);
		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 隱藏標題列
		// checks the orientation of the screen
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.a00coverpage_v);
		} else {
			setContentView(R.layout.a00coverpage_h);
		}

		
		// 移除本主選單的點選記錄
		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		// INSERT OR REPLACE overwrites a conflicting row instead of failing; the stored value is
		// unusePOSITION.
		String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a01position' ,  '"
				+ String.valueOf(unusePOSITION) + "' )";
		db = helper.getWritableDatabase();
		db.execSQL(sql);
		System.out.println("取消本頁點選記錄:" + sql);
		db.close();
	}

	/**
	 * Finishes the given activity when LicenseKey is "NULL", the value Register_rst writes on
	 * reset.
	 */
	public static void CheckISREG(Activity activity) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(activity);
		// ●●●●● 程式載入前先檢查產品註冊情形 ●●●●●
		String SN = prefs.getString("LicenseKey", "NULL");
		if (SN.compareTo("NULL") == 0) {
			activity.finish();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// ●●●●● 程式載入前先檢查產品註冊情形 ●●●●●
		CheckISREG(this);

		// 延遲2秒後直接進入 a01menu
		handler.postDelayed(GotoMenu, 2000);
	}

	@Override
	protected void onStop() {
		super.onStop();

		// onStart posts it again on return
		handler.removeCallbacks(GotoMenu);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Cancels the pending jump so pressing Back during the delay does not open the menu.
		handler.removeCallbacks(GotoMenu);
	}

}
