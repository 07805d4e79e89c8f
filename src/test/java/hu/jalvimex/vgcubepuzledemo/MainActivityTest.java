package hu.jalvimex.vgcubepuzledemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import hu.jalvimex.android.data.UserData;
import hu.jalvimex.cubepuzledemo.IntroduceActivity;
import hu.jalvimex.cubepuzledemo.R;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		TestHelper.resetUser();
	}

	@Test
	public void showsGameSectionAndStartOpensTheGame() {
		MainActivity activity = Robolectric.setupActivity(MainActivity.class);
		Spinner level = (Spinner) activity.findViewById(R.id.levelView);
		Spinner mode = (Spinner) activity.findViewById(R.id.modeView);
		assertEquals("Easy", level.getAdapter().getItem(0));
		assertEquals(3, level.getAdapter().getCount());
		assertEquals("Fewest steps", mode.getAdapter().getItem(1));
		assertEquals(IntroduceActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		activity.findViewById(R.id.startButton).performClick();
		Intent game = shadowOf(activity).getNextStartedActivity();
		assertEquals(CubePuzle.class.getName(), game.getComponent().getClassName());
	}
}
