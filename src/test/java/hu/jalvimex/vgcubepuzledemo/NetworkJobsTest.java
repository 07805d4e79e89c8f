/*
 * Robolectric tests that run the app's network jobs against the score server that
 * TestHelper.resetUser starts once per JVM. The jobs are registering, changing and recovering a
 * password, uploading records and bad mixes, listing world scores and guarding the connection. A
 * job starts from a button click, or from a direct NetworkHelper call, inside
 * TestHelper.inBackground. That runs it on a looper thread and answers any wifi or roaming yes/no
 * dialog with the buttons passed in. Steps share state through UserData's statics, the activity's
 * preferences and the score database, which setUp resets before each test. All tests but the
 * network guard one go through register first, so most later uploads carry a server user id and
 * password.
 */
package hu.jalvimex.vgcubepuzledemo;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static hu.jalvimex.vgcubepuzledemo.ScoreActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import hu.jalvimex.android.data.Ch;
import hu.jalvimex.android.data.CubeDbData;
import hu.jalvimex.android.data.CubeScoreDS;
import hu.jalvimex.android.data.UserData;
import hu.jalvimex.android.util.CubeDb;
import hu.jalvimex.android.util.NetworkHelper;
import hu.jalvimex.cubepuzledemo.R;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
	/**
	 * Together with System.nanoTime in register, this counter keeps each new name unique. The
	 * server's users outlive a single test: startServer starts it only while its system property
	 * is unset, and a name already taken is refused with name_used.
	 */
	private static final AtomicInteger names = new AtomicInteger();
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Afterwards UserData.getUserid() is 0, which the refusal test reads as "no registration
		// took place".
		TestHelper.resetUser();
		// left out of a window: the clicks that reach the network run on a background thread, and
		// a window lets only the main thread touch its views
		main = Robolectric.buildActivity(MainActivity.class).create().start().resume().get();
	}

	/**
	 * A record solved before registering carries a check sum that must match Ch.ch once the user
	 * has an id, so registration has to rewrite getInit2 of stored records. A second registration
	 * under the same name must be refused and must leave the first id in place.
	 */
	@Test
	public void registrationKeepsTheUserAndRewritesStoredCheckSums() throws Throwable {
		TestHelper.solved(20, 61000); // a record stored before registering
		// Remember is true, so the password hash is kept in UserData and read back below.
		String name = register(true);
		assertTrue(UserData.getUserid() > 0);
		assertEquals(name, UserData.getName());
		assertEquals("5f933566e6a228758725650790720349", UserData.getPassword()); // MD5 of "password"
		// The id is also written to the preferences under USER_ID; 0 is the default when the key
		// is missing.
		assertEquals(UserData.getUserid(), main.getSharedPreferences(MainActivity.PREF_NAME, 0).getInt(MainActivity.USER_ID, 0));
		assertEquals(main.getString(R.string.registry_success), ShadowToast.getTextOfLatestToast());
		// Only one record was solved, so the uploadable list holds it at index 0.
		CubeDbData record = scores().getUploadable().get(0);
		assertEquals(Ch.ch(record), record.getInit2());

		int userId = UserData.getUserid();
		// register still requires the screen to finish, so the refusal shows only in the toast and
		// the unchanged id.
		register(name, true);
		assertEquals(main.getString(R.string.name_used), ShadowToast.getTextOfLatestToast());
		assertEquals(userId, UserData.getUserid());
	}

	@Test
	public void registrationStopsWhenWifiOrRoamingIsRefused() throws Throwable {
		// With wifi only set and wifi off, the guard asks about turning wifi on; BUTTON_NEGATIVE
		// refuses, so registration must fail and leave no user id.
		UserData.setWifiOnly(true);
		((WifiManager) main.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		register("refused" + System.nanoTime(), true, BUTTON_NEGATIVE);
		assertEquals(0, UserData.getUserid());
		assertEquals(main.getString(R.string.registration_failed), ShadowToast.getTextOfLatestToast());

		// Second case: any network is allowed, but the active one roams, which brings its own
		// question, again answered No.
		UserData.setWifiOnly(false);
		((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo().setRoaming(true);
		// Each attempt uses a fresh name, so a refusal can come only from the network answer, not
		// from a name already used.
		register("roaming" + System.nanoTime(), true, BUTTON_NEGATIVE);
		assertEquals(0, UserData.getUserid());
	}

	@Test
	public void changePasswordKeepsTheNewOneAndRefusesAWrongOldOne() throws Throwable {
		register(true);
		// The old password typed is wrong while the new one, "new", is typed twice, so only the
		// old password can cause this refusal.
		changePassword("wrong");
		assertEquals(main.getString(R.string.invalidPassword), ShadowToast.getTextOfLatestToast());
		changePassword("password");
		assertEquals(main.getString(R.string.passwordChange), ShadowToast.getTextOfLatestToast());
		assertEquals("2217fff2b346444bdfea9ad7ef9d687d", UserData.getPassword()); // MD5 of "new"
	}

	@Test
	public void lostPasswordIsAcceptedForTheUsersCheckSumOnly() throws Throwable {
		register(true);
		// LostPassword's onCreate makes this call on the main thread: the same call, made here
		String id = String.format("%d", UserData.getUserid() + 529);
		// Each character code is weighted by 1, 2, 3 in turn: for user id 1 the id is "530",
		// giving 53*1 + 51*2 + 48*3 = 299.
		long sum = 0;
		for (int i = 0; i < id.length(); i++) {
			sum += id.charAt(i) * (i % 3 + 1);
		}
		String init = Long.toString(sum);
		assertEquals("Ok", call(h -> h.lostPassword(id, init)));
		// Appending a digit turns "299" into "2991", a different number, so the same id is
		// refused.
		assertEquals("-2", call(h -> h.lostPassword(id, init + "1"))); // LostPassword shows lostpasswordfailed
	}

	@Test
	public void newRecordIsUploadedAndItsWorldPositionShown() throws Throwable {
		register(true);
		ScoreActivity score = TestHelper.solved(20, 61000);
		// Once inBackground returns, the upload has finished, so the score screen's next started
		// activity can be read.
		TestHelper.inBackground(() -> score.findViewById(R.id.btnUpload).performClick());
		Intent cup = shadowOf(score).getNextStartedActivity();
		assertEquals(CupActivity.class.getName(), cup.getComponent().getClassName());
		// The position extra must be a positive whole number without a leading zero, such as "1"
		// or "12", never "0" or "".
		assertTrue(cup.getStringExtra("position").matches("[1-9][0-9]*"));
		// A sent record leaves the uploadable list.
		assertTrue(scores().getUploadable().isEmpty());
	}

	@Test
	public void uploadWithAWrongPasswordIsRefused() throws Throwable {
		register(true);
		// The stored password no longer matches the hash the server holds, so the upload is
		// refused.
		UserData.setPassword("bad");
		ScoreActivity score = TestHelper.solved(20, 61000);
		TestHelper.inBackground(() -> score.findViewById(R.id.btnUpload).performClick());
		assertEquals(main.getString(R.string.invalidPassword), ShadowToast.getTextOfLatestToast());
		// The refused record stays uploadable for a later try.
		assertEquals(1, scores().getUploadable().size());
	}

	@Test
	public void badMixesAreUploadedAndDropped() throws Throwable {
		register(true);
		ScoreActivity score = TestHelper.solved(5, 1000);
		// After the click, the bad-mix table must be empty and the bad-init flag cleared, so the
		// upload also sends and drops stored bad mixes.
		TestHelper.inBackground(() -> score.findViewById(R.id.btnUpload).performClick());
		assertTrue(scores().getBadMixes().isEmpty());
		assertFalse(UserData.isBadInit());
	}

	@Test
	public void scoresSectionUploadsRecordsAndRefusesABadCheckSum() throws Throwable {
		register(true);
		TestHelper.solved(20, 61000);
		// Drawer section 1 is Scores; btnUpload2 there uploads the stored records shown in its
		// list.
		ListView scoreList = TestHelper.showSection(main, 1, R.id.scoreListview);
		TestHelper.inBackground(() -> main.findViewById(R.id.btnUpload2).performClick());
		// The toast names level and mode, then the server answer, "Ok" followed by digits, such as
		// "Easy, Fastest: Ok1".
		assertTrue(ShadowToast.getTextOfLatestToast().matches("Easy, Fastest: Ok[0-9]+"));
		// The uploaded row stays in the local list.
		assertEquals(1, scoreList.getAdapter().getCount());

		// Mode 1 gives a second, still unsent record in its own mode, so the UPDATE below changes
		// only that one and not the record already sent.
		UserData.setMode(1);
		TestHelper.solved(20, 61000);
		// a record changed after it was stored no longer matches its check sum
		new CubeDb(main).getWritableDatabase().execSQL("UPDATE cp SET steps = steps - 1 WHERE sent = 0");
		// Opening the section again makes the list reload the changed row before the upload.
		TestHelper.showSection(main, 1, R.id.scoreListview);
		TestHelper.inBackground(() -> main.findViewById(R.id.btnUpload2).performClick());
		assertEquals(main.getString(R.string.dataError), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void worldScoreAsksThePasswordListsTheScoresAndSharesThem() throws Throwable {
		// With remember off, the world score section asks for the password before it lists
		// anything.
		register(false);
		TestHelper.solved(20, 61000);
		CubeDbData record = scores().getUploadable().get(0);
		// Uploads straight through NetworkHelper with the registration password's hash, so the
		// world list holds a row of this user.
		call(h -> h.upload(record, scores(), "5f933566e6a228758725650790720349", main));

		TestHelper.showSection(main, 2, R.id.scoreList3);
		worldScorePassword("wrong");
		assertEquals(main.getString(R.string.invalidPassword), ShadowToast.getTextOfLatestToast());
		// After the refusal the section is opened again; this is the list that fills once the
		// right password is given.
		ListView list = TestHelper.showSection(main, 2, R.id.scoreList3);
		worldScorePassword("password");
		boolean ownRow = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each item is a map whose "position" value starts with "*" on the user's own row.
			ownRow |= ((String) ((HashMap) list.getAdapter().getItem(i)).get("position")).startsWith("*");
		}
		assertTrue(ownRow);

		main.findViewById(R.id.world_score_share).performClick();
		// The share click starts a chooser, and the share intent itself travels as the chooser's
		// EXTRA_INTENT.
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("worldlist.png"));
	}

	@Test
	public void networkGuardAsksForWifiAndRoamingAndStopsWithoutNetwork() throws Throwable {
		WifiManager wifi = (WifiManager) main.getSystemService(Context.WIFI_SERVICE);
		ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		UserData.setWifiOnly(true);
		wifi.setWifiEnabled(false);
		// When the wifi question is answered No, setupNetwork returns false and the upload_failed
		// toast is shown.
		assertFalse(guard(BUTTON_NEGATIVE));
		assertEquals(main.getString(R.string.upload_failed), ShadowToast.getTextOfLatestToast());
		// Yes turns wifi on and lets the job go on.
		assertTrue(guard(BUTTON_POSITIVE));
		assertTrue(wifi.isWifiEnabled());
		// wifi that was turned on and connects a moment later is waited for
		NetworkInfo connected = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(DetailedState.CONNECTING,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTING));
		// A one-element array lets the lambda on the other thread hand back its result.
		boolean[] on = new boolean[1];
		Thread turnOn = new Thread(() -> on[0] = new NetworkHelper(main).turnOnWifi());
		// As a daemon, a turnOnWifi that never returns cannot keep the test JVM alive.
		turnOn.setDaemon(true);
		turnOn.start();
		// The pause lets turnOnWifi see the CONNECTING state before the connected one is restored.
		Thread.sleep(200);
		shadowOf(connectivity).setActiveNetworkInfo(connected);
		// Waits at most 5 s; if turnOnWifi is still waiting by then, on[0] stays false and the
		// assert fails.
		turnOn.join(5000);
		assertTrue(on[0]);

		UserData.setWifiOnly(false);
		// With wifi only off, a roaming network brings its own question: No stops the job, Yes
		// lets it go on.
		NetworkInfo roaming = connectivity.getActiveNetworkInfo();
		roaming.setRoaming(true);
		assertFalse(guard(BUTTON_NEGATIVE));
		assertTrue(guard(BUTTON_POSITIVE));

		// With no active network at all, no question is asked and no answers are passed, and the
		// guard stops with no_network.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		assertFalse(guard());
		assertEquals(main.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * setupNetwork's boolean goes through call as a String and back, because call only carries
	 * String results.
	 */
	private boolean guard(int... answers) throws Throwable {
		return Boolean.parseBoolean(call(h -> String.valueOf(h.setupNetwork()), answers));
	}

	/**
	 * Lets call run any NetworkHelper method and pass its answer out as a String.
	 */
	private interface Call {
		String on(NetworkHelper helper);
	}

	/**
	 * The NetworkHelper is made inside the job, so on the background looper thread. result[0] is
	 * read only after inBackground has seen that thread end, which makes the write visible here.
	 */
	private String call(Call call, int... answers) throws Throwable {
		String[] result = new String[1];
		TestHelper.inBackground(() -> result[0] = call.on(new NetworkHelper(main)), answers);
		return result[0];
	}

	/**
	 * Gives a name like "player3-" followed by the nanosecond clock, so names stay apart even
	 * across tests that share one server.
	 */
	private String register(boolean remember) throws Throwable {
		String name = "player" + names.incrementAndGet() + "-" + System.nanoTime();
		register(name, remember);
		return name;
	}

	/**
	 * Fills the form with matching password and email pairs, then clicks OK in the background with
	 * the given dialog answers. The screen must be finishing afterwards whether registration
	 * succeeded or not.
	 */
	private void register(String name, boolean remember, int... answers) throws Throwable {
		Activity registration = Robolectric.setupActivity(RegistrationActivity.class);
		fill(registration, R.id.nameId, name);
		fill(registration, R.id.passwordId, "password");
		fill(registration, R.id.checkPassword, "password");
		fill(registration, R.id.emailId, "player@mail.example");
		fill(registration, R.id.check_emailId, "player@mail.example");
		((CheckBox) registration.findViewById(R.id.rememberPassword)).setChecked(remember);
		TestHelper.inBackground(() -> registration.findViewById(R.id.okBtn).performClick(), answers);
		assertTrue(registration.isFinishing());
	}

	/**
	 * Leaves the outcome to the caller, which reads the latest toast.
	 */
	private void changePassword(String oldPassword) throws Throwable {
		Activity change = Robolectric.setupActivity(ChangePasswordActivity.class);
		fill(change, R.id.oldpasswordId, oldPassword);
		fill(change, R.id.newPasswordId, "new");
		fill(change, R.id.checkNewPasswordId, "new");
		TestHelper.inBackground(() -> change.findViewById(R.id.okChangePasswordBtn).performClick());
	}

	private void worldScorePassword(String password) throws Throwable {
		((EditText) main.findViewById(R.id.uploadPassword3)).setText(password);
		TestHelper.inBackground(() -> main.findViewById(R.id.okPasswordBtn2).performClick());
	}

	/**
	 * Opens a new data source on main each time, so every read sees the database as it is at that
	 * moment.
	 */
	private CubeScoreDS scores() {
		CubeScoreDS scores = new CubeScoreDS(main);
		scores.open();
		return scores;
	}

	private static void fill(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}
}
