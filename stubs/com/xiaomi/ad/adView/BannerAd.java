// Stand-in for the Xiaomi ad SDK (not served by any registry here): it serves no ad.
package com.xiaomi.ad.adView;

import android.content.Context;
import android.util.Log;
import android.view.ViewGroup;

import com.xiaomi.ad.common.pojo.AdEvent;

public class BannerAd {
    public interface BannerListener {
        void onAdEvent(AdEvent event);
    }

    private final ViewGroup container;

    public BannerAd(Context context, ViewGroup container, BannerListener listener) {
        this.container = container;
    }

    public void show(String positionId) {
        Log.i("BannerAd", "no ad for " + container);
    }
}
