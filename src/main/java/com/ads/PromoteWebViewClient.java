/*
 * Routes each link clicked in the promotion page's web view. Links to AdsPromote.playStoreHost
 * load in place. Store links open the store app, close.ads closes the page, and start.app launches
 * an installed app by package. Anything else goes to the system as a view intent. Store and
 * start.app links stop loading and finish the shared promote activity after starting the other
 * app, while the generic path leaves it open. Load errors for promo.example URLs show a store
 * developer page instead of the default error handling.
 */
package com.ads;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class PromoteWebViewClient extends WebViewClient {
	
	final AdsPromote promote; 
	
	PromoteWebViewClient(AdsPromote promote) {
		this.promote = promote;
	}


	@Override
	public void onReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {
		// Matches promo.example anywhere in the URL, path or query included.
		if ( failingUrl.contains( "promo.example" )) {
			view.loadUrl( "https://play.google.com/store/apps/developer?id=example-dev" );
		} else {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}



	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {

		// Each host check puts the constant first, so a null host falls through to the generic
		// view intent. A mailto: link, for example, has no host.
		Uri uri = Uri.parse( url );
		String host = uri.getHost();

		// catch common url types and handle specially
		if ( AdsPromote.playStoreHost.equals( host ) ) {
			// handled by webview
			return false;
		} else if ( "play.google.com".equals(host) ) {
			// google play store
			Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(url) );
			intent.setPackage( "com.android.vending" );
			// NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
			intent.addFlags( Intent.FLAG_ACTIVITY_NO_HISTORY 
					| Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET );
			promote.startActivity(intent);
			 
			// The web view stops loading and the activity closes, so returning from the store does
			// not land back on this page.
			view.stopLoading();
			promote.finish();
			
			return true;
		} else
		// close the panel
		if ( "close.ads".equals( host ) ) {
			promote.finish();
			return true;
		} else
		// open an external app by package name
		if ( "start.app".equals( host ) ) {
			String id = Uri.parse(url).getQueryParameter("id");

			// This is null when the package is not installed or has no launcher entry; the link
			// then falls through to the generic view intent below.
			Intent intent = promote.getPackageManager() .getLaunchIntentForPackage( id );
			if ( intent != null ) {
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				promote.startActivity(intent);
				view.stopLoading();
				promote.finish();
				
				return true;
			}
		}

		// If no app can view the URL, the exception is swallowed. True is still returned, so the
		// web view never loads the link itself.
		Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse(url) );
		try {
			promote.startActivity(intent);
		} catch ( ActivityNotFoundException e ) {
		}
		// handled manually, no need to have webkit navigate it's own
		// url
		return true;
		

		 
	}
}
