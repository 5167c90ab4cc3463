package model;

/**
 * What the game asks of the platform's ads; AndroidLauncher implements it.
 */
public interface AdController {
    void setAdVisible(boolean value);

    void loadInterstitialAd();

    void showInterstitial();
}
