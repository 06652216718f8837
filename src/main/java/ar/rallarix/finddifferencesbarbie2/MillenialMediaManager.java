/*
 * Holds one banner ad view shared across the app and builds it on first request. The size
 * requested from the ad network depends on whether both screen sides reach 728 pixels.
 */
package ar.rallarix.finddifferencesbarbie2;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.ViewGroup;

import com.millennialmedia.android.MMAdView;

import java.util.Hashtable;

public class MillenialMediaManager{
	
    static final int REFRESH_INTERVAL=30;
    
    private static MMAdView adView;
    
    /**
     * Lazy: the first caller's activity becomes the view's context, and every later call returns
     * that same view.
     */
    public static MMAdView getInstance(Activity activity){
    	if(adView==null)
    		adView=getAdView(activity);
    	return adView;
    }
    
    static public MMAdView getAdView(Activity activity) {
        	// Each call builds a new view, overwrites the shared field and requests an ad right
        	// away; REFRESH_INTERVAL is passed as the refresh interval.
        	adView = new MMAdView(activity, "MM_APP_ID_PLACEHOLDER", "MMBannerAdBottom", REFRESH_INTERVAL);
        	adView.setId(1897808289);
        	adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        	// Apply ad request arguments to the ad
        	adView.setMetaValues(getMetaValues(activity));
            adView.callForAd();
        return adView;
    }
    
    static Hashtable<String, String> getMetaValues(Activity activity) {
       Hashtable<String, String> metaValues = new Hashtable<String, String>();
       
       // Tablets ask for a 728x90 banner, phones for 480x60.
       if (isTablet(activity)) {
          // Change width and height values for tablet
          metaValues.put("width", "728");
          metaValues.put("height", "90");
       } else {
          // Standard phone
          metaValues.put("width", "480");
          metaValues.put("height", "60");
       }
       return metaValues;
    }

    
    static boolean isTablet(Context context) {
        DisplayMetrics display = context.getResources().getDisplayMetrics();
        // Both sides must reach 728 pixels: 800x1280 counts as a tablet, while 480x800 does not,
        // because its width is below 728.
        return display.heightPixels >= 728 && display.widthPixels >= 728;
     }
    
}
