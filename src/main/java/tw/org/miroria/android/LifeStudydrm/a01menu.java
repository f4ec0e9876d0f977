/*
 * The main menu: one row a week, from the menu plist that DCSTools.menuServer serves. The plist is
 * fetched off the main thread and kept in CACHE_PLIST; offline, or when the fetch fails, the cached
 * copy is used. The first store_WEEKS + 1 weeks are listed without their four-character prefix, and
 * a tap opens a03menu with that week's rows. The options menu opens About, the book list, the
 * settings and the daily lists.
 */
package tw.org.miroria.android.LifeStudydrm;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import tw.org.miroria.android.lifestudydrm.About;

public class a01menu extends ListActivity
{
	/**
	 * The settings database. This activity reads and writes its FIELDS rows and adds the
	 * CACHE_PLIST table to it.
	 */
	private static final String dbDBNAME  = "b02config.db";
	private static final int dbVERSION    = 1;
	/**
	 * Means no remembered row. onStart scrolls only when a01position is below it, and getView
	 * highlights only the row whose index equals a01position.
	 */
	private static final int unusePOSITION= 9999;
	private NSDictionary rootDict = null;
	/**
	 * The sorted plist keys now listed. It starts empty, so the adapter that onStart sets before
	 * the fetch ends has no rows.
	 */
	private String[] TitleOfArray = new String[0];
	private int a01position = unusePOSITION;
	/**
	 * Read from FIELDS by getConfig. A value of 0 lists one week and 3 lists four.
	 */
	private int store_WEEKS = 0;
	private DBOpenHelper helper = null;
	private SQLiteDatabase db   = null;

	//被點選的清單
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		//記錄a01position
		db = helper.getWritableDatabase();
		// INSERT OR REPLACE keeps a single a01position row, overwritten on each tap. The index is
		// stored as text and parsed back by getConfig.
		String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a01position' , ? )";
		db.execSQL( sql, new Object[] { String.valueOf(position) } );
		System.out.println("保存頁面點選記錄:" + position);
		db.close();
		//到 a03menu
		Intent intent = new Intent();
		intent.setClass(this, a03menu.class);
		Bundle bundle = new Bundle();
		// Only this week's part of rootDict goes on, as an XML plist string, together with its
		// full key, prefix included.
		bundle.putString("plistXML", rootDict.objectForKey(TitleOfArray[position]).toXMLPropertyList());
		bundle.putString("TitleSTR", TitleOfArray[position]);
		intent.putExtras(bundle);
		startActivity(intent);
	} //end onListItemClick()

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// A custom title has to be requested before setContentView. setFeatureInt after it then
		// fills in the my_title layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a01menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);
		TextView title_txt = (TextView) findViewById(R.id.title_txt);
		title_txt.setText(getText(R.string.app_name));
		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		db = helper.getWritableDatabase();
		// Created before readMenu_asyncTask starts, so onPostExecute can always store or look up
		// the cached copy.
		db.execSQL("CREATE TABLE IF NOT EXISTS CACHE_PLIST (CACHE_NAME TEXT PRIMARY KEY, ACCESS_PLIST TEXT)");
		db.close();

		// As on d01menu: on handsets and on large screens in landscape only show_menu stays visible.
		int[] menuIDs = { R.id.show_menu1, R.id.show_menu2, R.id.show_menu3, R.id.show_menu4 };
		for (int menuID : menuIDs)
		{
			findViewById(menuID).setVisibility(View.GONE);
		}
		ImageView imageViewM = (ImageView) this.findViewById(R.id.show_menu);
		if ( d01menu.isTablet(getApplicationContext()) && d01menu.isScreenOriatationPortrait(this) )
		{
			imageViewM.setVisibility(View.GONE);
		}
		else
		{
			imageViewM.setVisibility(View.VISIBLE);
		}

		// The list stays empty until onPostExecute parses a plist and calls showWeeks.
		new readMenu_asyncTask().execute(DCSTools.menuServer + "a01menu.plist");
	} // end on Create()

	//讀取主選單：線上讀取並存入暫存資料庫，離線或失敗時取用暫存（資料庫只在主執行緒使用）
	class readMenu_asyncTask extends AsyncTask <String, Void, String>
	{
		@Override
		protected String doInBackground(String... menuURL)
		{
			if (DCSTools.haveInternet((ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE)))
			{
				try {
					// Whatever plist form the library reads is turned into XML text. The cache and
					// the intent extras therefore always hold one format.
					InputStream is = new URL(menuURL[0]).openStream();
					String xml = PropertyListParser.parse(is).toXMLPropertyList();
					is.close();
					return xml;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Null, whether offline or after any exception, tells onPostExecute to fall back on
			// the cached copy.
			return null;
		}

		@Override
		protected void onPostExecute(String xml)
		{
			if (xml != null)
			{
				DCSTools.savePLIST(helper, "a01menu", xml);
			}
			else
			{
				xml = DCSTools.getsPLIST(helper, "a01menu");
			}
			try {
				// A copy that cannot be read as a dictionary, a null one included, throws here.
				// The no-data toast then shows and rootDict stays null.
				rootDict = (NSDictionary) PropertyListParser.parse(xml.getBytes());
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), getString(R.string.str_nodata), Toast.LENGTH_SHORT).show();
				return;
			}
			showWeeks();
		}
	}

	//列出前 store_WEEKS + 1 週
	private void showWeeks()
	{
		String[] keys = rootDict.allKeys();
		// Keys sort as strings, so prefixes such as 001, and 002, keep the weeks in order.
		// Math.min keeps the copy within the keys present: store_WEEKS 3 with only two keys lists
		// two.
		Arrays.sort(keys);
		TitleOfArray = Arrays.copyOf(keys, Math.min(keys.length, store_WEEKS + 1));
		setListAdapter(new MyCustomAdapter(this, R.layout.row01a, TitleOfArray));
	}

	//顯示選單
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		menu.add(0, 0, 0, getText(R.string.str_about)).setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 1, 1, getText(R.string.str_BookList)).setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, 2, 2, getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);
		menu.add(0, 3, 3, getText(tw.org.miroria.android.lifestudydrm.R.string.str_daily)).setIcon(android.R.drawable.ic_menu_today);
		return super.onCreateOptionsMenu(menu);
	} //end onCreateOptionsMenu

	//點選選單
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		Intent intent = new Intent();
		// The ids are the ones given in onCreateOptionsMenu. Any other id only reaches the
		// superclass.
		switch (item.getItemId())
		{
			case 0:	// 關於
				intent.setClass(this, About.class);
				startActivity(intent);
				break;
			case 1:	// 書單
				intent.setClass(this, a04book.class);
				startActivity(intent);
				break;
			case 2: // 設定
				intent.setClass(this, b02config.class);
				startActivity(intent);
				break;
			case 3: // 每日
				intent.setClass(this, d01menu.class);
				startActivity(intent);
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void onClickShowMenu(View v)
	{
		openOptionsMenu();
	}

	public class MyCustomAdapter extends ArrayAdapter<String>
	{
		public MyCustomAdapter(Context context, int textViewResourceId, String[] objects)
		{
			super(context, textViewResourceId, objects);
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LayoutInflater inflater = getLayoutInflater();
			// The remembered row uses row01c and every other row uses row01b. Each call inflates a
			// fresh row and ignores convertView.
			View row = inflater.inflate(position == a01position ? R.layout.row01c : R.layout.row01b, parent, false);
			TextView label = (TextView) row.findViewById(R.id.weekofday);
			label.setText(TitleOfArray[position].substring(4));
			return row;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The settings are read again each time the screen returns. A changed store_WEEKS is then
		// applied to the kept rootDict without a new fetch.
		getConfig();
		if (rootDict != null) showWeeks();
		else setListAdapter(new MyCustomAdapter(this, R.layout.row01a, TitleOfArray));
		if (a01position < unusePOSITION)
		{
			// Selects the row above the remembered one so it is not pressed against the top. Row 0
			// stays at 0.
			setSelection(a01position > 0 ? a01position - 1 : a01position);
		}
	} //end onStart

	public void getConfig()
	{
		db = helper.getWritableDatabase();
		Cursor cursor = db.rawQuery("SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'a01position' , 'store_WEEKS' )", null);
		// A row that is absent leaves the current value. A FIELD_DATA that is not an integer makes
		// parseInt throw.
		while (cursor.moveToNext())
		{
			String fieldNAME = cursor.getString(cursor.getColumnIndex("FIELD_NAME"));
			String fieldDATA = cursor.getString(cursor.getColumnIndex("FIELD_DATA"));
			if (fieldNAME.equals("a01position")) a01position = Integer.parseInt(fieldDATA);
			if (fieldNAME.equals("store_WEEKS")) store_WEEKS = Integer.parseInt(fieldDATA);
		}
		cursor.close();
		db.close();
	}
}
