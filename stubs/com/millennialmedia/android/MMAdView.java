// Stand-in for the Millennial Media banner view of an ad service that no registry serves. It
// keeps the request it is given and shows no ad.
package com.millennialmedia.android;

import android.app.Activity;
import android.util.Log;
import android.view.View;

import java.util.Hashtable;

public class MMAdView extends View {
	private Hashtable<String, String> metaValues;

	public MMAdView(Activity activity, String apid, String adType, int refreshInterval) {
		super(activity);
	}

	public void setMetaValues(Hashtable<String, String> metaValues) {
		this.metaValues = metaValues;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// No ad arrives, so the banner takes no height.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 0);
	}

	public void callForAd() {
		Log.i("MMAdView", "callForAd " + metaValues + ": stand-in, no ad shown");
	}
}
