package hu.jalvimex.vgcubepuzledemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hu.jalvimex.android.data.CubeScoreDS;
import hu.jalvimex.android.data.UserData;
import hu.jalvimex.cubepuzledemo.R;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ScoreActivityTest {

	@Before
	public void setUp() throws Exception {
		TestHelper.resetUser();
		Robolectric.setupActivity(MainActivity.class);
	}

	@Test
	public void firstResultIsARecordAndASlowerOneIsShownAgainstIt() {
		ScoreActivity first = TestHelper.solved(20, 61000);
		assertEquals("New record! Time: 00:01:01.000, steps: 20. Old record: 00:00:00.000, 0 steps.", text(first, R.id.actScore));
		assertEquals(1, ((ListView) first.findViewById(R.id.scoreList)).getAdapter().getCount());

		ScoreActivity slower = TestHelper.solved(20, 70000);
		assertEquals("No new record. Time: 00:01:10.000, steps: 20. Your record: 00:01:01.000, 20 steps.", text(slower, R.id.actScore));
		slower.findViewById(R.id.new_game).performClick();
		assertEquals(CubePuzle.class.getName(), MainActivityTest.startedBy(slower));
		assertTrue(slower.isFinishing());
	}

	@Test
	public void stepsModeRanksByStepsBeforeTime() {
		UserData.setMode(1);
		TestHelper.solved(30, 10000);
		ScoreActivity fewerSteps = TestHelper.solved(25, 90000);
		assertTrue(text(fewerSteps, R.id.actScore).startsWith("New record! Time: 00:01:30.000, steps: 25."));
	}

	@Test
	public void tooFewStepsIsKeptAsABadMix() {
		ScoreActivity score = TestHelper.solved(9, 5000);
		assertEquals(score.getString(R.string.bad_mix), text(score, R.id.actScore));
		CubeScoreDS scores = new CubeScoreDS(score);
		scores.open();
		assertEquals(1, scores.getBadMixes().size());
		assertEquals(0, scores.getScoresTable().size());
	}

	@Test
	public void cupShowsTheWorldPositionAndSharesItsPicture() {
		UserData.setName("Joe");
		UserData.setTime(61000);
		UserData.setStep(20);
		CupActivity cup = Robolectric.buildActivity(CupActivity.class, new Intent().putExtra("position", "3")).setup().get();
		assertEquals("Your world position: 3. Joe", text(cup, R.id.cup_text));

		cup.findViewById(R.id.cup_share).performClick();
		Intent share = shadowOf(cup).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		Uri picture = share.getParcelableExtra(Intent.EXTRA_STREAM);
		assertTrue(new File(picture.getPath()).length() > 0);
	}

	static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
