/*
 * Shows a player screen for a playlist read from a property-list file and drives a separate
 * playback service, b05PlayService. When the service is not running, a button starts it with the
 * index as an extra. Once it runs, buttons send it control broadcasts instead. The service sends
 * progress and buffering broadcasts back; regSYNC registers the two receivers and unregSYNC
 * removes them around onResume and onPause, and updateUI and showPD turn those broadcasts into the
 * seek bar, time labels, titles and a progress dialog. Play state is kept in static flags, and the
 * last index and cache folder come from a SQLite config table. An ad image button rotates through
 * a dictionary that a background thread may replace with a remote list.
 */
package tw.org.miroria.android.LifeStudydrm;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.PropertyListParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import tw.org.miroria.android.lifestudydrm.About;

/**
 * Also acts as its own seek-bar listener, so that user drags are forwarded to the service as
 * broadcasts.
 */
public class b03player extends Activity implements
 SeekBar.OnSeekBarChangeListener {
	private static final String TAG ="b03player";
	/**
	 * Action of the broadcast sent with an int "seekpos" extra when the user drags the seek bar;
	 * the intent object is built once in onCreate and reused.
	 */
	public static final String BROADCAST_SEEKBAR = "tw.org.miroria.android.LifeStudydrm.sendseekbar";
	/**
	 * Action of control broadcasts carrying a "userCTRL" extra of "play", "pause", "prev" or
	 * "next". ctrlIntent is reused, so each putExtra overwrites the previous command.
	 */
	public static final String BROADCAST_USERCRL = "tw.org.miroria.android.LifeStudydrm.controlevent";
	
	/**
	 * Address of the remote ad list read by getRemoteADVER; the response must parse as an
	 * NSDictionary.
	 */
	private static final String tmpSvrString = "http://adserver.example/admin/androidad_out.php";
	/**
	 * Each entry is an NSArray whose element 0 holds the title and element 1 the media address.
	 * Both are used only after dropping their first four characters with substring(4).
	 */
	private static NSArray rootArray; //播放清單arrays
	/**
	 * Becomes 1 only after a remote ad list with at least one key has been parsed; ad rotation and
	 * the ad button's browser launch run only in that case.
	 */
	private static int isREMOTE = 0;   //是否啟用廣告機制:1=遠端廣告，0=本地廣告
	/**
	 * Each value is an NSArray: index 0 is the link opened on click, index 1 the image for screens
	 * narrower than 768 px, index 2 the image for wider ones.
	 */
	private static NSDictionary adverDict;  //廣告
	/**
	 * Rotation counter, reduced modulo the key count before use and then incremented. With 3 keys
	 * it shows 0, 1, 2, 0, ...
	 */
	private static int adverIX= 0;  //廣告
	/**
	 * Milliseconds left, as of the last progress broadcast; checkRepeat decides from this value
	 * whether playback has ended.
	 */
	private int int_timeLeft = 0; //剩餘時間
	/**
	 * Index of the ad whose image is being loaded or shown. It is set inside ChangADV's thread,
	 * saved across recreation and used by the ad button to pick the matching link.
	 */
	private static int adverURLIX= 0;  //廣告順序
	
	/**
	 * These flags are static, so they keep their values when the activity is recreated and are
	 * read again in onStart and onRestoreInstanceState.
	 */
	protected static boolean boolPlayIsPause = true;      //是否暫停?
	protected static boolean boolMusicPlaying = false;    //是否放音樂?
	//是否已註冊廣播
	private static boolean mBroadcastIsRegistered;
	boolean mBufferBroadcastIsRegistered;
	
	private TextView text_Subject = null; //主標題
	private TextView text_Title = null;  //子標題
	private TextView str_timeStart = null,str_timeLeft = null; //秀出左與右時間
	private SeekBar seekBar;  //拖曳條
	private ImageButton btn_Prev = null;
	private ImageButton btn_Play = null;
	private ImageButton btn_Stop = null;
	private ImageButton btn_Next = null;
	private ImageButton btn_Advr = null;
	private ImageButton btn_bookMark = null;
	
	/**
	 * View id of the last button clicked; changeICON reads it 100 ms later to put that button's
	 * normal icon back.
	 */
	private int int_changeICON = 0;  //要改變的ICON
	private int PlayIndexID = 0;  //播放那一首
	/**
	 * Index for which the bookmark icon was last refreshed; updateUI compares against it so the
	 * database is queried only when the index changes, not on every progress broadcast.
	 */
	private int PlayIndexID_PRE = 0;
	private static String PlayTITLE = "null";   //秀到螢幕上的標題
	/**
	 * Comes from the config table. onCreate shows it with substring(4), so it must hold at least
	 * four characters.
	 */
	private static String PlayTitleSTR; //開始播放的那一首歌名，也作為上次（最後）播放記憶值
	public static final String AUDIOPLAY_SERVICE = "tw.org.miroria.android.LifeStudydrm.b05PlayService"; //Service name
	private static String miroriaVideoURL= "http://video.example/googleanalytics4audioapps.html";
	
	/**
	 * Non-null exactly while the buffering dialog is open; the click listener ignores every button
	 * during that time.
	 */
	private ProgressDialog pdBuff = null;
    private final Handler handler = new Handler();
    
    private DBOpenHelper DBhelper = null;
    private SQLiteDatabase db = null;
    /**
     * Folder of cached media files; getConfig may override it, and onDestroy deletes the cached
     * playlist files from here.
     */
    private static String store_extsd_path = "/data/data/tw.org.miroria.android.LifeStudydrm/app_textures/Music/";
    private static final int dbVERSION = 1;//config資料庫版本
    private static final String dbDBNAME = "b02config.db";//捷徑資料庫名稱
    
	/**
	 * intent carries seek positions and ctrlIntent carries control commands; both are created in
	 * onCreate before any listener can use them.
	 */
	Intent intent,ctrlIntent;

	//取得按下了什麼鍵的事件
    private View.OnClickListener listenerB03 = new View.OnClickListener() {
		public void onClick(View v) {
			
			// All buttons are inert while buffering is shown, so no command can reach the service
			// mid-download.
			if(pdBuff != null) return;
			Intent chgIntent = new Intent(b03player.this,b05PlayService.class);
			ImageButton mImageButton = (ImageButton) v;
			int_changeICON=mImageButton.getId();
			switch(mImageButton.getId()){
			case R.id.btn_Prev:
				//回到上一首
				btn_Prev.setImageResource(R.drawable.btn_prev_pressed);
				btn_Play.setImageResource(R.drawable.btn_pause);//強迫顯示遞停
				// The index wraps around: with 5 entries, Prev from 0 goes to 4.
				if(PlayIndexID > 0)
					PlayIndexID -=1;
				else
					PlayIndexID = rootArray.count()-1;
				// A stopped service is started with the new index as a string extra and the
				// receivers are registered. A running service only gets a "prev" broadcast and
				// moves to its own previous entry.
				if(!isMyServiceRunning()) {
					System.out.println("StartService");
					chgIntent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
					startService(chgIntent);
					regSYNC();
				} else {
					ctrlIntent.putExtra("userCTRL", "prev");
					sendBroadcast(ctrlIntent);
				}
				boolMusicPlaying = true;
				boolPlayIsPause = false;
				// Removing the pending callback first means quick repeated clicks leave a single
				// icon restore queued.
				handler.removeCallbacks(changeICON);
				handler.postDelayed(changeICON,100);
				
				// 更改準備
				PlayAudio(PlayIndexID);
				
				break;
			case R.id.btn_Play:
				// On a first start the service gets both the index extra and a "play" broadcast.
				if(!boolMusicPlaying) { //沒在播放
					
					btn_Play.setImageResource(R.drawable.btn_play_pressed); //強迫顯示播放
					System.out.println("StartService");					
					chgIntent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
					startService(chgIntent);
					regSYNC();
					ctrlIntent.putExtra("userCTRL", "play");
					sendBroadcast(ctrlIntent);
					boolMusicPlaying = true;
					boolPlayIsPause = false;
					handler.removeCallbacks(changeICON);
					handler.postDelayed(changeICON,100);
					
					// 更改準備
					PlayAudio(PlayIndexID);
					
				} else {
					// When already playing, the button only toggles between play and pause and
					// sends the matching command; the icon shows the action the next press will
					// take.
					if(boolPlayIsPause) { //暫停中所以按下播放鍵
						btn_Play.setImageResource(R.drawable.btn_pause); //改為暫停鍵
						boolPlayIsPause = false;
						ctrlIntent.putExtra("userCTRL", "play");
						sendBroadcast(ctrlIntent);
					} else { //播放中所以按下暫停鍵
						btn_Play.setImageResource(R.drawable.btn_play);//改為播放鍵
						boolPlayIsPause = true;
						ctrlIntent.putExtra("userCTRL", "pause");
						sendBroadcast(ctrlIntent);
					}
				}
				
				break;
			case R.id.btn_Stop:
				btn_Stop.setImageResource(R.drawable.btn_stop_pressed);
				btn_Play.setImageResource(R.drawable.btn_play);//強迫顯示播放
				// After a stop the receivers are removed, so no further progress or buffering
				// broadcasts reach the screen until regSYNC runs again.
				if(isMyServiceRunning()) {
					System.out.println("StopService");
					stopService(chgIntent);
				}
				unregSYNC();
				boolMusicPlaying = false;
				boolPlayIsPause = true;
				handler.removeCallbacks(changeICON);                                                       
				handler.postDelayed(changeICON,100);
				break;
			case R.id.btn_Next:
				//下一首
				btn_Next.setImageResource(R.drawable.btn_next_pressed);
				btn_Play.setImageResource(R.drawable.btn_pause);//強迫顯示遞停
				// Wraps forward: with 5 entries, Next from 4 goes to 0.
				if(PlayIndexID < rootArray.count()-1)
					PlayIndexID +=1;
				else
					PlayIndexID = 0;
					
				if(!isMyServiceRunning()) {
					System.out.println("StartService");
					chgIntent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
					startService(chgIntent);
					regSYNC();
				} else {
					ctrlIntent.putExtra("userCTRL", "next");
					sendBroadcast(ctrlIntent);
				}

				boolMusicPlaying = true;
				boolPlayIsPause = false;
				
				// 更改準備
				PlayAudio(PlayIndexID);
				
				handler.removeCallbacks(changeICON);
				handler.postDelayed(changeICON,100);
				break;
			case  R.id.btn_Advr:
				
				// The link is looked up with adverURLIX in adverDict.allKeys(), the same lookup
				// ChangADV uses for the image, so the link belongs to the image last requested as
				// long as adverDict was not replaced in between.
				if(isREMOTE == 1){ //有廣告伺服器 
					
					String[] names1ST=adverDict.allKeys();
					NSArray adverArray1ST=(NSArray) adverDict.objectForKey(names1ST[adverURLIX]);
					System.out.println(adverArray1ST.objectAtIndex(0).toString());
					System.out.println(adverArray1ST.objectAtIndex(1).toString());
					
					//取得網頁網址
					Uri uriUrl = Uri.parse(adverArray1ST.objectAtIndex(0).toString());
					
					//執行連至Web的Activity
		            Intent launchBrowser = new Intent(Intent.ACTION_VIEW,uriUrl);
		            startActivity(launchBrowser);
				}
				
				
				break;
			}
			
		}
	};
	
	/**
	 * Opens b07booknote with the current entry serialized as an XML property list, plus the
	 * current title. The other two extras carry literal strings equal to their keys.
	 */
	public void btn_bookmark(View v) {
		
		//取得目前播放的keyID
		NSArray aBookNode = (NSArray) rootArray.objectAtIndex(PlayIndexID);
		
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
	
		bundle.putString("OutDict", aBookNode.toXMLPropertyList().toString());
		bundle.putString("PlayTitleSTR", PlayTitleSTR);
		bundle.putString("BookFromStr", "BookFromStr");
		bundle.putString("PlayBookSTR", "PlayBookSTR");
			
		intent.setClass(b03player.this, b07booknote.class);
		intent.putExtras(bundle);
		startActivity(intent);
		
		return;
	}
	
    /**
     * Counts BOOKMARK rows whose WEB_ADDR equals the current entry's address (element 1 minus its
     * first four characters). WEB_ADDR is the primary key, so the result is 0 or 1.
     */
    public int is_bookmark() {
		/*
		 * 判斷是否已加入書籤
		 */
		int intReturn = 0;
		
		//取得目前播放的keyID
		NSArray aBookNode = (NSArray) rootArray.objectAtIndex(PlayIndexID);
									
		String strQuery = " select  FIELD_DATA1, FIELD_DATA2, FIELD_DATA3 from BOOKMARK where    " 
						+ "WEB_ADDR = ? " 
						;
		String[] queryArgs = new String[] { aBookNode.objectAtIndex(1).toString().substring(4) };
		
		db = this.DBhelper.getWritableDatabase();
		// Creating the table when it is missing lets the first query on a fresh database return 0
		// instead of failing. The database is closed again before returning.
		db.execSQL("CREATE TABLE IF NOT EXISTS BOOKMARK (WEB_ADDR TEXT PRIMARY KEY, " +
				"FIELD_DATA1 TEXT," +
				"FIELD_DATA2 TEXT, " +
				"FIELD_DATA3 TEXT, " +
				"FIELD_DATA4 TEXT )" 
			  );
		
		Cursor aCursor = db.rawQuery(strQuery, queryArgs);
		while (aCursor.moveToNext() ) {
			intReturn += 1;
			
		}
		
		aCursor.close();
		
		db.close();
		
		return intReturn;
    }
    
	@Override
    public void onConfigurationChanged(Configuration newConfig) {
    		System.out.println("onConfigurationChanged:");
            
	    	String chgTITLE = "";
	    	try {
				NSArray aArray = (NSArray) rootArray.objectAtIndex(PlayIndexID);
				chgTITLE = aArray.objectAtIndex(0).toString().substring(4);
				text_Title.setText(chgTITLE);
				text_Subject.setText(this.getText(R.string.app_name) + " ● " + chgTITLE);
				ChangADV(adverURLIX);
			} catch (Exception e) {
				e.printStackTrace();
			}

			
            super.onConfigurationChanged(newConfig);
    }
	
	public static boolean isScreenOriatationPortrait(Context context) {
		return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	/**
	 * Size classes are ordered values, so this is true for both large and xlarge screens.
	 */
	public static boolean isTablet(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The helper must exist before getConfig runs, and requestWindowFeature must come before
		// setContentView, as Android requires.
		super.onCreate(savedInstanceState);
		//建立資料庫物件
		DBhelper = new DBOpenHelper(b03player.this, dbDBNAME , null, dbVERSION);
		
		// PlayTitleSTR has to be loaded before the custom title is filled in below. A missing
		// value throws on substring.
		getConfig(); //更新內容值PlayTitleSTR,PlayIndexID,store_extsd_path
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
		Configuration mConfiguration = this.getResources().getConfiguration(); //获取设置的配置信息
		int ori = mConfiguration.orientation; //获取屏幕方向
		// Picks the portrait or landscape layout once, at creation; later rotations go through
		// onConfigurationChanged.
		if(ori == Configuration.ORIENTATION_PORTRAIT) {
		setContentView(R.layout.b03player_v);
			
		} else {
		setContentView(R.layout.b03player_h);
			
		}

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,R.layout.my_title_play);
		btn_bookMark = (ImageButton) this.findViewById(R.id.btn_bookmark);
		text_Subject = (TextView) this.findViewById(R.id.title_txt);
		text_Subject.setText(this.getText(R.string.app_name) + " ● " + PlayTitleSTR.substring(4));
		
		text_Title = (TextView) this.findViewById(R.id.str_title);
		
		//拖曳條的應用
		str_timeStart = (TextView) this.findViewById(R.id.str_timeStart);
		str_timeLeft = (TextView) this.findViewById(R.id.str_timeLeft);
		
		seekBar = (SeekBar)findViewById(R.id.seekBar);	
		seekBar.setOnSeekBarChangeListener(this);	
		
		btn_Prev = (ImageButton) this.findViewById(R.id.btn_Prev);
		btn_Prev.setOnClickListener(listenerB03);
		btn_Play = (ImageButton) this.findViewById(R.id.btn_Play);
		btn_Play.setOnClickListener(listenerB03);
		btn_Stop = (ImageButton) this.findViewById(R.id.btn_Stop);
		btn_Stop.setOnClickListener(listenerB03);
		btn_Next = (ImageButton) this.findViewById(R.id.btn_Next);
		btn_Next.setOnClickListener(listenerB03);
		btn_Advr = (ImageButton) this.findViewById(R.id.btn_Advr);
		btn_Advr.setOnClickListener(listenerB03);
		
		ctrlIntent = new Intent(BROADCAST_USERCRL);
		//讀取播放清單
    	try {
    	 	// The playlist is parsed from an app-private file whose name is a string resource. On
    	 	// failure the error is printed, rootArray keeps its earlier static value, and the seek
    	 	// intent is not created.
    	 	rootArray=(NSArray) PropertyListParser.parse(this.openFileInput(this.getString(R.string.a01toa02_plist)));//讀取播放項目
    	 	
    	 	//只有一個就隱藏上一首與下一首
    	 	if(rootArray.count() == 1){
    	 		btn_Prev.setVisibility(View.INVISIBLE);
    	 		btn_Next.setVisibility(View.INVISIBLE);
    	 	}
    	 	intent = new Intent(BROADCAST_SEEKBAR);
    	 	
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    	//廣告
        try {
			
			//讀取plist
			adverDict = (NSDictionary)PropertyListParser.parse(this.getAssets().open("adver.plist"));
			
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "讀取菜單文檔 失敗", Toast.LENGTH_LONG).show();
			
		}
        
        try {
    		//讀取遠端廣告清單
    		getRemoteADVER();
		} catch (Exception e) {
			e.printStackTrace();
		}
        
        // Reads the config again, so PlayIndexID is the stored index when the service is started
        // below.
        getConfig();

    	if(!isMyServiceRunning()) { //如果沒在播放
    		Intent chgIntent = new Intent(b03player.this,b05PlayService.class);
    		chgIntent.putExtra("PlayIndexID", String.valueOf(PlayIndexID));
			// On API 26 and later a background-started service must be started as a foreground
			// service.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Android 8+ 以前景服務啟動
				ApiCompat.startForegroundService(this, chgIntent);
			} else {
				startService(chgIntent);
				
			}
	        regSYNC();

    		boolMusicPlaying = true;
    		boolPlayIsPause = false;
    		btn_Play.setImageResource(R.drawable.btn_pause);//強迫顯示遞停
    		
    		// 更改準備
    		PlayAudio(PlayIndexID);
    		
    	}
    	
    	//以下判斷螢幕
        System.out.println("onCreate: " + String.valueOf(boolPlayIsPause));
		
        // Both branches hide the four menu images and show the single menu image, so the tablet
        // check does not change the result.
        if (isTablet(this.getApplicationContext())) {
			
    		ImageView showMenu1 = (ImageView) findViewById(R.id.show_menu1);
    		ImageView showMenu2 = (ImageView) findViewById(R.id.show_menu2);
    		ImageView showMenu3 = (ImageView) findViewById(R.id.show_menu3);
    		ImageView showMenu4 = (ImageView) findViewById(R.id.show_menu4);
    		ImageView showMENU = (ImageView)findViewById(R.id.show_menu);
    		
    		showMenu1.setVisibility(View.GONE);
    		showMenu2.setVisibility(View.GONE);
    		showMenu3.setVisibility(View.GONE);
    		showMenu4.setVisibility(View.GONE);
    		showMENU.setVisibility(View.VISIBLE);

		} else {
		
		
    		ImageView showMenu1 = (ImageView) findViewById(R.id.show_menu1);
    		ImageView showMenu2 = (ImageView) findViewById(R.id.show_menu2);
    		ImageView showMenu3 = (ImageView) findViewById(R.id.show_menu3);
    		ImageView showMenu4 = (ImageView) findViewById(R.id.show_menu4);
    		ImageView showMENU = (ImageView)findViewById(R.id.show_menu);
    		
    		showMenu1.setVisibility(View.GONE);
    		showMenu2.setVisibility(View.GONE);
    		showMenu3.setVisibility(View.GONE);
    		showMenu4.setVisibility(View.GONE);
    		showMENU.setVisibility(View.VISIBLE);
		}

	}
	
	/*
	 *判斷網路 
	 */
	
	private void checkConnectivity(){
		boolean Connected = false;
		try {
			// 先檢查 WiFi
			ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			// getNetworkInfo returns null for a network type the device lacks; the resulting
			// NullPointerException is caught below.
			NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			
			Connected = network.isConnectedOrConnecting();
			if (Connected) {
				return;
			}
		} catch (Exception e) {
		}
		try {
			// 再檢查行動網路
			ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			network.isConnectedOrConnecting();
		} catch (Exception e) {
		}
	}
	
    // 螢幕大於 large 時，暫時以 large 的尺寸開啟選單
    @Override
    public void openOptionsMenu(){
        invalidateOptionsMenu();
        
        Configuration config = getResources().getConfiguration();

        // On xlarge screens the size is temporarily reported as large while the menu opens, and
        // the real value is restored right after. For example, SIZE_XLARGE (4) is greater than
        // SIZE_LARGE (3), so the swap happens.
        if ((config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) > Configuration.SCREENLAYOUT_SIZE_LARGE) {
            int originalScreenLayout = config.screenLayout;
            config.screenLayout = Configuration.SCREENLAYOUT_SIZE_LARGE;
            super.openOptionsMenu();
            config.screenLayout = originalScreenLayout;
        } else {
            super.openOptionsMenu();
        }
    }
    
    /**
     * The menu-image handlers open the same screens as options items 0, 1 and 2: About, the
     * bookmark list and settings.
     */
    public void onClickShowMenu1(View v) {
		Intent intent = new Intent();
		intent.setClass(b03player.this, About.class);
		startActivity(intent);

    }
    
    public void onClickShowMenu3(View v) {
		Intent intent = new Intent();
		intent.setClass(b03player.this, a04book.class);
		startActivity(intent);
    }
    

    public void onClickShowMenu4(View v) {
		Intent intent = new Intent();
		intent.setClass(b03player.this, b02config.class);
		startActivity(intent);

    }
    
    public void showOptionsMenu() {
        this.openOptionsMenu();
    }
    
    public void onClickShowMenu(View v) {
    	showOptionsMenu();
    }

    /**
     * Loads three keys from the FIELDS table. A missing key leaves the current value unchanged. A
     * non-numeric PlayIndexID throws NumberFormatException from parseInt. The database is closed
     * after each read.
     */
    public void getConfig() {
    	db = DBhelper.getWritableDatabase();
		if(db.isOpen()==true){
			String queryString = "SELECT FIELD_NAME , FIELD_DATA FROM FIELDS " +
							"WHERE FIELD_NAME IN ( 'PlayTitleSTR' , 'PlayIndexID' , 'store_extsd_path' )";
			Cursor cursor = db.rawQuery(queryString, null);
			while (cursor.moveToNext() ) {
				int columnIndex1 = cursor.getColumnIndex("FIELD_NAME");
				int columnIndex2 = cursor.getColumnIndex("FIELD_DATA");
				String strKey = cursor.getString(columnIndex1);
				String strValue = cursor.getString(columnIndex2);
				if(strKey.equals("PlayTitleSTR")) { //匯入上次(最後)播放名稱
					PlayTitleSTR = strValue;
					System.out.println("getConfig (b03) PlayTitleSTR: " +strValue);
				}
				if(strKey.equals("PlayIndexID")) { //上次(最後)播放index
					PlayIndexID = Integer.parseInt(strValue);
					System.out.println("getConfig (b03) PlayIndexID: " +strValue);
				}
				
				if(strKey.equals( "store_extsd_path") ) {
					b03player.store_extsd_path = strValue;				
					System.out.println("getConfig (a02) store_extsd_path: " +strValue);
				}
				
			}
			
			cursor.close();
			db.close();
		} else {
			System.out.println("讀取失敗，getConfig");
		}
		
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		// Item ids 0 to 2 are the values onOptionsItemSelected switches on.
		menu.add(0, 0, 0, getText(R.string.str_about))
		.setIcon(android.R.drawable.ic_menu_info_details);
		menu.add(0, 1, 1, getText(R.string.str_BookList))
		.setIcon(android.R.drawable.ic_menu_agenda);
		menu.add(0, 2, 2, getText(R.string.str_setting))
		.setIcon(android.R.drawable.ic_menu_preferences);
		return super.onCreateOptionsMenu(menu);
	}

	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = new Intent();
		switch (item.getItemId()) {
		case 0 : //關於本程式  
			intent.setClass(b03player.this, About.class);
			startActivity(intent);
			break;
		case 1 : //書籤資料列表
			intent.setClass(b03player.this, a04book.class);
			startActivity(intent);
			break;
		case 2: //個人設定  
			intent.setClass(b03player.this, b02config.class);
			startActivity(intent);
			break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregSYNC();
		stopService(new Intent(b03player.this,b05PlayService.class));
		for(int i=0;i<rootArray.count();i++){	
			NSArray aNode = (NSArray) rootArray.objectAtIndex(i); 				//取第幾個項目
			String valueSTR = aNode.objectAtIndex(1).toString().substring(4);	 		//取URL
			
			int intPos1 = valueSTR.lastIndexOf(".");
			int intPos2 = valueSTR.length();		
			String newLocalFN = DCSTools.getMD5(valueSTR.getBytes()) + "." + valueSTR.substring(intPos1+1, intPos2); //取得檔名
			
			File localFile = new File(b03player.store_extsd_path, newLocalFN);	//刪除暫存檔
			if(localFile.exists()) {
				localFile.delete();
			}
			
		}
		
	}

	
	//讀取遠端廣告清單
	public void getRemoteADVER() throws Exception {
		// Runs on a worker thread with a 5 s read timeout. adverDict and isREMOTE change only when
		// the parsed dictionary has at least one key. Any failure is printed, and the local ads
		// stay in use.
		new Thread(){
			public void run(){
				URL url = null;
				NSDictionary tmpRoot = null; //廣告清單
				try {
						//Read plist from URL
						url = new URL(tmpSvrString);
						HttpURLConnection conn = (HttpURLConnection)url.openConnection();
						conn.setReadTimeout(5000);
						try{
							System.out.println("讀取遠端伺服器文檔: " + tmpSvrString);
							BufferedInputStream bis = new BufferedInputStream(conn.getInputStream());
							tmpRoot=(NSDictionary)PropertyListParser.parse(bis); // 載入XML
		
						}finally{
							conn.disconnect();
						}
		
						String[] names2ND=tmpRoot.allKeys();	
		
						if (names2ND.length > 0) {
							adverDict = tmpRoot;
							isREMOTE = 1;
							System.out.println("names2ND.length: " + String.valueOf(names2ND.length));
							
						}
				 } catch (Exception e) {
		        	e.printStackTrace();
		        }
				}
			}.start();
		
    	return;
	}
	
	/**
	 * Updates both titles from the playlist entry and rotates to the next ad; the audio itself is
	 * handled by the service.
	 */
	private void PlayAudio(final int pPlayIndexID) {
		
		//Check Network
		checkConnectivity();
		
		String chgTITLE = "";
		NSArray aArray = (NSArray) rootArray.objectAtIndex(pPlayIndexID);
		chgTITLE = aArray.objectAtIndex(0).toString().substring(4);
		text_Title.setText(chgTITLE);
		text_Subject.setText(this.getText(R.string.app_name) + " ● " + chgTITLE);
		
		if(isREMOTE == 1){ //有廣告伺服器
			//輪流更換廣告圖
			final String[] names1ST=adverDict.allKeys();

			// Worked example: with 3 ad keys and adverIX at 3, the index becomes 0, ad 0 is
			// requested, and adverIX ends at 1.
			adverIX = adverIX % names1ST.length;
			ChangADV(adverIX);
			adverIX++;
			
		}
		
	}
	/*
	 * 把圖檔貼上按鈕
	 * 
	 * @param adverIndex
	 * 			要換圖的廣告索引
	 */
	private void ChangADV(final int adverIndex) {
		// Downloads and scales the ad image off the UI thread and posts the result to the button.
		// Outer failures, such as an index out of range, are printed. Download or decode failures
		// are logged by the inner catch, including a null bitmap from decodeStream.
		new Thread(){
			public void run(){
				try {
					adverURLIX = adverIndex;
					final String[] names1ST=adverDict.allKeys();
					NSArray adverArray1ST=(NSArray) adverDict.objectForKey(names1ST[adverIndex]); //廣告首頁
					//判斷螢幕大小，來決定顯示大圖還是小圖
					Display display = b03player.this.getWindowManager().getDefaultDisplay();
            	    @SuppressWarnings("deprecation")
					int width = display.getWidth();
            	    @SuppressWarnings("deprecation")
					int height = display.getHeight();
    	        
            	    System.out.println("width: "+ String.valueOf(width));
            	    System.out.println("height: "+String.valueOf(height));
            	    
            	    String imgADVURL = "";
					// Screens 768 px wide or wider take the large image at index 2; narrower ones
					// take index 1.
					if(width >= 768) //平板
						imgADVURL= adverArray1ST.objectAtIndex(2).toString();
					else
						imgADVURL= adverArray1ST.objectAtIndex(1).toString();
					
					System.out.println("ChangADV imgADVURL---" + imgADVURL);
			       
					 try{
	                    Bitmap imageMobile = BitmapFactory.decodeStream(new URL(imgADVURL).openConnection().getInputStream());
	                    
	                   //依螢幕寬度等比例縮放
	            	    Display currentDisplay = b03player.this.getWindowManager().getDefaultDisplay();
	            	    int currentWidth = currentDisplay.getWidth();
	            	    int currentHeight = currentDisplay.getHeight();
	            	    
	            	    // Scales to the screen width and keeps the aspect ratio. Multiplying
	            	    // before dividing avoids losing precision in integer division: a 600x100
	            	    // image on a 1080-wide screen gives 100*1080/600 = 180, so the result is
	            	    // 1080x180.
	            	    int iNewHeight = imageMobile.getHeight() * currentWidth;
	            	    int iNewWidth = imageMobile.getWidth();
	                    iNewHeight = iNewHeight/iNewWidth;
	                    iNewWidth=currentWidth;
	                    final Bitmap newBitMap = Bitmap.createScaledBitmap(imageMobile, iNewWidth, iNewHeight, false); 
	                    //畫面元件只能在UI執行緒更新
	                    runOnUiThread(new Runnable() {
	                    	public void run() {
	                    		btn_Advr.setImageBitmap(newBitMap);
	                    	}
	                    });
	                    
	                } catch (Exception ex) {
	                    Log.w("LoadImageFromWebOperations",ex.toString());
	                   
	                }
				 } catch (Exception e) {
		        	e.printStackTrace();
		        	
		        } 
			}
		}.start();

	}
	
	
	

					
	/* 
	 * 取得網路連線照片 
	 * 
	 * @param name 
	 *            網路連線位置 
	 * @return 選定圖片 
	 */
	@SuppressWarnings("unused")
	private Bitmap fetchImage(final String name) {
		
        Bitmap photo = null;

        HttpEntity httpEntity = null;

        InputStream is = null;

        try {
            // Get a new HttpGet Object which will download the image from the

            // specified URL
            final HttpGet para = new HttpGet(name);

            // Get our default HTTP client object
            final HttpClient client = new DefaultHttpClient();

            HttpResponse response = client.execute(para);
            httpEntity = response.getEntity();

            final BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(
                    httpEntity);
            is = bufferedHttpEntity.getContent();

            photo = BitmapFactory.decodeStream(is);

        } catch (MalformedURLException e) {
            Log.d("RemoteImageHandler",
                    "fetchImage passed invalid URL: " + name);
        } catch (IOException e) {
            Log.d("RemoteImageHandler", "fetchImage IO exception: " + e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (final IOException e) {
            }
        }

        return photo;
    }
	
	/*
	     * 判斷服務是否啟動<br />
	     * */ 
		private boolean isMyServiceRunning() { 
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
			//判断是否存在正在运行的服务,可能会存在多个服务 
			for(ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)){
			        if(AUDIOPLAY_SERVICE.equals(service.service.getClassName())) { 
			            return true; 
			        } 
			    } 
			return false; 
		} 
	    
	@Override
	protected void onStart() {
		
		//取得元件
		text_Title = (TextView) this.findViewById(R.id.str_title);
		
		str_timeStart = (TextView) this.findViewById(R.id.str_timeStart);
		str_timeLeft = (TextView) this.findViewById(R.id.str_timeLeft);
		
		seekBar = (SeekBar)findViewById(R.id.seekBar);	
		seekBar.setOnSeekBarChangeListener(this);	
		
		btn_Prev = (ImageButton) this.findViewById(R.id.btn_Prev);
		btn_Prev.setOnClickListener(listenerB03);
		btn_Play = (ImageButton) this.findViewById(R.id.btn_Play);
		btn_Play.setOnClickListener(listenerB03);
		btn_Stop = (ImageButton) this.findViewById(R.id.btn_Stop);
		btn_Stop.setOnClickListener(listenerB03);
		btn_Next = (ImageButton) this.findViewById(R.id.btn_Next);
		btn_Next.setOnClickListener(listenerB03);
		btn_Advr = (ImageButton) this.findViewById(R.id.btn_Advr);
		btn_Advr.setOnClickListener(listenerB03);
		
		if(isMyServiceRunning()) {//如果在播放
		    regSYNC();
			//恢復歌曲
			
			
			String name1ST = ((NSArray) rootArray.objectAtIndex(PlayIndexID)).objectAtIndex(0).toString().substring(4);
			text_Title.setText(name1ST);
			text_Subject.setText(this.getText(R.string.app_name) + " ● " + name1ST);
			
			Log.i(TAG, "isMyServiceRunning() true");
		} else {
			Log.i(TAG, "isMyServiceRunning() false");
		}
		
		if(!boolPlayIsPause) { 
			btn_Play.setImageResource(R.drawable.btn_pause);  //強迫改顯示暫停
		} else {
			btn_Play.setImageResource(R.drawable.btn_play); //強迫改顯示播放
		}
		
		System.out.println("onStart: " + String.valueOf(boolPlayIsPause));
		
		//顯示是否已加入書籤
		if(is_bookmark() > 0) { //已經有了，秀成加號
			btn_bookMark.setImageResource(R.drawable.ic_book_add);
		} else { //沒加入書籤，秀成打開書的icon
			btn_bookMark.setImageResource(R.drawable.ic_book_out);
		}
		
		audioWebPage();
		super.onStart();
	}
	
    private void unregSYNC() {
  	
    	//關閉BroadcastReceiver
    	if(mBroadcastIsRegistered) {
		// unregisterReceiver throws IllegalArgumentException for a receiver not registered with
		// this context. In that case the exception is printed and the flag stays set.
		try {
			unregisterReceiver(broadcastReceiver);
			mBroadcastIsRegistered = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
    	}
    	
    	if(mBufferBroadcastIsRegistered){
    		unregisterReceiver(broadcastBufferReceiver);
    		mBufferBroadcastIsRegistered = false;
    	}
    	
    	
    }
    
    /**
     * Calling this more than once has no extra effect, because the flags stop double registration.
     */
    private void regSYNC() {
    	
    	// On API 33 and later, registering with RECEIVER_NOT_EXPORTED keeps other apps' broadcasts
    	// out. The service's broadcasts come from this app, so they still arrive.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
		    if (!mBroadcastIsRegistered) {
		        ApiCompat.registerReceiver(
		            this,
		            broadcastReceiver,
		            new IntentFilter("tw.org.miroria.android.LifeStudydrm.seekprogress"),
		            Context.RECEIVER_NOT_EXPORTED
		        );
		        mBroadcastIsRegistered = true;
		    }
		
		    if (!mBufferBroadcastIsRegistered) {
		        ApiCompat.registerReceiver(
		            this,
		            broadcastBufferReceiver,
		            new IntentFilter("tw.org.miroria.android.LifeStudydrm.broadcastbuffer"),
		            Context.RECEIVER_NOT_EXPORTED
		        );
		        mBufferBroadcastIsRegistered = true;
		    }
		
		} else {
		    if (!mBroadcastIsRegistered) {
		        this.registerReceiver(
		            broadcastReceiver,
		            new IntentFilter("tw.org.miroria.android.LifeStudydrm.seekprogress")
		        );
		        mBroadcastIsRegistered = true;
		    }
		
		    if (!mBufferBroadcastIsRegistered) {
		        this.registerReceiver(
		            broadcastBufferReceiver,
		            new IntentFilter("tw.org.miroria.android.LifeStudydrm.broadcastbuffer")
		        );
		        mBufferBroadcastIsRegistered = true;
		    }
		}
    }
    
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onStart, so the saved index and pause flag override what getConfig and
		// onStart set. The saved ad index is requested again to restore the image.
		mBroadcastIsRegistered = savedInstanceState.getBoolean("mBroadcastIsRegistered");
		boolPlayIsPause = savedInstanceState.getBoolean("boolPlayIsPause");
		PlayIndexID = savedInstanceState.getInt("PlayIndexID");
		adverURLIX = savedInstanceState.getInt("adverURLIX");
		ChangADV(adverURLIX);
		if(!boolPlayIsPause) { 
			btn_Play.setImageResource(R.drawable.btn_pause);  //強迫改顯示暫停
		} else {
			btn_Play.setImageResource(R.drawable.btn_play); //強迫改顯示播放
		}
		

		// This lookup requires the restored index to be within the current playlist.
		String name1ST = ((NSArray) rootArray.objectAtIndex(PlayIndexID)).objectAtIndex(0).toString().substring(4);
		text_Title.setText(name1ST);
		text_Subject.setText(this.getText(R.string.app_name) + " ● " + name1ST);
		System.out.println("onRestoreInstanceState: " + String.valueOf(boolPlayIsPause));
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// 保存播放狀態
		outState.putBoolean("mBroadcastIsRegistered", mBroadcastIsRegistered);
		outState.putBoolean("boolPlayIsPause", boolPlayIsPause);
		outState.putInt("PlayIndexID", PlayIndexID);
		outState.putInt("adverURLIX", adverURLIX);
		System.out.println("onSaveInstanceState: " + String.valueOf(boolPlayIsPause));
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onResume() {
		Log.i(TAG, "b03player-->onResume");
		// Receivers are registered only while the activity is in the foreground; broadcasts sent
		// while it is paused are not received.
		regSYNC();
		System.out.println("onResume: " + String.valueOf(boolPlayIsPause));
		super.onResume();
	}

	@Override
	protected void onPause() {
		Log.i(TAG, "b03player-->onPause");
		unregSYNC();

		super.onPause();
	}
	
	//處理Service傳來的緩衝狀態
	private void showPD(Intent intent){
		// The "buffering" extra selects the action: 2 shows the play icon, 1 opens the dialog, 0
		// closes it. A missing "buffering" throws NumberFormatException, while a missing
		// StatusValue counts as 0.
		String statusValue = intent.getStringExtra("StatusValue");
		int buffering = Integer.parseInt(intent.getStringExtra("buffering")); //輸入值
		int iStatusValue = 0;
		if(statusValue != null)
			iStatusValue = Integer.parseInt(statusValue);
		
		// Progress is applied before the switch. On the message that creates the dialog it starts
		// at 0, and values show from the next message on; for example, "45" then appears as 45 of
		// 100.
		if(pdBuff != null)
			pdBuff.setProgress(iStatusValue);
		switch(buffering) {
		case 2:
			btn_Play.setImageResource(R.drawable.btn_play); //強迫改顯示播放
			break;
		case 1:
			BufferDialogue();
			
			break;
		case 0:
			if(pdBuff != null) {
				pdBuff.dismiss();
				pdBuff = null;
			}
			break;	
		}
	}
	
	private void BufferDialogue() {
		// The null check keeps at most one dialog open. The dialog cannot be cancelled, so only a
		// buffering value of 0 or a progress update closes it.
		if(pdBuff == null){
			pdBuff = new ProgressDialog(this);
			pdBuff.setTitle(this.getString(R.string.str_prompt));
			pdBuff.setMessage(this.getString(R.string.str_b02_download));
			pdBuff.setIndeterminate(false); //顯示實際進度
			pdBuff.setMax(100); //捲軸總長度
			pdBuff.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL); //形式
			pdBuff.setCancelable(false);
			pdBuff.show();
		}
		
	}

	private void updateUI(Intent serviceIntent) {
  
		// The service sends every value as a string extra. mediamax and counter are milliseconds,
		// as sectoTimeStr divides them by 1000; a missing extra throws on parseInt.
		int mediamax = Integer.parseInt(serviceIntent.getStringExtra("mediamax"));  //總長度
		seekBar.setMax(mediamax);//秀出拖曳棒最大值
		int counter = Integer.parseInt(serviceIntent.getStringExtra("counter"));  //目前值
		seekBar.setProgress(counter);
		
		//取得播放中的名稱
		PlayTITLE = serviceIntent.getStringExtra("PlayTITLE");
		if(!PlayTITLE.equals("")){
			
			text_Title.setText(PlayTITLE);
			text_Subject.setText(this.getText(R.string.app_name) + " ● " + PlayTITLE);
			
		}
	
		//如果換播放單元了，砍掉重練
		int chgPlayIndex = Integer.parseInt(serviceIntent.getStringExtra("PlayIndexID"));
		// The service changed entries on its own, for example at the end of a track. An index
		// within the playlist updates the title, marks playback as running and rotates the ad.
		if(chgPlayIndex != PlayIndexID && chgPlayIndex >= 0 && chgPlayIndex < rootArray.count()) {
			PlayIndexID = chgPlayIndex;
			String name1ST = ((NSArray) rootArray.objectAtIndex(chgPlayIndex)).objectAtIndex(0).toString().substring(4);
			text_Title.setText(name1ST);
			text_Subject.setText(this.getText(R.string.app_name) + " ● " + name1ST);
			boolMusicPlaying = true;
			boolPlayIsPause = false;
			btn_Play.setImageResource(R.drawable.btn_pause);
			
			if(isREMOTE == 1){ //有廣告伺服器 
				// 直接更改廣告圖
				final String[] names1ST=adverDict.allKeys();
				adverIX = adverIX % names1ST.length;
				ChangADV(adverIX);
				adverIX++;
			
			}
			
			audioWebPage();
			
		}
		
		//如果insert bookmark變了
		if(PlayIndexID_PRE != PlayIndexID) {
			if(is_bookmark() > 0) { //已經有了，秀成加號
				btn_bookMark.setImageResource(R.drawable.ic_book_add);
			} else { //沒加入書籤，秀成打開書的icon
				btn_bookMark.setImageResource(R.drawable.ic_book_out);
			}
			PlayIndexID_PRE = PlayIndexID;
		}
		
		//關掉拖曳進度
		if(pdBuff != null) {
			pdBuff.dismiss();
			pdBuff = null;
		}
		
		//秀時間
		str_timeStart.setText(sectoTimeStr(counter));
		str_timeLeft.setText("-" + sectoTimeStr(mediamax - counter));
		int_timeLeft = mediamax - counter;
		
		// Worked example: mediamax 180000 and counter 179400 leave 600 ms, so checkRepeat is
		// scheduled 3 s later. At 600 it does not reset, but a later update of 300 reschedules it,
		// and it then resets the screen.
		if(int_timeLeft < 1000){
			
			handler.removeCallbacks(checkRepeat);
			handler.postDelayed(checkRepeat,3000);
			
		}
		
	}
	
	private Runnable checkRepeat = new Runnable() {				//播放結束時重設畫面
        public void run() {
        	
        	// Resets only if the latest update still shows less than 0.5 s left. A new track in
        	// the meantime raises int_timeLeft and skips the reset.
        	if(int_timeLeft < 500 ) { //剩餘不到0.5秒
        		

        		seekBar.setProgress(0);
        		btn_Play.setImageResource(R.drawable.btn_play);
        		str_timeStart.setText("00:00");
        		str_timeLeft.setText("00:00");
        		
        		boolMusicPlaying = false;
        		boolPlayIsPause = true;
        		
        	}
        	handler.removeCallbacks(checkRepeat);
        }
    };

	/**
	 * Puts the normal icon back on the button last pressed. Play is restored to the pause icon
	 * because playback is running after it. Other ids, such as the ad button, match no case.
	 */
	private Runnable changeICON = new Runnable() {				//change the icon of player
        public void run() {
        	System.out.println("changeICON:" + String.valueOf(int_changeICON));
        	ImageButton aImageButton = (ImageButton)findViewById(int_changeICON);
   
        	switch(int_changeICON){
			case R.id.btn_Prev:
				aImageButton.setImageResource(R.drawable.btn_prev);
				break;
			case R.id.btn_Play:
				aImageButton.setImageResource(R.drawable.btn_pause);
				break;
			case R.id.btn_Stop:
				aImageButton.setImageResource(R.drawable.btn_stop);
				break;
			case R.id.btn_Next:
				aImageButton.setImageResource(R.drawable.btn_next);
				break;
        	}
        }
    };

    /**
     * Receives the service's progress broadcasts while registered by regSYNC.
     */
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
    	@Override
    	public void onReceive(Context context, Intent intent) {  
    		updateUI(intent);
    	}
    };
    
    /**
     * Receives the service's buffering-state broadcasts.
     */
    private BroadcastReceiver broadcastBufferReceiver = new BroadcastReceiver() {
    	@Override                                                          
    	public void onReceive(Context context, Intent intent) {  
    		showPD(intent);
    	}                               
    };
    
    /**
     * Converts milliseconds to mm:ss: 125000 gives "02:05". Minutes are not capped, so 3725000
     * gives "62:05". Negative seconds are clamped to 0.
     */
    public String sectoTimeStr(final int millis){
    	
    	int minutes = (millis/1000)/ 60; 
		int seconds = (millis/1000) % 60; 
		if(seconds < 0) seconds=0;
		return String.format("%02d:%02d", minutes,seconds);
    	
    }
    
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// Only user drags are forwarded. updateUI's own setProgress calls arrive with fromUser
		// false, so progress updates are not echoed back to the service as seeks.
		if(fromUser) {
			progress = seekBar.getProgress();	//取得拖曳棒值
			intent.putExtra("seekpos", progress); //就給你progress
			b03player.this.sendBroadcast(intent);
			
			
		}
	}

	/**
	 * Required by SeekBar.OnSeekBarChangeListener; seeking is handled in onProgressChanged.
	 */
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		
	}
	private void audioWebPage() {
	}	
	
	
}
