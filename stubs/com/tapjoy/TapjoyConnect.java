// Stand-in for the Tapjoy SDK, an offer-wall and virtual-currency service that no registry
// serves. It keeps the device's coin balance in SharedPreferences as the service would keep it
// for the device, and answers every request on the main thread after the call has returned.
// The offer wall is not rebuilt: showOffers only logs, and no offer ever earns coins.
package com.tapjoy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class TapjoyConnect {
	static final String TAG = "TapjoyConnect";
	static final String CURRENCY_NAME = "Coins";

	private static TapjoyConnect instance;

	private final SharedPreferences balance;
	private final Handler handler = new Handler(Looper.getMainLooper());

	private TapjoyConnect(Context context) {
		balance = context.getSharedPreferences("tapjoy_stand_in", Context.MODE_PRIVATE);
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		instance = new TapjoyConnect(context.getApplicationContext());
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return instance;
	}

	private int getPoints() {
		return balance.getInt("points", 0);
	}

	private void setPoints(int points) {
		balance.edit().putInt("points", points).commit();
	}

	public void getTapPoints(final TapjoyNotifier notifier) {
		final int points = getPoints();
		handler.post(new Runnable() {
			public void run() {
				notifier.getUpdatePoints(CURRENCY_NAME, points);
			}
		});
	}

	public void awardTapPoints(int amount, final TapjoyAwardPointsNotifier notifier) {
		final int points = getPoints() + amount;
		setPoints(points);
		handler.post(new Runnable() {
			public void run() {
				notifier.getAwardPointsResponse(CURRENCY_NAME, points);
			}
		});
	}

	public void spendTapPoints(int amount, final TapjoySpendPointsNotifier notifier) {
		final int points = getPoints();
		if (points < amount) {
			handler.post(new Runnable() {
				public void run() {
					notifier.getSpendPointsResponseFailed("Balance too low");
				}
			});
			return;
		}
		setPoints(points - amount);
		handler.post(new Runnable() {
			public void run() {
				notifier.getSpendPointsResponse(CURRENCY_NAME, points - amount);
			}
		});
	}

	/** No offer earns coins here, so the notifier is never called. */
	public void setEarnedPointsNotifier(TapjoyEarnedPointsNotifier notifier) {
	}

	public void showOffers() {
		Log.i(TAG, "showOffers: offer wall stand-in, no offers");
	}

	public void enableDisplayAdAutoRefresh(boolean enable) {
	}

	public void sendShutDownEvent() {
	}
}
