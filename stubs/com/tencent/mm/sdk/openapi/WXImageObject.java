// Stand-in for the WeChat open SDK (com.tencent.mm.sdk, not served by any registry here): nothing reaches WeChat.
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
    public String imagePath;

    public void setImagePath(String path) {
        imagePath = path;
    }
}
