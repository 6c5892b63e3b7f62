/*
 * Places one shared banner AdView into AdsLayout containers and reuses it across activities; also
 * opens the promotion screen and starts interstitial preloading. addAdLayout, on the UI thread,
 * gets the banner from findAdView (by ADVIEWID, else the weak reference adRef) or from
 * createAdView. It then moves the banner with attachAdView and requests an ad with loadAd. adRef
 * is the state shared between calls, and it does not keep the banner alive once no view tree holds
 * it.
 */
package com.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.lang.ref.WeakReference;

@TargetApi(Build.VERSION_CODES.CUPCAKE) 
public class Ads {
	
	/**
	 * These fixed ids let EnsureLayoutRunnable, HideAdsRunnable and ShowAdsRunnable find the
	 * layout and the banner with findViewById.
	 */
	static final int ADLAYOUTID = 1713033991;  
	static final int ADVIEWID = 1713033990;  
	
	// Look ma, no synchronization. ;)
	static WeakReference adRef = null;
	
	public static void openPromote( Context context ) { 
		Intent activity = new Intent( context, AdsPromote.class );
		context.startActivity( activity ); 
	}
	
	/**
	 * Zero means attachAdView keeps WRAP_CONTENT; a nonzero value overrides that dimension in
	 * pixels.
	 */
	private static int customWidth = 0;
	
	private static int customHeight = 0;
	
	public static void addAdLayout( final AdsLayout adLayout ) {
		// The layout must have been built with an Activity context, or this cast throws
		// ClassCastException.
		final Activity context = (Activity) adLayout.getContext();
		
		context.runOnUiThread( new Runnable() {

			@Override
			public void run() {
				AdView adView = findAdView( context );
				
				if ( adView == null ) {
					adView = createAdView( context );
				}
				
				Ads.attachAdView( adLayout, adView ); 
				
				Ads.loadAd( adView );
				
			}
			 
		} );
		
		
	}

	static void loadAd(AdView adView) {
		AdRequest adRequest = new AdRequest();
		
		adView.loadAd( adRequest );
	}
	
	public static void preloadInterstitial(Context context) { 
		new LoadInterstitials(context).execute((Void)null); 
	}
   
	
	static void attachAdView(AdsLayout adLayout, AdView adView) {
		adLayout.setId( ADLAYOUTID );
		
		// A view can have only one parent, so a banner still inside another activity's layout is
		// detached first. If it already sits in this layout nothing changes, though addAdLayout
		// still reloads it.
		if ( adView != null && adView.getParent() != null && adView.getParent() instanceof ViewGroup  ) { 
			if ( adView.getParent().equals( adLayout ) ) {
				return;
			} 
			
			ViewGroup vgParent = (ViewGroup) adView.getParent();
			vgParent.removeView(adView); 
		}
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		if ( customWidth != 0 ) {
			layoutParams.width = customWidth;
		}
		if ( customHeight != 0 ) {
			layoutParams.height = customHeight;
		}
		
		
		adLayout.addView( adView, layoutParams );
		adView.setGravity( Gravity.CENTER_HORIZONTAL );
	}
	
	/**
	 * Prefers the banner in this activity's view tree and points adRef at it. Otherwise it falls
	 * back to adRef, which may return a banner living elsewhere, or null once that banner has been
	 * collected.
	 */
	static AdView findAdView( Activity context ) {
		AdView adView = (AdView) context.findViewById( ADVIEWID );

		if (adView == null) {
			if ( adRef != null ) {
				adView = (AdView) adRef.get();
			}
		} else {
			if ( Ads.adRef == null ) {
				Ads.adRef = new WeakReference( adView ); 
			} else if ( !adView.equals( Ads.adRef.get() ) ) {
				Ads.adRef = new WeakReference( adView ); 
			}
		}
		
		return adView;
	}

	static AdView createAdView(Activity context) {
		
		// Create the adView
		AdView adView = new AdView( context, AdSize.BANNER, "YOUR_AD_UNIT_ID" );
		adView.setId( Ads.ADVIEWID );
		
		Ads.adRef = new WeakReference( adView ); 
		
		return adView;
		
	}
	
		
	
}
