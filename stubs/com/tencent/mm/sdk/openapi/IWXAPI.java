// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served by any registry here): nothing reaches WeChat.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean sendReq(SendMessageToWX.Req req);
}
