/*
 * Checks the rules under the screen behaviour by calling the classes directly. These cover the
 * pull threshold and refresh gating of ElasticScrollView, id-ordered history pages and row edits
 * in MessageService, emoticon-code matching in ExpressionUtil, and the order of openid sources in
 * HttpConfig. Each test first starts the local chat server, so HttpConfig picks up its address.
 */
package com.caltaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.MotionEvent;

import com.caltaren.data.MessageItem;
import com.caltaren.object.MessageService;
import com.caltaren.util.ExpressionUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowWifiInfo;

/** The rules that the jobs rest on: list refresh, history paging, emoticon matching, openid. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RulesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void pointHttpConfigAtTheStandIn() throws Exception {
        // Chat.serve starts the server only on its first call and sets the property HttpConfig
        // reads, so it must run before any HttpConfig use.
        Chat.serve();
    }

    /**
     * All three events share one timestamp and x=50; only the y values matter to the pull check in
     * onTouchEvent.
     */
    private static void drag(ElasticScrollView list, int from, int to) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, from, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, to, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, to, 0));
    }

    @Test
    public void listRefreshesOncePerPullAtTheTopWhileThereIsMore() {
        ElasticScrollView list = new ElasticScrollView(app, null);
        int[] refreshes = {0};
        list.setonRefreshListener(() -> refreshes[0]++);
        // 40 - 10 = 30 px is under the 60 px threshold, so nothing fires.
        drag(list, 10, 40);
        assertEquals("a short pull", 0, refreshes[0]);
        // 200 - 10 = 190 px clears the threshold at scroll 0, so the listener fires and the
        // refreshing flag is set.
        drag(list, 10, 200);
        assertEquals(1, refreshes[0]);
        // The same pull is ignored while the first refresh has not been completed.
        drag(list, 10, 200);
        assertEquals("while one runs", 1, refreshes[0]);
        list.onRefreshComplete();
        drag(list, 10, 200);
        assertEquals(2, refreshes[0]);
        list.onRefreshComplete();
        // Even after completion, noMoreData blocks any further refresh.
        list.noMoreData = true;
        drag(list, 10, 200);
        assertEquals("with nothing more to load", 2, refreshes[0]);
    }

    @Test
    public void historyPagesGoBackFromTheGivenIdNewestFirst() {
        MessageService db = new MessageService(app);
        for (int i = 1; i <= 5; i++) {
            MessageItem item = new MessageItem();
            item.setContent("m" + i);
            // add returns the new row id, 1 to 5 in insertion order on a fresh database.
            assertEquals(i, db.add(item));
        }
        // 9999999 is above every id, so the page starts at the newest: ids below the given one
        // come back newest first, at most three.
        assertEquals(List.of(5, 4, 3), ids(db.getCursorScrollData(9999999, 3)));
        // Passing the oldest id of the previous page continues below it without repeating id 3.
        assertEquals(List.of(2, 1), ids(db.getCursorScrollData(3, 10)));
        // Nothing lies below id 1, so the page is empty.
        assertEquals(List.of(), ids(db.getCursorScrollData(1, 10)));
        // Sets the isfail column of row 2 to 1, read back through getMsgById.
        db.update(2, 1);
        Cursor cur = db.getMsgById(2);
        cur.moveToFirst();
        assertEquals(1, cur.getInt(cur.getColumnIndex("isfail")));
        db.del(2);
        // After deleting id 2, paging skips the gap.
        assertEquals(List.of(5, 4, 3, 1), ids(db.getCursorScrollData(9999999, 10)));
        db.clear();
        assertEquals(List.of(), ids(db.getCursorScrollData(9999999, 10)));
    }

    private static List<Integer> ids(Cursor cur) {
        List<Integer> ids = new ArrayList<>();
        while (cur.moveToNext()) {
            ids.add(cur.getInt(cur.getColumnIndex("id")));
        }
        cur.close();
        return ids;
    }

    @Test
    public void emoticonCodesBecomeImagesOnlyWhereTheyAreKnown() {
        // A code starts with "/:" and runs until a CJK ideograph or a slash; in the first text the
        // matches are "/::)" and "/:rose", both known codes, giving two image spans.
        String pattern = "/:[^一-龥/]+";
        assertEquals(2, spans(ExpressionUtil.getExpressionString(app, "你好/::)再见/:rose", pattern, 20)));
        // Two codes back to back split at the second slash, so both become images.
        assertEquals(2, spans(ExpressionUtil.getExpressionString(app, "/::(/::D", pattern, 20)));
        // "/:nothing" fits the pattern but is not a known code, so no span is made.
        assertEquals(0, spans(ExpressionUtil.getExpressionString(app, "/:nothing", pattern, 20)));
        assertEquals(0, spans(ExpressionUtil.getExpressionString(app, "no codes", pattern, 20)));
    }

    private static int spans(SpannableString text) {
        return text.getSpans(0, text.length(), ImageSpan.class).length;
    }

    @Test
    public void openidFallsBackFromDeviceIdToMacToAStoredRandomId() {
        // The same preference file that CaltarenApplication.getConfigValue reads; mode 0 is
        // MODE_PRIVATE.
        SharedPreferences prefs = app.getSharedPreferences("robot_talk", 0);
        prefs.edit().putString("deviceId", "864299030000001").commit();
        // A usable stored deviceId is returned as the openid unchanged.
        assertEquals("864299030000001", HttpConfig.getOpenid(app));

        // no device id: the Wi-Fi MAC, remembered
        prefs.edit().putString("deviceId", "000000000000000").commit();
        assertEquals("02:00:00:00:00:00", HttpConfig.getOpenid(app));
        // The MAC is also written under macAddress, so later calls can reuse it.
        assertEquals("02:00:00:00:00:00", prefs.getString("macAddress", null));

        // no usable MAC either: a random id, kept for the next call
        prefs.edit().remove("macAddress").commit();
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setMacAddress("00:00:00:00:00:00");
        // Makes the Wi-Fi service report the MAC set above, leaving no usable device id and no
        // saved MAC.
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
        String random = HttpConfig.getOpenid(app);
        // The last fallback is an id with the nodeviceid_ prefix.
        assertTrue(random, random.startsWith("nodeviceid_"));
        // A second call returns the same value, so the random id is stored rather than made anew.
        assertEquals(random, HttpConfig.getOpenid(app));
    }
}
