// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served by any registry here): nothing reaches WeChat.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
    public WXImageObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;
}
