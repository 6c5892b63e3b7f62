/*
 * Makes the ad layout visible again after HideAdsRunnable; does nothing when the activity has no
 * layout with ADLAYOUTID.
 */
package com.ads;

import android.app.Activity;
import android.view.View;

class ShowAdsRunnable implements Runnable {
	
	private Activity activity;
	
	ShowAdsRunnable(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		AdsLayout adLayout = ((AdsLayout) activity.findViewById( Ads.ADLAYOUTID ));
		if ( adLayout != null ) {
			adLayout.setVisibility( View.VISIBLE );
		}
		
	}

}
