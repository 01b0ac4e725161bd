// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served by any registry here): nothing reaches WeChat.
// The api accepts a request once registered and keeps the last one it was sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalApi();
    }

    public static class LocalApi implements IWXAPI {
        public String registeredAppId;
        public SendMessageToWX.Req lastReq;

        public boolean registerApp(String appId) {
            registeredAppId = appId;
            return true;
        }

        public boolean sendReq(SendMessageToWX.Req req) {
            if (registeredAppId == null) {
                return false;
            }
            lastReq = req;
            return true;
        }
    }
}
