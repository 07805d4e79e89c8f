package hu.jalvimex.android.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import hu.jalvimex.android.data.BadMix;
import hu.jalvimex.android.data.Ch;
import hu.jalvimex.android.data.CubeDbData;
import hu.jalvimex.android.data.CubeScoreDS;
import hu.jalvimex.android.data.UserData;
import hu.jalvimex.cubepuzledemo.R;

import java.io.IOException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class contains method for remote calls. The connection defined by the
 * constants.
 * 
 */
public class NetworkHelper {
	public static final String URL = System.getProperty("cubepuzzle.server.url", "http://score-server.example:8080/CPAdminService/CPAdmin?wsdl");
	public static final String NAMESPACE = "http://cpadminsrv/";
	public static final String SOAP_ACTION = "CPAdminService";
	public static final String SOAP_ACTION_PREFIX = "/";
	public static String result; // used for ansync connection
	public static final int NO_NETWORK = 0;
	public static final int CONNECTED = 1;
	public static final int ROAMING = 2;
	Context context = null;
	private ProgressDialog dialog;

	public NetworkHelper(Context ctx) {
		context = ctx;
	}

	/**
	 * Check if the wifi function is a particular status 0 Disabling 1
	 * Disabled 2 Enabling 3 Enabled 4 unknown
	 * 
	 * @param cond
	 *            - The checked status
	 * @return - Return with the checking result
	 */
	public boolean checkWifiState(int cond) {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		return wm.getWifiState() == cond;
	}

	/**
	 * Turn on the wifi. Waits up to 5 seconds for an active network.
	 * 
	 * @return If the wifi successfully opened then true else false.
	 */
	public boolean turnOnWifi() {
		WifiManager wm = (WifiManager) context
				.getSystemService(Context.WIFI_SERVICE);
		wm.setWifiEnabled(true);
		ConnectivityManager cnm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = cnm.getActiveNetworkInfo();
		// wait until the status returning, but max 5 seconds
		for (int i = 0; i < 5 && (info == null); i++) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			info = cnm.getActiveNetworkInfo();
		}
		/*
		 * The loop body only refreshes the network info (wait while isConnected first time)
		 */
		while (info != null && info.isConnectedOrConnecting()
				&& !info.isConnected() && !info.isFailover())
			info = cnm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Checking the data connection
	 * 
	 * @return possible values: NO_NETWORK, CONNECTED, ROAMING
	 */
	public int checkNetworkState() {
		ConnectivityManager conenctivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conenctivityManager.getActiveNetworkInfo();
		if (info == null || !info.isConnected())
			return NO_NETWORK;
		return info.isRoaming() ? ROAMING : CONNECTED;
	}

	/**
	 * Adds one new user to the online database.
	 * 
	 * @param name
	 *            - User name for the game
	 * @param password
	 * @param email
	 * @return the unwrapped server response or an error message
	 */
	public String createUser(String name, String password, String email) {
		handler = new Handler() {
			@Override
			public void handleMessage(Message mesg) {
				throw new RuntimeException();
			}
		};
		AsyncTaskRunner task = new AsyncTaskRunner();
		task.execute(new String[] { "createUser", "name", name, "password",
				password, "email", email });
		try {
			Looper.loop(); // loop until message received
		} catch (java.lang.RuntimeException e) {
		}
		return unwrap(result);
	}

	/**
	 * Sets the new password of the user
	 * 
	 * @param oldPassword
	 * @param newPassword
	 * @return
	 */
	public String changePassword(String oldPassword, String newPassword) {
		handler = new Handler() {
			@Override
			public void handleMessage(Message mesg) {
				throw new RuntimeException();
			}
		};
		AsyncTaskRunner task = new AsyncTaskRunner();
		task.execute(new String[] { "changePassword", "userId",
				new Integer(UserData.getUserid()).toString(), "oldPassword",
				oldPassword, "newPassword", newPassword });
		try {
			Looper.loop(); // loop until message received
		} catch (java.lang.RuntimeException e) {
		}
		return unpack(result);
	}

	/**
	 * Request for new password who forgot the password
	 * 
	 * @param email
	 *            e-mail address of the user
	 * @param password
	 * @return
	 */
	public String lostPassword(String email, String password) {
		handler = new Handler() {
			@Override
			public void handleMessage(Message mesg) {
				throw new RuntimeException();
			}
		};
		AsyncTaskRunner task = new AsyncTaskRunner();
		task.execute(new String[] { "lostPassword", "id", email, "init",
				password });
		try {
			Looper.loop(); // loop until message received
		} catch (java.lang.RuntimeException e) {
		}
		return unwrap(result);
	}

	/**
	 * upload one Score to the server
	 * 
	 * @param password
	 *            The user's password without encryption
	 * @param dbutils
	 *            uploaded data
	 * @return The return value with unpacked string
	 */
	public String uploadScore(String password, CubeDbData dbutils) {
		handler = new Handler() {
			@Override
			public void handleMessage(Message mesg) {
				throw new RuntimeException();
			}
		};
		AsyncTaskRunner task = new AsyncTaskRunner();
		task.execute(new String[] { "uploadScore", "sUserId",
				new Integer(UserData.getUserid()).toString(), "password",
				password, "initValues", dbutils.getInit(), "sTimeMilSec",
				new Long(dbutils.getTime()).toString(), "sStep",
				new Integer(dbutils.getSteps()).toString(), "sMode",
				new Integer(dbutils.getMode()).toString(), "sCategory",
				new Integer(dbutils.getLevel()).toString(), "sCh",
				new Long(dbutils.getInit2()).toString() });
		try {
			Looper.loop(); // loop until message received
		} catch (java.lang.RuntimeException e) {
		}
		return unpack(result);
	}

	/**
	 * upload bad parameters to the server
	 * 
	 * @param password
	 * 
	 * @param badinit
	 *            uploaded data
	 * @return The return value with unpacked string
	 */
	public String uploadBad(String password, BadMix badinit) {
		handler = new Handler() {
			@Override
			public void handleMessage(Message mesg) {
				throw new RuntimeException();
			}
		};
		AsyncTaskRunner task = new AsyncTaskRunner();
		task.execute(new String[] { "uploadBadInit", "sUserId",
				new Integer(UserData.getUserid()).toString(), "password",
				password, "initValues", badinit.getInit(), "sMode",
				badinit.getMode().toString(), "sCategory",
				badinit.getLevel().toString(), "sStep",
				badinit.getSteps().toString() });
		try {
			Looper.loop(); // loop until message received
		} catch (java.lang.RuntimeException e) {
		}
		return unpack(result);
	}

	/**
	 * downloads the score (before/after the actual score)
	 * 
	 * @param password
	 *            The user password without encryption
	 * @param difficulty
	 * @param mode
	 * @return The return value with unpacked string
	 */
	public String downloadScore(String password, int difficulty,
			int mode) {
		result = null;
		handler = new Handler() {
			@Override
			public void handleMessage(Message mesg) {
				throw new RuntimeException();
			}
		};
		AsyncTaskRunner task = new AsyncTaskRunner();
		task.execute(new String[] { "scoreList", "userId",
				new Integer(UserData.getUserid()).toString(), "password",
				password, "category",
				new Integer(difficulty).toString(), "mode",
				new Integer(mode).toString(), "countBefore", "1",
				"countAfter", "1" });
		try {
			Looper.loop(); // loop until message received
		} catch (java.lang.RuntimeException e) {
		}
		return unpack(result);
	}

	/**
	 * downloads all solved initial parameter for the user
	 * 
	 * @param password
	 *            The user password without encryption
	 * @return The return value with unpacked string
	 */
	public String downloadAll(String password) {
		result = null;
		handler = new Handler() {
			@Override
			public void handleMessage(Message mesg) {
				throw new RuntimeException();
			}
		};
		AsyncTaskRunner task = new AsyncTaskRunner();
		task.execute(new String[] { "downloadAllSore", "userId",
				new Integer(UserData.getUserid()).toString(), "password",
				password });
		try {
			Looper.loop(); // loop until message received
		} catch (java.lang.RuntimeException e) {
		}
		return unpack(result);
	}

	/**
	 * It unpacks the result of SOAP call
	 * 
	 * @param inInfo
	 *            SOAP result string
	 * @return string result returned by the SOAP method or with error. The
	 *         possible errors are: - Can't connect to the server, - connection
	 *         error, - wrong password, - data error
	 */
	private String unpack(String inInfo) {
		String retVal;
		if (inInfo == null) {
			retVal = context.getText(R.string.no_network).toString();
		} else if (inInfo.startsWith("failed to connect")) {
			retVal = context.getText(R.string.connection_error).toString();
		} else {
			int startPos = inInfo.indexOf("Response{return=");
			int endPos = inInfo.lastIndexOf("; }");
			if (startPos == -1) { // response without the wrapping elements
				startPos = 0;
				endPos = inInfo.length();
			} else {
				startPos += "Response{return=".length();
			}
			if (endPos <= startPos) {
				endPos = inInfo.length();
			}
			retVal = inInfo.substring(startPos, endPos);
			if (retVal.equals("-2")) {
				retVal = context.getText(R.string.invalidPassword).toString();
			} else if (retVal.equals("-1")) {
				retVal = context.getText(R.string.dataError).toString();
			}
		}
		return retVal;
	}

	/**
	 * Compare to unpack method. It throws away only the wrapping elements but
	 * don't makes other thing
	 * 
	 * @param inInfo
	 * @return
	 */
	private String unwrap(String inInfo) {
		String retVal;
		if (inInfo == null) {
			retVal = context.getText(R.string.no_network).toString();
		} else if (inInfo.startsWith("failed to connect")) {
			retVal = context.getText(R.string.connection_error).toString();
		} else {
			int startPos = inInfo.indexOf("Response{return=");
			int endPos = inInfo.lastIndexOf("; }");
			if (startPos == -1) { // response without the wrapping elements
				startPos = 0;
				endPos = inInfo.length();
			} else {
				startPos += "Response{return=".length();
			}
			if (endPos <= startPos) {
				endPos = inInfo.length();
			}
			retVal = inInfo.substring(startPos, endPos);
		}
		return retVal;
	}

	/**
	 * Handles the wifi and other connection test, status or turning on the
	 * wifi
	 * 
	 * @return Ok True else False
	 */
	public boolean setupNetwork() {
		boolean retValue = true;
		if (UserData.isWifiOnly()) { // Connect only trough wifi
			if (!checkWifiState(WifiManager.WIFI_STATE_ENABLED)) {
				// wifi is off: ask the user, then turn it on
				if (!Ch.yesNoMessage(context, R.string.wifi_disabled,
						R.string.wifi_disabled_message)) {
					Toast toast = Toast.makeText(context, context
							.getResources().getString(R.string.upload_failed),
							Toast.LENGTH_LONG);
					toast.show();
					return false;
				}
				if (!turnOnWifi()) {
					Toast toast = Toast.makeText(context, context
							.getResources().getString(R.string.wifi_unaviable),
							Toast.LENGTH_LONG);
					toast.show();
					return false;
				}
			}
		}
		switch (checkNetworkState()) {
		case NO_NETWORK:
			Toast.makeText(
					context,
					context.getResources().getString(R.string.no_network),
					Toast.LENGTH_LONG).show();
			retValue = false;
			break;
		case ROAMING:
			if (!Ch.yesNoMessage(context, R.string.warning,
					R.string.roaming)) {
				Toast.makeText(
						context,
						context.getResources().getString(
								R.string.upload_failed), Toast.LENGTH_LONG)
						.show();
				retValue = false;
			}
			break;
		case CONNECTED:
			break;
		}
		return retValue;
	}

	/**
	 * Handles the upload method after the parameters enabled (prepared) for the
	 * upload
	 * 
	 * @param password
	 *            - user password
	 * @param context
	 * @return Ok Error message if something wrong happened
	 */
	public String upload(CubeDbData dbInputData, CubeScoreDS scoreDS,
			String password, Context context) {
		String retValue = null;
		String uploadResult = uploadScore(password, dbInputData);
		int errMsg = 0;
		if (uploadResult.equals("-1")) {
			errMsg = R.string.dataError;
		} else if (uploadResult.equals("-2")) {
			errMsg = R.string.invalidPassword;
		} else if (uploadResult.startsWith("msg:")) {
			retValue = uploadResult;
		} else if (uploadResult.indexOf(";;;") > 0) {
			String[] msgData;
			try {
				msgData = uploadResult.split(";;;");
				scoreDS.setUpload(dbInputData);
				int pos = Integer.valueOf(msgData[0]);
				retValue = "Ok" + String.valueOf(pos);
			} catch (Exception e) {
				retValue = uploadResult;
			}
		} else {
			retValue = uploadResult;
		}
		if (errMsg != 0) {
			retValue = context.getString(errMsg);
		}
		return retValue;
	}

	/**
	 * This class handles the web service call in separated thread, and manage
	 * the waiting screen.
	 */
	private class AsyncTaskRunner extends AsyncTask<String, Void, String> {
		private String resp;

		@Override
		protected String doInBackground(String... input) {
			try {
				result = null;
				SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
						SoapEnvelope.VER11);
				SoapObject request = new SoapObject(NAMESPACE, input[0]);
				for (int i = 1; i < input.length; i += 2) {
					request.addProperty(input[i], input[i + 1]);
				}
				envelope.setOutputSoapObject(request);
				HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);
				try {
					androidHttpTransport.call(SOAP_ACTION, envelope);
				} catch (IOException e) {
					resp = e.getMessage();
				} catch (XmlPullParserException e) {
					resp = e.getMessage();
				}
				if (envelope.bodyIn != null) {

					if (envelope.bodyIn instanceof SoapFault) {
						SoapFault sf = (SoapFault) envelope.bodyIn;
						resp = sf.faultstring;
					} else {
						SoapObject resultsRequestSOAP = (SoapObject) envelope.bodyIn;
						resp = resultsRequestSOAP.toString();
					}
				} 
			} catch (Exception e) {
				resp = e.getMessage();
			}
			return resp;
		}

		@Override
		protected void onPostExecute(String result) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			NetworkHelper.result = result;
			handler.sendMessage(handler.obtainMessage());
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}

		@Override
		protected void onPreExecute() {
			dialog = new ProgressDialog(context);
			dialog.setMessage(context.getText(R.string.transfer));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();
		}

		@Override
		protected void onProgressUpdate(Void... text) {
		}
	}

	Handler handler;
}
