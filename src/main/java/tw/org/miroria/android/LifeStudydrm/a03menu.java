/*
 * Lists the tracks of one book and lets the user start, re-mark or delete them. onCreate reads the
 * plist XML and title passed in the Intent extras, parses the plist into rootArray and copies each
 * row's title into TitleOfArray. onStart first loads the last played index and the storage folder
 * from the FIELDS table of b02config.db through getConfig, then builds MyCustomAdapter. The
 * adapter calls CheckDownLoad for each row to pick the downloaded or not-downloaded icon. A tap
 * saves the play choice to the database and a private file and opens b03player, while a long press
 * offers deleting the row's downloaded file.
 */
package tw.org.miroria.android.LifeStudydrm;

import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tw.org.miroria.android.lifestudydrm.About;

/**
 * 選取撥放
 *
 */
public class a03menu extends ListActivity {


	private static final String TAG = "a03menu";
	
	/**
	 * Parsed plist: each element is an NSArray whose item 0 is the row title and item 1 the media
	 * path, both with a four-character prefix.
	 */
	private NSArray rootArray = null ;
	
	private String[] TitleOfArray = null ;
	
	private static String plistXML ;
	
	private static String TitleSTR ;
	
	private static final int dbVERSION = 1;
	
	private static final String dbDBNAME = "b02config.db";
	
	/**
	 * Index of the last played row, loaded from the a03position field; 9999 equals unusePOSITION
	 * and means no row is marked yet.
	 */
	private int a03position = unusePOSITION;
	
	/**
	 * Static, so it keeps the last folder read by getConfig across instances; it stays empty until
	 * a store_extsd_path row has been read.
	 */
	private static String store_extsd_path = "";

	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;
	
	ListView lstChpNode = null;
	/**
	 * Kept in a field because the dialog's click listener runs after onItemLongClick has returned.
	 */
	private int edit_position = 0;
	
	private WebView webViewMIRORIA ;
	private static String miroriaVideoURL="http://videocloud.example/googleanalytics4audioapps.html";
	private static final int unusePOSITION = 9999 ;
	
	/**
	 *	檢查是否存在 */
	public int CheckDownLoad(int position)
	{
		NSArray tmpArray;
		String tmpSTR01 ;
		String subCHK_MP3_URL ;
		String DrmNameMD5 ;
		String DrmSubName ;
		String DrmName ;
		File drmFile ;
		
		// The local file name is rebuilt from the row's media path: MD5 of the path bytes, a dot,
		// the path's extension, then DCSTools.subNencCase, looked up inside store_extsd_path.
		// Returns 1 if that file exists, else 0.
		tmpArray = (NSArray)rootArray.objectAtIndex(position) ;
		tmpSTR01 = tmpArray.objectAtIndex(1).toString() ;
		subCHK_MP3_URL = tmpSTR01.substring(4) ; // 去掉前4個位元組<M>
		// Example: for "dir/track.mp3" lastIndexOf(".") is 9, so the extension is "mp3"; with no
		// dot lastIndexOf gives -1 and the whole path becomes the extension.
		DrmSubName = subCHK_MP3_URL.substring(subCHK_MP3_URL.lastIndexOf(".")+1 , subCHK_MP3_URL.length()) ;
		
		DrmNameMD5 = DCSTools.getMD5(subCHK_MP3_URL.getBytes()) ;
		DrmName = DrmNameMD5 + "." + DrmSubName ; 
		drmFile = new File(store_extsd_path , DrmName + DCSTools.subNencCase);
		
		if (drmFile.exists() == true )
		{
			System.out.println(drmFile.toString());
			return 1  ;
		}
		else
		{
			return 0 ;
		}
		
	}
	
	/**
	 * 長按
	 */
	public void LongPress () {
	 
		// The listener is attached to the ListActivity's own list, so this must run after
		// setContentView has inflated android.R.id.list.
		lstChpNode = (ListView) findViewById( android.R.id.list);
		
		lstChpNode.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent,View view, int position, long id) 
			{
				// position ： 是listView 的選取番號.
				
		    	System.out.println("onItemLongClick position --> " + position);
		    	// The position is copied here because the dialog's click listener runs only after
		    	// this method has returned.
		    	edit_position = position;
		    	
		    	// 選取刪除小工具.
		    	String[] MenuArray01 = getResources().getStringArray(tw.org.miroria.android.lifestudydrm.R.array.str_row_delete);
		    	
		    	//new一個diag的物件.
				final Dialog dialog = new Dialog(a03menu.this);
				//除去標題列.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				//設定顯示的畫面.	
				dialog.setContentView(R.layout.a02menu_diag);
				//設定可以用"Back"鍵關閉Dialog.
				final ListView list = (ListView)dialog.findViewById(R.id.listExample);			
				dialog.setCancelable(true);
				//設定Dialog要顯示的資料MenuArray,並用ArrayAdapter來來綁訂Dialog上的ListView
				list.setAdapter(
						new ArrayAdapter<String>(a03menu.this, android.R.layout.simple_list_item_1,
                                MenuArray01)
						);
		        //顯示Dialog.
				dialog.show();

				//設定list的itemClick要做的事情.
				list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					public void onItemClick(AdapterView<?> parent, View view,
							int which, long id) {
						/* 按下Menu之後的動作 */
		    	        System.out.println("list.setOnItemClickListener --->> " + edit_position);		    	
						//按下清單後,將Diag關閉.
						dialog.dismiss();
						
						String DBupdSQL = null ;
						// 刪除已下載的檔案
						if ( which == 0 ) 
						{
							// Writes the pressed row to the a01position field before the file is
							// deleted.
							DBupdSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a01position' ,  '"+ String.valueOf( edit_position) +"' )";
							db = helper.getWritableDatabase();
						    db.execSQL(DBupdSQL);
						    System.out.println("保存頁面點選記錄:" + DBupdSQL);
						    
							// Deleting the file and then re-running onStart gives the list a new
							// adapter, so that row's icon changes back to the not-downloaded one.
							delFileRow(edit_position);
		    	        	a03menu.this.onStart();
						}
						
					}
				});	
				
				a03menu.this.registerForContextMenu(list);
				
				// Returning true consumes the long press, so onListItemClick does not also fire
				// and start playback.
				return true;
			}
		});
		
		this.registerForContextMenu(lstChpNode); 
		
	}	// end -- public void LongPress () {	

	public void delFileRow(int position)
	{
		NSArray tmpArray;
		String tmpSTR01 ;
		String subCHK_MP3_URL ;
		String DrmNameMD5 ;	
		String subPath;
		String DrmSubName ;
		String DrmName ;
		File drmFile ;
		
		tmpArray = (NSArray)rootArray.objectAtIndex(position) ;
		tmpSTR01 = tmpArray.objectAtIndex(1).toString() ;
		subCHK_MP3_URL = tmpSTR01.substring(4) ; // 去掉前4個位元組<M>
		DrmSubName = subCHK_MP3_URL.substring(subCHK_MP3_URL.lastIndexOf(".")+1 , subCHK_MP3_URL.length()) ;
		
		DrmNameMD5 = DCSTools.getMD5(subCHK_MP3_URL.getBytes()) ;
		DrmName = DrmNameMD5 + "."+ DrmSubName ; 
		// When DrmName holds no separator, lastIndexOf returns -1 and substring(0, 0) is empty, so
		// subPath becomes store_extsd_path plus "/".
		subPath = store_extsd_path + "/" + DrmName.substring(0, DrmName.lastIndexOf(File.separatorChar)+1);
		
		drmFile = new File(subPath , DrmName + DCSTools.subNencCase);
		
		System.out.println(drmFile.toString());
		if (drmFile.exists() == true )
		{
			drmFile.delete();
		}
	}
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.a03menu);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);

	    Bundle bundle = getIntent().getExtras();
	    
	    plistXML = bundle.getString("plistXML");
	    TitleSTR = bundle.getString("TitleSTR");
	    TextView title_txt = (TextView) findViewById(R.id.title_txt) ;
	    // The custom title bar shows the app name, a dot, and TitleSTR without its first four
	    // characters.
	    title_txt.setText(getText(R.string.app_name) + " \u25cf " + TitleSTR.substring(4));
	    
	    System.out.println("b04ShowText ---- LongPress ();");
	    // Only the listener is registered here; helper is created just below and is only used once
	    // a dialog item is clicked.
	    LongPress ();
	    
	    helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
	    
		try {
				// A parse exception is only printed, and rootArray is then left null for the row
				// count below.
				rootArray = (NSArray) PropertyListParser.parse(plistXML.getBytes());
			} catch (Exception e) {
				e.printStackTrace();
			}
	    
		// Only item 0 of each row is kept for display; item 1 is read again from rootArray
		// whenever a file path is needed.
		int rows = rootArray.getArray().length;
		TitleOfArray = new String[rows] ;		
		for ( int i = 0 ; i < rows ; i++ )
		{
			NSArray tmpArray ;
			tmpArray  = (NSArray)rootArray.objectAtIndex(i);
			TitleOfArray[i] = tmpArray.objectAtIndex(0).toString() ;
		}
		
		// On large screens only the single show_menu image stays visible as the button that opens
		// the options menu; on handsets all five images are hidden.
		if ( isTablet (getApplicationContext()))
		{
			ImageView iv1 = (ImageView) findViewById(R.id.show_menu1);
			ImageView iv2 = (ImageView) findViewById(R.id.show_menu2);
			ImageView iv3 = (ImageView) findViewById(R.id.show_menu3);
			ImageView iv4 = (ImageView) findViewById(R.id.show_menu4);
			ImageView iv5 = (ImageView) findViewById(R.id.show_menu);
			
			iv1.setVisibility(View.GONE);
			iv2.setVisibility(View.GONE);
			iv3.setVisibility(View.GONE);
			iv4.setVisibility(View.GONE);
			iv5.setVisibility(View.VISIBLE);
		}
		else
		{
			ImageView iv1 = (ImageView) findViewById(R.id.show_menu1);
			ImageView iv2 = (ImageView) findViewById(R.id.show_menu2);
			ImageView iv3 = (ImageView) findViewById(R.id.show_menu3);
			ImageView iv4 = (ImageView) findViewById(R.id.show_menu4);
			ImageView iv5 = (ImageView) findViewById(R.id.show_menu);
			
			iv1.setVisibility(View.GONE);
			iv2.setVisibility(View.GONE);
			iv3.setVisibility(View.GONE);
			iv4.setVisibility(View.GONE);
			iv5.setVisibility(View.GONE);
		}
	
	} // end -- public void onCreate(Bundle savedInstanceState) {
	
	
	//open option menu.
	@Override
	public void openOptionsMenu() {
	    invalidateOptionsMenu();
	    Configuration config = getResources().getConfiguration();

	    if((config.screenLayout & 
	        Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
	          // config is larger than SCREENLAYOUT_SIZE_LARGE,
	          // so make it large before open options menu
	          int originalScreenLayout = config.screenLayout;
	          // The shared Configuration is set to LARGE only for this one call and restored right
	          // after, so the menu can open on extra-large screens.
	          config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
	          super.openOptionsMenu();
	          config.screenLayout = originalScreenLayout;
	    } else {
	        super.openOptionsMenu();
	    }
	}
	
    public static boolean isScreenOriatationPortrait(Context context) {
    	int orientation = context.getResources().getConfiguration().orientation ;
    	if ( orientation == Configuration.ORIENTATION_PORTRAIT )
    		// 直式螢幕	
    		return true ;
    	else
        	// 橫式螢幕
    		return false ;
    }
    
	public static boolean isTablet (Context context)
	{
		int screenLayout =  context.getResources().getConfiguration().screenLayout ;
		// The low four bits of screenLayout hold Android's size class; values of 3 and up are the
		// large and xlarge classes.
		if ( (screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE )
		{
			// Tablet 的設備.
			return true;
		}
		else
		{
			// Handset 的設備.
			return false;	
		}
	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
		
	/**
	 * 按下顯示MENU.
	 */
	public void showOptionsMenu() {
		
		openOptionsMenu(); // 強制顯示Menu.
   	}
	
	/**
	 * show menu onclick 事件:
	 *  由圖形產生menu.
	 * @param v
	 */
	public void onClickShowMenu(View v) {


		showOptionsMenu();	
   	}	
	/**
	 * 設定選單畫面 切換到 建立選單的執行程序.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem mItem ;
		
		//設定選單名稱：關於、書單、設定.
		mItem = menu.add(0, 0, 0, getText(R.string.str_about)).setIcon(android.R.drawable.ic_menu_info_details);
		// The item ids 0, 1 and 2 set here are the values onOptionsItemSelected switches on.
		mItem = menu.add(0, 1, 1, getText(R.string.str_BookList)).setIcon(android.R.drawable.ic_menu_agenda);
		mItem = menu.add(0, 2, 2, getText(R.string.str_setting)).setIcon(android.R.drawable.ic_menu_preferences);
		
		return super.onCreateOptionsMenu(menu);
	} // end -- public boolean onCreateOptionsMenu(Menu menu) {


	/**
	 * 選取選單項目後.啟動呼應的程式.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent(); 
		
		// Each case starts a new activity and leaves this one on the back stack; other ids only
		// reach the superclass call.
		switch (item.getItemId()) {
		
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
		}
		
		
		return super.onOptionsItemSelected(item);
	} // end -- public boolean onOptionsItemSelected(MenuItem item) {

	
	/**
	 * Inner class so getView can reach TitleOfArray, a03position, CheckDownLoad and
	 * getLayoutInflater of the enclosing activity.
	 */
	public class MyCustomAdapter extends ArrayAdapter<String> {
	   
	    public MyCustomAdapter(Context context, int textViewResourceId, String[] objects) {
	        super(context, textViewResourceId, objects);
	        
	    }
	    
	    @Override
	    public boolean isEnabled(int position) {       
	    	return true;
	    }
	    
	    @Override
	    public View getView(int position, View convertView, ViewGroup parent) {
	    	
	    	View row = null;
	        // The last played row is inflated from row01playc and every other row from row01play;
	        // the row01a layout given to the constructor is never used here.
	        if (position == a03position)
	    	{
			    LayoutInflater inflater=getLayoutInflater();
				    row = inflater.inflate(R.layout.row01playc, parent, false);
	    	}
	    	else
	    	{
		    	LayoutInflater inflater=getLayoutInflater();
			    row = inflater.inflate(R.layout.row01play, parent, false);	    		
	    	}
	    	        
	        TextView weekofday = (TextView)row.findViewById(R.id.weekofday); 
	        // The title is shown without its first four characters, as in the title bar.
	        weekofday.setText(TitleOfArray[position].substring(4));
	        
	        ImageView icon = (ImageView) row.findViewById(R.id.icon); 
	        // Checked on every getView call, so the icon always shows whether the file is on disk
	        // at that moment.
	        int file_status = CheckDownLoad(position);
	        if (file_status == 1 )
	        {
	        	icon.setImageResource(R.drawable.ic_save_plist);
	        }
	        else
	        {
	        	icon.setImageResource(R.drawable.icon_right);
	        }
	        return row;
	        
	    }
	    
	}
					
					
	/**
	 * 回到onstart.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		
		getConfig();
		
		// A new adapter on every onStart rebuilds all rows, which re-reads a03position and
		// re-checks the downloaded files.
		setListAdapter(new MyCustomAdapter(this, R.layout.row01a, TitleOfArray));
	
		if ( a03position < unusePOSITION  )
		{
			// The list scrolls to the row before the last played one, so that row appears above
			// it: 5 selects 4, while 0 stays 0 because there is no row above it.
			if ( a03position > 0 )
			{
				setSelection(a03position-1);
			}
			else
			{
				setSelection(a03position);	
			}
		}
	}
	
	/**
	 * 從DB 取得設定.
	 */
	public void getConfig() 
	{
		db = helper.getWritableDatabase();
		
	    if (!db.isOpen()) 
		{
			System.out.println("讀取失敗，getConfig");
			return;
		}
		
		String FIELDNAME = null ;
		String FIELDDATA = null ; 
		
		// Only two named fields are read; any field without a row keeps its current value.
		Cursor cursor = db.rawQuery("SELECT FIELD_NAME , FIELD_DATA FROM FIELDS WHERE FIELD_NAME IN ( 'a03position' , 'store_extsd_path' )", null);

		while (cursor.moveToNext()) 
		{
			int NAMEColumnIndex = cursor.getColumnIndex("FIELD_NAME");
			int DATAColumnIndex = cursor.getColumnIndex("FIELD_DATA");
			
			FIELDNAME = cursor.getString(NAMEColumnIndex);
			FIELDDATA = cursor.getString(DATAColumnIndex);
			
			if ( FIELDNAME.equals("a03position") )
			{
				// Integer.parseInt throws NumberFormatException if the stored text is not a whole
				// number.
				a03position = Integer.parseInt(FIELDDATA);
				
				System.out.println("getConfig (a02) a03position: " + FIELDDATA);					
			}
			
			if ( FIELDNAME.equals("store_extsd_path"))
			{
				store_extsd_path = FIELDDATA ;
				System.out.println("getConfig (a02) store_extsd_path: " + FIELDDATA);	
			}
			
		} // end -- while (cursor.moveToNext()) {
		
		cursor.close();
		// The database is closed after each use, and the other methods call getWritableDatabase
		// again each time.
		db.close();
	}	
	

	private void resetCOUNTER()
	{
		String DBupdSQL ;
		db = helper.getWritableDatabase();
		
	    // Written through its own connection after onListItemClick has closed its own.
	    DBupdSQL =  "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'counter' ,  '0' )" ;
	    db.execSQL(DBupdSQL);
	    db.close();
	    
	    System.out.println("resetCOUNTER(): "  + DBupdSQL);
	}
	
	/**
	 *	選擇播放 : 存放一份曲目給播放程式使用
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {

		String a01toa02_plist = getString(R.string.a01toa02_plist);
		
		try 
		{	        	  

			// The whole list is written as XML to a private file named by the a01toa02_plist
			// string, replacing any earlier copy; a failure is only printed, and the steps below
			// still run.
			OutputStream os = this.openFileOutput(a01toa02_plist, MODE_PRIVATE);
			os.write(rootArray.toXMLPropertyList().getBytes());
			os.close();
			 
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		NSArray tmpArray ;
		String DBupdSQL ;
		
		tmpArray  = (NSArray)rootArray.objectAtIndex(position);

		db = helper.getWritableDatabase();
	    
	    // This string is only printed; the statement below writes the same title as a bound
	    // argument.
	    DBupdSQL =  "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayTitleSTR' ,  '"+ tmpArray.objectAtIndex(0).toString() +"' )" ;
	    // 標題以參數綁定寫入，避免含單引號時 SQL 出錯
	    db.execSQL("INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayTitleSTR' ,  ? )",
	    		new Object[] { tmpArray.objectAtIndex(0).toString() });
	    System.out.println(DBupdSQL);

	    // PlayIndexID and a03position both get the tapped row index; a03position is the value
	    // onStart later uses to mark and scroll to this row.
	    DBupdSQL =  "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayIndexID' ,  '"+ String.valueOf(position) +"' )" ;
	    db.execSQL(DBupdSQL);
	    System.out.println(DBupdSQL);
	    
	    DBupdSQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'a03position' ,  '"+ String.valueOf( position) +"' )";
	    db.execSQL(DBupdSQL);
	    System.out.println("保存頁面點選記錄:" + DBupdSQL);
	    db.close();
	    
	    // The counter field is set to 0 each time a new track is picked.
	    resetCOUNTER();
	    
	    // 順便先停服務.
    	Intent pintent = new Intent();
    	pintent.setClass(this, b05PlayService.class);
    	// Any running b05PlayService is stopped before the player activity is started.
    	stopService(pintent);	    

    	
		Intent intent = new Intent();
		intent.setClass(this, b03player.class);
		// All database fields are written and the database closed before b03player starts.
		startActivity(intent);	

	
	} // end -- protected void onListItemClick(ListView l, View v, int position, long id) {


	/**
	 * String read 
	 * 
	 * @param src
	 * @return
	 * @throws IOException
	 */
	public String read(InputStream src) throws IOException {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		// Reads in 1024-byte chunks until read returns -1, appending exactly l bytes each time so
		// a short last chunk adds no stale bytes.
		for (int l; (l = src.read(buf)) != -1;) {
			baos.write(buf, 0, l);
		}
		byte[] ret = baos.toByteArray();
		baos.close();
		src.close();
		// The source stream is closed before returning, and the bytes are decoded with the
		// platform's default charset.
		return new String(ret);
	} // end -- public String read(InputStream src) throws IOException {


} // end -- public class a03menu extends ListActivity {
