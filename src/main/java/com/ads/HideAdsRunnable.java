/*
 * Reloads the banner if one can be found, then hides the ad layout with GONE so it takes no space;
 * each step is skipped when its view is missing.
 */
package com.ads;

import android.app.Activity;
import android.view.View;

import com.google.ads.AdView;

class HideAdsRunnable implements Runnable {
	
	private Activity activity;
	
	HideAdsRunnable(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void run() {
		AdView adView = Ads.findAdView( activity );
		if ( adView != null ) {
			Ads.loadAd( adView );
		}
		AdsLayout adLayout = ((AdsLayout) activity.findViewById( Ads.ADLAYOUTID ));
		if ( adLayout != null ) {
			adLayout.setVisibility( View.GONE );
		}
		
	}

}
