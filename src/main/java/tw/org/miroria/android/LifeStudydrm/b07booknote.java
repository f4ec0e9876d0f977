/*
 * Lets the user save, edit or delete a bookmark note for one book item, and resume downloading
 * that item's cached zip file. onCreate parses the item from a plist string passed in the intent.
 * onStart loads the storage path and media host from the FIELDS table and fills the note from the
 * BOOKMARK table. The add and delete buttons write to BOOKMARK, optionally after a confirmation
 * that also records the delete-file choice in FIELDS, and then close the screen. The retry button
 * starts a background download that reports progress through a broadcast, and this activity's own
 * receiver turns that broadcast into a progress dialog.
 */
package tw.org.miroria.android.LifeStudydrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.PropertyListParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

public class b07booknote extends Activity {
	/**
	 * Every query opens this database through DBhelper and closes it again right away, so no
	 * connection stays open between calls.
	 */
	private static final String  dbDBNAME         = "b02config.db";
	private static final int     dbVERSION        = 1;
	private DBOpenHelper DBhelper=null;
	private SQLiteDatabase db=null;
	private CheckBox check_DeleteFile=null;	
	private EditText editText_BookMark;
	private TextView text_Title;	
	private NSArray OutDict;
	/**
	 * Holds the second plist entry with its first four characters removed. It is the BOOKMARK key,
	 * and btn_tryagain also rewrites it into the download URL.
	 */
	private String strAudioLink="0"; //連結與書籤
	/**
	 * Static, so the value outlives this activity instance; it stays "0" until getConfig finds a
	 * store_extsd_path row.
	 */
	private static String store_extsd_path ="0";
	private static long store_file_length;
	Intent bufferIntent;	
	/**
	 * Set to "null" when a download starts and to the saved file's path on success; fail
	 * broadcasts send it as Mp3SaveName.
	 */
	private String download_AsyncTask_str ="0";
	/**
	 * Label that each progress broadcast sends as Mp3SaveName; the task sets it to "Download: "
	 * plus the file name.
	 */
	private String download_AsyncTask_run ="Download";
	/**
	 * Percent done, 0 to 100, written by the download task; Check_Buffering treats 0 as no
	 * progress at all.
	 */
	private int download_status_int=0;
	/**
	 * Replaced by the MediaServer value when getConfig finds one.
	 */
	private String AudioServer="media-server.example";
	/**
	 * Created with the activity on the UI thread, so the Runnables posted to it run there and can
	 * touch the dialog.
	 */
	private final Handler handler = new Handler();
	
	private ProgressDialog pdBuff = null;
    download_AsyncTask download_Asy=null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("-------- b07booknote onCreate --------");
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		//自訂標題列
	    setContentView(R.layout.b07booknote);
	    getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.my_title_note);	    
		editText_BookMark = (EditText) findViewById (R.id.editText_BookMark);
	    DBhelper = new DBOpenHelper(this,dbDBNAME,null,dbVERSION);
	    bufferIntent = new Intent("tw.org.miroria.android.LifeStudydrm.broadcastbuffer");	   	    
        Bundle extras = this.getIntent().getExtras();
        // The plist is read as an NSArray: entry 0 carries the HTML title and entry 1 the link,
        // each after a four-character prefix that substring(4) drops.
        String OutDictStr=extras.getString("OutDict");
        BookFromStr=extras.getString("BookFromStr");
        PlayTitleSTR=extras.getString("PlayTitleSTR");
        PlayBookSTR=extras.getString("PlayBookSTR");
	    try {
	    	OutDict = (NSArray) PropertyListParser.parse(OutDictStr.getBytes());
		} catch (Exception e) {
			e.printStackTrace();
		}
	    TextView txt_bookmark = ((TextView) findViewById (R.id.txt_bookmark));
	    txt_bookmark.setText(getText(R.string.app_name)+" - "+getString(R.string.str_BookEdit));	    

    	text_Title = (TextView) findViewById (R.id.text_Title);
        text_Title.setText(Html.fromHtml(OutDict.objectAtIndex(0).toString().substring(4)));
    	strAudioLink=OutDict.objectAtIndex(1).toString();
    	strAudioLink=(String)strAudioLink.subSequence(4,strAudioLink.length());

		// When opened from the a04book list, the book name comes from the stored row's FIELD_DATA3
		// instead of the extra; if several rows matched, the last one read would win.
		if (PlayTitleSTR.equals(getString(R.string.a04book))) {
			
			
			String b02SQL ="";
			b02SQL +=" SELECT FIELD_DATA3 FROM BOOKMARK WHERE WEB_ADDR = ? ";

			System.out.println("SQLQR "+b02SQL);
			
			db = DBhelper.getWritableDatabase();
		    Cursor cur=db.rawQuery(b02SQL,
		    new String[] {strAudioLink});

		    while (cur.moveToNext()){
		    	int Index3=cur.getColumnIndex("FIELD_DATA3");
		    	PlayBookSTR = cur.getString(Index3);
		    }
		    cur.close();
		    db.close();			
		}
			
    		
    	// The cache name comes from the MD5 of the link, so the same link always maps to the same
    	// Cache_<hash>.zip name.
    	strfilesPath = "Cache_"+DCSTools.getMD5(strAudioLink.getBytes())+".zip";
		check_DeleteFile =(CheckBox) findViewById(R.id.check_DeleteFile);	
		// The checkbox state is saved at once as the FIELDS row check_DeleteFile: the cache file
		// name when checked, the literal text 'null' when not.
		check_DeleteFile.setOnClickListener(new android.view.View.OnClickListener()
		{  
		  @Override  
		  public void onClick(View v)
		  {  
		        String checked;
				if(((CheckBox)v).isChecked())
				  {  
					 System.out.println("1");
					 checked=strfilesPath;
				  } else {
					 System.out.println("2");
					 checked="null";
				  }		       
			    String b02SQL="INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( " +
			    		"'check_DeleteFile' , "+
			    		" '"+checked
			    		+"' )";
			    db = DBhelper.getWritableDatabase();
			    db.execSQL(b02SQL);
			    db.close();
			    System.out.println("事件：刪除文檔 "+b02SQL);
		   }
		  });		
	}

	public void showOptionsMenu() {
	    openOptionsMenu();
	}
	public void onClickShowMenu(View view) {
		showOptionsMenu();
	}
	/**
	 * Scales the icon to a width of x/dpi pixels and keeps its aspect ratio; for example, x=48,
	 * dpi=1.5 and a 64-pixel-wide icon give scalar 32/64=0.5, so a 32-pixel-wide bitmap.
	 */
	public void FixIcon(int x,float dpi,int insertid,int resid) {
	    // 將圖示等比例縮放為 x/dpi 的寬度後設定到按鈕
	    Bitmap original = BitmapFactory.decodeResource(this.getResources(), resid);
	    int width = original.getWidth();
	    int height = original.getHeight();
	    float scalar = x/dpi/width;
	    Matrix matrix = new Matrix();
	    matrix.postScale(scalar,scalar);
	    Bitmap preview = Bitmap.createBitmap(original, 0, 0, width, height, matrix, true);
	    ImageButton ib = (ImageButton)findViewById(insertid);
	    ib.setImageBitmap(preview);
	}	
	@Override
	protected void onStart() {
		super.onStart();
		// getConfig has to run first, because the file check below needs the store_extsd_path it
		// loads.
		getConfig();	
		
  	    // Checks the finished cache name (strfilesPath plus the DCSTools.subNencCase suffix), not
  	    // the partial .zip that btn_tryagain resumes.
  	    File cachedFile=new File(store_extsd_path, 
			   strfilesPath+DCSTools.subNencCase);
  	    if (cachedFile.exists()) {
	    	  check_DeleteFile.setText(getString(R.string.str_DeleteFile)+
	    			  	String.format("，%d 位元組", cachedFile.length()));
  	 		  check_DeleteFile.setVisibility(View.VISIBLE);
  	    } else {
  	    	 check_DeleteFile.setVisibility(View.INVISIBLE);
  	    }			

  	  System.out.println("  tempfile3.exists:  "+cachedFile.toString());
  	  
		// is_bookmark returns the text "null" when no row exists, and the field is then left as it
		// is.
		String str_bookmark=is_bookmark();
		
		if(!str_bookmark.equals("null")) {
			try {
				// btn_bookmark_add_go stores the note URL-encoded, so it is decoded before
				// display.
				str_bookmark = URLDecoder.decode(str_bookmark,"UTF-8");
				editText_BookMark.setText(str_bookmark);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}		
		}
	}
	
	private String strfilesPath="";
	
	public void btn_tryagain(View view) {
		if (!DCSTools.haveInternet(
				(ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE))) {
			Toast.makeText(this, "伺服器異常", Toast.LENGTH_SHORT).show();
			return;
		}
	    //註冊廣播接收
		registerReceiver(broadcastBufferReceiver,
				new IntentFilter("tw.org.miroria.android.LifeStudydrm.broadcastbuffer")); 
		
    	// Download resumes at the partial file's current length; File.length() gives 0 when the
    	// file doesn't exist, so a missing file restarts from the beginning.
    	File partialFile = new File(store_extsd_path, strfilesPath);
    	store_file_length=partialFile.length();
    	store_total_length=0;
	    System.out.println("檔案續傳");
	    System.out.println("BookFromStr  "+BookFromStr);
		System.out.println("PlayTitleSTR "+PlayTitleSTR);
		System.out.println("PlayBookSTR  "+PlayBookSTR);		
	    System.out.println("保存檔案："+partialFile.toString());
	    System.out.println("文檔網址："+strAudioLink);
	    System.out.println(String.format("檔案容量：%d",store_file_length));
	    // Fills the SERVERIP2 placeholder in the link with the configured host, or with the
	    // fallback host when the configured value ends in "null".
	    if (!AudioServer.endsWith("null")) {
	    	strAudioLink=strAudioLink.replace("SERVERIP2",AudioServer);
	    } else {
	    	strAudioLink=strAudioLink.replace("SERVERIP2","files-server.example");
	    }
	    String strEncodedLink=DCSTools.WebAddressFormat(strAudioLink);
		System.out.println("strAudioLink  "+strEncodedLink);
	    // strfilesPath holds no separator, so lastIndexOf gives -1. For example, "Cache_ab.zip"
	    // gives FileSaveName "Cache_ab.zip" and FileSavePath store_extsd_path + "/".
	    String FileSaveName=strfilesPath.substring(strfilesPath.lastIndexOf(File.separatorChar)+1, strfilesPath.length());
	    String FileSavePath=store_extsd_path+"/"+strfilesPath.substring(0, strfilesPath.lastIndexOf(File.separatorChar)+1);
	    download_AsyncTask_str="null";
	    // Cancels any earlier task first, so only one task writes to the file at a time.
	    if(download_Asy != null) {
	    	download_Asy.cancel(true);
	    	download_Asy=null;
	    }
	    download_Asy = new download_AsyncTask();
	    // The task reads its parameters in this order: URL, file name, directory, resume offset as
	    // decimal text.
	    download_Asy.execute(strEncodedLink , FileSaveName , FileSavePath , String.format("%d",store_file_length)); 
		download_status_int = 0;
    	// Starts a watchdog that fires after waitbuffer (50 s) and reports failure if no progress
    	// has been made by then.
    	handler.removeCallbacks(Check_Buffering);  
    	handler.postDelayed(Check_Buffering, waitbuffer);	    	
	}
	
	public void btn_bookmark_add(View view) {
		// With the delete box checked, the save waits for a confirmation; with it unchecked, the
		// save runs straight away.
		if (check_DeleteFile.isChecked()) {	
			  new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
				.setTitle("提示")
				.setMessage("確定要刪除文檔？") 
				.setPositiveButton("是", 
				  new DialogInterface.OnClickListener() {  
				   public void onClick(DialogInterface dialog, int i) {
				    btn_bookmark_add_go();				   
				   }
				  })
				.setNegativeButton("否", 

				  new DialogInterface.OnClickListener() {
				   @Override
				   public void onClick(DialogInterface dialog, int i){
			        	   // "No" resets the stored delete flag to 'null' before saving; "Yes"
			        	   // keeps the file name the checkbox stored.
			        	   db = DBhelper.getWritableDatabase();
			        	    String b02SQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( " +
					        		"'check_DeleteFile' ,  "+
					        		"'null' "+
					        		")";
					        db.execSQL(b02SQL);
					        db.close();
					        System.out.println(b02SQL);
					        btn_bookmark_add_go();       			  					   				   
				   }
				  }).show();
		 } else {
			 btn_bookmark_add_go();
		 }
	}
	
	//新增
	public void btn_bookmark_add_go() {
		String strinsert=null;
		// Items not opened from the a04book list write a full row. Items from that list already
		// have a row, so only the note column is updated.
		if (!PlayTitleSTR.equals(getString(R.string.a04book))) {			
			Object[] insertArgs=null;
			try {
				// Column mapping: WEB_ADDR is the link, FIELD_DATA1 the URL-encoded title,
				// FIELD_DATA2 the source, FIELD_DATA3 the book name and FIELD_DATA4 the
				// URL-encoded note.
				String SaveName=OutDict.objectAtIndex(1).toString().substring(4);
				String HTMLcode=URLEncoder.encode(OutDict.objectAtIndex(0).toString().substring(4),"UTF-8");
				String SaveFrom=BookFromStr;
				String str_bookmark=editText_BookMark.getText().toString();
				str_bookmark= URLEncoder.encode(str_bookmark,"UTF-8");
				
				insertArgs=new Object[] {
						SaveName,HTMLcode,String.valueOf(SaveFrom),String.valueOf(PlayBookSTR),str_bookmark};
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}			
		
	    String b02SQL = "INSERT OR REPLACE INTO BOOKMARK"+
			    		" ( WEB_ADDR, FIELD_DATA1, FIELD_DATA2, FIELD_DATA3 , FIELD_DATA4 )"+
			    		" VALUES  " +
	        			" ( ? , ? , ? , ? , ? ) ";
	    	System.out.println("  b02SQL:  "+b02SQL); 	
	    	db = DBhelper.getWritableDatabase();
	        // If encoding failed, insertArgs stays null and nothing is written, but the screen
	        // still closes below.
	        if (insertArgs!=null) db.execSQL(b02SQL, insertArgs);
	        db.close();
		} else {
			try {
				strinsert=URLEncoder.encode(editText_BookMark.getText().toString(),"UTF-8");
				
				
				// Changes only the note; when no row has this link, nothing is changed.
				String b02SQL="UPDATE BOOKMARK SET FIELD_DATA4 = ? WHERE WEB_ADDR = ? ";

		    	System.out.println("  b02SQL:  "+b02SQL); 	
		    	db = DBhelper.getWritableDatabase();
		        db.execSQL(b02SQL, new Object[] {strinsert, OutDict.objectAtIndex(1).toString().substring(4)});
		        db.close();
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			
		}
		
		this.finish();
	}

	
	//刪除
	public void btn_bookmark_del(View view) {
	 // Same confirmation flow as btn_bookmark_add, but it ends in btn_bookmark_del_go.
	 if (check_DeleteFile.isChecked()) {
		  new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert)
			.setTitle("提示")
			.setMessage("確定要刪除文檔？") 
			.setPositiveButton("是", 
			  new DialogInterface.OnClickListener() {  
			   public void onClick(DialogInterface dialog, int i) {
				btn_bookmark_del_go();				   
			   }
			  })
			.setNegativeButton("否", 

			  new DialogInterface.OnClickListener() {
			   @Override
			   public void onClick(DialogInterface dialog, int i){
		        	   // "No" resets the stored delete flag to 'null' before the bookmark row is
		        	   // removed.
		        	   db = DBhelper.getWritableDatabase();
		        	    String b02SQL = "INSERT OR REPLACE INTO FIELDS (FIELD_NAME, FIELD_DATA) VALUES ( " +
				        		"'check_DeleteFile' ,  "+
				        		"'null' "+
				        		")";
				        db.execSQL(b02SQL);
				        db.close();
				        System.out.println(b02SQL);
				   btn_bookmark_del_go();  					   				   
			   }
			  }).show();
	 } else {
		 btn_bookmark_del_go();
	 }
	}
	
	//刪除
	public void btn_bookmark_del_go() {
		// Uses the same four-character-stripped link as the other BOOKMARK queries, so it hits the
		// same row.
		String strURL=OutDict.objectAtIndex(1).toString().substring(4);

	       
	       String b02SQL = "delete from BOOKMARK where  WEB_ADDR = ? ";
	    	db = DBhelper.getWritableDatabase();
	        db.execSQL(b02SQL, new Object[] {strURL});
	        db.close();
	    	System.out.println("  b02SQL:  "+b02SQL);
		
		
		this.finish();
	}	
	
	public void getConfig() {
    db = DBhelper.getWritableDatabase();
    if(!db.isOpen()){
    	System.out.println("讀取失敗，getConfig");  
    	return;}	    
    // Makes sure the BOOKMARK table exists before any bookmark query runs; onStart calls this
    // before is_bookmark.
    db.execSQL("CREATE TABLE IF NOT EXISTS BOOKMARK ("+
                "WEB_ADDR TEXT PRIMARY KEY, "+
                "FIELD_DATA1 TEXT,"+
                "FIELD_DATA2 TEXT, "+
                "FIELD_DATA3 TEXT, "+
                "FIELD_DATA4 TEXT "+
                ")");	    
	    
    // Reads only two settings; rows missing from FIELDS leave the current values unchanged.
    Cursor cur=db.rawQuery("SELECT FIELD_NAME , FIELD_DATA "+
    		"FROM FIELDS " +
    		"WHERE FIELD_NAME IN ( 'store_extsd_path' , 'MediaServer' )",
    null);

    while (cur.moveToNext()){
    	int NAMEColumnIndex=cur.getColumnIndex("FIELD_NAME");
    	int DATAColumnIndex=cur.getColumnIndex("FIELD_DATA");
    	String str_FIELD_NAME=cur.getString(NAMEColumnIndex);
    	String str_FIELD_DATA=cur.getString(DATAColumnIndex);
    	
	    if (str_FIELD_NAME.equals("store_extsd_path")) { 
	    	store_extsd_path = str_FIELD_DATA;
	    	System.out.println("getConfig (a02) store_extsd_path: "+store_extsd_path);
	    }	    
	    
	    if (str_FIELD_NAME.equals("MediaServer")) AudioServer=str_FIELD_DATA;
    }
    cur.close();	    
    db.close();
	}
	
	private String BookFromStr="null";
	private String PlayTitleSTR = "null";
	/**
	 * Static, so a book name from one instance carries over to the next until it is overwritten.
	 */
	private static String PlayBookSTR ="null";
	
	//只是檢查
	public String is_bookmark() {
		String strURL=OutDict.objectAtIndex(1).toString().substring(4);
		// Looks up the raw stored note without decoding it; onStart decodes it.
		String b02SQL = " select  FIELD_DATA4 from BOOKMARK where    WEB_ADDR = ? ";
	    db = DBhelper.getWritableDatabase();
	    Cursor cur=db.rawQuery(b02SQL,
	    new String[] {strURL});
	    String str_bookmark="null";
	    while (cur.moveToNext()){
	    	int Index4=cur.getColumnIndex("FIELD_DATA4");
	        str_bookmark = cur.getString(Index4);
	    }
	    cur.close();   
	    db.close();
	    return str_bookmark;
	}	
 
	
	
	private long store_total_length = 0;
	/**
	 * Delay in milliseconds (50 seconds) before Check_Buffering runs.
	 */
	private static final long waitbuffer = 50000;
	
	/**
	 * The "buffering" extra is a status code that showPD reads: 1 means progress, 0 means
	 * complete, 3 means failure.
	 */
	public void sendBufferingBroadcast() {
		bufferIntent.putExtra("buffering", "1");
		bufferIntent.putExtra("StatusValue", String.format("%d",download_status_int));
		bufferIntent.putExtra("Mp3SaveName",download_AsyncTask_run);
		sendBroadcast(bufferIntent);        
	}	
	//發生錯誤
	private void sendPlayFailBroadcast() {
		bufferIntent.putExtra("buffering", "3");
		bufferIntent.putExtra("StatusValue", "0");
		bufferIntent.putExtra("Mp3SaveName",download_AsyncTask_str);
		sendBroadcast(bufferIntent);		
	}
	//下載完成
	private void sendBufferCompleteBroadcast() {
		bufferIntent.putExtra("buffering", "0");
		sendBroadcast(bufferIntent);
	}
	/**
	 * Only reports failure if no progress percent has been recorded yet; after that, a slow
	 * download never triggers it.
	 */
	private Runnable Check_Buffering = new Runnable() {
		
		@Override
		public void run() {
			if (download_status_int==0) {
				sendPlayFailBroadcast();
			}
		}
	};	
	
    /**
     * Run 6 seconds after a failure message, so the user can read it before the dialog closes and
     * the receiver is unregistered.
     */
    private Runnable Off_pdBuff=new Runnable(){
    	@Override
    	public void run() {
			//關閉緩衝訊息
			if(pdBuff != null) {
				pdBuff.dismiss();
				pdBuff = null;
	        }
	        unregSYNC();    		
    	}
    };
	private void showPD( Intent intent) {
	    String bufferingString = intent.getStringExtra("buffering");
	    String StatusValue = intent.getStringExtra("StatusValue");
	    String Mp3SaveName = intent.getStringExtra("Mp3SaveName");
	    // A broadcast without a "buffering" extra would make parseInt throw, which is why every
	    // sender here sets it.
	    int buffering = Integer.parseInt(bufferingString); //0 not ; 1 buffering
	    int percent_value = 0;
	    if (StatusValue != null) percent_value = Integer.parseInt(StatusValue);
        // The progress value is applied before the switch, so a progress broadcast updates an open
        // dialog even when no new dialog is created.
        if(pdBuff != null) pdBuff.setProgress(percent_value);
	    switch(buffering){
	    case 0: {
	    	//下載完成
	        if(pdBuff != null) {
	        	pdBuff.dismiss();
	        	pdBuff = null;
	        }
	        unregSYNC();
	        break;
	        }
	    case 1: {
	    	// The first progress broadcast opens the dialog; later ones only update its progress
	    	// bar.
	    	if (pdBuff == null) {
	    		BufferDialogue(Mp3SaveName);
	    	}
	    	break;
	        }
	    case 3: {
	    	// A failure while no dialog is open changes nothing, and the receiver stays
	    	// registered.
	    	if (pdBuff != null) {
	    		pdBuff.setMessage(getString(R.string.str_DownFail));
	    		handler.postDelayed(Off_pdBuff, 6000);
	    	}
	    	break;
	        }
	    }
	}

	
	private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
        	showPD(intent);
        }
	};	
	
	private void BufferDialogue(String Mp3SaveName) {
		// The dialog is not cancelable, so it stays up until a completion or failure broadcast
		// closes it.
		if (pdBuff == null) {
		pdBuff = new ProgressDialog(this);
		pdBuff.setTitle("提示"); 
		if (Mp3SaveName == null) {
			pdBuff.setMessage("下載中，請等待！");
		} else {
			pdBuff.setMessage("下載中，請等待！");				
		}
		pdBuff.setIndeterminate(false); 
	    pdBuff.setMax(100);				
	    pdBuff.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pdBuff.setCancelable(false);
		pdBuff.show(); 
		}
	}		
	//自動取消廣播receiver
	private void unregSYNC() {
        // Has to be paired with the registerReceiver call in btn_tryagain; unregistering a
        // receiver that isn't registered throws IllegalArgumentException.
        unregisterReceiver(broadcastBufferReceiver);     
	}

	
	
	
	/**
	 * Downloads the URL to the file, continuing at the offset given. It returns 1 on success or on
	 * the size-only path, and 0 on an IOException.
	 */
	class download_AsyncTask extends AsyncTask<String ,Boolean, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			String Server_File=params[0]; 
			String saveFileName=params[1];
			String saveFilePath=params[2];
			// This local hides the static field of the same name and holds the resume offset
			// passed in.
			long   store_file_length = Long.parseLong(params[3]);
			long   temp_file_length = store_file_length;
			download_status_int = 0;
			//下載檔案
			store_total_length = 0;
			download_AsyncTask_run = "Download: "+params[1];
			File Dir = new File(saveFilePath);
			Dir.mkdirs();
	        //宣告網址物件
	        URL url = null;
	        //開啟檔案
	        File file = new File(saveFilePath, saveFileName);
	        Integer Status_Result=1;
	        try {
	        	url = new URL(Server_File);
	        } catch (MalformedURLException e) {
				e.printStackTrace();
			}
	        
			try {
				//建立連線
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				//設定連線TimeOut的時間(毫秒)
				conn.setReadTimeout(5 * 1000);
				//設定請求標頭
				conn.setRequestProperty("User-Agent", "NetFox");
				// Asks the server only for the bytes after the resume offset, so the reported
				// content length is what remains.
				conn.setRequestProperty("RANGE", String.format("bytes=%d-",store_file_length));	
				//取得檔案的大小
				int filesize = conn.getContentLength();
				// Expected full size is the bytes already on disk plus the remaining length.
				store_total_length = temp_file_length + filesize;

				// A content length below 1 (getContentLength gives -1 when unknown) triggers a
				// second request from byte 0, only to learn the size. It then returns 1 without
				// writing any data.
				if (filesize < 1 ) {
			        HttpURLConnection sizeConn = (HttpURLConnection) url.openConnection();
			        sizeConn.setReadTimeout(5 * 1000);
			        sizeConn.setRequestProperty("User-Agent", "NetFox");
			        sizeConn.setRequestProperty("RANGE", String.format("bytes=0-"));
					//取得檔案的大小
					store_total_length = sizeConn.getContentLength();
			        sizeConn.disconnect();							
					
					conn.disconnect();					
			        return Status_Result;
				}
				
				//紀錄下載大小
				long temp_down_length = temp_file_length;
				//建立輸入/出流
				InputStream is = new BufferedInputStream(conn.getInputStream());
 	            RandomAccessFile randomFile = new RandomAccessFile(file,"rw"); 
 	            // Writes start at the old end of the file, so the new bytes are appended after the
 	            // existing ones.
 	            randomFile.seek(temp_file_length);
				byte[] data = new byte[1024];
				int len = 0;
				int down_schedule = 0;
				while ((len = is.read(data) )!= -1) {
					randomFile.write(data,0,len);
					temp_down_length +=len;
					// Percent counts both old and new bytes; for example, a 1000-byte offset, 3000
					// bytes remaining and one 1024-byte chunk give 2024*100/4000 = 50.
					down_schedule = (int)(temp_down_length*100/(filesize+temp_file_length));
					download_status_int = down_schedule;
					// One broadcast goes out for each chunk read, up to 1024 bytes at a time.
					sendBufferingBroadcast();									
				}

				is.close();
				randomFile.close();
				//回覆下載成功
				download_AsyncTask_str = file.toString();
			} catch (IOException e) {
				e.printStackTrace();
				Status_Result=0;
			}

			return Status_Result;
		}
		@Override
		protected void onPostExecute(Integer result) {
			// Runs on the UI thread, so it can update text_Title directly.
			if (result==1) { 
				System.out.println("DownLoad: OK....");
				sendBufferCompleteBroadcast();
				if (store_total_length >0) {
					text_Title.setText(OutDict.objectAtIndex(0).toString().substring(4)+String.format("，完整容量：%d 位元組",store_total_length));
				}					
			} else {
				System.out.println("DownLoad: FAIL..");
				sendPlayFailBroadcast();
				// The failure note only replaces the title when the recorded total length is
				// negative.
				if (store_total_length < 0)	
					text_Title.setText(OutDict.objectAtIndex(0).toString().substring(4)+"，下載失敗");
			}
        } 
  }  

	
}
