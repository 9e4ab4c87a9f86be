// Stand-in for the AdMob SDK's banner view: a plain empty View that shows and fetches no ads.
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * With no ads fetched, no callback ever comes, so the listener is not kept.
	 */
	public void setAdListener(AdListener listener) {
	}
}
