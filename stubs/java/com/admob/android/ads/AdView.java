// Stand-in for the AdMob SDK's banner view: a plain empty View that shows and fetches no ads.
package com.admob.android.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	
	private AdListener _listener;
	
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Kept only; with no ads fetched, no callback ever comes.
	 */
	public void setAdListener(AdListener listener) {
		_listener = listener;
	}
}
