// Stand-in for the AdMob SDK's ad callbacks; no ad is ever fetched, so nothing calls them.
package com.admob.android.ads;

public interface AdListener {
	
	void onReceiveAd(AdView adView);
	
	void onFailedToReceiveAd(AdView adView);
	
	void onReceiveRefreshedAd(AdView adView);
	
	void onFailedToReceiveRefreshedAd(AdView adView);
}
