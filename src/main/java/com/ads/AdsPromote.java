/*
 * Full-screen activity that shows promotion pages in a WebView: the index page when opened
 * plainly, or the interstitial page when the launching intent carries the interstitial extra.
 * Pages can call into JavaScriptInterface under the name Android. The static fields hold the
 * server paths, plus the interstitial list, limit and counter that LoadInterstitials reads and
 * writes.
 */
package com.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebView;

@TargetApi(Build.VERSION_CODES.DONUT) 
public class AdsPromote extends Activity {

	public static String baseUrl="https://promo.example";
	private static String indexPath = "/promo/index.html";
	private static String interstitialPath = "/promo/interstitial.php";
	static String interstitialsJsonPath = "/promo/interstitials2.json";
	
	static Interstitial[] interstitials = null;
	static int interstitialLimit = 10;
	static int interstitialCounter = 0;
	
	static String playStoreHost = "google.com";
	
	// used to show full-screen html ads. 
	WebView webView;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) { 
		super.onConfigurationChanged(newConfig );
		 
		
	}
	  

	@Override
	protected void onCreate(Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
		 

		this.requestWindowFeature( Window.FEATURE_NO_TITLE ); 
		 
		
		// create the web view for the layout. 
		webView = new WebView(this);	 
		
		setContentView( webView );
		
		webView.setWebViewClient( new PromoteWebViewClient( this) );
		webView.getSettings().setJavaScriptEnabled( true );
		webView.getSettings().setBuiltInZoomControls( false );
		webView.getSettings().setSupportZoom( false );
		webView.addJavascriptInterface( new JavaScriptInterface(this), "Android" );
		
		 
		
		int width =  getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		
		// Scales the page so 1028 pixels span the shorter screen side; for example, min(720, 1280)
		// gives 72000 / 1028 = 70 percent after integer division.
		webView.setInitialScale( 100 * Math.min(width, height) / 1028 );
		
		webView.clearCache(true);
		
		String url = baseUrl+indexPath;
		if ( getIntent() != null && getIntent().getExtras() != null
				&& getIntent().getExtras().getBoolean( "interstitial", false ) ) {
			// Interstitial mode sends this app's package name and, when present, the picked
			// package id as specific, for example ?namespace=com.app&specific=com.other.
			url = baseUrl+interstitialPath+"?namespace="+getPackageName();
			if ( getIntent().getExtras().containsKey( "specific" )) {
				url+="&specific="+getIntent().getExtras().getString( "specific" );
			}
		} 
		
		webView.loadUrl( url );
	}

	
	
}
