/*
 * Stand-in for the ad banner view of the ads library, which is not rebuilt here: a plain empty
 * view, so that the layouts that hold it inflate and the activities can hide it. It shows no ads
 * and, like a banner with no ad, takes no room.
 */
package com.google.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(0, 0);
	}
}
