/*
 * Bridges push notifications into the chat screen. The owning activity calls onResume to log the
 * push registration values kept in default preferences. It calls onNewIntent to handle a delivered
 * intent: an "XGConten" extra is wrapped as a type-1 JSON message and handed to TalkingView. An
 * intent with the message action also has its "message" extra pretty-printed and shown in a
 * cancelable dialog.
 */
package com.caltaren.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class PushHelper {
    private static String unusedTagA = "";
    private static String unusedTagB = "";

    private Context context;
    private Activity activity;

    public PushHelper(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
    }

    private void logPushInfo() {
        // Missing keys print as empty strings, so the log line always carries all three labels.
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String str = "\tApp ID: "
                + sharedPreferences.getString("appid", "")
                + "\n"
                + "\tChannel ID: "
                + sharedPreferences.getString("channel_id", "")
                + "\n"
                + "\tUser ID: "
                + sharedPreferences.getString("user_id", "")
                + "\n"
                + "\t";
        Log.d("Baidu push manager", "Content : " + str);
    }

    /**
     * The extras check and the action check are independent, so one intent can both add a chat
     * message and open a dialog.
     */
    private void handleIntent(Intent intent, TalkingView talkingView) {
        String action = intent.getAction();
        Log.i("push manager", "<<<<run here>>>>>");
        Bundle bn = intent.getExtras();
        if(bn != null){
            String xgconten = bn.getString("XGConten"); 
            if (xgconten != null) {
            	Log.i("push on new intent", xgconten);
            	// JSONObject.quote escapes quotes, backslashes and control characters, so any push
            	// text yields valid JSON; e.g. the text He said "hi" becomes "He said \"hi\"".
            	String messagejson = "{\"openid\":\"123456\",\"ref\":\"\",\"ret_message\":" + JSONObject.quote(xgconten) + ",\"type\":1}";
            	talkingView.addMessageFromJson(messagejson);
			}
        }
        if ("com.baiud.pushdemo.action.MESSAGE".equals(action)) {
            Log.i("push manager", "<<<<doing message>>>>>");
            String str = intent.getStringExtra("message");
            try {
                // Indents the payload four spaces per level; on a JSONException the trace is
                // printed and the raw string is shown unchanged.
                str = new JSONObject(str).toString(4);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            String str_msg = "Receive message from server:\n\t" + str;
            // The dialog has no buttons; it closes on back or on a touch outside it.
            Dialog alertDialog = new AlertDialog.Builder(context).setMessage(str_msg).setCancelable(
                    true).create();
            alertDialog.setCanceledOnTouchOutside(true);
            alertDialog.show();
        } else {
            Log.i("push manager", "<<<<doing default>>>>>");
            Log.i("Baidu push manager", "Activity normally start!");
        }
    }

    public void onResume() {
        logPushInfo();
    }

    public void onNewIntent(Intent intent, TalkingView talkingView) {
        handleIntent(intent, talkingView);
    }

}
