// Stand-in for the Qhad ad SDK (not served by any registry here): it serves no ad and leaves an
// empty banner slot in the container.
package com.qhad.ads.sdk.adcore;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class Qhad {
    public static View showBanner(ViewGroup container, Activity activity, String adSpaceId,
            boolean testMode) {
        View slot = new View(activity);
        container.addView(slot);
        return slot;
    }
}
