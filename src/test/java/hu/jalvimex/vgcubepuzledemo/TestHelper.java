package hu.jalvimex.vgcubepuzledemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.widget.ListView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import cpadminsrv.CPAdminServer;
import hu.jalvimex.android.data.UserData;
import hu.jalvimex.cubepuzledemo.R;

import java.util.Date;
import java.util.Map;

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

	/**
	 * Runs the job on a thread with a Looper, idling the main looper until it ends, and answers
	 * the yes/no questions that it asks with the given buttons, in order.
	 */
	static void inBackground(Runnable job, int... answers) throws Throwable {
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
		// the main looper runs AsyncTask's onPostExecute, which ends the background thread's loop
		int answered = 0;
		while (thread.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
			if (answered < answers.length && question != null && question.isShowing()) {
				question.getButton(answers[answered++]).performClick();
			}
			thread.join(5);
		}
		if (failure[0] != null) {
			throw failure[0];
		}
	}

	/**
	 * A fresh user who has seen the introduction, with no registration question due at start, and
	 * the score server stand-in running: each test class calls this first.
	 */
	static void resetUser() throws Exception {
		startServer();
		UserData.setUserid(0);
		UserData.setPassword(null);
		UserData.setName("");
		UserData.setLevel(0);
		UserData.setMode(0);
		UserData.setWifiOnly(false);
		UserData.setBadInit(false);
		// FileProvider keeps each authority's folder for good, and each test has its own files folder
		ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
		RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.PREF_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(MainActivity.INTRO, true)
				.putLong(MainActivity.REGISTRATION, new Date().getTime() + 24 * 3600 * 1000).commit();
	}

	/** The score screen as the game opens it once the puzzle is solved. */
	static ScoreActivity solved(int steps, long time) {
		UserData.setOldTime(-1L);
		UserData.setStep(steps);
		UserData.setTime(time);
		UserData.setInit("ABCDEFGHIJKLMVNOPQRSTUWXYZ[");
		return Robolectric.setupActivity(ScoreActivity.class);
	}

	/** Opens a section of MainActivity's drawer (0 Game, 1 Scores, 2 World score) and returns its list. */
	static ListView showSection(MainActivity main, int position, int listId) {
		ListView drawer = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		drawer.performItemClick(null, position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return (ListView) main.findViewById(listId);
	}
}
