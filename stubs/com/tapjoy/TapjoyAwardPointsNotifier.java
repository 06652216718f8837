// Stand-in for the Tapjoy SDK (an offer-wall and virtual-currency service): see TapjoyConnect.
package com.tapjoy;

public interface TapjoyAwardPointsNotifier {
	void getAwardPointsResponse(String currencyName, int pointTotal);

	void getAwardPointsResponseFailed(String error);
}
