/*
 * Collects a new account's name, password and e-mail, validates them, creates the user on a
 * server, and stores the returned id locally. The OK handler copies every input into fields and
 * runs the checks in a fixed order. It stops at the first failure with an alert and moves focus to
 * that input, so only a fully valid form reaches makeRegistration. makeRegistration checks Wi-Fi
 * and network state, sends the trimmed name, an MD5 hash of the password and the trimmed e-mail,
 * and interprets the reply. On success it writes the id, name and optional hash to UserData, the
 * score database and shared preferences.
 */
package hu.jalvimex.vgcubepuzledemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import hu.jalvimex.android.data.Ch;
import hu.jalvimex.android.data.CubeScoreDS;
import hu.jalvimex.android.data.UserData;
import hu.jalvimex.android.util.MD5;
import hu.jalvimex.android.util.NetworkHelper;
import hu.jalvimex.cubepuzledemo.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class RegistrationActivity extends Activity {
	String name = null;
	String password1 = null;
	String password2 = null;
	boolean rememberPassword = false;
	String email1 = null;
	String email2 = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_registration);
	    Button okBtn = (Button)findViewById(R.id.okBtn);
	    okBtn.setOnClickListener(new OnClickListener() {

	        @Override
	        public void onClick(View v) {
        		EditText name = (EditText)findViewById(R.id.nameId);
	        	String nameValue = name.getText().toString();
	        	RegistrationActivity.this.name = nameValue;
        		EditText pass1 = (EditText)findViewById(R.id.passwordId);
	        	String pass1Value = pass1.getText().toString();
	        	RegistrationActivity.this.password1 = pass1Value;
        		EditText pass2 = (EditText)findViewById(R.id.checkPassword);
	        	String pass2Value = pass2.getText().toString();
	        	RegistrationActivity.this.password2 = pass2Value;
        		CheckBox rememberPass = (CheckBox)findViewById(R.id.rememberPassword);
	        	boolean selectedValue = rememberPass.isSelected();
	        	RegistrationActivity.this.rememberPassword = selectedValue;
	        	EditText email1 = (EditText)findViewById(R.id.emailId);
	        	RegistrationActivity.this.email1 = email1.getText().toString();
	        	EditText email2 = (EditText)findViewById(R.id.check_emailId);
	        	RegistrationActivity.this.email2 = email2.getText().toString();

	        	// Checks run in this order: name, both passwords present, passwords equal, each
	        	// e-mail present and well-formed, e-mails equal; the first failing one decides the
	        	// message.
	        	if(nameValue == null || nameValue.isEmpty()){
	        		showError(R.string.error_fill_fields, R.string.name);
	        		name.requestFocus();
	        	} else if(pass1Value == null || pass1Value.isEmpty()){
	        		showError(R.string.error_fill_fields, R.string.password);
	        		pass1.requestFocus();
	        	} else if(pass2Value == null || pass2Value.isEmpty()){
	        		showError(R.string.error_fill_fields, R.string.check_password);
	        		pass2.requestFocus();
	        	} else if(!pass1Value.equals(pass2Value)){
	        		showError(R.string.error_password, R.string.password);
	        		pass1.requestFocus();
	        	} else if(email1.getText().toString() == null || email1.getText().toString().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email1.getText().toString()).matches()){
	        		showError(R.string.error_fill_fields, R.string.email);
	        		email1.requestFocus();
	        	} else if(email2.getText().toString() == null || email2.getText().toString().isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email2.getText().toString()).matches()){
	        		showError(R.string.error_fill_fields, R.string.check_email_string);
	        		email2.requestFocus();
	        	} else if(!email1.getText().toString().equals(email2.getText().toString())){
	        		// The e-mail mismatch reuses the password-mismatch format string, filled with
	        		// the e-mail label.
	        		showError(R.string.error_password, R.string.email);
	        		email1.requestFocus();
	        	} else {
	        		makeRegistration();
	        	}
	        }
	    });
	}

	/**
	 * format must be a string resource with one placeholder, which is filled with the text of
	 * resource id.
	 */
	public void showError(int format, int id){
		AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
		alertBox.setMessage(String.format(getResources().getString(format), getResources().getString(id)));
		alertBox.setPositiveButton(getResources().getString(R.string.ok_registration_button), new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        dialog.dismiss();
		    }
		});
		alertBox.show();
	}

	public void makeRegistration(){
		NetworkHelper nwh = new NetworkHelper(this);
		// With the Wi-Fi-only setting on and Wi-Fi off, the user is asked. Yes tries to enable
		// Wi-Fi and, if that fails, only warns and continues. No aborts the registration and
		// closes the screen.
		if(UserData.isWifiOnly() && !nwh.checkWifiState(WifiManager.WIFI_STATE_ENABLED)){
			if(Ch.yesNoMessage(this, R.string.wifi_disabled, R.string.wifi_disabled_message)){
				if(!nwh.turnOnWifi()){
					Toast toast = Toast.makeText(this, getResources().getString(R.string.wifi_unaviable), Toast.LENGTH_LONG);
					toast.show();
				}
			} else {
				Toast toast = Toast.makeText(this, getResources().getString(R.string.registration_failed), Toast.LENGTH_LONG);
				toast.show();
				finish();
				return;
			}
		}
		Toast toast;
		// No network aborts. Roaming continues only after the user confirms. Any other state falls
		// through to the request.
		switch (nwh.checkNetworkState()){
		case NetworkHelper.NO_NETWORK:
			toast = Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_LONG);
			toast.show();
			finish();
			return;
		case NetworkHelper.ROAMING:
			if(!Ch.yesNoMessage(this, R.string.warning, R.string.roaming)){
				toast = Toast.makeText(this, getResources().getString(R.string.registration_failed), Toast.LENGTH_LONG);
				toast.show();
				finish();
				return;
			}
			break;
		}
		try {
			// The server reply is text. A "msg:" prefix is shown as is. Otherwise it is parsed as
			// a number, where -1 means the name is taken, -2 a network error, and any other value
			// the new user id. A non-numeric reply is shown as a toast.
			String result = nwh.createUser(name.trim(), MD5.MD5(password1), email1.trim());// create user on server
			if(result.startsWith("msg:")){
				toast = Toast.makeText(this, result, Toast.LENGTH_LONG);
				toast.show();
			} else {
				int userId = -1;
				try{
					userId = Integer.valueOf(result);
					switch(userId){
					case -1:
						toast = Toast.makeText(this, R.string.name_used, Toast.LENGTH_LONG);
						toast.show();
						break;
					case -2:
						toast = Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG);
						toast.show();
						break;
					default:
						// Ok, registration was successful
						UserData.setUserid(userId);
						UserData.setName(name.trim());
						// The hash is kept only when the checkbox is checked; otherwise null,
						// which makes ScoreActivity ask for the password before uploading.
						UserData.setPassword(((CheckBox)findViewById(R.id.rememberPassword)).isChecked() ? MD5.MD5(password1) : null);
						try{
							// save userdata
							CubeScoreDS cubeScoreDS = new CubeScoreDS(this);
							cubeScoreDS.open();
							cubeScoreDS.updateAll();
							cubeScoreDS.close();
							// save userdata in Preferences
							SharedPreferences settings = getSharedPreferences(MainActivity.PREF_NAME, MODE_PRIVATE);
							SharedPreferences.Editor editor = settings.edit();
							// Preference keys come from MainActivity so that activity can read the
							// registered user back.
							editor.putInt(MainActivity.USER_ID, UserData.getUserid());
							editor.putString(MainActivity.USER_NAME, UserData.getName());
							editor.putString(MainActivity.PASSWORD, UserData.getPassword());
							editor.commit();
							// all done, show message
							toast = Toast.makeText(this, R.string.registry_success, Toast.LENGTH_LONG);
							toast.show();
						}catch(Exception e) {
							toast = Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
							toast.show();
						}
						break;
					}
				}catch(Exception e){
					toast = Toast.makeText(this, result, Toast.LENGTH_LONG);
					toast.show();
				}
			}

		} catch (NoSuchAlgorithmException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
		} catch (UnsupportedEncodingException e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG);
		}
		// Every path that returns normally closes the registration screen, whether or not the
		// registration succeeded.
		finish();
	}

}
