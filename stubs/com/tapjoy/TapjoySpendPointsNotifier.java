// Stand-in for the Tapjoy SDK (an offer-wall and virtual-currency service): see TapjoyConnect.
package com.tapjoy;

public interface TapjoySpendPointsNotifier {
	void getSpendPointsResponse(String currencyName, int pointTotal);

	void getSpendPointsResponseFailed(String error);
}
