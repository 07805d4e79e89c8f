/*
 * Form for changing the account password. The OK handler copies the three text fields into
 * oldPassword, newPassword1 and newPassword2, checks them, and only then calls setupNewPassword,
 * which reads those fields. setupNewPassword checks the Wi-Fi and network state, sends MD5 hashes
 * of the old and new passwords through NetworkHelper.changePassword, and on success saves the new
 * hash, or null, in UserData and MainActivity's shared preferences. Every path through
 * setupNewPassword ends by closing the activity.
 */
package hu.jalvimex.vgcubepuzledemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import hu.jalvimex.android.data.Ch;
import hu.jalvimex.android.data.UserData;
import hu.jalvimex.android.util.MD5;
import hu.jalvimex.android.util.NetworkHelper;
import hu.jalvimex.cubepuzledemo.R;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class ChangePasswordActivity extends Activity {
	String oldPassword;
	String newPassword1;
	String newPassword2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_password);

		CheckBox rememberPasswordId = (CheckBox)findViewById(R.id.rememberPasswordId);
		// The remember box starts checked exactly when UserData currently holds a password.
		rememberPasswordId.setChecked(UserData.getPassword() != null);
		
		Button btnOk  = (Button) findViewById(R.id.okChangePasswordBtn);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Ellenorzes, mindegyik mezo be van-e toltve
				EditText etOldPassword = (EditText)findViewById(R.id.oldpasswordId);
				oldPassword = etOldPassword.getText().toString();
				
				EditText etNewPassword1 = (EditText)findViewById(R.id.newPasswordId);
				newPassword1 = etNewPassword1.getText().toString();
				
				EditText etNewPassword2 = (EditText)findViewById(R.id.checkNewPasswordId);
				newPassword2 = etNewPassword2.getText().toString();
				
				// Checks run in field order and stop at the first failure, which gets an alert and
				// focus. Mismatched new passwords send focus back to the first new-password field.
				if( oldPassword == null || oldPassword.isEmpty()){
					showError(R.string.error_fill_fields, R.string.old_password);
					etOldPassword.requestFocus();
				} else if( newPassword1 == null || newPassword1.isEmpty()){
					showError(R.string.error_fill_fields, R.string.newpassword);
					etNewPassword1.requestFocus();
				} else if( newPassword2 == null || newPassword2.isEmpty()){
					showError(R.string.error_fill_fields, R.string.check_password_hint);
					etNewPassword2.requestFocus();
				} else if(!newPassword1.equals(newPassword2)){
					showError(R.string.error_password, R.string.password);
					etNewPassword1.requestFocus();
				} else{
					setupNewPassword();
				}
			}
		});
	}
	
	public void showError(int id, int fieldname){
		AlertDialog.Builder alertBox = new AlertDialog.Builder(this);
		// The message resource is used as a format string, with the field-name resource as its
		// argument.
		alertBox.setMessage(String.format(getResources().getString(id), getResources().getString(fieldname))); 
		alertBox.setPositiveButton(getResources().getString(R.string.ok_registration_button), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		alertBox.show();
	}

	public void setupNewPassword(){
		NetworkHelper networkHelper= new NetworkHelper(this);

		// WIFI ellenorzese
		if (UserData.isWifiOnly() && !networkHelper.checkWifiState(WifiManager.WIFI_STATE_ENABLED)) { // Nem WiFi
			if(Ch.yesNoMessage(this, R.string.wifi_disabled, R.string.wifi_disabled_message)){
				if(!networkHelper.turnOnWifi()){
					Toast toast = Toast.makeText(this, getResources().getString(R.string.wifi_unaviable), Toast.LENGTH_LONG);
					toast.show();
				}
			} else{
				Toast toast = Toast.makeText(this, getResources().getString(R.string.registration_failed), Toast.LENGTH_LONG);
				toast.show();
				finish();
				return;
			}
		}

		// No network ends the activity. Roaming continues only if Ch.yesNoMessage returns true,
		// and any other state proceeds.
		switch(networkHelper.checkNetworkState()){
		case NetworkHelper.NO_NETWORK:
			Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
			finish();
			return;
		case NetworkHelper.ROAMING:
			if(!Ch.yesNoMessage(this, R.string.warning, R.string.roaming)){
				Toast.makeText(this, getResources().getString(R.string.registration_failed), Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			break;
		default:
			break;
		}	
		
		try {
			// Both passwords are passed as MD5 hashes. A reply of "true" means success, "false" a
			// wrong old password, and anything else is shown unchanged in a toast.
			String response = networkHelper.changePassword(MD5.MD5(oldPassword), MD5.MD5(newPassword1));
			int id = 0;
			if(response.equals("false")){
				id = R.string.invalidPassword;
			}else if(response.equals("true")){
				id = R.string.passwordChange;
				
				// Keeps the new hash if the remember box is checked and clears it otherwise, then
				// writes that same value to the preferences.
				UserData.setPassword( ((CheckBox)findViewById(R.id.rememberPasswordId)).isChecked() ? MD5.MD5(newPassword1) : null);
				
				// Mentjuk a beállításokat
				SharedPreferences settings = getSharedPreferences(MainActivity.PREF_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				editor.putString(MainActivity.PASSWORD, UserData.getPassword());
				editor.commit();
				
			}else{
				Toast toast = Toast.makeText(this, response, Toast.LENGTH_LONG);
				toast.show();
			}
			if(id != 0){
				Toast toast = Toast.makeText(this, id, Toast.LENGTH_LONG);
				toast.show();
			}
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		// Reached on every path that did not return earlier, whatever the server answered.
		finish();
	}
}
