/*
 * Requests a password reset for the current user as soon as the screen opens and shows the outcome
 * in one TextView. The user id plus 529 is sent as a string to NetworkHelper.lostPassword,
 * together with a weighted character sum of that string. On an "Ok" reply the remembered password
 * is cleared in UserData and in the shared preferences named by MainActivity.
 */
package hu.jalvimex.cubepuzledemo;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import hu.jalvimex.android.data.UserData;
import hu.jalvimex.android.util.NetworkHelper;
import hu.jalvimex.vgcubepuzledemo.MainActivity;

public class LostPassword extends ActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lost_password);
		
		String sUserId = String.format("%d", UserData.getUserid() + 529);
		// Check value is each character code of the id string, weighted 1, 2, 3 in turn. For
		// example, user id 1 gives "530", so 53*1 + 51*2 + 48*3 = 299.
		Long ch = (long) 0;
		for(int i = 0; i < sUserId.length(); i++){
			ch += sUserId.charAt(i) * (i % 3 + 1);
		}
		
		String sInit = ch.toString();
		
		NetworkHelper networkHelper= new NetworkHelper(this);
		int id = 0;
		String response;
		try {
			// If the network can't be set up, the activity returns before any text is set.
			if(!networkHelper.setupNetwork())return;

			response = networkHelper.lostPassword(sUserId, sInit);
			if (response.equals("-2")) {
				id = R.string.lostpasswordfailed;
			} else if (response.equals("Ok")) {
				id = R.string.lostpasswordsuccess;
				
				// Clears the password, then writes whatever UserData now reports into the
				// preferences so both agree.
				UserData.setPassword(null);
				
				// Mentjuk a beállításokat
				SharedPreferences settings = getSharedPreferences(MainActivity.PREF_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				
				editor.putString(MainActivity.PASSWORD, UserData.getPassword());
				editor.commit();
			}
		} catch (Exception ex) {
			response = ex.getMessage();
			ex.printStackTrace();
		}
		TextView text = (TextView)findViewById(R.id.lostPasswordId);
		// id stays 0 for any reply other than "-2" or "Ok" and after an exception, so the raw
		// reply or exception message is shown instead.
		if(id == 0){
			text.setText(response);
		}else{
			text.setText(getResources().getString(id));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.lost_password, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
