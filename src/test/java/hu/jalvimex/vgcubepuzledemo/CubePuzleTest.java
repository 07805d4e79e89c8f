/*
 * Plays the game under Robolectric. Each test starts CubePuzle fresh or from a built state Bundle,
 * then runs the view's renderer by hand so picking has a surface size. It finds a screen point
 * over a wanted cube by turning the puzzle and scanning, and sends touch events to it. Cube
 * positions come from Cubes.valueString, whose index splits into layer, row and column, with 'N'
 * at the empty slot.
 */
package hu.jalvimex.vgcubepuzledemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Bundle;
import android.os.Looper;
import android.view.MotionEvent;

import hu.jalvimex.android.data.UserData;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.IntPredicate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToneGenerator;

@RunWith(RobolectricTestRunner.class)
public class CubePuzleTest {
	/** Turns that bring each face of the puzzle to the front. */
	private static final float[][] TURNS = { { 0, 0, 1, 0 }, { 90, 0, 1, 0 }, { -90, 0, 1, 0 }, { 180, 0, 1, 0 },
			{ 90, 1, 0, 0 }, { -90, 1, 0, 0 } };
	private CubePuzle activity;
	private TouchSurfaceView view;

	@Before
	public void setUp() {
		UserData.setLevel(0);
		UserData.setPractis(false);
		UserData.setSignal(true);
		UserData.setVibrate(true);
		// TouchSurfaceView posts the push 34 * 4.5 + 50 ms after the press.
		UserData.setPushPullScale(34);
		UserData.setRollingScale(50);
		UserData.setSolved(false);
		UserData.setInGame(false);
		UserData.setTime(0);
		CubePuzle.startedTimer = false;
		ConfigurationInfo ci = new ConfigurationInfo();
		ci.reqGlEsVersion = 0x20000;
		// The shadowed ActivityManager reports the GL ES version set above as the device's
		// configuration.
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setDeviceConfigurationInfo(ci);
	}

	/** Starts the game and runs the renderer as the GL thread would, on a surface of the view's size. */
	private void start(Bundle state) {
		ActivityController<CubePuzle> game = Robolectric.buildActivity(CubePuzle.class);
		activity = (state == null ? game.setup() : game.setup(state)).get();
		view = (TouchSurfaceView) activity.glSurfaceView;
		GLSurfaceView.Renderer renderer = view.getRenderer();
		renderer.onSurfaceCreated(null, null);
		// Without this size, pick returns -1 everywhere and find would fail.
		renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
		renderer.onDrawFrame(null);
	}

	/** A view point that picks a cube accepted by want, turning the puzzle face by face. */
	private float[] find(IntPredicate want) {
		for (float[] t : TURNS) {
			Matrix.setRotateM(view.mAccumulatedRotation, 0, t[0], t[1], t[2], t[3]);
			// Scans every 10 px from 5 px in, face turn by face turn, and returns the first hit.
			for (int x = 5; x < view.getWidth(); x += 10) {
				for (int y = 5; y < view.getHeight(); y += 10) {
					int id = view.pick(x, y);
					if (id >= 0 && want.test(id)) return new float[] { x, y };
				}
			}
		}
		throw new AssertionError("no such cube on the screen");
	}

	/** Slot distance of cube id from the empty slot. */
	private int distance(int id) {
		String s = view.cubes.valueString();
		int a = s.indexOf('A' + id), b = s.indexOf('N');
		// Index a maps to layer a / 9, row a / 3 % 3 and column a % 3; for a 13 and b 4 the
		// distance is 1 + 0 + 0 = 1.
		return Math.abs(a / 9 - b / 9) + Math.abs(a / 3 % 3 - b / 3 % 3) + Math.abs(a % 3 - b % 3);
	}

	private void touch(int action, float[] p) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, p[0], p[1], 0));
	}

	/** Holds a press longer than the push/pull time (203 ms at scale 34). */
	private void press(float[] p) {
		touch(MotionEvent.ACTION_DOWN, p);
		// Idling runs the main looper's delayed push, which fires well before 500 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		touch(MotionEvent.ACTION_UP, p);
	}

	@Test
	public void heldPressOnNeighbourMovesItAndStartsTheClock() {
		start(null);
		String before = view.cubes.valueString();
		press(find(id -> distance(id) == 1));
		String after = view.cubes.valueString();
		// The empty slot moved, so the picked neighbour was pushed into it.
		assertNotEquals(before.indexOf('N'), after.indexOf('N'));
		assertEquals(1, view.steps);
		assertTrue(CubePuzle.startedTimer);
		assertTrue(UserData.isInGame());
		assertFalse(ShadowToneGenerator.getPlayedTones().isEmpty());
	}

	@Test
	public void lastPushEndsInScore() {
		float[] v = new float[26 * 108], n = new float[26 * 108], c = new float[26 * 144], rotation = new float[16];
		// These cubes reach the view through the Bundle given to setup, so setRenderer finds cubes
		// already set and starts no new game.
		Cubes cubes = new Cubes(1, v, n, c);
		Matrix.setIdentityM(rotation, 0);
		Bundle state = new Bundle();
		state.putFloatArray("cubeVertecis", v);
		state.putFloatArray("cubesColors", c);
		state.putFloatArray("cubeNormals", n);
		state.putSerializable("cubes", cubes);
		state.putFloatArray("mAccumulatedRotation", rotation);
		state.putLong("time", 5000L);
		state.putInt("step", 7);
		start(state);
		// Picks whichever cube sits at index 13 of valueString, the middle of the grid by the
		// index scheme in distance.
		press(find(id -> id == view.cubes.valueString().charAt(13) - 'A'));
		assertEquals(ScoreActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertTrue(UserData.isSolved());
		// The restored 7 steps plus this push.
		assertEquals(8, UserData.getStep());
		// System.currentTimeMillis() is the wall clock here: idleFor does not advance it
		assertTrue(UserData.getTime() >= 5000L);
	}

	@Test
	public void farPressAndDragMoveNothing() {
		start(null);
		String before = view.cubes.valueString();
		// The push still fires within the 500 ms, but the far cube does not move, so nothing
		// changes.
		press(find(id -> distance(id) > 1));
		assertEquals(before, view.cubes.valueString());
		float[] p = find(id -> distance(id) == 1);
		float[] rotation = view.mAccumulatedRotation.clone();
		touch(MotionEvent.ACTION_DOWN, p);
		// 100 px right and 60 px down exceed the touch slop, so the pending push is cancelled and
		// the puzzle turns instead.
		touch(MotionEvent.ACTION_MOVE, new float[] { p[0] + 100, p[1] + 60 });
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		touch(MotionEvent.ACTION_UP, p);
		assertEquals(before, view.cubes.valueString());
		assertFalse(Arrays.equals(rotation, view.mAccumulatedRotation));
		assertEquals(0, view.steps);
		assertFalse(CubePuzle.startedTimer);
	}
}
