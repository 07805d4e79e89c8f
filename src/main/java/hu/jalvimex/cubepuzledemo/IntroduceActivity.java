/*
 * Introductory screen with a background image, a ViewFlipper of intro pages and an underlined
 * link, built from an HTML string resource, that opens VideoActivity when tapped. Horizontal
 * swipes are detected in onTouchEvent: the x coordinate of ACTION_DOWN is kept in lastX and
 * compared with the x of ACTION_UP to move the flipper.
 */
package hu.jalvimex.cubepuzledemo;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

public class IntroduceActivity extends ActionBarActivity {
	ViewFlipper viewFlipper = null; 
	/**
	 * X position of the last finger-down; it is only meaningful between an ACTION_DOWN and the
	 * following ACTION_UP.
	 */
	float lastX = 0;
	TextView tvVideoLink = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_introduce);
        
		ImageView imageout = (ImageView)findViewById(R.id.cube2);
		imageout.setImageResource(R.drawable.cubepuzzlebackground);

		viewFlipper = (ViewFlipper)findViewById(R.id.viewFlipperIntro); 
		
		tvVideoLink =  (TextView) findViewById(R.id.viewVideoLink);

		tvVideoLink.setPaintFlags(tvVideoLink.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG); // Linkk annak tűnjön
		
		tvVideoLink.setText(Html.fromHtml(getResources().getString(R.string.video)));

		tvVideoLink.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent video = new Intent(v.getContext(), VideoActivity.class);
				startActivity(video);
			}
		});
		
	}

	@Override
	public boolean onTouchEvent(MotionEvent touchevent) {
	    switch (touchevent.getAction()){ 
	    case MotionEvent.ACTION_DOWN:{
	        lastX = touchevent.getX(); 
	        break;
	    } 
	    case MotionEvent.ACTION_UP:{
	        float currentX = touchevent.getX();
		    if (lastX < currentX){  // bal -> jobb
		        // While child 0 is shown, a rightward swipe does nothing; otherwise it advances
		        // with showNext.
		        if (viewFlipper.getDisplayedChild() == 0) break;
		        viewFlipper.showNext(); 
		    } 
		    if (lastX > currentX){  // jobb -> bal
		        // A leftward swipe goes back unless child 1 is shown, and it reloads the link text
		        // from the resource.
		        if (viewFlipper.getDisplayedChild() != 1){
			        viewFlipper.showPrevious(); 
					tvVideoLink.setText(Html.fromHtml(getResources().getString(R.string.video)));
		        }
		    } 
	        break;
	    }
	    default:
	    	break;
	    }
	    // Returns false for every action, so the event is never reported as consumed.
	    return false;
	}

}
