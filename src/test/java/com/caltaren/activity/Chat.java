package com.caltaren.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.caltaren.server.ChatServer;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** Runs the chat server stand-in and drives the app as a user and the host would. */
final class Chat {
    static ChatServer server;
    static int port;

    /** Starts the stand-in once and points HttpConfig.SERVER at it before the app reads it. */
    static synchronized void serve() throws IOException {
        if (server == null) {
            server = new ChatServer(new File("stubs/server"));
            String base = server.start(port);
            port = Integer.parseInt(base.replaceAll(".*:(\\d+)/$", "$1"));
            System.setProperty("caltaren.server", base);
        }
    }

    static void stopServer() {
        server.stop();
        server = null;
    }

    /** A device with its storage card mounted. */
    static ActivityController<WeChartActivity> launch(Intent intent) throws IOException {
        serve();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return Robolectric.buildActivity(WeChartActivity.class, intent).setup();
    }

    static WeChartActivity start() throws IOException {
        return launch(null).get();
    }

    /** Runs the main looper until the condition holds, as background replies arrive. */
    static void await(BooleanSupplier condition) {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        fail("timed out");
    }

    static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 0, 0, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void tap(View view) {
        touch(view, MotionEvent.ACTION_DOWN);
        touch(view, MotionEvent.ACTION_UP);
    }

    /** The rows of the message list that show, below its refresh header. */
    static List<View> rows(WeChartActivity activity) {
        ViewGroup content = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.lv_contain_msg)).getChildAt(0);
        List<View> rows = new ArrayList<>();
        for (int i = 1; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getVisibility() == View.VISIBLE) {
                rows.add(content.getChildAt(i));
            }
        }
        return rows;
    }

    /** Each row as the user reads it: "me: ", "robot: ", with voice and image rows marked. */
    static List<String> texts(WeChartActivity activity) {
        List<String> texts = new ArrayList<>();
        for (View row : rows(activity)) {
            if (row.findViewById(R.id.tv_show_tomsg) != null) {
                texts.add("me: " + ((TextView) row.findViewById(R.id.tv_show_tomsg)).getText());
            } else if (row.findViewById(R.id.tv_show_comemsg) != null) {
                texts.add("robot: " + ((TextView) row.findViewById(R.id.tv_show_comemsg)).getText());
            } else if (row.findViewById(R.id.post_duration) != null) {
                texts.add("me: [voice " + ((TextView) row.findViewById(R.id.post_duration)).getText().toString().trim() + "]");
            } else if (row.findViewById(R.id.audio_duration) != null) {
                texts.add("robot: [voice " + ((TextView) row.findViewById(R.id.audio_duration)).getText().toString().trim() + "]");
            } else {
                texts.add("robot: [image]");
            }
        }
        return texts;
    }

    /** The width of the bitmap an image view shows. */
    static int shownWidth(View image) {
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap().getWidth();
    }

    static String last(WeChartActivity activity) {
        List<String> texts = texts(activity);
        return texts.isEmpty() ? null : texts.get(texts.size() - 1);
    }

    /** Types text into the box and releases the send button. */
    static void send(WeChartActivity activity, String text) {
        ((TextView) activity.findViewById(R.id.et_msgInfo)).setText(text);
        tap(activity.findViewById(R.id.bt_send_msginfo));
    }
}
