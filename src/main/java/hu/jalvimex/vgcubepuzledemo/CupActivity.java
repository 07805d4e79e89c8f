/*
 * Shows the player's world ranking after a score upload and lets them share it as an image.
 * onCreate fills three strings: the position joined to the player name, the level/mode category,
 * and the formatted time-and-steps result. They come from the saved bundle if present, otherwise
 * from the launching intent and UserData, and onSaveInstanceState writes them back under the same
 * keys so a recreated activity keeps them. shareIt draws those strings on a white bitmap under a
 * header image, with a second image centred behind it. It saves this as a PNG in app-private
 * storage, exposes it through a FileProvider URI kept in UserData, and opens a share chooser.
 */
package hu.jalvimex.vgcubepuzledemo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.app.ActionBarActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import hu.jalvimex.android.data.Ch;
import hu.jalvimex.android.data.Constants;
import hu.jalvimex.android.data.UserData;
import hu.jalvimex.cubepuzledemo.R;

import java.io.File;
import java.io.FileOutputStream;

public class CupActivity extends ActionBarActivity {
	/**
	 * shareIt reads worldPosition, category and result, and the instance-state bundle carries them
	 * across recreation.
	 */
	String worldPosition = null;
	String name = null;
	String category = null;
	String result = null;

	static final String WORLD_POSITION =  "worldPosition";
	static final String CATEGORY =  "category";
	static final String RESULT =  "result";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

		// Restores only when the position key is present; otherwise rebuilds from scratch, e.g.
		// position extra "12" and user name "Ann" give "12. Ann".
		if (savedInstanceState != null && savedInstanceState.getString(WORLD_POSITION) != null){
			worldPosition = savedInstanceState.getString(WORLD_POSITION);
			category = savedInstanceState.getString(CATEGORY);
			result = savedInstanceState.getString(RESULT);
		} else {
			worldPosition = intent.getStringExtra(Constants.POSITION) + ". " + UserData.getName();
			category = Constants.levels[UserData.getLevel()] + "/" + Constants.modes[UserData.getMode()];
			result = String.format(getResources().getString(R.string.cup_text), Ch.formatTime(UserData.getTime()), UserData.getStep());
		}
		setContentView(R.layout.activity_cup);

		TextView tv = (TextView)findViewById(R.id.cup_text);
		tv.setText(getResources().getString(R.string.world_position, worldPosition));

		ImageButton btn = (ImageButton)findViewById(R.id.cup_share);
		btn.setImageResource(android.R.drawable.ic_menu_share);
		btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				shareIt();
				
			}
		});

		AdView mAdView = (AdView) findViewById(R.id.adView_cup);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView.loadAd(adRequest);
		
	}
	
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
	  super.onSaveInstanceState(savedInstanceState);
	  savedInstanceState.putString(WORLD_POSITION, worldPosition);
	  savedInstanceState.putString(CATEGORY, category);
	  savedInstanceState.putString(RESULT, result);
	  
	}


	public void shareIt(){
		File file = null;

		int width = getResources().getDisplayMetrics().widthPixels;
		int height = getResources().getDisplayMetrics().heightPixels;
		float currentRatio;
		float originalRatio = 16f/9f;// common TV
		if (width < height) {
			currentRatio = ((float)height) / width;
		} else {
			currentRatio = ((float)width) / height;
		}
		// Scales text size and spacing by comparing the screen's long-to-short side ratio with
		// 16:9, whatever the orientation. For example, 1920x1080 gives 1.0, and 800x480 gives
		// 1.778 / 1.667 ≈ 1.07, so text is about 17 px.
		float multiplier = originalRatio / currentRatio; 
		Bitmap bitmap = null;
		Config config = Config.ARGB_8888;// an ARGB_8888 config uses 4 bytes for each pixel
		try{
			Bitmap iconBitmap = BitmapFactory.decodeResource(getResources(), R.raw.worldscore);
			Bitmap cubeBitmapLight = BitmapFactory.decodeResource(getResources(), R.raw.cubewater);
			Rect rect = new Rect(0, 0, cubeBitmapLight.getWidth() - 1, cubeBitmapLight.getHeight() - 1 );
			
			Paint paint = new Paint();
			Rect bounds = new Rect();
			paint.setColor(Color.BLACK);
			paint.setStyle(Style.FILL);
			paint.setAntiAlias(true);
			paint.setTextSize(16 * multiplier);
			paint.getTextBounds("W", 0, 1, bounds);
			// The height of "W" at this size serves as one line height; the output bitmap gets ten
			// of these below the header image, e.g. a 13 px line adds 130 px.
			int lineHeight = bounds.bottom - bounds.top + 1;

			
			bitmap = Bitmap.createBitmap(iconBitmap.getWidth(), iconBitmap.getHeight() + lineHeight * 2 * 5, config );
			Canvas canvas = new Canvas(bitmap);
			bitmap.eraseColor(Color.WHITE);
			int wOffset = 0; 
			int hOffset = 0; 
			// Shrinks the background rectangle proportionally when it is taller than the output,
			// e.g. a 1000 px tall image on a 600 px bitmap gives factor 0.6, so right 999 becomes
			// 599.
			if(cubeBitmapLight.getHeight() > bitmap.getHeight()){
				float factor = ((float)bitmap.getHeight()) / cubeBitmapLight.getHeight();
				rect.right = new Float(rect.right * factor).intValue(); 
				rect.bottom = new Float(rect.bottom * factor).intValue(); 
			}
			// Centres the (possibly scaled) rectangle: the offsets are half the leftover space,
			// then added to both edges.
			wOffset = (bitmap.getWidth() - rect.right)/2;
			hOffset = (bitmap.getHeight() - rect.bottom)/2;
			rect.left = wOffset;
			rect.right += wOffset;
			rect.top = hOffset;
			rect.bottom += hOffset;
			// Background is drawn first so the header image painted at the origin sits on top of
			// it.
			canvas.drawBitmap(cubeBitmapLight, new Rect(0, 0, cubeBitmapLight.getWidth() - 1, cubeBitmapLight.getHeight() - 1), rect, null);
			canvas.drawBitmap(iconBitmap, 0, 0, null);
			
			paint.setColor(Color.BLACK);
			paint.setStyle(Style.FILL);
			paint.setAntiAlias(true);
			paint.setTextSize(16 * multiplier);
			// Half the bitmap width is the horizontal centre; each line's x is centre minus half
			// its measured width, so every text line is centred.
			int maxTextLength = bitmap.getWidth() / 2;
			float x = 0;
			float y = 0;
			// drawText treats y as the baseline, so each line starts a small scaled gap below the
			// previous one.
			y = iconBitmap.getHeight() + 4 * multiplier;
			String twr = getResources().getString(R.string.newrecord);
			paint.getTextBounds(twr, 0, twr.length(), bounds);
			x = maxTextLength - bounds.width() / 2.f;
			canvas.drawColor(Color.TRANSPARENT);
			canvas.drawText(twr, x, y, paint);
			
			y = y + bounds.height() + 4 * multiplier;
			paint.getTextBounds(worldPosition, 0, worldPosition.length(), bounds);
			x = maxTextLength - bounds.width() / 2;
			canvas.drawColor(Color.TRANSPARENT);
			canvas.drawText(worldPosition, x, y, paint);
			

			y = y + bounds.height() + 4 * multiplier;
			paint.getTextBounds(category, 0, category.length(), bounds);
			x = maxTextLength - bounds.width() / 2;
			canvas.drawText(category, x, y, paint);
			paint.getTextBounds(result, 0, result.length(), bounds);
			x = maxTextLength - bounds.width() / 2;
			// Here y advances after measuring result, so this step uses the result line's height
			// rather than the category's.
			y = y + bounds.height() + 4 * multiplier;
			canvas.drawText(result, x, y, paint);

		}catch (Exception e){
			e.printStackTrace();
			return;
		}

		getCacheDir().getAbsolutePath();

		try {
			// The PNG goes to the app's private files directory, and getFileStreamPath returns the
			// same file so it can be turned into a content URI.
			FileOutputStream stream = this.openFileOutput("cup.png", Context.MODE_PRIVATE); 
			file = getFileStreamPath("cup.png");
			// PNG is lossless, so the quality value 90 has no effect.
			bitmap.compress(CompressFormat.PNG, 90, stream);
			stream.flush();
			stream.close();
			
		}catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// FileProvider needs a provider declared with this authority whose paths include the files
		// directory, otherwise getUriForFile throws.
		UserData.setUriToShare(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file));

	    Intent share = new Intent(Intent.ACTION_SEND);
	    share.setType("image/*");
	    // The read-URI grant lets the app chosen from the chooser open the content URI.
	    share.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
	    share.putExtra(Intent.EXTRA_STREAM, UserData.getUriToShare());
	    startActivity(Intent.createChooser(share, getResources().getString(R.string.share_text)));

	    
	    
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.cup, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// The settings item is consumed without any action; other items fall through to the
			// default handling.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
}
