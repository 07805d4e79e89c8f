/*
 * Runs the puzzle as a full-screen OpenGL ES 2.0 activity built around a TouchSurfaceView. Through
 * the saved-instance Bundle it keeps the puzzle, its mesh arrays, the rotation and the step count
 * when the activity is re-created. Play time builds up in UserData: onResume stamps a start time,
 * and onPause adds the elapsed interval while the puzzle is unsolved. In practice mode a text
 * overlay sits on top of the GL view. Static fields hold the timer task, its handler and the
 * overlay views and are shared with other classes (Cubes reads startedTimer); onStop and
 * returnToCaller cancel a task that is still pending.
 */
package hu.jalvimex.vgcubepuzledemo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import hu.jalvimex.android.data.UserData;
import hu.jalvimex.cubepuzledemo.R;

import java.util.Timer;
import java.util.TimerTask;

public class CubePuzle extends Activity {
    private static final String ACCUMULATED_ROTATION = "mAccumulatedRotation";
    private static final String CUBES = "cubes";
    private static final String CUBE_COLORS = "cubesColors";
    private static final String CUBE_NORMALS = "cubeNormals";
    private static final String CUBE_VERTECIS = "cubeVertecis";
    public GLSurfaceView glSurfaceView;
    private static final String TAG = "timer";
    /**
     * Static, so they outlive any one activity instance; onStop clears waiting and runWaiting
     * while a task is pending and startedTimer is false.
     */
    public static Handler waiting = null;
    public static TimerTask runWaiting = null;
    public static boolean startedTimer = false;
    public static Timer timer = new Timer();
    public static TextView stateView = null;
    public static EditText stepEdit = null;
    /**
     * Set only after a renderer is attached on an ES 2.0 device; onPause and onResume skip the
     * GLSurfaceView calls without it, since the view has no GL thread until a renderer is set.
     */
    public boolean rendererSet = false;
    private static final String USERDATA_TIME = "time";
    private static final String USERDATA_STEP = "step";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserData.setOldTime(-1L);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        glSurfaceView = new TouchSurfaceView(this);
        // Restores only when the rotation array is present, which means the Bundle came from
        // onSaveInstanceState; the keys must match the ones written there.
        if (savedInstanceState != null && savedInstanceState.getFloatArray(ACCUMULATED_ROTATION) != null) {
            ((TouchSurfaceView) glSurfaceView).cubeVertecis = savedInstanceState.getFloatArray(CUBE_VERTECIS);
            ((TouchSurfaceView) glSurfaceView).cubesColors = savedInstanceState.getFloatArray(CUBE_COLORS);
            ((TouchSurfaceView) glSurfaceView).cubeNormals = savedInstanceState.getFloatArray(CUBE_NORMALS);
            ((TouchSurfaceView) glSurfaceView).cubes = (Cubes) savedInstanceState.getSerializable(CUBES);
            ((TouchSurfaceView) glSurfaceView).mAccumulatedRotation = savedInstanceState.getFloatArray(ACCUMULATED_ROTATION);
            // Restores the play time gathered so far; onResume then stamps a fresh start, so time
            // while the activity was gone is not counted.
            UserData.setTime(savedInstanceState.getLong(USERDATA_TIME));
            ((TouchSurfaceView) glSurfaceView).steps = savedInstanceState.getInt(USERDATA_STEP);
        }
        ((TouchSurfaceView) glSurfaceView).setRenderer();
        final ActivityManager activityManager =
                (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        final ConfigurationInfo configurationInfo = activityManager
                .getDeviceConfigurationInfo();
        // reqGlEsVersion holds the major version in the upper 16 bits and the minor version in the
        // lower 16, so 0x20000 is 2.0; a 3.0 device reports 0x30000 and passes.
        final boolean supportsEs2 =
                configurationInfo.reqGlEsVersion >= 0x20000;
        if (supportsEs2) {
            // Request an OpenGL ES 2.0 compatible context.
            glSurfaceView.setEGLContextClientVersion(2);
            glSurfaceView
                    .setRenderer(((TouchSurfaceView) glSurfaceView).getRenderer());
            // Frames are drawn only on request, not continuously.
            glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
            rendererSet = true;
            setContentView(glSurfaceView);
            // Practice mode adds a wrap-content text view over the GL view; stateView keeps a
            // static reference to its text.
            if (UserData.isPractis()) {
                View clock = getLayoutInflater().inflate(R.layout.exercise_layout, null);
                stateView = (TextView) clock.findViewById(R.id.exercise_text);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                addContentView(clock, params);
            // Both format arguments are (level + 1) * 10, so level 0 fills in 10 and 10, and level
            // 2 fills in 30 and 30.
            stateView.setText(String.format(getResources().getString(R.string.exercise_mode), (UserData.getLevel() + 1) * 10, (UserData.getLevel() + 1) * 10));
            }
            glSurfaceView.requestFocus();
            glSurfaceView.setFocusableInTouchMode(true);
        } else {
            Toast.makeText(this, "This device does not support OpenGL ES 2.0.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.

        getMenuInflater().inflate(R.menu.first_open_glapp, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed and does nothing.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keys must match those read in onCreate, which restores only when the rotation key is
        // present.
        outState.putFloatArray(CUBE_VERTECIS, ((TouchSurfaceView)glSurfaceView).cubeVertecis);
        outState.putFloatArray(CUBE_COLORS, ((TouchSurfaceView)glSurfaceView).cubesColors);
        outState.putFloatArray(CUBE_NORMALS, ((TouchSurfaceView)glSurfaceView).cubeNormals);
        outState.putSerializable(CUBES, ((TouchSurfaceView)glSurfaceView).cubes);
        outState.putFloatArray(ACCUMULATED_ROTATION, ((TouchSurfaceView)glSurfaceView).mAccumulatedRotation);
        outState.putLong(USERDATA_TIME, UserData.getTime());
        outState.putInt(USERDATA_STEP, ((TouchSurfaceView)glSurfaceView).steps);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Adds the interval since onResume to the stored time; resumed at 10000 ms and paused at
        // 16500 ms adds 6500 ms. Once the puzzle is solved the total stops growing.
        if (!UserData.isSolved()) {
            UserData.setTime(UserData.getTime() + System.currentTimeMillis() - UserData.getStartTime());
        }
        if (rendererSet) {
            glSurfaceView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, which measures from this stamp.
        UserData.setStartTime(System.currentTimeMillis());
        if (rendererSet) {
            glSurfaceView.onResume();
        }
    }

    @Override
    protected void onStop() {
        // Disconnect the handler and cancel the pending timer task.
        if (!startedTimer && runWaiting != null) {
            // Runs only while a task is scheduled and startedTimer is false; once the timer has
            // started, onStop leaves it alone.
            runWaiting.cancel();
            runWaiting = null;
            waiting = null;
            startedTimer = false;
        }
        super.onStop();
    }

    /**
     * Cancels a pending task under the same condition as onStop, then finishes; the static fields
     * are cleared afterwards by onStop.
     */
    public void returnToCaller() {
        if (!startedTimer && runWaiting != null) {
            runWaiting.cancel();
        }
        finish();
    }
}
