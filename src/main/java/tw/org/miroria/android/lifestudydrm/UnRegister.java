/*
 * Lets the user release this device's license by sending the stored license serial, the typed
 * product number and the mail address to a web service in a single HTTP GET. onCreate loads the
 * stored serials and mail from the default preferences and pre-fills the form. The submit button
 * strips whitespace from the inputs and calls unregister(), which reads a short reply code. Only a
 * success code clears all preferences and returns true, after which a dialog sends the user to the
 * Register screen; every other code shows a toast.
 */
package tw.org.miroria.android.lifestudydrm;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import tw.org.miroria.android.lifestudy.Register;

public class UnRegister extends Activity {

	EditText snInput, mailInput;
	String licenseSn;
	
	SharedPreferences prefs;

		/**
		 * Returns true only when the reply starts with "1##"; it blocks the calling thread until
		 * the request completes.
		 */
		public boolean unregister(String Psn, String mail)
		{
			boolean bVarify = false;
			// A null mail is sent as the literal text "null".
			if (mail == null)
				mail = "null";
	        // An empty product number is rejected with a toast before any network call.
	        if (Psn == null || Psn.length() == 0) {
	            Toast.makeText(getApplicationContext(), getString(R.string.un_register_msg_2), Toast.LENGTH_SHORT).show();
	            return bVarify;
	        }
	        // licenseSn is the field loaded in onCreate, so onCreate must run before this.
	        String urladdress = "http://mail.publisher.example/~webadm/eProduct/ResetREG4androidbyuser.php?SNumber="+licenseSn+"&PNumber="+Psn+"&EAddress="+mail+"&PD=e-LS_ANDROID";

	    		try {
	    			HttpClient httpClient = new DefaultHttpClient();
	    			HttpGet request = new HttpGet(urladdress);
	    			HttpResponse response = httpClient.execute(request);
	    			// A status other than 200 returns false with no message, and an IOException is
	    			// swallowed below with the same result.
	    			if (response.getStatusLine().getStatusCode() == 200) {
	    				InputStream in = response.getEntity().getContent();
	    				// At most 30 bytes are taken in one read, and only the first three
	    				// characters decide the outcome.
	    				byte[] filebyte = new byte[30];
	    				String result = "";
	    				if (in.read(filebyte) != -1)
	    					result = new String(filebyte);
	    				result = result.substring(0, 3);
	    				if (result.compareTo("1##") == 0)
	    				{
	    					bVarify = true;
	    					SharedPreferences.Editor editor = prefs.edit();
	    	    			// clear() empties the whole default preferences file, including the
	    	    			// license values read in onCreate and the language and search keywords
	    	    			// used by Search.
	    	    			editor.clear();
	    	     			editor.commit();
	    				}
	    				else if (result.compareTo("2##") == 0)
	    	                Toast.makeText(getApplicationContext(), getString(R.string.un_register_msg_2), Toast.LENGTH_SHORT).show();
	    				else if (result.compareTo("3##") == 0)
	    	                Toast.makeText(getApplicationContext(), getString(R.string.un_register_msg_3), Toast.LENGTH_SHORT).show();
	    				else if (result.compareTo("4##") == 0)
	    	                Toast.makeText(getApplicationContext(), getString(R.string.un_register_msg_4), Toast.LENGTH_SHORT).show();	                
	    				else if(result.compareTo("5##") == 0)
	    	                Toast.makeText(getApplicationContext(), getString(R.string.un_register_msg_5), Toast.LENGTH_SHORT).show();
	    				else
	    	                Toast.makeText(getApplicationContext(), "Wrong License", Toast.LENGTH_SHORT).show();
	    			}
	    		} catch (IOException e) {}
	    		return bVarify;
		}
	
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// "NULL" marks a value that was never stored, and the checks below leave such fields
		// blank.
		licenseSn = prefs.getString("LicensSN", "NULL");
		String snA = prefs.getString("ProductSN", "NULL");
		String EmailA = prefs.getString("Mail", "NULL");
        setContentView(R.layout.un_register);
        setTitle(getString(R.string.un_register_title));
        
        snInput = (EditText) findViewById(R.id.product_sn_data);
        mailInput = (EditText) findViewById(R.id.mail_data);
        
        TextView text = (TextView) findViewById(R.id.device_id);
        text.setText(getString(R.string.device_id)+" : "+licenseSn);

        if(snA.compareTo("NULL") != 0)
        snInput.setText(snA);

        if(EmailA.compareTo("NULL") != 0)
        mailInput.setText(EmailA);
              
        Button btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
		verification(v);
			}
		});
    }
	
	public void verification(View view) {
    	// Drops every whitespace character and uppercases, so " ab 12 " becomes "AB12"; the mail
    	// only has its whitespace removed.
    	String sn = snInput.getText().toString().trim().replaceAll("\\s+","").toUpperCase();
    	String mail = mailInput.getText().toString().trim().replaceAll("\\s+","");
        // The dialog appears only on success; OK opens Register and finishes this activity so Back
        // does not return here.
        if(unregister(sn,mail)) {
        	AlertDialog alertDialog = new AlertDialog.Builder(this).create();
    		alertDialog.setMessage(getString(R.string.un_register_msg_1));
    		alertDialog.setButton("Ok", new DialogInterface.OnClickListener() 
    		{
    			public void onClick(DialogInterface dialog, int which) {
    				Intent intent = new Intent();
    				intent.setClass(UnRegister.this, Register.class);
    				startActivity(intent);
    				finish();
    			} });
    		alertDialog.show();
        }
    }

}
