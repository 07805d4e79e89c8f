/*
 * Stand-in for Google Mobile Ads' AdView, written for this app: an empty View that the layouts
 * place and the activities load a request into. It serves no ads.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// no ad to show, so it takes no room
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
	}
}
