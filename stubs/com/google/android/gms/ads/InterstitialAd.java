// Stand-in for the Google Mobile Ads SDK class InterstitialAd: never loaded, so never shown.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
    }

    /** Nothing is loaded. */
    public void loadAd(AdRequest adRequest) {
    }

    /** Is loaded: always false. */
    public boolean b() {
        return false;
    }

    /** Show: there is nothing to show. */
    public void i() {
    }
}
