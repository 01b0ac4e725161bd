// Stand-in for the QQ sign-in and share SDK (not served by any registry here): a local session, no real sign-in.
package com.tencent.open;

public class NetworkUnavailableException extends Exception {
    public NetworkUnavailableException(String message) {
        super(message);
    }
}
