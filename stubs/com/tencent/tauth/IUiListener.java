// Stand-in for the QQ sign-in and share SDK (not served by any registry here): a local session, no real sign-in.
package com.tencent.tauth;

import org.json.JSONObject;

public interface IUiListener {
    void onComplete(JSONObject response);

    void onError(UiError e);

    void onCancel();
}
