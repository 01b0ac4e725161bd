// Stand-in for the QQ ad SDK (not served by any registry here): it serves no ad.
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {
    public abstract void onADReceive();

    public abstract void onNoAD(int errorCode);
}
