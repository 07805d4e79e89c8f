/*
 * Settings screen whose controls take their starting state from the static UserData store and
 * write every change straight back to it. These are the signal, vibrate and Wi-Fi-only check boxes
 * and two seek bars for push/pull timing and rolling. Other buttons open SetupActivity,
 * RegistrationActivity or ChangePasswordActivity, LostPassword, an e-mail chooser for feedback,
 * and IntroduceActivity. A non-zero user id decides the registration button's label and target and
 * whether the lost-password button is shown. onRestart and onResume repeat the registration button
 * setup so its label follows an id obtained while another activity was in front.
 */
package hu.jalvimex.vgcubepuzledemo;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import hu.jalvimex.android.data.UserData;
import hu.jalvimex.cubepuzledemo.IntroduceActivity;
import hu.jalvimex.cubepuzledemo.LostPassword;
import hu.jalvimex.cubepuzledemo.R;

public class AppSetup extends Activity {
	/**
	 * Kept as fields so the anonymous seek bar listeners can update these labels.
	 */
	TextView tvPushPull = null;
	TextView tvRolling = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_setup);

		TextView tvSetup  = (TextView) findViewById(R.id.level_mode_setup);
		tvSetup.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent setupLevelMode = new Intent(v.getContext(), SetupActivity.class);
				startActivityForResult(setupLevelMode, 0);
			}
		});
		
		CheckBox chbox  = (CheckBox) findViewById(R.id.signal);
		chbox.setChecked(UserData.isSignal());
		chbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserData.setSignal(((CheckBox) v).isChecked());
			}
		});
		
		chbox  = (CheckBox) findViewById(R.id.vibrate);
		chbox.setChecked(UserData.isVibrate());
		chbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserData.setVibrate(((CheckBox) v).isChecked());
			}
		});

		
		tvPushPull = (TextView) findViewById(R.id.PushPullTimer);
		// Shown time is scale * 4.5 + 50, truncated to whole milliseconds. For example, scale 10
		// shows 95 ms, and scale 3 gives 63.5, shown as 63 ms.
		tvPushPull.setText(String.format("%s%d ms", getResources().getString(R.string.str_push_pull), 
				                         new Double(UserData.getPushPullScale() * 4.5  + 50).longValue()));

		SeekBar sbPushPull = (SeekBar) findViewById(R.id.sbPushPull);
		sbPushPull.setProgress(UserData.getPushPullScale());
		sbPushPull.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// fromUser is not checked, so every progress change updates UserData and the
				// label. The earlier setProgress call runs before this listener is attached and
				// does not reach it.
				UserData.setPushPullScale(progress);
				tvPushPull.setText(String.format("%s%d ms", getResources().getString(R.string.str_push_pull), 
						                         new Double(UserData.getPushPullScale() * 4.5  + 50).longValue()));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
		});

		tvRolling = (TextView) findViewById(R.id.Roll);
		// Unlike push/pull, the rolling label shows the raw scale value with no conversion.
		tvRolling.setText(String.format("%s%d", getResources().getString(R.string.str_roll), UserData.getRollingScale()));

		SeekBar sbRolling = (SeekBar) findViewById(R.id.sbRoll);
		sbRolling.setProgress(UserData.getRollingScale());
		sbRolling.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				UserData.setRollingScale(progress);
				tvRolling.setText(String.format("%s%d", getResources().getString(R.string.str_roll), UserData.getRollingScale()));
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
		});
		
		chbox  = (CheckBox) findViewById(R.id.wifi_only_setup);
		chbox.setChecked(UserData.isWifiOnly());
		chbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserData.setWifiOnly(((CheckBox) v).isChecked());
			}
		});


		Button tvRegistration  = (Button) findViewById(R.id.registrationId);
		// A positive id switches the label to change-password. The click handler reads the id
		// again when clicked, so it opens registration only while the id is 0.
		if(UserData.getUserid() > 0){
			tvRegistration.setText(getResources().getString(R.string.change_password));
		}
		tvRegistration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserData.getUserid() == 0){
					Intent registrationActivity = new Intent(v.getContext(), RegistrationActivity.class);
					startActivityForResult(registrationActivity, 0);
				}else{
					Intent changePasswordActivity = new Intent(v.getContext(), ChangePasswordActivity.class);
					startActivityForResult(changePasswordActivity, 0);
				}
			}
		});
		
		Button tvLostPassword  = (Button) findViewById(R.id.lostPasswordId);
		// Without a user id, the lost-password button is disabled and set to GONE, so it takes no
		// space and gets no listener.
		if(UserData.getUserid() != 0){
			tvLostPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
						Intent lostPasswordActivity = new Intent(v.getContext(), LostPassword.class);
						startActivityForResult(lostPasswordActivity, 0);
				}
			});
		} else {
			tvLostPassword.setEnabled(false);
			tvLostPassword.setVisibility(View.GONE);
		}
		
		Button tvFeedback  = (Button) findViewById(R.id.feedback);
		tvFeedback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//VISSZAJELZES
				Intent sendMail = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
				// The message/rfc822 type asks the chooser for e-mail apps. If none can be
				// started, ActivityNotFoundException is caught and a toast reports it.
				sendMail.setType("message/rfc822");
				sendMail.putExtra(Intent.EXTRA_EMAIL  , new String[]{"feedback@mail.example"});
				try {
					startActivity(Intent.createChooser(sendMail, v.getContext().getText(R.string.emailclient)));
				} catch (ActivityNotFoundException ex) {
				    Toast.makeText(v.getContext(), 
				        v.getContext().getText(R.string.emailclienterror), Toast.LENGTH_LONG).show();
				}
			}
		});
		
		Button tvIntro  = (Button) findViewById(R.id.introduction);
		tvIntro.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intro = new Intent(v.getContext(), IntroduceActivity.class);
				startActivityForResult(intro, 0);
			}
		});
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
		// Same label and listener refresh as onResume, which Android also calls right after
		// onRestart, so this work runs twice on such a return.
		TextView tvRegistration  = (TextView) findViewById(R.id.registrationId);
		if(UserData.getUserid() != 0){
			tvRegistration.setText(getResources().getString(R.string.change_password));
		}
		tvRegistration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserData.getUserid() == 0){
					Intent registrationActivity = new Intent(v.getContext(), RegistrationActivity.class);
					startActivityForResult(registrationActivity, 0);
				}else{
					Intent changePasswordActivity = new Intent(v.getContext(), ChangePasswordActivity.class);
					startActivityForResult(changePasswordActivity, 0);
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs after onCreate and on every return to the screen, so the label changes once
		// registration has produced a user id. The listener still checks the id only at click
		// time.
		TextView tvRegistration  = (TextView) findViewById(R.id.registrationId);
		if(UserData.getUserid() != 0){
			tvRegistration.setText(getResources().getString(R.string.change_password));
		}
		tvRegistration.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(UserData.getUserid() == 0){
					Intent registrationActivity = new Intent(v.getContext(), RegistrationActivity.class);
					startActivityForResult(registrationActivity, 0);
				}else{
					Intent changePasswordActivity = new Intent(v.getContext(), ChangePasswordActivity.class);
					startActivityForResult(changePasswordActivity, 0);
				}
			}
		});
	}

	
}
