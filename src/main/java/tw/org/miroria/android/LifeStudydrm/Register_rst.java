/*
 * Cancels a product registration. The form is prefilled with the serial and e-mail that Register
 * saved, and it shows the 15-character device ID. Submitting disables the button and runs
 * verification_asyncTask, which sends device ID, serial, e-mail and a fixed product tag in an HTTP
 * GET and maps the reply's three-character prefix to a result code. On status 1 it sets
 * licensSN35, LicenseKey and EAddress62 back to "NULL", so a00coverpage treats the app as
 * unregistered, and the success dialog ends the process. The device ID helpers use the same
 * androidid.txt cache path as Register, so both screens send the same ID.
 */
package tw.org.miroria.android.LifeStudydrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class Register_rst extends Activity
{
	/**
	 * Reset endpoint; doInBackground adds SNumber, PNumber, EAddress and PD parameters.
	 */
	private static final String			webREGaddr = "http://mail.publisher.example/~siteuser/eProduct/ResetREG4androidbyuser.php";
	SharedPreferences                   prefs;
	EditText							ProductSNEt;
	EditText							MailEt;

    /**
     * Loaded from the keys Register writes on success; "NULL" means nothing was saved.
     */
    String	licensSN ;
    String 	licensKey ;
    String  EAddress;

	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
	    prefs     = PreferenceManager.getDefaultSharedPreferences(this);

	    // licensSN35 and EAddress62 hold the serial and e-mail Register stored together with the
	    // license key.
	    licensSN  = prefs.getString("licensSN35", "NULL");
	    licensKey = prefs.getString("LicenseKey", "NULL");
	    EAddress  = prefs.getString("EAddress62", "NULL");

	    System.out.println("059 licensSN " + licensSN );

		setContentView(R.layout.register_rst);
		setTitle(getString(R.string.un_register_title));

		ProductSNEt = (EditText)findViewById(R.id.product_sn_data);
		MailEt      = (EditText)findViewById(R.id.mail_data);

	    // 複製註冊碼及eMail
	    if (licensSN.compareTo("NULL") != 0 )
	    {
    		// Fields are filled only when a value was saved, so the user need not retype them;
    		// otherwise they stay empty.
    		ProductSNEt.setText(licensSN);
	    }
	    if (EAddress.compareTo("NULL") != 0 )
	    {
	    	MailEt.setText(EAddress);
	    }

		View.OnClickListener verification_click = new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				Button btn_submit = (Button)findViewById(R.id.btn_submit) ;
				// The button stays disabled until the input is rejected or onPostExecute runs, so
				// one tap sends one request.
				btn_submit.setEnabled(false);
				verification(v);
			}
		};
		
		Button btn_submit = (Button)findViewById(R.id.btn_submit) ;
		btn_submit.setOnClickListener(verification_click);

		TextView device_id_tv =  (TextView) findViewById(R.id.device_id);
		// substring(0, 15) shows the same first 15 characters that doInBackground sends as
		// SNumber.
		device_id_tv.setText(getDeviceID().toString().substring(0, 15));

	}

//  ----------------------( 註冊驗證 )---------------------------	
	public void verification ( View view )
	{
		// A prefilled serial, already stored whitespace-free and upper-cased by Register, passes
		// through this normalisation unchanged.
		String  SerialNumber = ProductSNEt.getText().toString().trim().replaceAll("\\s+", "").toUpperCase();
		String  eMail        =         MailEt.getText().toString().trim().replaceAll("\\s+", "");
		
		// An empty serial shows register_msg_3 and re-enables the button without any request.
		if (SerialNumber == null || SerialNumber.length() == 0  || eMail == null )
		{
			 Toast.makeText(getApplicationContext(),getString(R.string.register_msg_3),Toast.LENGTH_SHORT).show();
			 Button btn_submit = (Button)findViewById(R.id.btn_submit) ;
			 btn_submit.setEnabled(true);
		}else
		{
		    new verification_asyncTask().execute(SerialNumber, eMail);
		}
	}
	
	/**
	 * Reads the shared androidid.txt cache if present, otherwise derives the ID from ANDROID_ID
	 * and writes the cache.
	 */
	public String getDeviceID()
	{
		// 補齊位數用的前綴
		final String ANID_ERR    = "000000000000000";
		
		String ANdeviceId;
		File file1 = new File("/data/data/tw.org.miroria.android.LifeStudydrm" + File.separator +"miroria" + File.separator +"androidid.txt");
  	    if (file1.exists()) 
   	    {
	        Log.d("Application", "The file"+ file1.getName() + " exists!");
			ANdeviceId = readFileValue("androidid.txt");
			if( ANdeviceId != "" ) ANdeviceId = ANdeviceId.substring( 0, 15);
   	    } else
   	    {
   	    	Log.d("Application", "The file no longer exists!");
    	    // For example a 16-character ANDROID_ID padded to 31 characters yields substring(15,
    	    // 30), its first 15 characters.
    	    ANdeviceId = ANID_ERR + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID);
    	    int itemLength = ANdeviceId.length();
    	    ANdeviceId = ANdeviceId.substring(itemLength - 16, itemLength - 1);
    	    writeToFile(this, "androidid.txt", ANdeviceId);
		}
		return ANdeviceId;
	}
	
	/**
	 * Returns the file's first line, or "" when an IOException occurs.
	 */
	private String readFileValue(String filename)	{
		String line = "";
		File file2 = new File("/data/data/tw.org.miroria.android.LifeStudydrm" + File.separator +"miroria" + File.separator );
	    try
        {
		    BufferedReader rd = new BufferedReader(new FileReader(file2 + File.separator + filename));
		    line = rd.readLine();
		    rd.close();
		  
        } catch ( IOException e)
        {
            e.printStackTrace();
        }
		return line;
	}
	
    /**
     * Makes the cache directory one level deep if missing and overwrites the file; failures are
     * logged, not rethrown.
     */
    public void writeToFile(Context context, String fileName, String data) 
    {
		File dirName = new File("/data/data/tw.org.miroria.android.LifeStudydrm" + File.separator +"miroria" + File.separator );
		if(!dirName.isDirectory())
		{
		    dirName.mkdir();
		}
     
		try 
		{
		    if (dirName.isDirectory())
		    {
			File myFile = new File(dirName, fileName);
			Writer   out = new BufferedWriter(new FileWriter(myFile));
			out.write(data);
			out.close();
	 	    } else 
		    {                                                                                                         
			throw new IOException("Unable to create directory myFolder. SD card mounted?");
		    }
		}catch (IOException e)
		{
		    Log.w("write log", e.getMessage(), e);
		}
     }
	
	  /**
	   * Lower-case hex MD5 with two digits per byte, giving 32 characters, or "" when MD5 is
	   * unavailable.
	   */
	  public String getMD5(String val)
	  {
		  try 
		  {
				MessageDigest md5 = MessageDigest.getInstance("MD5");
				md5.update(val.getBytes());
				byte[] digest = md5.digest();
				StringBuffer hexString = new StringBuffer();
				for (int i = 0; i < digest.length; i++)
				{     
				String hex = Integer.toHexString(0xFF & digest[i]);
				if (hex.length() < 2)  hex = "0" + hex;
				hexString.append(hex);
				}   
				return hexString.toString(); 
		  } catch (NoSuchAlgorithmException e)
		  {
			  e.printStackTrace();
			  return "";
		  }
	  } 

	//  ----------------------( 註冊驗證)---------------------------	
	class verification_asyncTask extends AsyncTask <String, Boolean, Integer>
	{

		/**
		 * Worker-thread request; returns 1 to 5 for known status prefixes and 99 for anything
		 * else, a non-200 reply or an exception.
		 */
		@Override
		protected Integer doInBackground (String... req_data)
		{
			String getURL;

			HttpResponse response;
	  	    
 		    try	{

				// PD is a fixed product tag; serial and e-mail are URL-encoded as UTF-8.
				getURL = webREGaddr + "?SNumber=" + getDeviceID().toString().substring(0, 15) +
						 "&PNumber=" + URLEncoder.encode(req_data[0], "UTF-8") +
						 "&EAddress=" + URLEncoder.encode(req_data[1], "UTF-8") + "&PD=LIFESTUDY_ANDROID";

				System.out.println(getURL);
		  	      
		  	      response = new DefaultHttpClient().execute(new HttpGet(getURL));
		  
		  	      //try to access a page on your server
		  	  
		  	      if (response.getStatusLine().getStatusCode() == 200) 
		  	      {
		  	    	InputStream is = null;	
		  	    	is =response.getEntity().getContent();
			  	    // One read into 1024 bytes; only the first three characters serve as the
			  	    // status, and an empty stream makes the substring throw, giving 99.
			  	    byte[] inputBuffers = new byte[1024];
		  	    	String read_input = "";
			  	    if ( is.read(inputBuffers) != -1)	read_input  =new String(inputBuffers);

			  	    String sbrst = read_input.substring(0, 3);
			  	    
			  	    System.out.println("136 response_result:" + sbrst);
			  	    
			  	    if (sbrst.compareTo("1##") == 0 )
			  	    {
						// Writing "NULL" rather than removing the keys makes stored values match
						// the "NULL" defaults every reader uses.
						prefs     = PreferenceManager.getDefaultSharedPreferences(Register_rst.this);
						//  清除驗證資料
			  			SharedPreferences.Editor editor = prefs.edit();
		            		editor.putString("licensSN35", "NULL" );
		            		editor.putString("LicenseKey", "NULL" );
		            		editor.putString("EAddress62", "NULL" );
		            		// apply updates the in-memory preferences at once and writes to disk
		            		// in the background, so later reads in this process already see the
		            		// cleared key.
		            		editor.apply();

		            		return 1;
			  	    } else if (sbrst.compareTo("2##") == 0 ) {
						return 2;
			  	    } else if (sbrst.compareTo("3##") == 0 )
			  	    {
			  	    	return 3;
			  	    } else if (sbrst.compareTo("4##") == 0 )
			  	    {
			  	       return 4;
			  	    } else if (sbrst.compareTo("5##") == 0 )
			  	    {
						return 5;
			  	    } else 
			  	    {
			  	       return 99;
			  	    }
			  	      } else			  	      
		  	      {
		  	    	return 99;
		  	      }
		  	    } catch (Exception  e) {
		        	return 99;
		  	    }

		}
		
		@Override
		protected void onPostExecute(Integer result)
		{
			if (result == 1)
			{  
				AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder(
						Register_rst.this).create(); // 創建dialog對象
	 
				// setMessage設置訊息
				alertDialog.setMessage(getString(R.string.un_register_msg_1));
				// setButton設置按鈕名字為"Ok",並且監聽器為點擊事件
				alertDialog.setButton("Ok",
						new DialogInterface.OnClickListener() 
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// System.exit(0) ends the whole process rather than moving to another
						// screen.
						System.exit(0);
						;
					}
				}); 
				alertDialog.show();
				
			} else if (result == 2)
			{
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.un_register_msg_2),  Toast.LENGTH_SHORT);
				toast.show();
			} else if (result == 3)
			{
				Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.un_register_msg_3),  Toast.LENGTH_SHORT);
				toast.show();
			} else if (result == 4)
			{
				Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.un_register_msg_4), Toast.LENGTH_SHORT);
				toast.show();
			} else if (result == 5)
				{
					// Code 5 has its own message, un_register_msg_5.
					Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.un_register_msg_5),  Toast.LENGTH_SHORT);
					toast.show();
			} else if (result == 99 )
			{
				// Code 99 reuses the un_register_msg_4 text.
				Toast toast = Toast.makeText(getApplicationContext(),getString(R.string.un_register_msg_4),  Toast.LENGTH_SHORT);
				toast.show();
			}
			// Re-enabled after every result, including while the success dialog is open.
			Button btn_submit = (Button)findViewById(R.id.btn_submit) ;
			btn_submit.setEnabled(true);
		}
		
	}
}
