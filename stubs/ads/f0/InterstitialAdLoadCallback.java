// Stand-in for the ad service's SDK (it can't be had here): a(error) when a load failed,
// b(ad) when it loaded.
package f0;

import V.LoadAdError;

public abstract class InterstitialAdLoadCallback {
    public void a(LoadAdError loadAdError) {
    }

    public void b(Object interstitialAd) {
    }
}
