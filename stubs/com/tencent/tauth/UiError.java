// Stand-in for the QQ sign-in and share SDK (not served by any registry here): a local session, no real sign-in.
package com.tencent.tauth;

public class UiError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;
}
