/*
 * Drives the chat activity and the image viewer through whole user tasks. These are history paging
 * by pulling the list, the menu popup that clears history, the emoticon pager, image loading
 * through network and file cache, push intents, the ad banner choice, and volume keys, rotation,
 * keyboard resizing, audio pause and the back key. Most tests seed the robot_talk preferences or
 * the message database before launch, because the activity reads them when it is created.
 */
package com.caltaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.caltaren.data.MessageItem;
import com.caltaren.object.MessageService;
import com.qq.e.ads.banner.BannerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** Jobs 6, 7, 9, 10, 11, 13 and 14. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenJobsTest {
    /**
     * Preferences and rows are written through this context before Chat.start, so the activity
     * sees them on creation.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /** Stored robot messages m1..mN, on a start that is not the first. */
    private List<String> stored(int count) {
        // Cleared so the list at launch holds exactly the stored rows the tests compare against.
        app.getSharedPreferences("robot_talk", 0).edit().putBoolean("isFirstIn", false).commit();
        MessageService db = new MessageService(app);
        List<String> texts = new ArrayList<>();
        for (int i = 1; i <= count; i++) {
            MessageItem item = new MessageItem();
            item.setContent("m" + i);
            // The robot openid makes each row render on the robot's side, which Chat.texts reports
            // as "robot: mN".
            item.setOpenid("robot");
            db.add(item);
            texts.add("robot: m" + i);
        }
        return texts;
    }

    private static void pull(ElasticScrollView list) {
        // A pull counts only from scroll 0, so the list is scrolled to the top first; the drag
        // from 10 to 200 clears the 60 px threshold.
        list.scrollTo(0, 0);
        for (int[] step : new int[][] {{MotionEvent.ACTION_DOWN, 10}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_UP, 200}}) {
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], 50, step[1], 0));
        }
    }

    private static void key(WeChartActivity activity, int code) {
        // Calls onKeyDown directly instead of dispatching, then runs any work the handler posted
        // to the main looper.
        activity.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void historyShowsTheLastTenAndPullingLoadsOlderPages() throws Exception {
        // Rows get ids 1 to 25, m1 oldest.
        List<String> all = stored(25);
        WeChartActivity activity = Chat.start();
        // At start only the newest ten, m16 to m25, show, oldest at the top.
        assertEquals(all.subList(15, 25), Chat.texts(activity));
        ElasticScrollView list = (ElasticScrollView) activity.findViewById(R.id.lv_contain_msg);

        pull(list);
        // The older page may arrive through posted work, so the looper is run until ten more rows
        // appear.
        Chat.await(() -> Chat.texts(activity).size() == 20);
        // The second page, m6 to m15, is inserted above the rows already shown.
        assertEquals(all.subList(5, 25), Chat.texts(activity));
        // After the insert the list sits below its top rather than at scroll 0.
        assertTrue(list.getScrollY() > 0);
        pull(list);
        // The third pull loads the remaining five, m1 to m5.
        Chat.await(() -> Chat.texts(activity).size() == 25);
        assertEquals(all, Chat.texts(activity));
        // A short page does not set noMoreData; only a pull that finds no rows does.
        assertFalse(list.noMoreData);
        pull(list);
        // The fourth pull finds nothing, sets noMoreData and leaves the list unchanged.
        Chat.await(() -> list.noMoreData);
        assertEquals(all, Chat.texts(activity));
    }

    @Test
    public void menuAsksForAnAdAndClearsTheHistory() throws Exception {
        stored(3);
        WeChartActivity activity = Chat.start();
        // The menu tap asks for an interstitial ad, and the test looks for the no-ad callback
        // logged under the TEST tag.
        Chat.tap(activity.findViewById(R.id.menu));
        assertTrue(ShadowLog.getLogsForTag("TEST").stream().anyMatch(log -> log.msg.equals("插屏：onNOAD:501")));
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView items = (ListView) popup.getContentView().findViewById(R.id.shareList);
        // The popup's first item is the clear-history entry, read from the share_key value of its
        // adapter map.
        assertEquals("清除聊天记录", ((Map<?, ?>) items.getAdapter().getItem(0)).get("share_key"));

        // Clicking it empties the list and shows a toast.
        items.performItemClick(null, 0, 0);
        assertEquals(0, Chat.texts(activity).size());
        // A page from the top id returns no rows, so the database table was cleared too.
        assertEquals(0, new MessageService(app).getCursorScrollData(9999999, 10).getCount());
        assertEquals("聊天记录已清除", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void emoticonPagerPutsCodesIntoTheBox() throws Exception {
        WeChartActivity activity = Chat.start();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        View dots = activity.findViewById(R.id.page_select);
        View button = activity.findViewById(R.id.more_action);
        // more_action toggles the emoticon pager together with its page dots.
        Chat.tap(button);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals(View.VISIBLE, dots.getVisibility());
        GridView first = (GridView) pager.findViewById(R.id.emoGrid);
        // The first page's grid has 24 cells, matching emoNames1.
        assertEquals(24, first.getAdapter().getCount());
        first.performItemClick(null, 0, 0);
        EditText box = (EditText) activity.findViewById(R.id.et_msgInfo);
        // Cell 0 inserts "/::)" as text, with one image span over its four characters.
        assertEquals("/::)", box.getText().toString());
        assertEquals(1, box.getText().getSpans(0, 4, ImageSpan.class).length);

        int[] grids = {R.id.emoGrid2, R.id.emoGrid3, R.id.emoGrid4};
        int[] dotIds = {R.id.page1_select, R.id.page2_select, R.id.page3_select};
        int[] counts = {24, 24, 17};
        for (int page = 1; page <= 3; page++) {
            // Switches pages without animation and runs posted work so the selected dot can
            // update.
            pager.setCurrentItem(page, false);
            shadowOf(Looper.getMainLooper()).idle();
            // Pages two to four show 24, 24 and 17 cells, and the dot for the current page uses
            // page_focused.
            assertEquals(counts[page - 1], ((GridView) pager.findViewById(grids[page - 1])).getAdapter().getCount());
            ImageView dot = (ImageView) activity.findViewById(dotIds[page - 1]);
            assertEquals(R.drawable.page_focused, shadowOf(dot.getDrawable()).getCreatedFromResId());
        }
        ((GridView) pager.findViewById(R.id.emoGrid4)).performItemClick(null, 16, 16);
        assertEquals("/::)/:love", box.getText().toString());

        // A second tap hides both the pager and the dots.
        Chat.tap(button);
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals(View.GONE, dots.getVisibility());
        // a touch on the focused text box closes it too
        Chat.tap(button);
        // Marks the box as focused so the next touch lands on the focused view.
        shadowOf(activity).setCurrentFocus(box);
        int[] at = new int[2];
        box.getLocationInWindow(at);
        // Window coordinates 5 px inside the box's top-left corner.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        assertEquals(View.GONE, pager.getVisibility());
        // and a touch away from the input bar hides the soft keyboard
        InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        keyboard.showSoftInput(box, 0);
        // A touch at (5, 5), away from the input bar, must leave the soft keyboard hidden.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
    }

    @Test
    public void imageViewerShowsTheImageAlsoFromTheFileCache() throws Exception {
        // This test builds the viewer itself rather than through Chat.launch, so it starts the
        // server and mounts storage for the file cache.
        Chat.serve();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Round 0 loads from the server and fills the file cache; round 1 stops the server, so the
        // same image must come from the file; round 2 asks for a name that is neither reachable
        // nor cached.
        String[] names = {"img/robot.png", "img/robot.png", "img/none.png"};
        for (int round = 0; round < names.length; round++) {
            if (round == 1) {
                Chat.stopServer();
            }
            Intent intent = new Intent(app, ImageViewerActivity.class).putExtra("img_url", HttpConfig.SERVER + names[round]);
            // the adapter gives the gallery the default image at once and loads off the main thread
            assertEquals(120, Chat.shownWidth(new ImageAdapter(app, intent).getView(0, null, null)));
            ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent).setup().get();
            ViewGroup gallery = (ViewGroup) ((ViewGroup) viewer.findViewById(android.R.id.content)).getChildAt(0);
            if (round == 2) {
                // Gives a load time to finish and runs posted work; the default must still be
                // shown.
                Thread.sleep(300);
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(120, Chat.shownWidth(gallery.getChildAt(0)));
            } else {
                // 320 px is the width of the served robot.png once its load has replaced the
                // default.
                Chat.await(() -> Chat.shownWidth(gallery.getChildAt(0)) == 320);
            }
        }
        // Chat.server is static and was stopped in round 1, so it is started again for later tests
        // in the same run.
        Chat.serve();
    }

    @Test
    public void pushAddsRobotMessagesAndShowsServerMessages() throws Exception {
        // The XGConten extra carries pushed text that appears as a robot message.
        ActivityController<WeChartActivity> controller =
                Chat.launch(new Intent(app, WeChartActivity.class).putExtra("XGConten", "早上好"));
        assertTrue(Chat.texts(controller.get()).contains("robot: 早上好"));
        // A new intent to the running activity adds another robot row the same way.
        controller.newIntent(new Intent().putExtra("XGConten", "晚安"));
        assertTrue(Chat.texts(controller.get()).contains("robot: 晚安"));

        // The message action with a message extra opens a dialog that shows the payload as
        // formatted JSON.
        controller.newIntent(new Intent("com.baiud.pushdemo.action.MESSAGE").putExtra("message", "{\"a\":1}"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The regex drops each line break and its indentation before a quote or closing brace, so
        // "{\n  \"a\": 1\n}" becomes {"a": 1}; the tab after the colon stays.
        assertEquals("Receive message from server:\n\t{\"a\": 1}",
                shadowOf(dialog).getMessage().toString().replaceAll("\\s*\n\\s*(?=[\"}])", ""));
    }

    @Test
    public void bannerFollowsTheAdStatus() throws Exception {
        // Each case is ad_status, a second stored value and the expected class of the banner's
        // first child: 0 gives a plain View, 1 and 4 a BannerView, 2 a RelativeLayout, and 4 with
        // the second value set a RelativeLayout.
        Object[][] cases = {{0, null, View.class}, {1, null, BannerView.class}, {2, null, RelativeLayout.class},
                {4, null, BannerView.class}, {4, "device", RelativeLayout.class}};
        for (Object[] c : cases) {
            app.getSharedPreferences("robot_talk", 0).edit().putInt("ad_status", (Integer) c[0])
                    .putString("", (String) c[1]).commit();
            ViewGroup banner = (ViewGroup) Chat.start().findViewById(R.id.bannercontainer);
            // Compares exact classes, so a subclass of the expected view would fail.
            assertEquals(c[2], banner.getChildAt(0).getClass());
        }
    }

    @Test
    public void keysOrientationKeyboardAndPauseChangeTheScreen() throws Exception {
        // Twelve text rows, then one robot voice row that ends up last in the list.
        stored(12);
        MessageItem voice = new MessageItem();
        voice.setType(2);
        voice.setOpenid("robot");
        // The path that the media player info is registered for further down.
        voice.setRef("/sdcard/voice.amr");
        voice.setDuration(3);
        new MessageService(app).add(voice);
        ActivityController<WeChartActivity> controller = Chat.launch(null);
        WeChartActivity activity = controller.get();

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Each volume key is expected to move the music stream by one step from 5.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = 5;
        key(activity, KeyEvent.KEYCODE_VOLUME_UP);
        assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        key(activity, KeyEvent.KEYCODE_VOLUME_DOWN);
        assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        Configuration config = new Configuration(activity.getResources().getConfiguration());
        config.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Landscape hides the top bar, and portrait shows it again.
        controller.configurationChange(config);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_top).getVisibility());
        config.orientation = Configuration.ORIENTATION_PORTRAIT;
        controller.configurationChange(config);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_top).getVisibility());

        // the soft keyboard takes the lower part of the window
        View body = activity.findViewById(R.id.body);
        ElasticScrollView list = (ElasticScrollView) activity.findViewById(R.id.lv_contain_msg);
        list.scrollTo(0, 0);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) body.getLayoutParams();
        // Weight 0 with a fixed 200 px height shrinks the body the way an opening keyboard would.
        params.weight = 0;
        params.height = 200;
        body.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        View white = activity.findViewById(R.id.rl_white);
        // While shrunk, the white strip shows above the input bar.
        assertEquals(View.VISIBLE, white.getVisibility());
        // at the end of the list as it was before the white strip took its place
        assertEquals(list.getScrollHeight() - list.getHeight() - white.getHeight(), list.getScrollY());
        // Restoring weight 1 grows the body back, and the strip hides again.
        params.weight = 1;
        params.height = 0;
        body.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, activity.findViewById(R.id.rl_white).getVisibility());

        // Registers a 3000 ms clip for the voice path so the shadow media player can prepare and
        // play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/voice.amr"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        List<View> rows = Chat.rows(activity);
        // The voice row is last because it was added after the twelve text rows.
        ImageView play = (ImageView) rows.get(rows.size() - 1).findViewById(R.id.button_audio);
        play.performClick();
        AnimationDrawable playing = (AnimationDrawable) play.getDrawable();
        // Playing runs the button's frame animation, and pausing the activity must stop it.
        assertTrue(playing.isRunning());
        controller.pause();
        assertFalse(playing.isRunning());
        // Resumed so that the key checks run on an active activity.
        controller.resume();

        // back closes the emoticon pager first, then asks before leaving
        Chat.tap(activity.findViewById(R.id.more_action));
        // Kept to show that the first back press opens no new dialog.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        key(activity, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, activity.findViewById(R.id.viewpager).getVisibility());
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        key(activity, KeyEvent.KEYCODE_BACK);
        // With the pager already closed, back shows the leave confirmation.
        assertEquals("主人记得回来哟", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }
}
