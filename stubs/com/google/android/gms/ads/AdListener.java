// Stand-in for the Google Mobile Ads SDK class AdListener: callbacks an app overrides; all do nothing here.
package com.google.android.gms.ads;

public class AdListener {

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
