/*
 * Turns touches into puzzle moves and turns. A press picks a cube by casting a ray through the
 * current MVP into each cube's box, marks it, and posts push after the push/pull delay; moving
 * past the touch slop makes it a drag, cancels the push and turns the accumulated matrix. A push
 * that changes cubes.steps counts in moved(), which gives feedback and, once cubes.check() holds,
 * records time and steps and opens the score screen. The GL thread's renderer and the UI thread's
 * pick, colorize and rotate share the matrices and buffers under lock.
 */
package hu.jalvimex.vgcubepuzledemo;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import hu.jalvimex.android.data.Constants;
import hu.jalvimex.android.data.UserData;
import hu.jalvimex.android.programs.ColorShaderProgram;
import hu.jalvimex.android.util.Cube;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The puzzle's GL view. A press marks the cube under the finger, holding it for the push/pull time
 * pushes it into the empty slot, and a drag rotates the puzzle. The model (Cubes and the buffers it
 * writes) is changed on the UI thread and drawn on the GL thread, both under lock.
 */
public class TouchSurfaceView extends GLSurfaceView {
	static final int CUBE_COUNT = 26;
	static final int VERTICES_PER_CUBE = 36;

	/**
	 * Per cube the vertex and normal arrays hold 108 floats, three for each of its 36 vertices,
	 * and the colour array 144, four per vertex.
	 */
	float[] cubeVertecis, cubesColors, cubeNormals;
	Cubes cubes;
	float[] mAccumulatedRotation;
	int steps;

	private FloatBuffer vertexBuffer, normalBuffer, colorBuffer;
	private Renderer renderer;
	private final Object lock = new Object();
	private final float[] projectionMatrix = new float[16];
	private final float[] viewMatrix = new float[16];
	private int width, height;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int touchSlop;
	private float downX, downY, lastX, lastY;
	private boolean dragging;
	/** The marked cube whose push is pending, or -1. */
	private int selected = -1;
	private ToneGenerator tone;

	private final Runnable push = new Runnable() {
		@Override
		public void run() {
			// Clearing selected first means a later release() finds nothing to restore.
			int id = selected;
			selected = -1;
			if (id < 0) return;
			// If colorized leaves cubes.steps unchanged, the push is not a move and gives no
			// feedback.
			int before = cubes.steps;
			colorize(id, true, true);
			if (cubes.steps != before) {
				moved();
			}
		}
	};

	public TouchSurfaceView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// The eye is at z 5 looking at the origin with y up, so the frustum's near 3 and far 10
		// planes bound depths from z 2 down to z -5.
		Matrix.setLookAtM(viewMatrix, 0, 0f, 0f, 5f, 0f, 0f, 0f, 0f, 1f, 0f);
	}

	/**
	 * Starts a new game unless CubePuzle restored one, then builds the renderer and the buffers.
	 */
	public void setRenderer() {
		if (cubes == null) {
			cubeVertecis = new float[CUBE_COUNT * 108];
			cubeNormals = new float[CUBE_COUNT * 108];
			cubesColors = new float[CUBE_COUNT * 144];
			cubes = new Cubes((UserData.getLevel() + 1) * 10, cubeVertecis, cubeNormals, cubesColors);
			mAccumulatedRotation = new float[16];
			Matrix.setIdentityM(mAccumulatedRotation, 0);
			steps = 0;
			CubePuzle.startedTimer = false;
		} else if (steps > 0) {
			// moves were made before, so the clock was running
			CubePuzle.startedTimer = true;
		}
		// The arrays are copied into direct buffers, which GLES20 needs for client-side vertex
		// arrays; later edits reach them through colorized, which is given both.
		vertexBuffer = buffer(cubeVertecis);
		normalBuffer = buffer(cubeNormals);
		colorBuffer = buffer(cubesColors);
		renderer = new CubeRenderer();
	}

	public Renderer getRenderer() {
		return renderer;
	}

	/** The first move starts the clock. */
	static void checkTimer() {
		CubePuzle.startedTimer = true;
		// Time restarts at 0 with the start time set to now, so moved() later stores 0 + now -
		// start as the solving time.
		UserData.setTime(0);
		UserData.setStartTime(System.currentTimeMillis());
		UserData.setInGame(true);
	}

	private static FloatBuffer buffer(float[] data) {
		FloatBuffer fb = ByteBuffer.allocateDirect(data.length * Constants.BYTES_PER_FLOAT)
				.order(ByteOrder.nativeOrder()).asFloatBuffer();
		fb.put(data);
		((Buffer) fb).position(0);
		return fb;
	}

	/** MVP = projection x view x accumulated rotation. */
	private void mvp(float[] result) {
		float[] t = new float[16];
		// The rotation acts on the model first, then the view and projection; pick uses the same
		// product, so a touch lands on what is drawn.
		Matrix.multiplyMM(t, 0, viewMatrix, 0, mAccumulatedRotation, 0);
		Matrix.multiplyMM(result, 0, projectionMatrix, 0, t, 0);
	}

	private class CubeRenderer implements Renderer {
		private ColorShaderProgram program;
		private final float[] mvpMatrix = new float[16];

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			GLES20.glClearColor(0f, 0f, 0f, 1f);
			GLES20.glEnable(GLES20.GL_BLEND);
			GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
			program = new ColorShaderProgram(getContext());
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int w, int h) {
			GLES20.glViewport(0, 0, w, h);
			synchronized (lock) {
				width = w;
				height = h;
				// the shorter side sees the whole puzzle
				float ratio = (float) w / h;
				// Portrait 480 x 800 gives ratio 0.6, so at the near plane x spans -1..1 and y
				// -1.667..1.667; in landscape y stays -1..1 and x widens instead.
				if (w < h) {
					Matrix.frustumM(projectionMatrix, 0, -1f, 1f, -1f / ratio, 1f / ratio, 3f, 10f);
				} else {
					Matrix.frustumM(projectionMatrix, 0, -ratio, ratio, -1f, 1f, 3f, 10f);
				}
			}
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
			synchronized (lock) {
				mvp(mvpMatrix);
				program.useProgram();
				// glVertexAttribPointer reads from a buffer's current position, so each buffer
				// below is rewound to its start before it is handed over.
				program.setUniforms(mvpMatrix);
				((Buffer) vertexBuffer).position(0);
				GLES20.glVertexAttribPointer(program.getPositionAttributeLocation(), Constants.POSITION_COMPONENT_COUNT,
						GLES20.GL_FLOAT, false, 0, vertexBuffer);
				GLES20.glEnableVertexAttribArray(program.getPositionAttributeLocation());
				((Buffer) colorBuffer).position(0);
				GLES20.glVertexAttribPointer(program.getColorAttributeLocation(), Constants.COLOR_COMPONENT_COUNT,
						GLES20.GL_FLOAT, false, 0, colorBuffer);
				GLES20.glEnableVertexAttribArray(program.getColorAttributeLocation());
				GLES20.glDrawArrays(GLES20.GL_TRIANGLES, 0, CUBE_COUNT * VERTICES_PER_CUBE);
			}
		}
	}

	/**
	 * The id of the nearest cube that the ray through the view point (x, y) crosses, or -1.
	 */
	int pick(float x, float y) {
		float[] m = new float[16], inv = new float[16];
		synchronized (lock) {
			if (width == 0 || height == 0) return -1;
			mvp(m);
			if (!Matrix.invertM(inv, 0, m, 0)) return -1;
			// Pixels to normalised device coordinates: on a 400 x 800 view, x 100 gives -0.5 and y
			// 200 gives 0.5, since screen y grows downward.
			float nx = 2f * x / width - 1f, ny = 1f - 2f * y / height;
			// Unprojecting the near (z -1) and far (z 1) points gives a ray in model space,
			// because the inverse also undoes the accumulated rotation.
			float[] near = unproject(inv, nx, ny, -1f), far = unproject(inv, nx, ny, 1f);
			float[] dir = { far[0] - near[0], far[1] - near[1], far[2] - near[2] };
			int id = -1;
			float best = Float.MAX_VALUE;
			for (Cube c : cubes.cubes) {
				if (c == null) continue;
				float t = enter(near, dir, new float[][] { c.getxS(), c.getyS(), c.getzS() });
				if (t >= 0 && t < best) {
					best = t;
					id = c.getId();
				}
			}
			return id;
		}
	}

	private static float[] unproject(float[] inv, float nx, float ny, float nz) {
		float[] p = new float[4];
		Matrix.multiplyMV(p, 0, inv, 0, new float[] { nx, ny, nz, 1f }, 0);
		return new float[] { p[0] / p[3], p[1] / p[3], p[2] / p[3] };
	}

	/** Slab test: where the ray o + t d (t >= 0) enters the box, or -1 if it misses it. */
	private static float enter(float[] o, float[] d, float[][] box) {
		float tMin = 0f, tMax = Float.MAX_VALUE;
		for (int i = 0; i < 3; i++) {
			if (d[i] == 0f) {
				// A ray parallel to this axis misses the box unless its origin lies between the
				// two bounds.
				if (o[i] < box[i][0] || o[i] > box[i][1]) return -1f;
				continue;
			}
			float t1 = (box[i][0] - o[i]) / d[i], t2 = (box[i][1] - o[i]) / d[i];
			// Origin z 5, direction z -1 and box z 0.5..1.5 give t 3.5 to 4.5 inside this slab;
			// the box is hit only if every axis's interval overlaps.
			tMin = Math.max(tMin, Math.min(t1, t2));
			tMax = Math.min(tMax, Math.max(t1, t2));
		}
		// tMin starts at 0, so a box wholly behind the origin leaves tMax below it and misses,
		// while an origin inside the box gives 0.
		return tMin <= tMax ? tMin : -1f;
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			release();
			downX = lastX = e.getX();
			downY = lastY = e.getY();
			dragging = false;
			selected = pick(downX, downY);
			if (selected >= 0) {
				colorize(selected, false, false);
				// At push/pull scale 34 the delay is 34 * 4.5 + 50 = 203 ms.
				handler.postDelayed(push, (long) (UserData.getPushPullScale() * 4.5 + 50));
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			// Once the finger leaves the touch slop, the press becomes a drag and its pending push
			// is cancelled, so the cube under it does not move.
			if (!dragging && Math.hypot(e.getX() - downX, e.getY() - downY) > touchSlop) {
				dragging = true;
				release();
			}
			if (dragging) {
				rotate(e.getX() - lastX, e.getY() - lastY);
				lastX = e.getX();
				lastY = e.getY();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			release();
			return true;
		default:
			return super.onTouchEvent(e);
		}
	}

	/** Cancels a pending push and gives the marked cube its colours back. */
	private void release() {
		if (selected >= 0) {
			handler.removeCallbacks(push);
			colorize(selected, true, false);
			selected = -1;
		}
	}

	private void colorize(int id, boolean pressed, boolean pushed) {
		synchronized (lock) {
			cubes.colorized(cubeVertecis, vertexBuffer, cubeNormals, normalBuffer, cubesColors, colorBuffer, id, pressed, pushed);
		}
		requestRender();
	}

	/** Turns the puzzle in screen space, dx and dy in pixels. */
	private void rotate(float dx, float dy) {
		// At rolling scale 50 this is 60 / 120 = 0.5 degrees per pixel, so a 100 px drag turns the
		// puzzle 50 degrees.
		float degreesPerPixel = (UserData.getRollingScale() + 10) / 120f;
		float[] r = new float[16], t = new float[16];
		Matrix.setIdentityM(r, 0);
		Matrix.rotateM(r, 0, dx * degreesPerPixel, 0f, 1f, 0f);
		Matrix.rotateM(r, 0, dy * degreesPerPixel, 1f, 0f, 0f);
		synchronized (lock) {
			// Putting the new turn on the left applies it after all earlier turns, so it turns
			// about the screen's axes, not the puzzle's own.
			Matrix.multiplyMM(t, 0, r, 0, mAccumulatedRotation, 0);
			System.arraycopy(t, 0, mAccumulatedRotation, 0, 16);
		}
		requestRender();
	}

	private void moved() {
		steps++;
		if (UserData.isVibrate()) {
			Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) vibrator.vibrate(40);
		}
		if (UserData.isSignal()) {
			try {
				// Made on first use; if creating it throws a RuntimeException, the beep is
				// skipped.
				if (tone == null) tone = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 60);
				tone.startTone(ToneGenerator.TONE_PROP_BEEP, 80);
			} catch (RuntimeException noAudio) {
				// no sound then
			}
		}
		if (cubes.check()) {
			UserData.setTime(UserData.getTime() + System.currentTimeMillis() - UserData.getStartTime());
			UserData.setStep(steps);
			UserData.setSolved(true);
			Context context = getContext();
			context.startActivity(new Intent(context, ScoreActivity.class));
			((CubePuzle) context).returnToCaller();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		handler.removeCallbacks(push);
		selected = -1;
		if (tone != null) {
			tone.release();
			tone = null;
		}
		super.onDetachedFromWindow();
	}
}
