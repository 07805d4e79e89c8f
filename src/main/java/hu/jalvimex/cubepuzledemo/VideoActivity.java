/*
 * Plays the packaged introduction video full screen: a VideoView made in code becomes the whole
 * content view, is pointed at the raw resource and is started at once.
 */
package hu.jalvimex.cubepuzledemo;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays the introduction video, opened from the introduction's video link.
 */
public class VideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		setContentView(videoView);
		videoView.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.intro_video));
		videoView.start();
	}
}
