/*
 * Screen whose only job, once created, is to show its layout and start an Airpush smart wall ad.
 */
package ar.rallarix.finddifferencesbarbie2;

import android.app.Activity;
import android.os.Bundle;

import com.pzpNamZy.lKoYdFZL116164.Airpush;

public class AirpushOfferWallActivity extends Activity {
	Airpush airpush;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.airpush_layout);
		airpush = new Airpush(this);
		airpush.startSmartWallAd();
	}
}
