package ru3ch.ncforza.callbacks;

/**
 * Host side of the screens: it saves their changes, sets itself up for the screen shown, may show
 * an interstitial ad and shows messages.
 */
public interface SearchCallback {
    void onDataChanged(Query query);
    void onFragmentShown(Query query, boolean useBar, String title);
    void showInterstitialAd(boolean discard);
    void showMessage(String message);
}
