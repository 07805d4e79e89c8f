/*
 * Shows the help layout; if inflating it throws, the exception message appears in a long toast and
 * the activity stays open.
 */
package hu.jalvimex.cubepuzledemo;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

public class HelpActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try{
			setContentView(R.layout.activity_help);
		} catch (Exception ex){
			Toast toast = Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG);
			toast.show();
		}
	}

}
