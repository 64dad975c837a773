/*
 * Stand-in for the ad SDK's banner view: ad services are not rebuilt here. It shows a small
 * labelled box where the banner would be and loads nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
		setText("Ad banner");
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.DKGRAY);
		setHeight((int) (50 * activity.getResources().getDisplayMetrics().density));
	}

	/**
	 * Loads nothing, unlike the SDK, which fetches and shows an ad.
	 */
	public void loadAd(AdRequest request) {
	}
}
