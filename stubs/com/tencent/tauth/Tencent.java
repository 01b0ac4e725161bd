// Stand-in for the QQ sign-in and share SDK (not served by any registry here): a local session, no real sign-in.
// login opens a local session at once; requestAsync answers with ret 0.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {
    private final String appId;
    private String openId;
    private String accessToken;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public boolean isSessionValid() {
        return accessToken != null;
    }

    public String getOpenId() {
        return openId;
    }

    public String getAccessToken() {
        return accessToken;
    }

    /**
     * expiresIn is ignored, so the session never expires, unlike the SDK, where it sets the
     * expiry.
     */
    public void setAccessToken(String token, String expiresIn) {
        accessToken = token;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        // The openid depends only on app id and package name, unlike the SDK, which gives one per
        // QQ user.
        openId = UUID.nameUUIDFromBytes((appId + activity.getPackageName()).getBytes()).toString();
        accessToken = UUID.randomUUID().toString();
        try {
            listener.onComplete(new JSONObject().put("ret", 0).put("openid", openId)
                    .put("access_token", accessToken));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public void logout(Context context) {
        openId = null;
        accessToken = null;
    }

    public void requestAsync(String graphPath, Bundle params, String httpMethod,
            IRequestListener listener, Object state) {
        try {
            listener.onComplete(new JSONObject().put("ret", 0)
                    .put("msg", httpMethod + " " + graphPath + " ok: " + params.getString("title")), state);
        } catch (JSONException e) {
            listener.onJSONException(e, state);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // login completes at once, so no result is ever pending
    }
}
