/*
 * Bridge object that AdsPromote exposes to its pages under the name Android.
 */
package com.ads;

import android.content.pm.PackageManager;

public class JavaScriptInterface {

	final AdsPromote promote;

	public JavaScriptInterface(AdsPromote promote) {
		this.promote = promote;
	}

	/**
	 * Returns strings rather than a boolean for the page script: installed when the package
	 * manager knows packageId, notinstalled when the lookup throws NameNotFoundException.
	 */
	public String isinstalled( String packageId )  {
		boolean isinstalled = false;
		PackageManager packageManager = promote.getPackageManager();
		try {
			packageManager.getPackageInfo(
					packageId,
					PackageManager.GET_ACTIVITIES);
			isinstalled = true;
		} catch ( PackageManager.NameNotFoundException e ) { }
		
		return isinstalled?"installed":"notinstalled";
	}
	

	public String namespace() { 
		return promote.getApplicationContext().getPackageName( );
	}
	
}
