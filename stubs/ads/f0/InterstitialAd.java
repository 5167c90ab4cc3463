// Stand-in for the ad service's SDK (it can't be had here): a(...) loads a full-screen ad and
// hands it to the callback after the call returns; d(Activity) shows it, which is logged.
package f0;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import V.AdRequest;
import V.MobileAds;

public class InterstitialAd {
    final String adUnitId;

    InterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static void a(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        MobileAds.later(() -> callback.b(new InterstitialAd(adUnitId)));
    }

    public void d(Activity activity) {
        Log.i("InterstitialAd", "shown " + adUnitId);
    }
}
