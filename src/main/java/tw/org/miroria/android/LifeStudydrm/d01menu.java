/*
 * Shows a first-level list of twelve entries labelled 01 to 12 and opens d02menu for the row that
 * is tapped. The tapped row is saved in the FIELDS table of the b02config.db database. onCreate
 * clears the stored choice, and onListItemClick stores the tapped index and clears d02menu's
 * stored choice. onStart reads the index back through getConfig, then highlights that row and
 * scrolls near it. The adapter and onStart share the d01position field, so getConfig must run
 * before the adapter is rebuilt. An options menu with About and Settings entries opens from the
 * menu key or from onClickShowMenu.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import tw.org.miroria.android.lifestudydrm.About;

public class d01menu extends ListActivity
{
	private static final String dbDBNAME  = "b02config.db";
	private static final int dbVERSION    = 1;
	/**
	 * Marker meaning no row is recorded; any stored index below it counts as a real row, which is
	 * why onStart tests d01position < unusePOSITION.
	 */
	private static final int unusePOSITION= 9999;
	private String[] TitleOfArray = null;
	/**
	 * Zero-based index of the row to highlight; getView compares list positions against it, so it
	 * starts at the marker and only changes when getConfig reads a stored value.
	 */
	private int d01position = unusePOSITION;
	private DBOpenHelper helper = null;
	private SQLiteDatabase db   = null;
	
	
    //被點選的清單
    @Override 
    protected void onListItemClick(ListView l, View v, int position, long id){
		//記錄d01position
        db = helper.getWritableDatabase();
        // The index is stored as text and read back with Integer.parseInt in getConfig; tapping
        // the first row stores '0'.
        String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'd01position' ,  '"+  String.valueOf(position)  +"' )";
        db.execSQL( sql );
        System.out.println("保存頁面點選記錄:" + sql);
        //取消下一頁的點選記錄
        sql ="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'd02position' ,  '"+  String.valueOf(unusePOSITION)  +"' )";
        db = helper.getWritableDatabase();
        db.execSQL( sql );
        System.out.println("取消下一頁點選記錄:" + sql);
        db.close();
        //到 d02menu
		Intent intent = new Intent();
		intent.setClass(this, d02menu.class);
		// use Bundle    Bundle supports all Java primitive types 
		Bundle bundle = new Bundle();
		// The extra is one-based text: tapping the row at index 0, labelled 01, sends "1", which
		// d02menu turns into the asset name daily_01.plist.
		bundle.putString("d01position", String.valueOf(position+1));
		// Add the Bundle to the intent
		intent.putExtras(bundle);
		startActivity(intent);
	} //end onListItemClick()

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.d01menu);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title);
		helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
		String[] titles = new String[] { "01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12" };
        TitleOfArray = new String[titles.length];
        for (int i = 0; i < titles.length; i++)
        {
        	TitleOfArray[i] = titles[i];
        }
    	// Clearing the stored index before onStart calls getConfig makes a freshly created screen
    	// show no highlight; only a return to an existing instance, which skips onCreate, keeps
    	// the last tapped row.
    	String sql = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( 'd01position' ,  '"+  String.valueOf(unusePOSITION)  +"' )";
        db = helper.getWritableDatabase();
        db.execSQL( sql );
        System.out.println("取消本頁點選記錄:" + sql);
        db.close();
        // onStart sets the adapter again after d01position is reloaded; this first adapter sees
        // the marker value, so no row is highlighted.
        setListAdapter(new MyCustomAdapter(this, R.layout.row01a, TitleOfArray));

        // On large screens in portrait every menu image is hidden; in landscape on large screens,
        // and on all smaller screens, only show_menu stays visible, while the four numbered images
        // are always hidden.
        if ( isTablet( getApplicationContext() ) ) 
      	{
        	ImageView imageViewM1  = (ImageView) this.findViewById(R.id.show_menu1);
        	ImageView imageViewM2  = (ImageView) this.findViewById(R.id.show_menu2);
        	ImageView imageViewM3  = (ImageView) this.findViewById(R.id.show_menu3);
        	ImageView imageViewM4  = (ImageView) this.findViewById(R.id.show_menu4);
        	ImageView imageViewM   = (ImageView) this.findViewById(R.id.show_menu);
          if ( isScreenOriatationPortrait( this) )
      		{
        	  imageViewM1.setVisibility(View.GONE);
        	  imageViewM2.setVisibility(View.GONE);
        	  imageViewM3.setVisibility(View.GONE);
        	  imageViewM4.setVisibility(View.GONE);
        	  imageViewM.setVisibility(View.GONE);
      		}
        	else
        	{
        	  imageViewM1.setVisibility(View.GONE);
        	  imageViewM2.setVisibility(View.GONE);
        	  imageViewM3.setVisibility(View.GONE);
        	  imageViewM4.setVisibility(View.GONE);
        	  imageViewM.setVisibility(View.VISIBLE);
            }
      } //end if Tablet
      else
      {
    	  	ImageView imageViewM1  = (ImageView) this.findViewById(R.id.show_menu1);
    	  	ImageView imageViewM2  = (ImageView) this.findViewById(R.id.show_menu2);
    	  	ImageView imageViewM3  = (ImageView) this.findViewById(R.id.show_menu3);
    	  	ImageView imageViewM4  = (ImageView) this.findViewById(R.id.show_menu4);
    	  	ImageView imageViewM   = (ImageView) this.findViewById(R.id.show_menu);
  		  	imageViewM1.setVisibility(View.GONE);
    		imageViewM2.setVisibility(View.GONE);
    		imageViewM3.setVisibility(View.GONE);
    		imageViewM4.setVisibility(View.GONE);
    		imageViewM.setVisibility(View.VISIBLE);
      } //end if Phone
	} // end on Create()
	
	//核心函式
	@Override
	public void openOptionsMenu()
	{
		invalidateOptionsMenu();   // make onPrepareOptionsMenu() called
		Configuration config = getResources().getConfiguration();

		// Only extra-large layouts take this branch: the whole screenLayout field is swapped for
		// SCREENLAYOUT_SIZE_LARGE while the base class opens the menu, then the saved value, with
		// all its other bits, is put back.
		if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) 
		{
			int originalScreenLayout = config.screenLayout;
			config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
			super.openOptionsMenu();
			config.screenLayout = originalScreenLayout;
	    } 
	    else 
	    {
	    	super.openOptionsMenu();
	    }
	} //end openOptionsMenu
	
    /** screen Oriatation Portrait */
    public static boolean isScreenOriatationPortrait(final Context context) 
    {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
	public static boolean isTablet(Context context) 
	{
	    // Large and extra-large sizes both count, since the size bits are compared with >= against
	    // SCREENLAYOUT_SIZE_LARGE.
	    return ( (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
	    		>= Configuration.SCREENLAYOUT_SIZE_LARGE);
	}
    //顯示選單
    @Override
    public boolean onCreateOptionsMenu(Menu menu) 
    {
    	// Item ids 0 and 1 are the values onOptionsItemSelected switches on, so the ids here and
    	// there must stay in step.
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
        	intent.setClass(d01menu.this, About.class);
			startActivity(intent); 
          	break;
          case 1:
        	intent.setClass(d01menu.this, b02config.class);
			startActivity(intent); 
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    public void showOptionsMenu() 
    {
      openOptionsMenu();
    }
    /**
     * Public and taking a View so it can serve as an android:onClick handler; it opens the same
     * options menu as the menu key.
     */
    public void onClickShowMenu(View v) 
    {
      showOptionsMenu();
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
	          // A new row is inflated on every call instead of reusing convertView, so the row01c
	          // layout appears only on the row whose index equals d01position; with 3 stored, the
	          // row labelled 04 uses row01c.
	          if (position == d01position)
	          {
	        	  row = inflater.inflate(R.layout.row01c, parent, false);
	          }
	          else
	          {		
	        	  row = inflater.inflate(R.layout.row01b, parent, false);
	          }
	      	TextView label=(TextView)(row.findViewById(R.id.weekofday));
	      	label.setText(TitleOfArray[position]);
	      	return(row);
		}
		@Override
	    public boolean isEnabled(int i) 
		{
	        // Every row, the highlighted one included, stays clickable.
	        return true; 
	    }
    }
	@Override
    protected void onStart()
    {
    	super.onStart();
    	
    	// getConfig must run before the adapter is rebuilt, since getView reads d01position as it
    	// draws rows.
    	getConfig();
    	setListAdapter(new MyCustomAdapter(this, R.layout.row01a, TitleOfArray));
    	System.out.println("onStart()，d01position" + String.valueOf(d01position) );
    	// With 3 stored, the list scrolls to index 2 so the highlighted row 04 appears with one
    	// row above it; a stored 0 is scrolled to directly because there is no row before it.
    	if (d01position < unusePOSITION)
    	{
    	  if (d01position > 0)
    	    setSelection(d01position - 1);
    	  else
    	    setSelection(d01position);
    	} // if
    } //end onStart
    public void getConfig()
    {        
        db = helper.getWritableDatabase();
        if(!db.isOpen()){
        	System.out.println("讀取失敗，getConfig");
           return;
        }
    	  Cursor cursor = db.rawQuery(
              "SELECT " + "FIELD_NAME"  +" , "+  "FIELD_DATA" + " FROM " +  "FIELDS" + 
              " WHERE " +  "FIELD_NAME" + " IN " + "( 'd01position' )"
              , null);
    	
          // If no d01position row exists the loop body never runs and the field keeps its current
          // value; if several match, the last one read wins, and a non-numeric FIELD_DATA makes
          // parseInt throw.
          while (cursor.moveToNext())
          {
            int indexName = cursor.getColumnIndex("FIELD_NAME");
            int indexData = cursor.getColumnIndex("FIELD_DATA");
            String  fieldNAME  = cursor.getString(indexName);
            String  fieldDATA  = cursor.getString(indexData);
            if (fieldNAME.equals("d01position")) 
            {
           	   d01position = Integer.parseInt(fieldDATA);
               System.out.println("getConfig (d01) d01position: " + fieldDATA );
            }
          }
    	  cursor.close();
    	  db.close();
    }
}
