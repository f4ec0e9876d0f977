/*
 * Shows the second-level list for the entry chosen in d01menu, loaded from the asset
 * daily_NN.plist named by the one-based number passed in the intent. Each list row is one
 * top-level key of that plist dictionary. A tap saves the matching array to a private file and
 * records the choice in the FIELDS table, then opens b03player. names1ST and TitleOfArray are
 * filled together, so one list position indexes both the plist key and its stored title. onStart
 * reloads d02position through getConfig to highlight and scroll to the last tapped row; d01menu
 * stores the marker in that field whenever a first-level entry is tapped.
 */
package tw.org.miroria.android.LifeStudydrm;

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
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.OutputStream;

import tw.org.miroria.android.lifestudydrm.About;

public class d02menu extends ListActivity
{
	private static final String dbDBNAME  = "b02config.db";
	private static final int    dbVERSION = 1;
	private static final int unusePOSITION= 9999;
	/**
	 * Root dictionary of the loaded plist; each of its values must be an NSArray, since
	 * onListItemClick casts it to one.
	 */
	private NSDictionary rootDict = null;
	/**
	 * Keys of rootDict in the order allKeys returns them; list position i maps to names1ST[i].
	 */
	private String[]  names1ST    = null;
	private String[]  TitleOfArray= null;
	private int d02position = unusePOSITION;
	private DBOpenHelper helper = null;
	private SQLiteDatabase db = null;
	
  //被點選的清單
  @Override 
  protected void onListItemClick(ListView l, View v, int position, long id)
  {
	NSArray subArray = (NSArray) rootDict.objectForKey(names1ST[position]);
	Toast.makeText(this, "不處理" + String.valueOf(subArray.count()), Toast.LENGTH_SHORT).show();
	String a01toa02_plist = getString(R.string.a01toa02_plist);
	try {
      // MODE_PRIVATE replaces any earlier contents, so the file holds only the array from the
      // latest tap; a write failure is only printed, and the records and navigation below still
      // happen.
      OutputStream os = openFileOutput(a01toa02_plist, MODE_PRIVATE);
      os.write( subArray.toXMLPropertyList().getBytes() );
      os.close();
    } catch (Exception e) {
      e.printStackTrace();
    }
	//---  記錄次分類名稱，放在 db 中
	db = helper.getWritableDatabase();
	String sql = 
		"INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'PlayTitleSTR' ,  '"+  TitleOfArray[position] +"' )";
    db.execSQL( sql );
    System.out.println( sql );
    //記錄最後一次撥放位置 ID 
    sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA)"
            	+ " VALUES ( 'PlayIndexID' ,  '" + String.valueOf(0) + "' )";    //取消記錄
    db.execSQL( sql );
    System.out.println( sql );
    //---  記錄位置
    String sql1 = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'd02position' ,  '"+  String.valueOf(position)  +"' )";
    db.execSQL( sql1 );
    System.out.println("保存頁面點選記錄:" + sql1);
	db.close();
	//關閉 DB
	//到 b03player
	Intent intent = new Intent();
	intent.setClass(d02menu.this, b03player.class);
	// The file and all three FIELDS rows are written before b03player is started.
	startActivity(intent);
  }
   
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.d02menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);
		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
        //Bundle存放訊息
        Bundle bundle = this.getIntent().getExtras();        
        // The extra is one-based text from d01menu, for example "7" for the row labelled 07.
        String d01position = bundle.getString("d01position");
        //顯示 傳入d01position
        System.out.println( "169,d01position " + d01position  );
        // 顯示 String d02XMLname = "daily_01.plist"
        Integer    d01 = Integer.parseInt(d01position);  //範圍  01 ~ 12
        // %02d pads to two digits, so 7 becomes daily_07.plist; the asset must exist under exactly
        // that name.
        String d02XMLname = "daily_" + String.format("%02d", d01) + ".plist";
        System.out.println( d02XMLname );
        try 
        {
    	  rootDict = (NSDictionary)PropertyListParser.parse(getAssets().open(d02XMLname));
        } 
        catch (Exception e)
        {
    	  e.printStackTrace();
          Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗", Toast.LENGTH_LONG).show();
        }
        //取得根目錄
        names1ST  = rootDict.allKeys();
        //產生欄位名稱
        TitleOfArray = new String[names1ST.length];
        for (int i = 0; i < names1ST.length; i++) 
        {
        	TitleOfArray[i] = names1ST[i];
        }
        // This adapter sees the initial marker value, so no row is highlighted until onStart
        // rebuilds the adapter.
        setListAdapter(new MyCustomAdapter(this, R.layout.row01a, TitleOfArray));
	} // end on Create()
    
    public void showOptionsMenu() 
    {
      openOptionsMenu();
    }
    /**
     * Public and taking a View so it can serve as an android:onClick handler that opens the
     * options menu.
     */
    public void onClickShowMenu(View v) 
    {
      showOptionsMenu();
    }
    //核心函式
	@Override
	public void openOptionsMenu()
	{
		invalidateOptionsMenu();   // make onPrepareOptionsMenu() called
		Configuration config = getResources().getConfiguration();
		// Extra-large screens are reported to the base class as large while it opens the menu,
		// then the original screenLayout is restored.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) 
		{
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
	    }
		else  
	    	super.openOptionsMenu();
	} //end openOptionsMenu
	
    //顯示選單
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	// Item ids 0 and 1 must match the cases in onOptionsItemSelected.
    	menu.add(0, 0, 0, getText(R.string.str_about));
    	menu.add(0, 1, 1, getText(R.string.str_setting));
        return super.onCreateOptionsMenu(menu);
    } //end onCreateOptionsMenu
    
	//點選選單
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        Intent intent = new Intent();
        switch (item.getItemId()) 
        {
          case 0:
			intent.setClass(d02menu.this, About.class);
			startActivity(intent);  
          	break;
          case 1:
        	intent.setClass(d02menu.this, b02config.class);
			startActivity(intent); 
            break;
        }
 
        return super.onOptionsItemSelected(item);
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
	          View row;
	          // Rows are inflated afresh on each call; only the one whose index equals d02position
	          // uses row01c.
	          if (position == d02position)
	          {
	        	  row = inflater.inflate(R.layout.row01c, parent, false);
	          }
	          else
	          {		
	        	  row = inflater.inflate(R.layout.row01b, parent, false);
	          }
	      	  TextView label=(TextView)(row.findViewById(R.id.weekofday));
	      	  // Each row shows its key without the first four characters; the full key stays in
	      	  // TitleOfArray for the plist lookup and the stored title.
	      	  label.setText(TitleOfArray[position].substring(4));
	      	  return(row);
		}
		@Override
	    public boolean isEnabled(int i) 
		{
	        return true; 
	    }
    }
	//依d02position設定選取位置
	@Override
    protected void onStart()
    {
    	super.onStart();
    	
    	// Reloads d02position before the adapter is rebuilt so getView highlights the stored row.
    	getConfig();
    	setListAdapter(new MyCustomAdapter(this, R.layout.row01a, TitleOfArray));
    	// With 5 stored, the list scrolls to index 4 so the highlighted row has one row above it,
    	// and a stored 0 is scrolled to directly; the marker value leaves the list unscrolled.
    	if (d02position < unusePOSITION)
    	{
    	  if (d02position > 0)
    		setSelection(d02position - 1);
    	    else
    		setSelection(d02position);
    	} // if
    } //end onStart
  //取得 配置 訊息
    public void getConfig()
    {        
        db = helper.getWritableDatabase();
        if(!db.isOpen())
        {
    	  System.out.println("讀取失敗，getConfig");
    	  return;
        }
          Cursor cursor = db.rawQuery(
              "SELECT " + "FIELD_NAME"  +" , "+  "FIELD_DATA" + " FROM " +  "FIELDS" + 
              " WHERE " +  "FIELD_NAME" + " IN " + "( 'd02position' )"
              , null);
    	
          // The last matching row read sets d02position; if none exists the field keeps its prior
          // value.
          while (cursor.moveToNext())
          {
            int indexName = cursor.getColumnIndex("FIELD_NAME");
            int indexData = cursor.getColumnIndex("FIELD_DATA");
            String  fieldNAME  = cursor.getString(indexName);
            String  fieldDATA  = cursor.getString(indexData);
            if (fieldNAME.equals("d02position")) 
            {
            	d02position = Integer.parseInt(fieldDATA);
                System.out.println("getConfig (a02) d02position: " + fieldDATA );
            }
          }
    	  cursor.close();
    	  db.close();
    }
  // end getConfig

}
