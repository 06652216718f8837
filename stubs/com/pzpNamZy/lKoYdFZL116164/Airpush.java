// Stand-in for the Airpush ad SDK (wall, push and icon ads), which no registry serves. Each call
// is logged; no ad is shown.
package com.pzpNamZy.lKoYdFZL116164;

import android.content.Context;
import android.util.Log;

public class Airpush {
	static final String TAG = "Airpush";

	public Airpush(Context context) {
	}

	public void startSmartWallAd() {
		Log.i(TAG, "startSmartWallAd");
	}

	public void startPushNotification(boolean test) {
		Log.i(TAG, "startPushNotification");
	}

	public void startIconAd() {
		Log.i(TAG, "startIconAd");
	}
}
