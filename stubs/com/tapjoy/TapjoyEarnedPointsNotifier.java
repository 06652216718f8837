// Stand-in for the Tapjoy SDK (an offer-wall and virtual-currency service): see TapjoyConnect.
package com.tapjoy;

public interface TapjoyEarnedPointsNotifier {
	void earnedTapPoints(int amount);
}
