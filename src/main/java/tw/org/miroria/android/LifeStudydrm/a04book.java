/*
 * Lists the user's saved bookmarks from the BOOKMARK table of b02config.db and lets the user play
 * them, delete them or open the About and settings screens. Each onStart reads saved settings from
 * FIELDS, turns BOOKMARK rows into a plist array written to a private file, then parses that file
 * back into rootArray. The list adapter, the tap handler and the delete path all index rootArray by
 * list position. Entries carry a three-digit position plus comma prefix that readers strip with
 * substring(4). A tap records the choice in FIELDS and starts b03player; a long press offers
 * deletion, after which the whole onStart sequence reruns to rebuild the list.
 */
package tw.org.miroria.android.LifeStudydrm;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;

import tw.org.miroria.android.lifestudydrm.About;

public class a04book extends ListActivity {

	private static final String A04TAG = "A04TAG";
	
	/**
	 * Parsed plist from bookDict_read; each entry is a five-element NSArray whose index equals its
	 * list row position.
	 */
	private NSArray rootArray = null;
	/**
	 * One string per rootArray entry; it only sizes the adapter, since getView reads rootArray
	 * directly.
	 */
	private String[] TitleOfArray = null;
	private String[] sectionOfposition = new String[3000];
	/**
	 * Sentinel meaning no row has been stored as selected; onStart skips setSelection while
	 * a04position still holds it.
	 */
	private static final int unusePOSITION = 9999;

	/**
	 * Loaded from the FIELDS row named a04position in getConfig; getView highlights the row with
	 * this index.
	 */
	private int a04position = unusePOSITION;// 選取點
	private DBOpenHelper DBhelper = null;
	private SQLiteDatabase db = null;

	private static final String dbDBNAME = "b02config.db";
	private static final int dbVERSION = 1;

	private static final int NONEGRP = 3000;
	ListView lstChpNode = null;
	
	/**
	 * Directory searched for downloaded files in getView; being static, the value read by
	 * getConfig persists across instances, and "0" stays when FIELDS has no store_extsd_path row.
	 */
	private static String store_extsd_path = "0";

	// 刪除一個章節供時點選
	public void LongPress() {
		lstChpNode = (ListView) findViewById(android.R.id.list);
		// The row is remembered in edit_position because the dialog's own click listener fires
		// later, after this callback has returned.
		lstChpNode.setOnItemLongClickListener(new OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				System.out
						.println("onItemLongClick position --> " + position);

				edit_position = position;

				String[] itemOp = getResources().getStringArray(
						tw.org.miroria.android.lifestudydrm.R.array.str_book_delete);
				// --
				final Dialog dialog = new Dialog(a04book.this);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.setContentView(R.layout.b04showtext_diag);
				ListView list = (ListView) dialog
						.findViewById(R.id.listExample);
				dialog.setCancelable(true);
				// Set Adapter
				list.setAdapter(new ArrayAdapter(a04book.this,
						android.R.layout.simple_list_item_1, itemOp));
				dialog.show();
				// Only the first entry of str_book_delete deletes; any other choice just closes
				// the dialog.
				list.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView parent, View v,
							int position, long id) {
						System.out
								.println("list.setOnItemClickListener --->> "
										+ edit_position);
						dialog.dismiss();
						switch (position) {
						case 0:
							RemoveVerseOne(edit_position);
							break;
						default:
							break;
						}
					}// end onItemClick
				});// end last.setOnItemClickListener

				registerForContextMenu(list);
				// Returning true consumes the long press, so onListItemClick is not also called
				// for the same touch.
				return true;
			}// end onItemLongClick
		});// end setOnItemLongClickListener

		registerForContextMenu(lstChpNode);
	}// end LongPress

	/**
	 * Row index captured on long press and read back when a dialog option is chosen.
	 */
	private int edit_position = 0;// --> 修改位置

	public void RemoveVerseOne(int position) {
		NSArray obj = (NSArray) rootArray.objectAtIndex(position);

		String web_addr = obj.objectAtIndex(1).toString().substring(4);
		String sql = " delete from BOOKMARK where  WEB_ADDR = ? ";
		System.out.println(sql);
		db = DBhelper.getWritableDatabase();
		db.execSQL(sql, new Object[] { web_addr });

		// Moves the saved selection one row up, so deleting row 4 stores 3; deleting row 0 leaves
		// the stored value unchanged.
		if (position > 0) {
			sql = "INSERT OR REPLACE INTO FIELDS "
					+ "(FIELD_NAME, FIELD_DATA) " + "VALUES ( 'a04position' , "
					+ " '" + String.valueOf(position-1) + "' )";
			db.execSQL(sql);
			System.out.println("保存頁面點選記錄:" + sql);
		}

		db.close();
		// Calling onStart directly reruns getConfig, bookDict and bookDict_read, so the list and
		// highlight reflect the deletion.
		onStart();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		System.out.println("a04book.java");

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.a04book);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.my_title);
		TextView tv = (TextView) findViewById(R.id.title_txt);
		tv.setText(getText(R.string.app_name) + " - "
				+ getText(R.string.a04book));

		// Only the helper is kept; each method opens the database from it and closes it again when
		// done.
		DBhelper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);

		LongPress();
		
		// On large screens the layout's menu icons are left as inflated; on smaller ones
		// show_menu1 to show_menu4 are set GONE (8) and show_menu VISIBLE (0).
		if (isTablet(getApplicationContext())) {
			ImageView show_menu1 = (ImageView) findViewById(R.id.show_menu1);
			ImageView show_menu2 = (ImageView) findViewById(R.id.show_menu2);
			ImageView show_menu3 = (ImageView) findViewById(R.id.show_menu3);
			ImageView show_menu4 = (ImageView) findViewById(R.id.show_menu4);
			ImageView show_menu = (ImageView) findViewById(R.id.show_menu);		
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

	// 开启功能表, 大螢幕時以 LARGE 尺寸開啟
	@Override
	public void openOptionsMenu() {
		invalidateOptionsMenu();

		Configuration config = getResources().getConfiguration();
		// For size classes above LARGE, the shared Configuration object's screenLayout is swapped
		// to LARGE just around super.openOptionsMenu() and put back right after, so later readers
		// see the real value again.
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
	 * True for SIZE_LARGE and above, after masking off the other screenLayout bits.
	 */
	public static boolean isTablet(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	/**
	 * Parses the plist file that bookDict just wrote into rootArray and fills TitleOfArray with
	 * each entry's string form, so it depends on bookDict having run first in onStart.
	 */
	public void bookDict_read() {
		try {
			rootArray = (NSArray) PropertyListParser.parse(openFileInput(getString(R.string.a01toa02_plist)));
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this.getApplicationContext(),"讀取菜單文檔 失敗" , Toast.LENGTH_LONG).show();
		}
		TitleOfArray = new String[rootArray.count()];
		int i = 0;
		while (i < rootArray.count()) {
			TitleOfArray[i] = rootArray.objectAtIndex(i).toString();
			i++;
		}
	}// end bookDict_read

	/**
	 * Copies every BOOKMARK row into the plist file read by bookDict_read. Rows are first gathered
	 * into a dictionary keyed by WEB_ADDR, then numbered 1, 2, 3 in allKeys() order into
	 * five-element entries.
	 */
	public void bookDict() {
		int i = 0;
		
		// BOOKMARK
		NSDictionary NSBookmarkDict = new NSDictionary();
		db = DBhelper.getWritableDatabase();

		// Creating the table when missing lets the query below return zero rows on first run,
		// which produces an empty array file.
		String sql = "CREATE TABLE IF NOT EXISTS BOOKMARK (WEB_ADDR TEXT PRIMARY KEY, FIELD_DATA1 TEXT,FIELD_DATA2 TEXT, FIELD_DATA3 TEXT, FIELD_DATA4 TEXT )";
		db.execSQL(sql);

		Cursor cr = db
				.rawQuery(
						" select  WEB_ADDR , FIELD_DATA1, FIELD_DATA2, FIELD_DATA3, FIELD_DATA4 from BOOKMARK ORDER BY FIELD_DATA4 ",
						null);

		String web_addr;
		String days;
		String field_data1;
		String field_data2;
		String field_data3;

		while (cr.moveToNext()) {

			NSArray obj = new NSArray(5);

			web_addr = cr.getString(cr.getColumnIndex("WEB_ADDR"));
			field_data1 = cr.getString(cr.getColumnIndex("FIELD_DATA1"));
			field_data2 = cr.getString(cr.getColumnIndex("FIELD_DATA2"));
			field_data3 = cr.getString(cr.getColumnIndex("FIELD_DATA3"));
			days = cr.getString(cr.getColumnIndex("FIELD_DATA4"));

			try {
				obj.setValue(0, new NSString(web_addr));
				// FIELD_DATA1 and FIELD_DATA4 are URL-decoded here as UTF-8, once.
				obj.setValue(1, new NSString(java.net.URLDecoder.decode(
						field_data1, "UTF-8")));
				obj.setValue(2, new NSString(field_data2));
				obj.setValue(3, new NSString(field_data3));

				obj.setValue(4, new NSString(java.net.URLDecoder.decode(days,
						"UTF-8")));

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			NSBookmarkDict.put(web_addr, obj);
		}// end while

		NSArray items = new NSArray(NSBookmarkDict.count());

		int count = NSBookmarkDict.count();
		String[] keyArray = NSBookmarkDict.allKeys();

		try {
			while (i < count) {

				NSArray obj = new NSArray(5);
				NSArray itemTmp = (NSArray) NSBookmarkDict
						.objectForKey(keyArray[i]);
				// Entry layout: 0 title, 1 WEB_ADDR, 2 FIELD_DATA4, 3 FIELD_DATA2, each prefixed
				// with the %03d position and a comma, and 4 FIELD_DATA3 with no prefix. The prefix
				// is four characters for positions 1 to 999, matching the substring(4) used by
				// readers; e.g. position 7 and address "a" give "007,a".
				int posi = i + 1;
				obj.setValue(0, new NSString(String.format("%03d,%s",
						posi, itemTmp.objectAtIndex(1).toString())));
				obj.setValue(1, new NSString(String.format("%03d,%s",
						posi, itemTmp.objectAtIndex(0).toString())));

				obj.setValue(2, new NSString(String.format("%03d,%s",
						posi, itemTmp.objectAtIndex(4).toString())));

				obj.setValue(3, new NSString(String.format("%03d,%s",
						posi, java.net.URLDecoder.decode(
								itemTmp.objectAtIndex(2).toString(), "UTF-8"))));

				obj.setValue(4, new NSString(itemTmp.objectAtIndex(3)
						.toString()));

				items.setValue(i, obj);
				i++;
			}// end while
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		cr.close();
		db.close();

		// -----------------------------------------------------------
		System.out.println(items.toXMLPropertyList().toString());
		// Overwrites the private file on every call, so the list mirrors the BOOKMARK table as
		// read this time.
		String filename = getString(R.string.a01toa02_plist);
		try {
			FileOutputStream outputStream = openFileOutput(filename,
					Context.MODE_PRIVATE);
			outputStream.write(items.toXMLPropertyList().getBytes());
			outputStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}// end bookDict

	/* 选单按钮 */
	public void showOptionsMenu() {
		this.openOptionsMenu();
	}

	/**
	 * Click handler for the layout's menu icon; opens the options menu through the openOptionsMenu
	 * override.
	 */
	public void onClickShowMenu(View v) {
		showOptionsMenu();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, getText(R.string.str_about))
				.setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 1, 1, getText(R.string.str_setting))
				.setIcon(android.R.drawable.ic_menu_preferences);

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		// Item ids match those given in onCreateOptionsMenu: 0 opens About, 1 opens b02config.
		switch (item.getItemId()) {
		case 0:
			intent.setClass(a04book.this, About.class);
			startActivity(intent);
			break;
		case 1:
			// 呼叫 b02config 連线设定
			intent.setClass(a04book.this, b02config.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Order matters: getConfig loads the saved selection and download directory used by
		// getView, bookDict writes the file, and bookDict_read loads it before the adapter is
		// built.
		getConfig();
		bookDict();
		bookDict_read();

		setListAdapter(new MyCustomAdapter(a04book.this, R.layout.row01book,
				TitleOfArray));

		// A stored selection scrolls the list to the row before it, e.g. a04position 5 calls
		// setSelection(4), while 0 stays at 0.
		if (a04position < unusePOSITION) {
			if (a04position > 0) {
				setSelection(a04position - 1);
			} else {
				setSelection(a04position);
			}
		}

	}

	/**
	 * Reads saved settings from FIELDS; only a04position and store_extsd_path change state, and
	 * the other two names are fetched but ignored. a04position goes through Integer.parseInt, so
	 * it must hold a decimal integer. A name with no row leaves the current value untouched.
	 */
	public void getConfig() {
		db = DBhelper.getWritableDatabase();

		if (db.isOpen() == false) {
			System.out.println("讀取失敗，getConfig");
			return;
		}

		String field_name_array = "'saveToSDCard' , 'a04position' , 'store_extsd_path' , 'var_FONT_SIZE' ";

		String sql = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( "
				+ field_name_array + " )";
		Cursor c = db.rawQuery(sql, null);

		while (c.moveToNext()) {
			// 取出ID欄位的順序
			int NAMEColumnIndex = c.getColumnIndex("FIELD_NAME");
			int DATAColumnIndex = c.getColumnIndex("FIELD_DATA");
			// 透過欄位順序取得欄位內容
			String NAMEValue = c.getString(NAMEColumnIndex);
			String DATAValue = c.getString(DATAColumnIndex);
			if ( NAMEValue.equals("a04position") ) {
				a04position = Integer.parseInt(DATAValue);
			}
			if ( NAMEValue.equals("store_extsd_path") ) {
				store_extsd_path = DATAValue;
			}
			if ( NAMEValue.equals("saveToSDCard") ) {
			}
			if ( NAMEValue.equals("var_FONT_SIZE") ) {
			}
		}
		c.close();
		db.close();
	}// end getConfig

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	public static class ViewHolder {

		TextView textView;

		TextView textInfo;
		TextView textBook;
		ImageView icon;
	}

	/**
	 * The String array only gives the row count; getView builds each row from the rootArray entry
	 * at the same position.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {

		public MyCustomAdapter(Context context, int textViewResourceId,
				String[] objects) {
			super(context, textViewResourceId, objects);
		}

		@Override
		public boolean isEnabled(int position) {
			String section = sectionOfposition[position];
			return true;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// A null convertView means no recycled row is available, so a new one is inflated and
			// its holder attached.
			if (convertView == null) {
				LayoutInflater inflater = getLayoutInflater();
				convertView = inflater.inflate(R.layout.row01book, parent,
						false);
				holder = new ViewHolder();
				holder.textView = (TextView) convertView
						.findViewById(R.id.weekofday);

				holder.textInfo = (TextView) convertView
						.findViewById(R.id.row_info);

				holder.textBook = (TextView) convertView
						.findViewById(R.id.row_book);

				holder.icon = (ImageView) convertView.findViewById(R.id.icon);

				convertView.setTag(holder);

			} else {
				holder = (ViewHolder) convertView.getTag();
			}// if (convertView == null) {

			NSArray obj = (NSArray) rootArray.objectAtIndex(position);

			// Strips the four-character position prefix from fields 1, 0, 2 and 3 written by
			// bookDict.
			String url = obj.objectAtIndex(1).toString().substring(4);

			String textContentHtml = obj.objectAtIndex(0).toString()
					.substring(4);

			Spanned spanned = Html.fromHtml(textContentHtml);
			holder.textView.setText(spanned);

			String selSact = obj.objectAtIndex(2).toString().substring(4);
			String trInfo = obj.objectAtIndex(3).toString().substring(4);
			// The row matching the saved selection gets a sky-blue background with dark text.
			// Every other row is reset to black, which recycled views need because they may still
			// carry the highlight.
			if (position == a04position) {
				holder.textInfo.setTextColor(Color.parseColor("#000000"));
				holder.textBook.setTextColor(Color.parseColor("#FF0000"));
				holder.textView.setBackgroundColor(Color.parseColor("#87ceeb"));
				holder.textView.setTextColor(Color.parseColor("#000000"));
				holder.icon.setBackgroundColor(Color.parseColor("#87ceeb"));
				convertView.setBackgroundColor(Color.parseColor("#87ceeb"));
			} else {
				holder.textInfo.setTextColor(Color.parseColor("#00FF00"));
				holder.textBook.setTextColor(Color.parseColor("#FFFF00"));
				holder.textView.setBackgroundColor(Color.parseColor("#000000"));
				holder.textView.setTextColor(Color.parseColor("#FFFFFF"));
				holder.icon.setBackgroundColor(Color.parseColor("#000000"));
				convertView.setBackgroundColor(Color.parseColor("#000000"));
			}
			// textInfo is filled below but kept hidden.
			holder.textInfo.setVisibility(View.GONE);
			holder.textBook.setText(Html.fromHtml(selSact));
			holder.textInfo.setText(Html.fromHtml(trInfo));
			// 以網址的 MD5 加副檔名組成已下載檔名
			String lastPath = url.substring(url.lastIndexOf(".") + 1,
					url.length());
			String strfilesPath = DCSTools.getMD5(url.getBytes()) + "."
					+ lastPath;
			
			// The downloaded copy is looked for in store_extsd_path as the address's MD5, a dot,
			// the text after the address's last dot, and DCSTools.subNencCase; e.g. ".../a.mp3"
			// checks md5hex.mp3 plus that suffix. With no dot in the address, lastIndexOf gives -1
			// and the whole address becomes the extension.
			File file = new File(store_extsd_path, strfilesPath + DCSTools.subNencCase);

			if (file.exists()) {
				holder.icon.setImageResource(R.drawable.ic_save_plist);
			} else {
				holder.icon.setImageResource(R.drawable.icon_right);
			}
			System.out.println("strfilesPath  " + file.toString());

			return convertView;

		}
	}// end MyCustomAdapter

	// b03player
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		NSArray obj = (NSArray) rootArray.objectAtIndex(position);
		Log.v(A04TAG, String.format("%s", obj.objectAtIndex(0).toString()));
		
		// Saves the player's context in FIELDS before starting it: the tapped row as a04position
		// and PlayIndexID, the plist filename as plistXML, the screen title as PlayTitleSTR, and
		// the literal text 'null' as e04TitleSTR.
		String sql = "INSERT OR REPLACE INTO FIELDS "
				+ "(FIELD_NAME, FIELD_DATA) " + "VALUES ( 'a04position' , "
				+ " '" + String.valueOf(position) + "' )";
		db = DBhelper.getWritableDatabase();
		db.execSQL(sql);

		String filesPath = getString(R.string.a01toa02_plist);
		sql = "INSERT OR REPLACE INTO FIELDS "
				+ "(FIELD_NAME, FIELD_DATA) " + "VALUES ( 'plistXML' , "
				+ " '" + filesPath + "' )";	
		db.execSQL(sql);
		
		sql = "INSERT OR REPLACE INTO FIELDS "
				+ "(FIELD_NAME, FIELD_DATA) " + "VALUES ( 'PlayTitleSTR' , "
				+ " '" + getString(R.string.a04book) + "' )";

		db.execSQL(sql);

		sql = "INSERT OR REPLACE INTO FIELDS "
				+ "(FIELD_NAME, FIELD_DATA) " + "VALUES ( 'e04TitleSTR' , "
				+ " 'null' )";

		db.execSQL(sql);

		sql = "INSERT OR REPLACE INTO FIELDS " + "(FIELD_NAME, FIELD_DATA) "
				+ "VALUES ( 'PlayIndexID' , " + " '" + String.valueOf(position)
				+ "' )";
		
		db.execSQL(sql);
		System.out.println(sql);
		db.close();

		
		// Any running b05PlayService is stopped before b03player starts.
		stopService(new Intent(this, b05PlayService.class));
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();

		// The extras carry the row offset by 900, so row 2 sends 902, and PlayBookSTR is entry
		// field 3 with its position prefix still attached.
		bundle.putInt("PlayIndexID", (position + 900) );
		bundle.putString("TitleSTR", TitleOfArray[position] );
		bundle.putString("PlayBookSTR", obj.objectAtIndex(3).toString() );		
		intent.setClass(a04book.this, b03player.class);
		intent.putExtras(bundle);
		startActivity(intent);

	}

}///// end a04book
