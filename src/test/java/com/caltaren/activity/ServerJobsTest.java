package com.caltaren.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.caltaren.object.MessageService;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 2, 3, 4, 5, 8 and 12: the ones that talk to the chat server stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ServerJobsTest {
    private static final File VOICE = new File("stubs/server/voice/hello.amr");

    private WeChartActivity started() throws Exception {
        WeChartActivity activity = Chat.start();
        Chat.await(() -> Chat.texts(activity).size() == 1);
        return activity;
    }

    private static List<String> column(Context context, String name) {
        Cursor cur = new MessageService(context).getCursorScrollData(9999999, 100);
        List<String> values = new ArrayList<>();
        while (cur.moveToNext()) {
            values.add(0, cur.getString(cur.getColumnIndex(name)));
        }
        cur.close();
        return values;
    }

    @Test
    public void firstStartGreetsFromTheServerOnce() throws Exception {
        WeChartActivity activity = started();
        String greeting = "robot: 你好，" + HttpConfig.getOpenid(activity) + "，我是萌萌，终于等到你啦！";
        assertEquals(Arrays.asList(greeting), Chat.texts(activity));

        WeChartActivity again = Chat.start();
        Thread.sleep(300);
        Chat.await(() -> true);
        assertEquals(Arrays.asList(greeting), Chat.texts(again));
    }

    @Test
    public void firstStartOfflineGreetsLocally() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        WeChartActivity activity = Chat.start();
        assertEquals(Arrays.asList("robot: 在茫茫人海中，女仆萌萌终于等到主人啦。。。主人，来跟萌萌打个招呼吧"),
                Chat.texts(activity));
    }

    @Test
    public void sentTextIsShownStoredAndAnswered() throws Exception {
        WeChartActivity activity = started();
        Chat.send(activity, "hello");
        assertEquals("me: hello", Chat.texts(activity).get(1));
        Chat.await(() -> Chat.texts(activity).size() == 3);
        assertEquals("robot: 你说的是：hello", Chat.last(activity));
        assertEquals(Arrays.asList("你好，" + HttpConfig.getOpenid(activity) + "，我是萌萌，终于等到你啦！", "hello",
                "你说的是：hello"), column(activity, "content"));
        // the reply carries the openid that the app posted
        assertEquals(HttpConfig.getOpenid(activity), column(activity, "openid").get(2));

        Chat.send(activity, "");
        assertEquals("消息不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(3, Chat.texts(activity).size());
    }

    @Test
    public void textReplyShowsEmoticonCodesAsImages() throws Exception {
        WeChartActivity activity = started();
        Chat.send(activity, "/::)");
        Chat.await(() -> Chat.texts(activity).size() == 3);
        List<View> rows = Chat.rows(activity);
        CharSequence reply = ((TextView) rows.get(2).findViewById(R.id.tv_show_comemsg)).getText();
        ImageSpan[] spans = ((Spanned) reply).getSpans(0, reply.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        assertEquals("/::)", reply.subSequence(((Spanned) reply).getSpanStart(spans[0]), reply.length()).toString());
    }

    @Test
    public void voiceReplyPlaysAndPausesOnTap() throws Exception {
        WeChartActivity activity = started();
        Chat.send(activity, "voice/hello.amr");
        Chat.await(() -> "robot: [voice 2'']".equals(Chat.last(activity)));
        String url = HttpConfig.SERVER + "voice/hello.amr";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ImageView button = (ImageView) Chat.rows(activity).get(2).findViewById(R.id.button_audio);

        button.performClick();
        AnimationDrawable playing = (AnimationDrawable) button.getDrawable();
        assertTrue(playing.isRunning());
        button.performClick();
        assertTrue(!playing.isRunning());
        assertEquals(R.drawable.play_icon3, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void imageReplyLoadsThroughTheCachesAndOpensTheViewer() throws Exception {
        WeChartActivity activity = started();
        Chat.send(activity, "img/robot.png");
        Chat.await(() -> Chat.texts(activity).size() == 3);
        ImageView image = (ImageView) Chat.rows(activity).get(2).findViewById(R.id.id_img);
        Chat.await(image::hasOnClickListeners);
        assertEquals(320, Chat.shownWidth(image));
        String url = HttpConfig.SERVER + "img/robot.png";
        assertTrue(new File(Environment.getExternalStorageDirectory(),
                "caltaren/images/" + url.replaceAll("[^\\w.]", "_")).exists());

        image.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(url, intent.getStringExtra("img_url"));
    }

    @Test
    public void failedSendIsMarkedStoredAndResent() throws Exception {
        WeChartActivity activity = started();
        Chat.stopServer();
        try {
            Chat.send(activity, "hi");
            View row = Chat.rows(activity).get(1);
            TextView error = (TextView) row.findViewById(R.id.error);
            Chat.await(() -> error.getVisibility() == View.VISIBLE);
            int id = (Integer) row.getTag();
            Cursor cur = new MessageService(activity).getMsgById(id);
            cur.moveToFirst();
            assertEquals(1, cur.getInt(cur.getColumnIndex("isfail")));
            cur.close();
            Chat.serve();

            error.performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("重发该信息？", shadowOf(dialog).getMessage().toString());
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Chat.await(() -> "robot: 你说的是：hi".equals(Chat.last(activity)));
            assertEquals("me: hi", Chat.texts(activity).get(1));
            assertEquals(3, Chat.texts(activity).size());
            assertEquals(0, new MessageService(activity).getMsgById(id).getCount());
        } finally {
            Chat.serve();
        }
    }

    /** Holds the voice button a second over the microphone's recording rec_n.amr. */
    private static void hold(WeChartActivity activity, int n) throws Exception {
        File records = new File(Environment.getExternalStorageDirectory(), "records");
        records.mkdirs();
        Files.copy(VOICE.toPath(), new File(records, "rec_" + n + ".amr").toPath());
        View voice = activity.findViewById(R.id.voice);
        Chat.touch(voice, MotionEvent.ACTION_DOWN);
        Thread.sleep(1100); // Recording times it by the wall clock
        Chat.touch(voice, MotionEvent.ACTION_UP);
    }

    @Test
    public void heldVoiceIsShownUploadedAndAnswered() throws Exception {
        WeChartActivity activity = started();
        Chat.tap(activity.findViewById(R.id.to_voice));
        assertEquals(View.GONE, activity.findViewById(R.id.rl_bottom).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom_i).getVisibility());
        for (int n = 0; n < 2; n++) {
            int size = Chat.texts(activity).size();
            hold(activity, n);
            assertEquals("me: [voice 1'']", Chat.texts(activity).get(size));
            Chat.await(() -> Chat.texts(activity).size() == size + 2);
            assertEquals("robot: [voice 2'']", Chat.last(activity));
        }
        File records = new File(Environment.getExternalStorageDirectory(), "records");
        List<String> refs = column(activity, "ref");
        assertEquals(records + "/rec_0.amr", refs.get(1));
        assertEquals(records + "/rec_1.amr", refs.get(3));

        // tapping the user's own voice plays it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(refs.get(1)), new ShadowMediaPlayer.MediaInfo(1000, 0));
        ImageView own = (ImageView) Chat.rows(activity).get(1).findViewById(R.id.post_audio);
        own.performClick();
        assertTrue(((AnimationDrawable) own.getDrawable()).isRunning());

        Chat.tap(activity.findViewById(R.id.voice));
        assertEquals("说话时间太短", ShadowToast.getTextOfLatestToast());
        Chat.tap(activity.findViewById(R.id.btn_keyboard));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_bottom).getVisibility());
    }

    @Test
    public void failedVoiceIsUploadedAgain() throws Exception {
        WeChartActivity activity = started();
        Chat.tap(activity.findViewById(R.id.to_voice));
        Chat.stopServer();
        try {
            hold(activity, 0);
            TextView error = (TextView) Chat.rows(activity).get(1).findViewById(R.id.error);
            Chat.await(() -> error.getVisibility() == View.VISIBLE);
            Chat.serve();
            error.performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Chat.await(() -> "robot: [voice 2'']".equals(Chat.last(activity)));
            assertEquals(Arrays.asList("me: [voice 1'']", "robot: [voice 2'']"), Chat.texts(activity).subList(1, 3));
            assertEquals(3, column(activity, "ref").size());
        } finally {
            Chat.serve();
        }
    }

    @Test
    public void newerVersionOffersTheUpdateOnceAWeek() throws Exception {
        WeChartActivity activity = Chat.start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("软件更新", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("发现新版本:1.1"));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Chat.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        File apk = new File(Environment.getExternalStorageDirectory(), "download/caltaren.apk");
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getPath(), install.getData().getPath());
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/apk/1002/caltaren.apk").toPath()),
                Files.readAllBytes(apk.toPath()));

        ShadowAlertDialog.reset();
        Chat.start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void failedUpdateDownloadClosesTheProgressAndSaysSo() throws Exception {
        Chat.start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        Chat.stopServer();
        try {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            Chat.await(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        } finally {
            Chat.serve();
        }
    }
}
