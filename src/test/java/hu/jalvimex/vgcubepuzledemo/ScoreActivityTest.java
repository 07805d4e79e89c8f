/*
 * Robolectric tests of what the player sees after a solve. TestHelper.solved puts steps, time and
 * the mix into UserData and opens ScoreActivity, which compares them with the stored record of the
 * current mode and writes the verdict into actScore. Other tests build CupActivity with a position
 * extra, or fill MainActivity.all with a world list. They then check that table cells keep to one
 * line and that shared pictures have no text at their edges, drawn with Robolectric's native
 * graphics. The text helper at the end is also used by NetworkJobsTest.
 */
package hu.jalvimex.vgcubepuzledemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import hu.jalvimex.android.data.CubeScoreDS;
import hu.jalvimex.android.data.UserData;
import hu.jalvimex.cubepuzledemo.R;

import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {
	private MainActivity main;

	@Before
	public void setUp() throws Exception {
		// Clears UserData and the preferences, so the first solve below finds no stored record.
		TestHelper.resetUser();
		main = Robolectric.setupActivity(MainActivity.class);
	}

	@Test
	public void firstResultIsARecordAndASlowerOneIsShownAgainstIt() {
		// 61000 ms shows as 00:01:01.000; with nothing stored, the old record reads as zero time
		// and 0 steps.
		ScoreActivity first = TestHelper.solved(20, 61000);
		assertEquals("New record! Time: 00:01:01.000, steps: 20. Old record: 00:00:00.000, 0 steps.", text(first, R.id.actScore));
		assertEquals(1, ((ListView) first.findViewById(R.id.scoreList)).getAdapter().getCount());

		// 70000 ms, shown as 00:01:10.000, is slower than the 61 s record, so it is no record and
		// the stored one is shown against it.
		ScoreActivity slower = TestHelper.solved(20, 70000);
		assertEquals("No new record. Time: 00:01:10.000, steps: 20. Your record: 00:01:01.000, 20 steps.", text(slower, R.id.actScore));
		// New game starts CubePuzle and closes the score screen.
		slower.findViewById(R.id.new_game).performClick();
		assertEquals(CubePuzle.class.getName(), MainActivityTest.startedBy(slower));
		assertTrue(slower.isFinishing());
	}

	@Test
	public void stepsModeRanksByStepsBeforeTime() {
		// In mode 1, 25 steps in 90 s beats 30 steps in 10 s because steps count first; 90000 ms
		// shows as 00:01:30.000.
		UserData.setMode(1);
		TestHelper.solved(30, 10000);
		ScoreActivity fewerSteps = TestHelper.solved(25, 90000);
		assertTrue(text(fewerSteps, R.id.actScore).startsWith("New record! Time: 00:01:30.000, steps: 25."));
	}

	@Test
	public void tooFewStepsIsKeptAsABadMix() {
		// Nine steps is kept as a bad mix: it goes to the bad-mix table, not the scores table, and
		// the screen shows only the bad_mix text.
		ScoreActivity score = TestHelper.solved(9, 5000);
		assertEquals(score.getString(R.string.bad_mix), text(score, R.id.actScore));
		CubeScoreDS scores = new CubeScoreDS(score);
		scores.open();
		assertEquals(1, scores.getBadMixes().size());
		assertEquals(0, scores.getScoresTable().size());
	}

	/**
	 * Native graphics measure and draw real text, so the line counts and pixel colours below
	 * reflect the actual layout.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tablesKeepEachTimeOnOneLineAndTheWorldSharePictureKeepsItsLinesWhole() throws IOException {
		// Stores a mode 0 record first, then solves in mode 1 in 130000 ms (00:02:10.000); the
		// one-line check needs at least two rows.
		TestHelper.solved(20, 65000);
		UserData.setMode(1);
		assertOneLine(TestHelper.solved(28, 130000), R.id.scoreList, R.id.tableTime, R.id.tableStep);

		// Gives the world score section a user id, password hash and name to work with.
		UserData.setUserid(1);
		UserData.setPassword("5f933566e6a228758725650790720349");
		UserData.setName("Joe");
		// the world list as the score server answers it, the player's own rows marked with *
		MainActivity.all = "Ok\r\n0;0;*65000;*20;*12\r\n1;1;*128;*3599999;*123";
		TestHelper.showSection(main, 2, R.id.scoreList3);
		assertOneLine(main, R.id.scoreList3, R.id.worldtableTime, R.id.worldtableStep);
		main.findViewById(R.id.world_score_share).performClick();
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertLinesWhole(share.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void cupShowsTheWorldPositionAndSharesItsPicture() throws IOException {
		UserData.setName("Joe");
		UserData.setTime(61000);
		UserData.setStep(20);
		// Built with a position extra, as the score screen starts it after an upload.
		CupActivity cup = Robolectric.buildActivity(CupActivity.class, new Intent().putExtra("position", "3")).setup().get();
		assertEquals("Your world position: 3. Joe", text(cup, R.id.cup_text));

		cup.findViewById(R.id.cup_share).performClick();
		Intent share = shadowOf(cup).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertLinesWhole(picture);
	}

	private static void assertOneLine(Activity activity, int listId, int... cellIds) {
		// Idles the main looper so the list has laid out its rows before they are counted.
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) activity.findViewById(listId);
		// Requires at least two rows, so the check covers more than one line.
		assertTrue(list.getChildCount() >= 2);
		for (int i = 0; i < list.getChildCount(); i++) {
			for (int id : cellIds) {
				assertEquals(1, ((TextView) list.getChildAt(i).findViewById(id)).getLineCount());
			}
		}
	}

	/**
	 * The picture is handed on through the app's content provider, not as a file that every app can read.
	 * A line of black text that is cut, or runs to the edge, shows dark pixels near the picture's left or right edge.
	 */
	private static void assertLinesWhole(Uri shared) throws IOException {
		assertEquals("content", shared.getScheme());
		Bitmap picture;
		try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(shared)) {
			picture = BitmapFactory.decodeStream(in);
		}
		// Checks every pixel row in a 10-pixel band at each side. A green value above 100 counts
		// as light, so black text (green 0) fails and white (255) passes.
		for (int y = 0; y < picture.getHeight(); y++) {
			for (int x = 0; x < 10; x++) {
				assertTrue("text at the left edge, line " + y, Color.green(picture.getPixel(x, y)) > 100);
				assertTrue("text at the right edge, line " + y, Color.green(picture.getPixel(picture.getWidth() - 1 - x, y)) > 100);
			}
		}
	}

	/**
	 * Package-private and static, so NetworkJobsTest imports it too.
	 */
	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
