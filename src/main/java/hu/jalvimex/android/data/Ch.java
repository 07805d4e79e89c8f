/*
 * Computes a checksum over a score record and formats millisecond times, and also holds small
 * dialog and toast helpers. CubeScoreDS.storeScore and updateAll call ch to produce the init2
 * value stored with each score. updateAll calls checkCh to compare a row against its stored init2.
 * yesNoMessage blocks its caller until the user answers, keeping the answer in a static field.
 */
package hu.jalvimex.android.data;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import hu.jalvimex.cubepuzledemo.R;

public class Ch {

	/**
	 * Sums userid%52, level*3, mode*7, (time*9)%650505 and steps, then adds even-index chars and
	 * subtracts odd-index chars of init. Example: userid 55, level 2, mode 1, time 1000, steps 50,
	 * init "ab" gives 3+6+7+9000+50+97-98 = 9065.
	 */
	public static long ch(CubeDbData cubeDbData) {
		long total = 0;
		total += UserData.getUserid()%52;
		total += cubeDbData.getLevel() * 3;
		total += cubeDbData.getMode() * 7;
		total += cubeDbData.getTime() * 9 % 650505;
		total += cubeDbData.getSteps();

		char[] cInit2 = cubeDbData.getInit().toCharArray();
		for (int i = 0 ; i < cInit2.length ; i++) {
			total += i % 2 == 0 ? cInit2[i] : -cInit2[i]; 
		}
		
		return total;
	}
	
	/**
	 * Repeats ch's sum without the userid%52 term and compares it with the stored init2, so it
	 * matches ch's value only when userid%52 is 0.
	 */
	public static boolean checkCh(CubeDbData cubeDbData) {
		long total = 0;
		total += cubeDbData.getLevel() * 3;
		total += cubeDbData.getMode() * 7;
		total += cubeDbData.getTime() * 9 % 650505;
		total += cubeDbData.getSteps();

		char[] cInit2 = cubeDbData.getInit().toCharArray();
		for (int i = 0 ; i < cInit2.length ; i++) {
			total += i % 2 == 0 ? cInit2[i] : -cInit2[i]; 
		}
		
		return total == cubeDbData.getInit2();
	}
	
	/**
	 * Hours wrap at 24; 3723004 ms gives 01:02:03.004.
	 */
	public static String formatTime(Long t) {
		return String.format("%02d:%02d:%02d.%03d", (t/3600000)%24, (t/60000)%60, (t/1000)%60, t%1000);
	}

	/**
	 * Static and shared by every call; a positive click sets it before the loop is broken.
	 */
	static boolean retCode = false;
	public static boolean yesNoMessage(Context context, int title, int mesg) {
		
		retCode = false;
		// a message to this handler breaks out of the nested Looper.loop() below
		final Handler handler = new Handler() {
			  @Override
			  public void handleMessage(Message mesg) {
				  throw new RuntimeException();
			  }
			};
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setMessage(mesg)
			.setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(R.string.yes_option, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					retCode = true;
					handler.sendMessage(handler.obtainMessage());
				}
			}).setNegativeButton(R.string.no_option, new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					handler.sendMessage(handler.obtainMessage());
				}
			}).show();
		// Runs a nested message loop on the calling thread, which must have a Looper; either
		// button posts to the handler, whose exception ends the loop here.
		try {Looper.loop();} catch(RuntimeException e) {}
		return retCode;
	}
	
	/**
	 * resursid names a format string whose single placeholder receives the text of mesg.
	 */
	public static void showError(int resursid, int mesg, Context context) {
		AlertDialog.Builder a_builder = new AlertDialog.Builder(context);
		a_builder.setMessage(String.format(context.getResources().getString(resursid), context.getResources().getString(mesg) ) );
		a_builder.setPositiveButton(context.getResources().getString(R.string.ok_registration_button), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		a_builder.show();
	}
	
	public static void demoMode(Context context, String message) {
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		toast.show();
	}
}
