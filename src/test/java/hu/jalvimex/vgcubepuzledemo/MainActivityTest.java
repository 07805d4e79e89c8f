/*
 * Drives the main screen and the screens it opens under Robolectric. Before each test,
 * TestHelper.resetUser runs and a new MainActivity is built and resumed; each test then clicks
 * views or menu items and checks UserData, toasts and the intents started. A screen reached by an
 * intent is built from the intent read with getNextStartedActivity, which also takes it off the
 * shadow's queue, so each read gets the next intent in the order started. The looper is idled
 * where a result arrives through a posted task.
 */
package hu.jalvimex.vgcubepuzledemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import hu.jalvimex.android.data.UserData;
import hu.jalvimex.cubepuzledemo.HelpActivity;
import hu.jalvimex.cubepuzledemo.IntroduceActivity;
import hu.jalvimex.cubepuzledemo.R;
import hu.jalvimex.cubepuzledemo.VideoActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		TestHelper.resetUser();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void showsGameSectionAndStartOpensTheGame() {
		Spinner level = (Spinner) activity.findViewById(R.id.levelView);
		Spinner mode = (Spinner) activity.findViewById(R.id.modeView);
		assertEquals(3, level.getAdapter().getCount());
		assertEquals("Easy", level.getAdapter().getItem(0));
		assertEquals("Fewest steps", mode.getAdapter().getItem(1));

		activity.findViewById(R.id.startButton).performClick();
		assertEquals(CubePuzle.class.getName(), startedBy(activity));
	}

	@Test
	public void otherLevelShowsTheDemoNoticeAndGoesBackToTheFirst() {
		Spinner level = (Spinner) activity.findViewById(R.id.levelView);
		level.setSelection(2);
		// Spinner selection reaches its listener through the main looper, so it must idle before
		// the reset shows.
		shadowOf(Looper.getMainLooper()).idle();
		// Picking level 2 is undone: the demo keeps level 0 in both the spinner and UserData and
		// says why in a toast.
		assertEquals(0, level.getSelectedItemPosition());
		assertEquals(0, UserData.getLevel());
		assertEquals(activity.getString(R.string.demo_mode), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void drawerShowsTheScoresAndWorldScoreSections() {
		ListView drawer = (ListView) activity.getSupportFragmentManager().findFragmentById(R.id.navigation_drawer).getView();
		// Positions 1 and 2 follow the drawer's section list; the click reaches the fragment's
		// selectItem, which calls the activity back.
		drawer.performItemClick(null, 1, 1);
		// The new section's views appear only after the looper idles.
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(activity.findViewById(R.id.scoreListview));

		drawer.performItemClick(null, 2, 2);
		shadowOf(Looper.getMainLooper()).idle();
		// The world score section shows the registration notice as the container's first child.
		TextView notice = (TextView) ((ViewGroup) activity.findViewById(R.id.container)).getChildAt(0);
		assertEquals(activity.getString(R.string.world_score_registration), notice.getText().toString());
	}

	@Test
	public void settingsAreKeptInUserDataAndAcrossARestart() {
		boolean signal = UserData.isSignal();
		boolean vibrate = UserData.isVibrate();
		AppSetup setup = Robolectric.buildActivity(AppSetup.class, openSettings()).setup().get();
		setup.findViewById(R.id.signal).performClick();
		setup.findViewById(R.id.vibrate).performClick();
		setup.findViewById(R.id.wifi_only_setup).performClick();
		((SeekBar) setup.findViewById(R.id.sbPushPull)).setProgress(80);
		((SeekBar) setup.findViewById(R.id.sbRoll)).setProgress(20);
		// 410 ms is 80 * 4.5 + 50, the delay TouchSurfaceView waits before a push at scale 80; the
		// rolling label shows the raw value.
		assertEquals("Push/pull time: 410 ms", ((TextView) setup.findViewById(R.id.PushPullTimer)).getText().toString());
		assertEquals("Rolling speed: 20", ((TextView) setup.findViewById(R.id.Roll)).getText().toString());
		assertEquals(!signal, UserData.isSignal());
		assertEquals(!vibrate, UserData.isVibrate());
		assertTrue(UserData.isWifiOnly());

		setup.finish();
		controller.pause().stop().destroy();
		UserData.setSignal(signal);
		UserData.setVibrate(vibrate);
		UserData.setWifiOnly(false);
		// The values are wiped in memory before a new MainActivity starts, so the checks below
		// pass only if that start reads back what the settings screen stored.
		UserData.setPushPullScale(0);
		UserData.setRollingScale(0);
		Robolectric.setupActivity(MainActivity.class);
		assertEquals(!signal, UserData.isSignal());
		assertEquals(!vibrate, UserData.isVibrate());
		assertTrue(UserData.isWifiOnly());
		assertEquals(80, UserData.getPushPullScale());
		assertEquals(20, UserData.getRollingScale());
	}

	@Test
	public void setupScreenKeepsTheModeAndLocksTheLevel() {
		AppSetup setup = Robolectric.buildActivity(AppSetup.class, openSettings()).setup().get();
		setup.findViewById(R.id.level_mode_setup).performClick();
		SetupActivity levelMode = Robolectric.buildActivity(SetupActivity.class, shadowOf(setup).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// as the platform picks: Robolectric's setSelection hands the listener no view
		Spinner level = levelMode.levelSpinner;
		// Level 1 is offered with a real selected view, as on a device; the screen puts it back to
		// 0 and shows the demo notice.
		level.getOnItemSelectedListener().onItemSelected(level, level.getSelectedView(), 1, 1);
		// Mode is not locked: the pick of 1 is kept in UserData.
		levelMode.modeSpinner.setSelection(1);
		assertEquals(0, levelMode.levelSpinner.getSelectedItemPosition());
		assertEquals(0, UserData.getLevel());
		assertEquals(1, UserData.getMode());
		assertEquals(activity.getString(R.string.demo_mode), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void menuOpensHelpRatingAndStore() {
		ShadowActivity shadow = shadowOf(activity);
		shadow.clickMenuItem(R.id.action_help);
		assertEquals(HelpActivity.class.getName(), startedBy(activity));
		// Rating is recorded only once the rating item is picked.
		assertFalse(UserData.isRating());
		shadow.clickMenuItem(R.id.action_rating);
		// The rating item opens the store page of this demo's package, and the buy item that of
		// another package.
		assertEquals("market://details?id=hu.jalvimex.cubepuzledemo", shadow.getNextStartedActivity().getDataString());
		assertTrue(UserData.isRating());
		shadow.clickMenuItem(R.id.action_buy);
		assertEquals("market://details?id=hu.jalvimex.cubepuzle", shadow.getNextStartedActivity().getDataString());
	}

	@Test
	public void introductionSwipesBetweenItsPages() {
		AppSetup setup = Robolectric.buildActivity(AppSetup.class, openSettings()).setup().get();
		setup.findViewById(R.id.introduction).performClick();
		IntroduceActivity intro = Robolectric.buildActivity(IntroduceActivity.class, shadowOf(setup).getNextStartedActivity()).setup().get();
		ViewFlipper pages = (ViewFlipper) intro.findViewById(R.id.viewFlipperIntro);
		swipe(intro, 100, 300); // to the right on the first page: it stays
		assertEquals(0, pages.getDisplayedChild());
		// A swipe to the left shows the next page, and a swipe to the right goes back.
		swipe(intro, 300, 100);
		assertEquals(1, pages.getDisplayedChild());
		swipe(intro, 100, 300);
		assertEquals(0, pages.getDisplayedChild());
	}

	@Test
	public void introductionsLinkPlaysTheVideo() {
		IntroduceActivity intro = Robolectric.setupActivity(IntroduceActivity.class);
		intro.findViewById(R.id.viewVideoLink).performClick();
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, shadowOf(intro).getNextStartedActivity()).setup().get();
		ShadowVideoView player = shadowOf((VideoView) ((ViewGroup) video.findViewById(android.R.id.content)).getChildAt(0));
		// VideoActivity builds its URI from the package name and the raw resource id, so only the
		// id at the end is checked.
		assertTrue(player.getVideoURIString().endsWith("/" + R.raw.intro_video));
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
	}

	private Intent openSettings() {
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// Fails here if the settings item opens any other screen.
		assertEquals(AppSetup.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	static String startedBy(Activity activity) {
		return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
	}

	private static void swipe(Activity activity, float fromX, float toX) {
		// A down and an up 10 ms apart at the same height, so the swipe moves only along x, by toX
		// - fromX.
		activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 100, 0));
		activity.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, toX, 100, 0));
	}
}
