// Stand-in for the AdMob SDK's settings: no ads are served, so test devices change nothing.
package com.admob.android.ads;

public class AdManager {
	
	public static void setTestDevices(String[] devices) {
	}
}
