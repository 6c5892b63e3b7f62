/*
 * Makes sure the activity has an AdsLayout. When no view carries ADLAYOUTID, a full-screen
 * AdsLayout is added on top of the existing content, and its first draw pulls the banner in
 * through Ads.addAdLayout, which also assigns the id.
 */
package com.ads;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;

class EnsureLayoutRunnable implements Runnable {
	
	private Activity activity;
	
	EnsureLayoutRunnable(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		AdsLayout ensuredLayout = ((AdsLayout) activity.findViewById( Ads.ADLAYOUTID ));
		if ( ensuredLayout == null ) {
			ensuredLayout = new AdsLayout( activity );
			activity.addContentView( ensuredLayout, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT ) );
			ensuredLayout.setGravity( Gravity.CENTER_HORIZONTAL );
		}
		
	}

}
