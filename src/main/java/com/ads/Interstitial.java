/*
 * One promotable app from the server list: packageId is what gets picked and shown, namespace is
 * what isInstalled checks, and weight sets how many draws the app gets in LoadInterstitials.
 */
package com.ads;

import android.content.Context;
import android.content.pm.PackageManager;

public class Interstitial {
	
	public String packageId;
	public String namespace;
	public int weight;
	
	public Interstitial( String packageId, String namespace, int weight ) {
		this.packageId = packageId;
		this.namespace = namespace;
		this.weight = weight;
	}

	public boolean isInstalled(Context context) {
		boolean installed = true;
		PackageManager packageManager = context.getPackageManager();
		try {
			packageManager.getPackageInfo(
					namespace,
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	} 
	
	
}
