package ar.rallarix.finddifferencesbarbie2;

import android.content.Context;

import com.tapjoy.TapjoyConnect;

public class TapjoyManager {

	static final String TAPJOY_APP_ID = "TAPJOY_APP_ID_PLACEHOLDER";
	static final String TAPJOY_SECRET_KEY = "TAPJOY_SECRET_KEY_PLACEHOLDER";

	/**
	 * Connects the app to Tapjoy; afterwards TapjoyConnect.getTapjoyConnectInstance() serves
	 * every screen.
	 */
	public static void initTapjoy(Context context) {
		TapjoyConnect.requestTapjoyConnect(context, TAPJOY_APP_ID, TAPJOY_SECRET_KEY);
	}
}
