// Stand-in for the QQ ad SDK (not served by any registry here): it serves no ad.
// loadAD answers "no ad", so show is never reached.
package com.qq.e.ads.interstitial;

import android.app.Activity;

public class InterstitialAD {
    public static final int NO_AD = 501;
    private AbstractInterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null) {
            listener.onNoAD(NO_AD);
        }
    }

    public void show() {
    }
}
