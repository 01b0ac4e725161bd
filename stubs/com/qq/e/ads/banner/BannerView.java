// Stand-in for the QQ ad SDK (not served by any registry here): it serves no ad.
// An empty banner slot whose loadAD answers "no ad".
package com.qq.e.ads.banner;

import android.app.Activity;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public static final int NO_AD = 501;
    private AbstractBannerADListener listener;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
    }

    public void setShowClose(boolean showClose) {
    }

    public void setRefresh(int seconds) {
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        if (listener != null) {
            listener.onNoAD(NO_AD);
        }
    }
}
