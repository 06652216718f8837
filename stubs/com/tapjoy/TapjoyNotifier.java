// Stand-in for the Tapjoy SDK (an offer-wall and virtual-currency service): see TapjoyConnect.
package com.tapjoy;

public interface TapjoyNotifier {
	void getUpdatePoints(String currencyName, int pointTotal);

	void getUpdatePointsFailed(String error);
}
