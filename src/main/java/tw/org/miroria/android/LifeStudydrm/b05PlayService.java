/*
 * Runs a foreground service that plays items from a property-list array loaded from an app file,
 * picking each item by its row index. onStartCommand reads settings from the FIELDS table, posts
 * the notification and calls PlayAudio. PlayAudio streams from the configured server, plays or
 * decodes a copy stored in the storage folder, or starts a ranged download that then encodes and
 * plays the file. The MediaPlayer callbacks chain playback: onPrepared starts it, onCompletion
 * loops, advances or stops by play mode, and a handler posts a position broadcast every second.
 * Screens send seek and prev/play/pause/next requests through two broadcast actions, and phone
 * calls pause and resume playback.
 */
package tw.org.miroria.android.LifeStudydrm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.Toast;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSString;
import com.dd.plist.PropertyListParser;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class b05PlayService extends Service
		implements
		MediaPlayer.OnCompletionListener, 
		MediaPlayer.OnPreparedListener, 
		MediaPlayer.OnBufferingUpdateListener,
		MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnErrorListener {
	
	private static final String TAG = "b05PlayService";
	/**
	 * Action of seekIntent, sent by LogMediaPosition with counter, mediamax, PlayIndexID and
	 * PlayTITLE extras, all as strings.
	 */
	public static final String BROADCAST_ACTION = "tw.org.miroria.android.LifeStudydrm.seekprogress";
	/**
	 * Action of bufferIntent. Its "buffering" extra is "1" while loading or downloading, "0" when
	 * ready or failed, and "2" when the service is destroyed.
	 */
	public static final String BROADCAST_BUFFER = "tw.org.miroria.android.LifeStudydrm.broadcastbuffer";

	/**
	 * Created in onCreate and released in onDestroy; the one player serves every item by being
	 * reset before each new source.
	 */
	private MediaPlayer mediaPlayer = null;
	/**
	 * Set from thisSUBJECT in initNotification and sent with each position broadcast.
	 */
	public String PlayTITLE = "";
	/**
	 * Row of rootArray now playing; play_Prev and play_Next wrap it around both ends.
	 */
	private int PlayIndexID = 0;
    /**
     * Built on the thread that creates the service, so sendUpdatesToUI runs on that thread's
     * looper.
     */
    private final Handler	handler	= new Handler();
    
    Intent seekIntent;
    Intent bufferIntent;
    String sntSeekPos;
    int intSeekPos;
    int mediaPosition;
    
    /**
     * Set when a call pauses playback, so the end of the call resumes only after such a pause.
     */
    private boolean isPausedInCall = false;
    private PhoneStateListener phoneStateListener;
    private TelephonyManager telephonyManager;
 
    /**
     * Parsed in onCreate. Element 0 of each row holds the subject and element 1 the audio link;
     * PlayAudio drops the first four characters of both.
     */
    private static NSArray 	rootArray = null;
    
    /**
     * Subject of the current row; initNotification shows the part before the first "-" in the
     * title.
     */
    private static  String  thisSUBJECT = "null" ;
    private 		DBOpenHelper  helper = null;
	private 		SQLiteDatabase  db = null;
	private static final String 	dbDBNAME   = "b02config.db";
	private static final int   		dbVERSION = 1;

    /**
     * These settings are filled by getConfig; a setting with no row in FIELDS keeps its earlier
     * value.
     */
    private static String    PlayTitleSTR = "null" ;
    /**
     * Host name put in place of "SERVERIP2" in each link; this value is used until getConfig finds
     * a MediaServer row.
     */
    private static String     AudioServer = "media.server.example" ;
    /**
     * 1 repeats the current item, 0 moves to the next one, and any other value stops at the end
     * (see onCompletion).
     */
    private static int        intPlayMode = 0;
    /**
     * 1 only when the stored text is exactly "1".
     */
    private static int        saveToSDCard = 0;

    /**
     * Returned by connSvrTest in place of a tick count when the reply length doesn't match.
     */
    private static final int     timeOut9000 = 9000;    
    private Timer     timer = null;
	/**
	 * Counts the 100 ms ticks of timerTask while connSvrTest waits for its reply.
	 */
	private int     intTimer=0 ;
    
	/**
	 * Folder for stored and encoded copies; a value of one character or less turns storing off in
	 * PlayAudio.
	 */
	private static String 	store_extsd_path = "" ; 
	/**
	 * Last download percentage, sent as StatusValue in buffering broadcasts.
	 */
	private int     download_status_int  = 0 ;

	/**
	 * A single id, so each initNotification replaces the same notification and cancelNotification
	 * removes it.
	 */
	private static final int NOTIFICATION_ID = 1;
	NotificationCompat.Builder notification;
    NotificationManager notificationManager ;

    /**
     * The service is started, not bound; returning null means no client can bind.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    
    /**
     * Runs on the Timer's own thread and adds one tick on each run.
     */
    public class timerTask extends TimerTask {
    	@Override   
    	public void run() {
    		intTimer++;
    		System.out.println("timerTask: "+String.valueOf(intTimer)); 
    	}
    }

    @Override
    public void onCreate() {
    	
    	bufferIntent = new Intent(BROADCAST_BUFFER);
    	seekIntent = new Intent(BROADCAST_ACTION);
    	// The helper gives getConfig a fresh database handle on each call.
    	helper = new DBOpenHelper(this, dbDBNAME, null, dbVERSION);
    	
  		mediaPlayer = new MediaPlayer();
  		mediaPlayer.setOnCompletionListener( this );
  		mediaPlayer.setOnPreparedListener( this );
  		mediaPlayer.setOnBufferingUpdateListener( this );
  		mediaPlayer.setOnSeekCompleteListener(this);
  		mediaPlayer.setOnErrorListener(this);
  		
  		// Puts the player in its idle state, where setDataSource is accepted.
  		mediaPlayer.reset();
  		
      // Registered once for the service's life, and unregistered in onDestroy. From Android 13
      // on, the receivers are registered as not exported, so only this app can send these actions.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ) {
			registerReceiver(broadcastReceiver, new IntentFilter("tw.org.miroria.android.LifeStudydrm.sendseekbar"), Context.RECEIVER_NOT_EXPORTED);
			registerReceiver(UserControlReceiver, new IntentFilter("tw.org.miroria.android.LifeStudydrm.controlevent"), Context.RECEIVER_NOT_EXPORTED);
      }
      else {
			registerReceiver(broadcastReceiver, new IntentFilter("tw.org.miroria.android.LifeStudydrm.sendseekbar"));
			registerReceiver(UserControlReceiver, new IntentFilter("tw.org.miroria.android.LifeStudydrm.controlevent"));
      }
  		
  	  	try {
  	  		// Reads the app-private file named by the string resource and expects an array at the
  	  		// root. Other root types or parse errors are printed and ignored, so rootArray keeps
  	  		// its earlier value.
  	  		rootArray = (NSArray) PropertyListParser.parse( this.openFileInput (getString (R.string.a01toa02_plist)));
		} 
  	  	catch (IOException e) {
		    e.printStackTrace();
		} 
  	  	catch (Exception e) {
				e.printStackTrace();
		}
        Log.i(TAG, "b05PlayService-->onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
    	Log.i(TAG, "b05PlayService-->onDestroy");
    	// A running download or decode would start the released player when it finishes.
    	if (download_Asy != null) {download_Asy.cancel(true);}
    	if (fileDecode_Asy != null) {fileDecode_Asy.cancel(true);}
    	// Tasks are cancelled first, before the player they would start is released.
    	if (mediaPlayer != null) {
    		mediaPlayer.release();
    	}
    	if (phoneStateListener != null) {
    		telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);
    	}    	
    	cancelNotification();
    	// Stops the once-a-second runnable, which would otherwise keep touching the released
    	// player.
    	handler.removeCallbacks(sendUpdatesToUI);
    	unregisterReceiver(UserControlReceiver);
    	unregisterReceiver(broadcastReceiver);
    	// Tells screens to reset their play button.
    	resetButtonPlayStopBroadcast();
    	Log.i(TAG, "b05PlayService-->onDestroy");
        super.onDestroy();
    }
    
    
    // --------- / start / getConfig 設定資料 --------------
    public  void  getConfig(){
     	// Copies up to six FIELDS rows into the static settings. It runs from onStartCommand and
     	// every second from sendUpdatesToUI, so a changed play mode reaches the player within
     	// about a second.
     	db = helper.getWritableDatabase();
   	    if (db.isOpen()) {
   	        Cursor cursor = db.rawQuery("SELECT FIELD_NAME , FIELD_DATA " +
		    			 " FROM FIELDS " +
		      		     " WHERE FIELD_NAME IN ( 'PlayTitleSTR' , 'MediaServer' , 'playMode' , 'isPausedInCall' , 'saveToSDCard' , 'store_extsd_path' )", null);
   	        while (cursor.moveToNext()){
   	        	
   	        	int idx1 = cursor.getColumnIndex("FIELD_NAME");
				int idx2 = cursor.getColumnIndex("FIELD_DATA");
				String thisFIELD = cursor.getString(idx1);
				String thisDATA = cursor.getString(idx2);
   	        	
   	        	if(thisFIELD.equals("PlayTitleSTR" )) {PlayTitleSTR = thisDATA ;}
   	        	if(thisFIELD.equals("MediaServer" )) {AudioServer = thisDATA ;}
   	        	
   	        	if(thisFIELD.equals("saveToSDCard" )) {
   	        		if (thisDATA.equals("1")) {saveToSDCard = 1;}
   	        		else {saveToSDCard = 0;}
   	        	}
   	        	
   	        	if(thisFIELD.equals("store_extsd_path" )) {
   	        		store_extsd_path = thisDATA;
   	        	}
   	        	
   	        	if(thisFIELD.equals("playMode" )) {
   	        		// The stored text must be a whole number, or parseInt throws
   	        		// NumberFormatException.
   	        		intPlayMode = Integer.parseInt(thisDATA);
   	        		// With looping on, the player repeats the item by itself.
   	        		if(intPlayMode == 1){mediaPlayer.setLooping(true);}
   	        		else {mediaPlayer.setLooping(false);}
   	        	}
        	}
   	        cursor.close();
		    // Closed on each pass; the next call reopens the database through the helper.
		    db.close();
		}
		else {
			System.out.println( "讀取失敗，getConfig" ) ;
		}  		
   	}
    
    // --------- / end / getConfig 設定資料 --------------
    
	// --------- / start / onStartCommand() --------------
   @Override
  	public int onStartCommand(Intent intent, int flags, int startId) {
    	try {
    		Log.v(TAG, "Starting telephony");
    		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    		// Only the newest listener stays registered; onDestroy removes it.
    		if (phoneStateListener != null) {telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_NONE);}
    		Log.v(TAG, "Starting listener");
    	    phoneStateListener = new PhoneStateListener() {
    	        @Override
    	        public void onCallStateChanged(int state, String incomingNumber) {
    	        	Log.v(TAG, "Starting CallStateChange");
    	        	switch (state) {
    	        	case TelephonyManager.CALL_STATE_RINGING:
    	        	case TelephonyManager.CALL_STATE_OFFHOOK:
    	        		// A ringing call and an answered call both pause playback.
    	        		if (mediaPlayer != null) {pauseMedia();isPausedInCall = true;}
    	        		break;
    	        	case TelephonyManager.CALL_STATE_IDLE:
    	        		// Resumes only after a call-time pause, then clears the flag so later idle
    	        		// states do nothing.
    	        		if ((mediaPlayer != null) && (isPausedInCall)) {isPausedInCall = false;playMedia();}
    	        	}
    	        }
    	    };
    	    telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		} 
    	catch (Exception e) {}
	
	  // Settings come first because PlayAudio uses AudioServer, store_extsd_path and saveToSDCard.
	  getConfig();
      // Brings the service to the foreground before any playback starts.
      initNotification();
  	  
      // A start request while audio is already playing, or the system's restart of the service
      // with no intent, does not restart it or read the index extra.
      if (mediaPlayer.isPlaying() || intent == null) { return  super.onStartCommand(intent, flags, 0); }
  	  else {
  		    PlayIndexID = 0 ;
  		    // The extra must be a string holding a decimal row number. For example, "3" plays row
  		    // 3 of rootArray, while a missing extra or non-numeric text throws.
  		    PlayIndexID = Integer.parseInt(intent.getExtras().getString("PlayIndexID")) ;
  		    
  		    System.out.println( "220 PlayIndexID" + intent.getExtras().getString("PlayIndexID") ) ;
  		    PlayAudio( PlayIndexID ) ;
  		    Log.i(TAG, "b05PlayService-->onStartCommand");
  	    	return  super.onStartCommand(intent, flags, 0);
  	   } 
    }
    // --------- / end / onStartCommand() --------------
   
 	public int connSvrTest(String myServerAddress) throws Exception {
    	// Measures the servercheck fetch in 100 ms ticks. The first tick comes after 10 ms, and
    	// intTimer is reset to 0 just after scheduling.
    	timer=new Timer(true);  
    	timer.schedule(new timerTask(), 10, 100);
    	intTimer=0 ;  
    	
    	String strXML;
    	String[] thisKeys;
		String myURLPath = String.format("%s%s%s", "http://", myServerAddress, "/xmlapps/servercheck.xml");
		URL url = new URL(myURLPath);
		HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
		// Only reads are bounded; connecting uses the connection's default timeout.
		urlConnection.setReadTimeout(5000);
   
		 try {       
		             InputStream in = new BufferedInputStream(urlConnection.getInputStream());
		             strXML = convertStreamToString(in) ;
		             // The body must parse as a dictionary or this throws. Its keys are used only
		             // for the log line below.
		             thisKeys = ((NSDictionary)PropertyListParser.parse(strXML.getBytes())).allKeys();
		          } 
		    finally {urlConnection.disconnect(); timer.cancel(); } 
	
		 System.out.println( "connSvrTest: ok" + myURLPath + String.valueOf(thisKeys.length) ) ;
		
		 // The length is counted in characters after UTF-8 decoding. For example, a 365-character
		 // reply after about 0.7 s returns roughly 7; a reply of any other length returns 9000.
		 if (strXML.length() == 365) { return intTimer ;} 
		 else {return  timeOut9000 ;}
	}	
		
	// --------- / Start / convertStreamToString() --------------
    public String convertStreamToString(InputStream is) throws IOException {  
   
    	// Reads the whole stream as UTF-8 in 1024-character chunks. A null stream gives "".
    	if (is !=null) {  
    		Writer writer = new StringWriter();  
    		char[] buffer = new char[1024];  
    		try {  
    			Reader reader = new BufferedReader(  
    					new InputStreamReader(is, "UTF-8"));  
    			int n;  
    			while ((n = reader.read(buffer)) != -1) {  
    				writer.write(buffer, 0, n);  
    			}  
    		} finally {  
    			// Closes the stream even when a read fails; the exception still reaches the
    			// caller.
    			is.close();  
    		}  
    		return writer.toString();  
    	} else {  
    		return "";  
    	} 
    } 
    // --------- / end / convertStreamToString() --------------
    
    // --------- / start / broadcastReceiver --------------
    private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
        	// Seek requests arrive with the position in milliseconds under the "seekpos" extra.
        	updateSeekPos(intent);
        }
    };      
    
    private final BroadcastReceiver UserControlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
    		// A missing or unknown userCTRL matches no branch and is ignored, since equals is
    		// called on the literal.
    		String userCTRL = intent.getStringExtra("userCTRL");
    		Log.i(TAG, String.valueOf(userCTRL));
    		
  			if ("prev".equals(userCTRL)){
  				System.out.println("if (userCTRL.equals('prev')):171");
  				play_Prev();

  			}
  			else if("play".equals(userCTRL)){ 
  				// Starts the player as it stands, without loading a new item.
  				mediaPlayer.start();
  				
  			}
  			else if("pause".equals(userCTRL)){ 
  				if (mediaPlayer.isPlaying()) { mediaPlayer.pause(); }
  				
  			}
  			else if("next".equals(userCTRL)){ play_Next(); }
  		}
    };
    // --------- / end / broadcastReceiver --------------
    
    // --------- / Start / updateSeekPos --------------
    public void updateSeekPos(Intent intent) {
    	
    	// A missing extra seeks to 0. Seeks are applied only while playing.
    	int seekPos = intent.getIntExtra("seekpos", 0);
    	if (mediaPlayer.isPlaying()) {
    		// Removing and then reposting restarts the one-second cycle, so the next position
    		// broadcast comes a second after the seek.
    		handler.removeCallbacks(sendUpdatesToUI);
    		mediaPlayer.seekTo(seekPos);
    		setupHandler();
        }
    }
    // --------- / end / updateSeekPos --------------
    
    private void PlayAudio(int intRowID) {
		
    	// Stops and resets before reading the new row, so any early return below leaves the player
    	// idle.
    	if (mediaPlayer.isPlaying()){ mediaPlayer.stop(); }
   		mediaPlayer.reset();
   		PlayIndexID = intRowID ;
   		
   		// intRowID must lie in 0..count-1, or objectAtIndex throws.
   		NSArray thisRow = (NSArray) rootArray.objectAtIndex(intRowID);
   
   		String strAudioLink = thisRow.objectAtIndex(1).toString();
   		strAudioLink = (String) strAudioLink.subSequence(4, strAudioLink.length());
   		strAudioLink = strAudioLink.replace("SERVERIP2", AudioServer);
   		System.out.println("211,"+strAudioLink) ;
   		
   		thisSUBJECT = thisRow.objectAtIndex(0).toString() ;
   		thisSUBJECT = (String) thisSUBJECT.subSequence(4, thisSUBJECT.length());
   		
   		NSArray  FileArray = null ;
  		if (store_extsd_path.length() > 1 ) { 
  			Log.i(TAG, "498 ========== store_extsd_path : "+ store_extsd_path);
  			// DownLoadTrue returns null once it has started playing or decoding a stored copy,
  			// which ends this call without touching the network.
  			FileArray = DownLoadTrue( (NSArray) rootArray.objectAtIndex(intRowID) ) ;
  			if (FileArray == null ){return;}
  		}

  		// Reached only when no stored copy was found. With no network, the user sees the offline
  		// message and nothing plays.
  		if (DCSTools.haveInternet((ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE))) 
  		{
			// Downloads only when storing is on and saveToSDCard is 1. Otherwise the link is
			// streamed even if a folder is set.
			if (FileArray != null && saveToSDCard == 1 ){			//有建立單機存檔程序
		  		Log.i(TAG, "520 ========== DownLoadFile : "+ saveToSDCard);
				DownLoadFile(FileArray) ;
			}
			else 
			{
				// Marks the screen as loading until onPrepared or onError sends "0".
				sendBufferingBroadcast();
				Log.i(TAG, "541 ========== strAudioLink : "+ strAudioLink);
		        PlayAudio_Src( strAudioLink ) ; 
			}
		}
  		else 
  		{
  			Toast.makeText(b05PlayService.this,
	    			   getString(R.string.str_offline) ,
			       	   Toast.LENGTH_LONG).show(); 
		}
    }

    private void PlayAudio_Src(String strAudioLink) {
    	
    	// Refreshes the notification so it shows the subject of the row now loaded.
    	initNotification();
    	
    	if (mediaPlayer.isPlaying())  { mediaPlayer.stop(); }
   		mediaPlayer.reset();
    	// Must be set while the player is idle, after reset and before setDataSource.
    	mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    	try {
    		mediaPlayer.setDataSource(strAudioLink);
    		// onPrepared starts playback once the source is ready; a failure then reaches onError.
    		mediaPlayer.prepareAsync();
	    } 
	    catch (IllegalArgumentException | IllegalStateException | IOException e) {onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);}
    }
    // --------- / end / ----------
    
    // --------- / Start / DownLoadTrue ----------
    public NSArray DownLoadTrue( NSArray FileArray) 
    {
    	// Looks for stored copies under store_extsd_path. A plain copy plays at once, and an
    	// encoded copy is decoded in the background; both cases return null. Otherwise it returns
    	// url, file name and folder for DownLoadFile.
    	String strFILEPATH ="" ;
    	String strFILEName ="" ;
    	
    	String urlFILE = FileArray.objectAtIndex(1).toString();
  	    urlFILE = urlFILE.substring(4);
  	    strFILEName = urlFILE.substring(urlFILE.lastIndexOf(".")+1, urlFILE.length());
  	  
  	    // Hashes the link before the server is filled in, so the stored name stays the same when
  	    // the MediaServer setting changes.
  	    strFILEName = DCSTools.getMD5(urlFILE.getBytes()) + "." + strFILEName ;
		urlFILE = urlFILE.replace("SERVERIP2", AudioServer);
		Log.i(TAG, "585 ========== urlFILE : "+ urlFILE);

		strFILEPATH = b05PlayService.store_extsd_path+"/" ;
		
  	    // 當 strFILEPATH + strFILEName 原始檔案 已經存在 , 直接播放
		System.out.println("592 fileSTORE:  " + strFILEName ) ;
		System.out.println("593 sotrePATH:  " + strFILEPATH ) ;
		
  	    File EXfile = new File(strFILEPATH, strFILEName ) ;
  	    System.out.println("597 exfile:  " + EXfile.toString() ) ;
  	    
  	  	// Playing the plain copy needs no network.
  	  	if (EXfile.exists()) {	PlayAudio_Src( EXfile.toString() ); return null ;}
  	  	
  	  	// 當 strFILEPATH + strFILEName + DRMcase 加密檔案 已經存在 , 直接解密 , 介接播放
  	  	EXfile = new File(strFILEPATH, strFILEName + DCSTools.subNencCase ) ;
  	  	System.out.println("608 exfile:  " + EXfile.toString() ) ;
  	  	
  	  	// Decodes into the plain file name, so the next request for this row finds the plain copy
  	  	// first.
  	  	if (EXfile.exists()){
  	  		File decFile = new File(strFILEPATH, strFILEName); 

  	  		try
  	  		{
  	  			System.out.println("630 文件解密:  " + EXfile.toString() ) ;
  	  			// Only one decode runs at a time; a new request cancels the previous one.
  	  			if (this.fileDecode_Asy != null) {
  	  				this.fileDecode_Asy.cancel(true);
  	  				this.fileDecode_Asy = null;
  	  			}
  	  			this.fileDecode_Asy = new  fileDecode_AsyncTask();
  	  			this.fileDecode_Asy.execute(EXfile.toString(), decFile.toString());
  	  			return null ;
  	  		}
  	  		catch (Exception e) {
  	  			e.printStackTrace();
  	  		}  	  		
  	  	}

  	  	// DownLoadFile reads this layout: 0 url, 1 file name, 2 folder.
  	  	NSArray thisARRAY = new NSArray(3);
  	  	thisARRAY.setValue(0, new NSString( urlFILE ));
  	  	thisARRAY.setValue(1, new NSString( strFILEName ));
  	  	thisARRAY.setValue(2, new NSString( strFILEPATH ));
  	  	return thisARRAY;
    }
    // --------- / end / DownLoadTrue ----------

    public void DownLoadFile(NSArray FileArray) 
    {
    	String urlFILE = FileArray.objectAtIndex(0).toString();
    	String strFILEName = FileArray.objectAtIndex(1).toString();
    	String strFILEPATH = FileArray.objectAtIndex(2).toString();
    	
	    // Only one download runs at a time; a new request cancels the previous one.
	    if (download_Asy != null) {
			download_Asy.cancel(true);
			download_Asy = null;
		}
		download_Asy = new download_AsyncTask();
		download_Asy.execute(urlFILE, strFILEName, strFILEPATH, "1");
    }
    // --------- / end / ----------
    
	private void setupHandler() {
		/*
		 * this is for updating seek bar
		 * check how function defined after keyword "new" 
		 *  a runnable in the thread pending to executed on event
		 */
		
		handler.removeCallbacks(sendUpdatesToUI);
		// Removing first means repeated calls leave only one run pending.
		handler.postDelayed(sendUpdatesToUI, 1000); // 1 second

	}

	private void LogMediaPosition() {
		// While paused, nothing is sent, though the runnable keeps being posted.
		if (mediaPlayer.isPlaying()) {

			// The position and duration are in milliseconds and sent as strings.
			mediaPosition = mediaPlayer.getCurrentPosition();
			seekIntent.putExtra("counter", String.valueOf(mediaPosition));
			seekIntent.putExtra("mediamax",String.valueOf(mediaPlayer.getDuration()));
			seekIntent.putExtra("PlayIndexID", String.valueOf(PlayIndexID) );
			seekIntent.putExtra("PlayTITLE",PlayTITLE);
			sendBroadcast(seekIntent);
		}
	}
	
	/**
	 * Reposts itself every second until stopMedia, updateSeekPos or onDestroy removes it. Each run
	 * also rereads the settings.
	 */
	private final Runnable sendUpdatesToUI = new Runnable() {
		public void run() {
			LogMediaPosition();
			getConfig() ;
			
			handler.postDelayed(this, 1000); // 1 seconds
		}		
	};
	
    @Override
    public void onCompletion(MediaPlayer mp) {

    	// Mode 1 rewinds and plays again, and mode 0 moves to the next row. For example, on the
    	// last of ten rows, mode 0 plays row 0. Any other mode stops the updates and ends the
    	// service.
    	if (intPlayMode == 1)
    		{mediaPlayer.seekTo(0) ; playMedia();}
    	else if (intPlayMode == 0)
    		{ try {play_Next();} catch (Exception e) { e.printStackTrace();}}    	
    	else{stopMedia(); stopSelf();}
    }
	
	/**
	 * Buffering progress is not reported; the screen sees only the "1" and "0" states.
	 */
	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {

	}
	
	@Override
	public void onPrepared(MediaPlayer mp) {
		// Clears the loading state before starting, so the screen stops showing buffering once
		// sound begins.
		sendBufferCompleteBroadcast();		
		playMedia();
		

	}	
	
	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Ends the UI's buffering state and says the file can't be had, as a failed download does.
		sendBufferCompleteBroadcast();
		Toast.makeText(this, "檔案存取失敗！\r\n" , Toast.LENGTH_LONG).show();
		return true;
	}
	
	@Override
	public void onSeekComplete(MediaPlayer mp) {
		// Starts a paused player once a seek ends.
		if (!mediaPlayer.isPlaying()) {
			playMedia();
			Toast.makeText(this, "SeekComplete", Toast.LENGTH_SHORT).show();
		}
	}
	
	private void playMedia(){
		Log.v(TAG, "Play Media");
		// Starting and restarting the updates happen only when the player is not already playing.
		if (!mediaPlayer.isPlaying()) {
			mediaPlayer.start();
			setupHandler();
		}
	}

	/**
	 * Pauses without removing the update runnable.
	 */
	public void pauseMedia(){
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			
		}
	}
	
	private void sendBufferingBroadcast() {
		bufferIntent.putExtra("buffering", "1");
		// StatusValue keeps the last download percentage, even for a later stream.
		bufferIntent.putExtra("StatusValue", String.format("%d", download_status_int));
		sendBroadcast(bufferIntent);
	}
	
	private void sendBufferCompleteBroadcast() {
		bufferIntent.putExtra("buffering", "0");
		sendBroadcast(bufferIntent);
	}
	
	private void resetButtonPlayStopBroadcast(){
		bufferIntent.putExtra("buffering", "2");
		sendBroadcast(bufferIntent);
	}
	
	private void play_Prev() {
 		// Wraps from the first row to the last. For example, with ten rows, row 0 goes to row 9.
 		if (PlayIndexID > 0) {PlayIndexID--;} 
 		else PlayIndexID = rootArray.count() - 1 ;

   		PlayAudio( PlayIndexID );
	}

	private void play_Next() {
 		// Wraps from the last row to the first.
 		if (PlayIndexID < rootArray.count() - 1) {PlayIndexID++;} 
 		else PlayIndexID = 0 ;

   		PlayAudio( PlayIndexID );
	}
	
	/**
	 * Only stops the position updates; the player itself is left as it is.
	 */
	private void stopMedia(){		
		handler.removeCallbacks(sendUpdatesToUI);			
	}

    // --------- 強制下載檔案 ---------- 
	private download_AsyncTask download_Asy = null;
	/**
	 * Downloads into "<name>_down", resuming from that file's current length. It returns 1 when a
	 * full copy is already there or the download ends, 0 when the server rejects the range, and 0
	 * on an I/O error.
	 */
	class download_AsyncTask extends AsyncTask<String, Boolean, Integer> {
		
		File exfile = null;
		long dow_lenghtOfFile = 0 ;
		String CACHE_NAME = "" ;
		String STORE_NAME = "" ;
		String batchDOWN ;
		
		RandomAccessFile outStream ;
		
	    @Override
	    protected Integer doInBackground(String... thisFILEDATA) {
	    	int returnINT = 0 ;
	    	String myURLPath = thisFILEDATA[0];
	    	String strFILEName = thisFILEDATA[1];
			String strFILEPATH = thisFILEDATA[2]; 
			batchDOWN = thisFILEDATA[3];
	    	
			new File(strFILEPATH).mkdirs() ;
			
			File store_File = new File(strFILEPATH, strFILEName ) ;
			STORE_NAME = store_File.toString();
			
			// A finished copy needs no download.
			if (store_File.exists()) { return 1 ;}			// 當 strFILEPATH + strFILEName 已經存在 離開下載 ,  回頭播放
				
			File cache_File = new File(strFILEPATH, strFILEName + "_down") ;
			CACHE_NAME = cache_File.toString();
			
			long sotreSTAT = 0 ;
			// The partial file's length is the resume offset.
			if (cache_File.exists()) {sotreSTAT = cache_File.length(); }
				
			URL url;
			try {
				url = new URL(myURLPath);
				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				// Asks only for the size; the bytes come from a second, ranged request.
				// getContentLength gives -1 when the length is unknown.
				long lenghtOfFile = urlConnection.getContentLength();
				urlConnection.disconnect();
				
				Log.v("ola_log", "897--lenghtOfFile " + lenghtOfFile ) ;
				Log.v("ola_log", "897--sotreSTAT    " + sotreSTAT ) ;
				
				// Finished when the partial file is already as long as the whole file. For
				// example, a 400000-byte partial of a 1000000-byte file goes on to request
				// "bytes=400000-".
				if ( sotreSTAT >= lenghtOfFile ){
					Log.v("ola_log", "897--if ( sotreSTAT >= lenghtOfFile )"  ) ;
					Log.v("ola_log", "897--若巳經下載了，就不要重履下載"  ) ;
					
					return 1;}
				else {
					HttpURLConnection rangeConnection = (HttpURLConnection) url.openConnection();
					rangeConnection.setRequestProperty("User-Agent", "NetFox");
					rangeConnection.setRequestProperty("RANGE", String.format("bytes=%d-", sotreSTAT));    		
					
					Log.v("ola_log", "RANGE: " +"bytes=" + sotreSTAT + "-" ) ;
					Log.v("ola_log", "urlConnection.getResponseCode()" + rangeConnection.getResponseCode()  ) ;
		
					// Requires a 206 reply. A full 200 reply would send the whole file and put it
					// at the wrong offset.
					if (rangeConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL)
					 {
						Log.v("ola_log", "897--連線測試 失敗"+ myURLPath) ;
						return 0;
					 }
					
					InputStream in = new BufferedInputStream(rangeConnection.getInputStream());
			        outStream = new RandomAccessFile(cache_File, "rw");
			        // Appends the new bytes after the part already saved.
			        outStream.seek(sotreSTAT);
			          
			        byte data[] = new byte[1024];
			        int count;
			          
			        long total = 0;

			        while ((count = in.read(data)) != -1) {
			        	
			        	outStream.write(data, 0, count);
			            total += count;
			            // Percentage of the whole file, computed in long before the division. For
			            // example, (100000 + 400000) * 100 / 1000000 gives 50.
			            download_status_int = (int) ((total+sotreSTAT)*100/lenghtOfFile) ;
			            sendBufferingBroadcast();
			        }
				          
				    in.close();
				    outStream.close();
				    returnINT = 1 ;
				}
			  }
			
			  catch (IOException e) {
			    	e.printStackTrace();
			    	try { if (outStream != null) {outStream.close();} } 
		    		catch (IOException f) { f.printStackTrace();} 
			    }
				// return 1 = 傳回播放 , 0=傳回失敗 
    		return returnINT;	    	
	    }

	    @Override
	    protected void onPostExecute(Integer thisINT) {

			// Clears the loading state whatever the result.
			sendBufferCompleteBroadcast();	
			
			File cache_File = new File(CACHE_NAME);
			File store_File = new File(STORE_NAME) ;

	    	if (thisINT == 1)

	    	{
	    		if (cache_File.exists()) {
	    			// Renaming to the final name marks the copy as complete, so DownLoadTrue and
	    			// later downloads find it.
	    			cache_File.renameTo(store_File);
	    			
	    			// 延遲
	    			try {
	    				Thread.sleep(500);
	    			} catch (InterruptedException e) {
	    				e.printStackTrace();
	    			}
	    			
	    		try {
		    			// Writes an encoded copy next to the plain one with the
		    			// DCSTools.subNencCase suffix, the name DownLoadTrue looks for. A failure
		    			// here is printed, and playback still goes on.
		    			DCSTools.encode( STORE_NAME , STORE_NAME + DCSTools.subNencCase , DCSTools.crypt_key ) ;
	    			} catch (Exception e) {	e.printStackTrace();}
	    			
	    			Log.v("ola_log", "1024--PlayAudio_Src" + store_File.toString() ) ;
	    			// Plays from the stored file instead of the server.
	    			PlayAudio_Src( store_File.toString() ) ;
	    		}
	    		return ;
	    	}

	    	else
	    		{Toast.makeText(b05PlayService.this, "檔案存取失敗！\r\n" , Toast.LENGTH_LONG).show();	}
	    }
	
	}
	// --------- / end / ---------- 強制下載檔案 ---------- 

	// --------- / start / ---------- 解密檔案 ---------- 
	private fileDecode_AsyncTask fileDecode_Asy = null;
	class fileDecode_AsyncTask extends AsyncTask<String, Boolean, Integer> {
		
		/**
		 * Set in the background and read in onPostExecute.
		 */
		String desFILE = "" ;

	    @Override
	    protected Integer doInBackground(String... thisFILE) {
	    	int returnINT = 0 ;
	    	String sorFILE = thisFILE[0];
	    	desFILE = thisFILE[1];
	    	
	    	try {
	    			// Passes the encoded source, the plain destination and DCSTools.crypt_key; any
	    			// exception makes the result 0.
	    			DCSTools.decode(sorFILE, desFILE, DCSTools.crypt_key ) ;
	    			returnINT = 1 ;
	    		} 
	    	catch (Exception e) {	e.printStackTrace(); returnINT = 0 ;}
			
	    	return returnINT;	    	
	    }

	    @Override
	    protected void onPostExecute(Integer thisINT) {
	    	// Runs on the main thread, where PlayAudio_Src loads the decoded file.
	    	if (thisINT == 1){PlayAudio_Src( desFILE ) ;}
	    	else {Toast.makeText(b05PlayService.this, "檔案存取失敗！\r\n" , Toast.LENGTH_LONG).show();	}
	    }
	}
	// --------- / end / ---------- 解密檔案 ---------- 


	// --------- / start / ---------- 設定Notification  ---------- 
    private void initNotification() {
        final String ns = Context.NOTIFICATION_SERVICE; 
        CharSequence tickerText = getString(R.string.app_name);
        long when = System.currentTimeMillis();

        Context context = getApplicationContext();
        // For example, subject "A-B" gives "<app name> ●A"; a subject with no "-" is shown whole.
        CharSequence contentTitle = getString(R.string.app_name) +  " \u25cf" + thisSUBJECT.split("-")[0];
        // Also stores the subject in PlayTITLE for the position broadcasts.
        CharSequence contentText = PlayTITLE = thisSUBJECT;
        Intent notificationIntent = new Intent(this, b03player.class);
        // Tapping the notification opens the b03player screen.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                notificationIntent , PendingIntent.FLAG_IMMUTABLE);
        notificationManager = (NotificationManager)getSystemService(ns);
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {        	
        	String channelId = "my_channel_id_01";
            String channelName = "My Notifications";
            int importance = NotificationManager.IMPORTANCE_LOW;
            
            // Low importance with no lights, vibration or sound, so each refresh stays quiet.
            NotificationChannel notificationChannel = new NotificationChannel(channelId , channelName, importance);
            notificationChannel.setDescription("Channel description");
            notificationChannel.enableLights(false);
            notificationChannel.enableVibration(false);
            notificationChannel.setSound(null, null);
            
            notificationManager.createNotificationChannel(notificationChannel);
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
        {notification = new NotificationCompat.Builder(this, "my_channel_id_01");}
        else
        {notification = new NotificationCompat.Builder(this);}

        if (notification != null)
        {
	        notification.setContentIntent(contentIntent)
							.setSmallIcon(R.drawable.ic_launcher_127)
							.setContentTitle(contentTitle)
							.setContentText(contentText);
            
	        // Each call replaces the foreground notification under the same id.
	        startForeground(NOTIFICATION_ID, notification.build());
        }
      }
                
    private void cancelNotification() 
    {
	    NotificationManager notificationManager =  (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    // Removes the notification under the shared id.
	    notificationManager.cancel(NOTIFICATION_ID);
    }
    // --------- / end / ---------- 設定Notification  ---------- 

}
