// Stand-in for the QQ ad SDK (not served by any registry here): it serves no ad.
package com.qq.e.ads.banner;

public abstract class AbstractBannerADListener {
    public abstract void onNoAD(int errorCode);

    public void onADReceiv() {
    }

    public void onADClosed() {
    }
}
