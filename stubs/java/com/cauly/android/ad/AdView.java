// Stand-in for the Cauly SDK's banner view: a plain empty View that shows and fetches no ads.
package com.cauly.android.ad;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	
	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
