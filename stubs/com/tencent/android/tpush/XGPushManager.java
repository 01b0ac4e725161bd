// Stand-in for the XG push SDK (not served by any registry here): registers nothing, receives no push.
package com.tencent.android.tpush;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class XGPushManager {
    public static void registerPush(Context context) {
        Log.i("XGPushManager", "registerPush " + context.getPackageName());
    }

    public static void onActivityStarted(Activity activity) {
    }

    public static void onActivityStoped(Activity activity) {
    }
}
