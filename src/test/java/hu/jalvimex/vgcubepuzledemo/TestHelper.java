package hu.jalvimex.vgcubepuzledemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import cpadminsrv.CPAdminServer;
import hu.jalvimex.android.data.UserData;

import java.util.Date;

/**
 * Shared steps of the tests: the score server stand-in, clicks that reach NetworkHelper's nested
 * Looper.loop() (run on a background looper thread while the test thread idles the main looper),
 * and the preferences MainActivity reads.
 */
final class TestHelper {

	/** Starts the score server stand-in once and points NetworkHelper.URL at it before it loads. */
	static void startServer() throws Exception {
		if (System.getProperty("cubepuzzle.server.url") == null) {
			System.setProperty("cubepuzzle.server.url", CPAdminServer.start(0).getUrl());
		}
	}

	/** Runs the job on a thread with a Looper, idling the main looper until it ends. */
	static void inBackground(Runnable job) throws Throwable {
		Throwable[] failure = new Throwable[1];
		Thread thread = new Thread(() -> {
			Looper.prepare();
			try {
				job.run();
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		thread.start();
		while (thread.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			thread.join(5);
		}
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/** Waits for the yes/no question that Ch.yesNoMessage shows and answers it. */
	static void answer(int button) throws InterruptedException {
		AlertDialog dialog;
		while ((dialog = ShadowAlertDialog.getLatestAlertDialog()) == null || !dialog.isShowing()) {
			Thread.sleep(5);
		}
		dialog.getButton(button).performClick();
	}

	/** A fresh user with the default settings, and no registration question due at start. */
	static void resetUser() {
		UserData.setUserid(0);
		UserData.setPassword(null);
		UserData.setName("");
		UserData.setLevel(0);
		UserData.setMode(0);
		UserData.setWifiOnly(false);
		UserData.setBadInit(false);
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREF_NAME, Context.MODE_PRIVATE).edit()
				.putLong(MainActivity.REGISTRATION, new Date().getTime() + 24 * 3600 * 1000).commit();
	}
}
