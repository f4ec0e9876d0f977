/*
 * Static and instance helpers for the app's other classes. They cover storing and reading play
 * lists in a CACHE_PLIST table through DBOpenHelper, checking URL reachability and network state,
 * naming cache files by MD5 hex, and copying assets, APK entries and plain files. They also
 * transform files, either by reversing 1024-byte blocks or with DES, and URL-encode web addresses.
 * The only shared mutable state is the public static inDEVedit flag, which changes what encode and
 * decode do. Each database helper opens its own database and closes it before returning, so calls
 * need no set order.
 */
package tw.org.miroria.android.LifeStudydrm;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class DCSTools {
	
	/**
	 * When true, decode returns without writing anything, and encode renames its input to its
	 * output instead of encrypting.
	 */
	public static boolean inDEVedit = false;
	
	//=================定義播放錄音資料位置的前置字串==================
	public static final String AUDIO_PATH = "/audio_LifeStudy";
	/**
	 * Plain "DES" with no mode or padding, so Cipher.getInstance picks the provider's default mode
	 * and padding for both encode and decode.
	 */
	private static String Algorithm = "DES";
	public static final byte[] crypt_key = "00000000".getBytes();
	//====================廣播與服務名稱==========================================
	public static final String BROADCAST_ACTION = "tw.org.miroria.android.LifeStudydrm.seekprogress";
	public static final String BROADCAST_SEEKBAR = "tw.org.miroria.android.LifeStudydrm.sendseekbar";
	public static final String AUDIOPLAY_SERVICE = "tw.org.miroria.android.LifeStudydrm.b05PlayService";
    public static final String PACKAGE_NAME = "tw.org.miroria.android.LifeStudydrm";
    public static final String BROADCAST_USERCRL = "tw.org.miroria.android.LifeStudydrm.controlevent";
    public static final String BROADCAST_BUFFER = "tw.org.miroria.android.LifeStudydrm.broadcastbuffer";
	
    //=================定義從Server上撈回來的資料暫存檔=================
	public static final String HeadOf_CacheFile = "Cache_";
	/**
	 * Suffix that play_ac appends after the Cache_ prefix and the MD5 hex.
	 */
	public static String subZencName = ".zip.enc";
	public static String subNencCase = ".enc"; 
	
	//=================接收廣告資料的網址=================================
	public static final String AdveServer = "http://ads.media.example/admin/androidad_out.php";
	public static final String menuServer = "http://menu.media.example/";
	public static final String miroriaVideoURL = "http://video.media.example/googleanalytics4audioapps.html";
   
	
	//字型大小
	public static int var_FONT_SIZE = 20; 
	
	//==================將播放清單存入暫存資料庫==========================
	public static void savePLIST(DBOpenHelper dbopenHelper, String thePListName, String thePList) {

		System.out.println(" DCSTools.savePLIST " + thePListName);
		// INSERT OR REPLACE overwrites any row that clashes with a unique constraint on the table,
		// so saving the same list name again can replace the stored list instead of failing.
		String sql = "INSERT OR REPLACE INTO CACHE_PLIST "
				+ "(CACHE_NAME, ACCESS_PLIST)" + " VALUES " + "( ? , ? )";

		SQLiteDatabase db = dbopenHelper.getWritableDatabase();
		// String.valueOf turns a null argument into the four-letter text "null", so a null list is
		// stored as that string, not as SQL NULL.
		db.execSQL(sql, new Object[] { String.valueOf(thePListName), String.valueOf(thePList) });
		db.close();
	}
	
	//==================檢查網址是否可連線==========================
	public static boolean chcheck_Connect(String theURL) {
		Log.v("ola_log", "\uff0d\uff0d\uff0d\uff0d\uff0d\u9023\u7dda\u6aa2\u67e5\uff0d\uff0d\uff0d\uff0d\uff0d " + theURL);
		try {
			// openConnection does not contact the server yet. The first getResponseCode call sends
			// the request, and later calls return the same stored code.
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(theURL).openConnection();
			// Only the read timeout is set, at 6000 ms. The connect timeout keeps its default.
			urlConnection.setReadTimeout(6000);
			Log.v("ola_log", "urlConnection.getResponseCode()" + urlConnection.getResponseCode());
			// Only 200 OK and 206 Partial Content count as reachable. Any other status, such as
			// 404 or 500, disconnects and returns false.
			if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK && urlConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
				urlConnection.disconnect();
				Log.v("ola_log", "\uff0d\uff0d\uff0d\uff0d\uff0d\u9023\u7dda\u5931\u6557\uff0d\uff0d\uff0d\uff0d\uff0d " + theURL);
				return false;
			}
			urlConnection.disconnect();
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	//==================取得暫存檔名稱==========================
	public static String play_ac() {
		// The name is the Cache_ prefix, the 32-character MD5 hex of a fixed input, and the
		// .zip.enc suffix, so every call returns the same name.
		return HeadOf_CacheFile + getMD5("111111".getBytes()) + subZencName;
	}
	
	//==================從暫存資料庫撈出播放清單==========================
	public static String getsPLIST(DBOpenHelper dbopenHelper, String thePListName) {
		System.out.println(" DCSTools.getsPLIST " + thePListName);
		String thePLIST = null;
		String sql = "SELECT ACCESS_PLIST FROM CACHE_PLIST WHERE CACHE_NAME = ? ";
		SQLiteDatabase db = dbopenHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(thePListName) });

		// If several rows match, the loop keeps the last one read. If none match, the method
		// returns null.
		while (cursor.moveToNext()) {

			thePLIST = cursor.getString(cursor
					.getColumnIndex("ACCESS_PLIST"));
		}
	
		cursor.close();
		db.close();
		return thePLIST;
	}
//=================取得密碼==========================
	public static byte[] getKey()throws Exception{
		// Each call makes a new random DES key, so two calls give different bytes. The encoded
		// form is 8 bytes.
		KeyGenerator kgen = KeyGenerator.getInstance(Algorithm);
		SecretKey sk = kgen.generateKey();
		return sk.getEncoded();
	}
	
	//=================計算MD5==========================
	public static String getMD5(byte[] source) {
		char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		String result;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(source);
			byte[] digest = md.digest();
			// An MD5 digest is 16 bytes, and two hex characters per byte give 32.
			char[] str = new char[32];
			int k = 0;
			for (int i = 0; i < 16; i++) {
				byte b = digest[i];
				// The byte widens to an int with sign extension, and the mask keeps the right
				// nibble. For example, 0xA7 is -89, which widens to 0xFFFFFFA7; >>> 4 gives
				// 0x0FFFFFFA, and & 0xf gives 0xA, 'a'. The next line takes 7, so the pair is
				// "a7".
				str[k++] = hexDigits[b >>> 4 & 0xf];
				str[k++] = hexDigits[b & 0xf];
			}
			result = new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			// Returns null when the MD5 digest is not available.
			result = null;
		}
		return result;
	}
	
	//=================讀取網絡狀態==========================
    public static boolean haveInternet(ConnectivityManager cm) {
        NetworkInfo info = cm.getActiveNetworkInfo();
        // Needs an active network that is both connected and available. A null from
        // getActiveNetworkInfo, meaning no active network, gives false.
        return (info != null && info.isConnected() && info.isAvailable());
   }
	
	
  //=====================將assets中的檔案複製到手機中=======================
    
	public static void copyAMFile(String assetsName, String copyName, AssetManager assetManager, Context context) {
	  	InputStream in = null;
			OutputStream out = null;  
			try {  
				int bufferSize = 1024; //緩衝記憶體size 
				in = assetManager.open(assetsName);  
				// MODE_PRIVATE replaces any existing file of that name in the app's private files
				// directory.
				out = context.openFileOutput(copyName, Context.MODE_PRIVATE);  
				byte[] buffer=new byte[bufferSize];  
				int ReadLen = 0;  
					while((ReadLen=in.read(buffer))!=-1)  
					{  
					out.write(buffer, 0, ReadLen); //複製  
		}  

		out.close();  
		in.close();  
		}catch(IOException e){  
		e.printStackTrace();  
		}  
}
	
	//檔案加密
	public static void encode(String fileIN, String fileOUT, byte[] key) throws Exception{

		// Any non-empty input path takes this branch and returns. Each read that fills the whole
		// 1024-byte buffer is written reversed, and a shorter read is written as read. For
		// example, if a 2500-byte file is read as 1024, 1024 and 452 bytes, the first two blocks
		// are reversed and the last 452 keep their order.
		if (fileIN.length()>0){
			   int rlen = 0;
			   byte[] bs = new byte[1024];
			   FileInputStream in = new FileInputStream(fileIN);
			   OutputStream out = new FileOutputStream(fileOUT);

			   while ((rlen = in.read(bs)) != -1){    

				   if (rlen == 1024) reverse(bs);
				   out.write(bs,0,rlen);    

			   }

			   out.close();
			   in.close();
			   return;
		}		

		// Reached only when fileIN is empty, because every non-empty path has already returned
		// above.
		if(inDEVedit){//直接更名
    		File fromFile;
    		File toFile;
    		fromFile = new File(fileIN);
            toFile = new File(fileOUT); 
            fromFile.renameTo(toFile);
    		return;
    	}		
		
		SecretKeySpec keySpec = new SecretKeySpec(key,Algorithm);
		Cipher cipher = Cipher.getInstance(Algorithm); 		
		cipher.init(Cipher.ENCRYPT_MODE,keySpec); 

		   byte[] bs = new byte[1024];
		   FileInputStream in = new FileInputStream(fileIN);
		   OutputStream out = new FileOutputStream(fileOUT);
		   // CipherInputStream encrypts while it is read, and it emits the final padded block when
		   // the input ends. The output can therefore be longer than the input.
		   CipherInputStream cin = new CipherInputStream(in, cipher);

		   int rlen = 0;
		   while ((rlen = cin.read(bs)) != -1)
		   {
		       out.write(bs,0,rlen);
		   }

		   out.close();
		   cin.close();
	}		

	//檔案解密
    public static void decode(String fileIN, String fileOUT, byte[] key) throws Exception {

		// Checked before anything else, so in this mode no output file is created or touched.
		if(inDEVedit){
    		return;
    	}	
    	

		// Mirrors the block branch of encode. Reversal undoes itself, so reversing the same full
		// 1024-byte blocks again restores the original, as long as the reads split the file the
		// same way.
		if (fileIN.length()>0){
			   int rlen = 0;
			   byte[] bs = new byte[1024];
			   FileInputStream in = new FileInputStream(fileIN);
			   OutputStream out = new FileOutputStream(fileOUT);

			   while ((rlen = in.read(bs)) != -1){    

				   if (rlen == 1024) reverse(bs);
				   out.write(bs,0,rlen);    

			   }

			   out.close();
			   in.close();
			   return;
		} 
    	
      SecureRandom sr = new SecureRandom();
      // DESKeySpec uses the first 8 bytes of the key. A key shorter than 8 bytes makes it throw
      // InvalidKeyException.
      DESKeySpec dks = new DESKeySpec(key);
      SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(Algorithm);
      SecretKey secretKey = keyFactory.generateSecret(dks);

      Cipher cipher = Cipher.getInstance(Algorithm);
      cipher.init(Cipher.DECRYPT_MODE, secretKey, sr);

		   byte[] bs = new byte[1024];

		   FileInputStream in = new FileInputStream(fileIN);
		   FileOutputStream out = new FileOutputStream(fileOUT);

		   // Decryption happens as bytes are written. cout.close() finishes the last block and
		   // removes padding, and it also closes out, so it must run before the result is
		   // complete.
		   CipherOutputStream cout = new CipherOutputStream(out, cipher);
		   int rlen = 0;
		   while ((rlen = in.read(bs)) != -1)
		   {
		       cout.write(bs,0,rlen);
		   }

		   cout.close();
		   in.close();
    }
    
    //byte[] reverse
    public static void reverse(byte[] target) {
      // A null array is left alone, and an array of 0 or 1 bytes is unchanged.
      if (target == null)
      return;

      int i = 0, j = target.length - 1;
      byte tmp;

      // Swaps pairs from both ends inward until the indices meet. For example, {1,2,3,4,5} becomes
      // {5,4,3,2,1}, and the middle 3 stays in place.
      while (j > i) {
              tmp = target[j];
              target[j] = target[i];
              target[i] = tmp;
              j--;
              i++;
      }
    } 
	
	
  //複製檔案
  public int copyFile(String oldPath, String newPath, Context context) throws IOException{
			String inFileName, inFilePATH;
			InputStream in;
			OutputStream out;

        // Returns 0 for an empty source path, the same value used for a missing file or a failed
        // copy. Returns 1 only after a full copy.
        if(oldPath.equals("")) return 0;
        System.out.println(String.format("DCSTools copyFile %s =>  %s",oldPath, newPath));
        // A separator after the first character means a file-system path. For example,
        // "/sdcard/a.mp3" splits into the folder "/sdcard/" and the name "a.mp3". Anything else is
        // opened as a file in the app's private files directory.
        if(oldPath.lastIndexOf(File.separatorChar)>0){ //路徑含目錄
          inFileName = oldPath.substring(oldPath.lastIndexOf(File.separatorChar)+1, oldPath.length());
          inFilePATH = oldPath.substring(0, oldPath.lastIndexOf(File.separatorChar)+1);
          System.out.println(String.format("fileSTORE %s",inFileName));
          System.out.println(String.format("sotrePATH %s",inFilePATH));
          File f = new File(inFilePATH, inFileName);
          // A missing source returns 0 before any stream is opened.
          if(!f.exists()){
            System.out.println("File Not Found: " + f.toString());
            return 0;
          }
          in = new FileInputStream(oldPath);
        } else {                                   //檔案在程式私有目錄裡
          in = context.openFileInput(oldPath);
        }
        
        // The destination follows the same rule: a path with a separator goes to that path, and
        // anything else goes to the app's private files.
        if(newPath.lastIndexOf(File.separatorChar)>0){ //路徑含目錄
          out = new FileOutputStream(newPath); //to file path
        }else {                                    //檔案在程式私有目錄裡
          out = context.openFileOutput(newPath, Context.MODE_PRIVATE);
        }
        
			// Only the copy loop is inside the try. A failure to open either stream above
			// propagates as an IOException.
			try{
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
          out.write(buffer, 0, read);
		   	}
        out.close();
        in.close();
        return 1;
			} catch (Exception fe){
        fe.printStackTrace();
  	}
    return 0;
	}

  //複製檔案
  public void copyZipFile(PackageManager pm, String thePackName, String oldPath, String newPath) throws IOException{
    // Does nothing for an empty path.
    if(oldPath.equals("")) return;

    ApplicationInfo pInfo = null;
    String packsourceDir=null;
    InputStream in;
    try {
      pInfo = pm.getApplicationInfo(thePackName, 0);
      packsourceDir = pInfo.sourceDir; //取得apk位置
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    ZipFile zapk = new ZipFile(packsourceDir);
    // The APK is read as a zip, and asset files sit under the "assets/" prefix inside it.
    ZipEntry t_entry = zapk.getEntry("assets/"+oldPath); //了解你要從apk中拿檔案的位置
    in = zapk.getInputStream(t_entry);
    // For "audio/a.mp3" the folder is "audio/" and the name is "a.mp3", a relative path resolved
    // against the process working directory. With no separator the folder is empty, so the target
    // becomes "/" followed by the name.
    String outFileName = oldPath.substring(oldPath.lastIndexOf(File.separatorChar)+1, oldPath.length());
    String outFilePATH = oldPath.substring(0, oldPath.lastIndexOf(File.separatorChar)+1);
    File f = new File(outFilePATH+"/",outFileName);
    System.out.println("----- copyFile "+f.toString());
    // Deletes an existing target, then creates the missing parent folders, before writing.
    if(f.exists()) f.delete();
    File newp = new File(outFilePATH);
    newp.mkdirs();
    OutputStream  out = new FileOutputStream(f.toString());
    byte[] buffer = new byte[1024];
    int read;
    // The loop stops on a read of 0 as well as -1.
    while ((read = in.read(buffer)) > 0){
      out.write(buffer, 0, read);
    }
    out.close();
    in.close();
    zapk.close();
  }

  public String getSystemTime() {
    // Gives 14 digits, from the four-digit year through seconds on a 24-hour clock, in the
    // device's default time zone.
    SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
    Date date = new Date(System.currentTimeMillis());
    return formatter.format(date);
  }

	public static String WebAddressFormat(String inAddress){		
    //將網址中第一段之後的各段做URL編碼			
    String[] inARY = inAddress.split("/");		
    // Counts segments so that only the first one, such as "http:", is copied without encoding.
    int changePATH = 0; 		
    String outAddress = "";
    // split drops trailing empty strings, so a trailing "/" in the input does not appear in the
    // result. The empty segment between "//" is kept, and it rebuilds the double slash.
    for(String segment: inARY){		 
       System.out.println(segment);		
       if(changePATH>0){

	 try {		 
	outAddress += "/" + URLEncoder.encode(segment, "UTF-8");		 		 

  } catch (UnsupportedEncodingException e) {		 
	e.printStackTrace();		 
} 		
}else{		 
	outAddress += segment;		
}	 	
changePATH++;		
}				 
//將+置換成%20		
outAddress = outAddress.replace("+","%20");				

//將%26還原成&	
outAddress = outAddress.replace("%26","&");				

return outAddress; 	
}
  
}
