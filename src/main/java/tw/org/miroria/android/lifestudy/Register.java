/*
 * Gates app start on registration. It goes straight to LifeStudyActivity when a license key is
 * already stored or the package name has no "drm". Otherwise it asks for a product serial and a
 * mail address. On submit, verification normalises the input, and verification_key sends it with a
 * device-based license id over HTTP; a success reply stores the returned key, which makes later
 * launches skip this screen. getLicenseID creates that id once and stores it, so every attempt
 * sends the same value.
 */
package tw.org.miroria.android.lifestudy;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import tw.org.miroria.android.lifestudydrm.R;

public class Register extends Activity {
	
	EditText ProductSNEt, MailEt;
	/**
	 * Both hold the literal "NULL" when absent from preferences; the checks compare against that
	 * text.
	 */
	String  licensSN, licensKey;
	SharedPreferences prefs;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		prefs = PreferenceManager.getDefaultSharedPreferences(this);
		licensSN = prefs.getString("LicensSN", "NULL");
		licensKey = prefs.getString("LicenseKey", "NULL");
		
		String packname;
		try {
			PackageInfo packageInfo=getPackageManager().getPackageInfo(getPackageName(), 0);
			packname = packageInfo.packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace(); packname = "";
		}
		
		// lastIndexOf below 0 means "drm" does not occur in the package name, so that package
		// never shows the registration form.
		if(licensKey.compareTo("NULL") != 0 || (packname.lastIndexOf("drm") < 0)){
			Intent intent = new Intent();
			intent.setClass(Register.this, LifeStudyActivity.class);
			startActivity(intent);
			finish();
		}
		else
		{
			setContentView(R.layout.register);
			setTitle(getString(R.string.register_title));
	        ProductSNEt = (EditText)findViewById(R.id.product_sn_data);
	        MailEt = (EditText)findViewById(R.id.mail_data);
	        Button btn_submit = (Button)findViewById(R.id.btn_submit);
	        btn_submit.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	verification(view);
	            }
	        });
		}
	}
    
    public void verification(View view)
    {	
    	// The serial loses all whitespace and is uppercased, e.g. " ab12 cd " becomes AB12CD; the
    	// mail only loses whitespace and keeps its case.
    	String ProductSN = ProductSNEt.getText().toString().trim().replaceAll("\\s+", "").toUpperCase();
    	String Mail = MailEt.getText().toString().trim().replaceAll("\\s+", "");
    	// Navigation waits for the dialog's Ok; on failure verification_key has already shown its
    	// own toast, or nothing for network errors.
    	if(verification_key(ProductSN, Mail))
    	{
    		AlertDialog dialog = new AlertDialog.Builder(Register.this).create();
    	    dialog.setMessage(getString(R.string.register_msg_1));
    	    dialog.setButton("Ok", new DialogInterface.OnClickListener() {
    	     
    	     public void onClick(DialogInterface dialog, int which) {
    	    	 	Intent intent = new Intent();
    	    	 	intent.setClass(Register.this, LifeStudyActivity.class);
    	    	 	startActivity(intent);
    	    	 	finish();
    	     };
    	     
    	    });
    	    dialog.show();
    	}
    }
    
    /**
     * An empty serial is rejected locally with the same message as server reply 3, without any
     * request.
     */
    public boolean verification_key(String ProductSN, String Mail) {
    	if(Mail==null) Mail="null";
    	if(ProductSN == null || ProductSN.length() == 0)
    	{ 
    		Toast.makeText(getApplicationContext(), getString(R.string.register_msg_3), Toast.LENGTH_SHORT).show();
    		return false; 
    	}
    	System.out.println("%%%SN = connect");
    	String URL = "http://register.example/~webadm/eProduct/android003_register.php?SNumber=" 
    					+ getLicenseID() + "&PNumber=" + ProductSN + "&EAddress=" + Mail;
        try {
            HttpClient hc = new DefaultHttpClient();
            HttpGet get = new HttpGet(URL);
            HttpResponse rp = hc.execute(get);
            String  response_result; 
            if(rp.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
            {
            	InputStream is = rp.getEntity().getContent();
            	// response is "<code>##" followed by the license key
            	byte[] data = new byte[30];
            	// A single read of up to 30 bytes; the string is built from the whole 30-byte
            	// buffer.
            	int len = is.read(data);
            	String str = "";
            	if(len!=-1)
            	{
                	str = new String(data);
                	System.out.println("len:" + len);
            	}
            	response_result=str.substring(0, 3);
            	if(response_result.compareTo("1##")==0)
            	{
            		// Characters 3 to 26, the 24 characters right after the status prefix, are
            		// kept as the key.
            		String Key=str.substring(3,27);
            		SharedPreferences.Editor PE = prefs.edit();
            		// Storing LicenseKey is what makes onCreate skip registration from the next
            		// launch on.
            		PE.putString("LicenseKey", Key);
            		PE.commit();
            		return true;
            	}
            	else if(response_result.compareTo("2##")==0)
            	{
            		Toast.makeText(getApplicationContext(), getString(R.string.register_msg_2), Toast.LENGTH_SHORT).show();
            	}
            	else if(response_result.compareTo("3##")==0)
            	{
            		Toast.makeText(getApplicationContext(), getString(R.string.register_msg_3), Toast.LENGTH_SHORT).show();
            	}
            	else if(response_result.compareTo("4##")==0)
            	{
            		Toast.makeText(getApplicationContext(), getString(R.string.register_msg_4), Toast.LENGTH_SHORT).show();
            	}
            	else 
            		Toast.makeText(getApplicationContext(), "Wrong License", Toast.LENGTH_SHORT).show();
            }
        } catch (IOException e) {
        }
        return false;
    }
    
    /**
     * Returns the stored id when present. Otherwise it takes the telephony device id, or, when
     * that is null, a random number below 10^15 zero-padded to 15 digits (42 becomes
     * 000000000000042). The result is saved under LicensSN so retries reuse it.
     */
    private String getLicenseID()
    {
    	if(licensSN.compareTo("NULL") != 0)
    		return licensSN;
    	else
    	{
            TelephonyManager tm = (TelephonyManager) this.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
            String tmpcode = tm.getDeviceId();
            if(tmpcode==null){
	            Random myRandom = new Random(System.currentTimeMillis());
	            long temp = (long) (myRandom.nextDouble() * (1000000000000000L));
	            tmpcode = String.format("%015d", temp);
            }
            SharedPreferences.Editor PE = prefs.edit();
    		PE.putString("LicensSN", tmpcode);
    		PE.commit();
            return tmpcode;
    	}
    }
    
    /**
     * Hex MD5 of the string's bytes in the platform default charset, two lowercase digits per
     * byte, so 32 characters; returns an empty string if MD5 is unavailable.
     */
    public String md5(String s) {
        try {
            // Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest
                    .getInstance("MD5");
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();

            // Create Hex String
            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                String h = Integer.toHexString(0xFF & messageDigest[i]);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }
}
