package com.caltaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.view.ContextThemeWrapper;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Job 15: the QQ and WeChat shares and CustomDialog, on their stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SharesTest {
    private Activity activity;
    private File screenshot;

    @Before
    public void setUp() throws Exception {
        Chat.serve(); // before HttpConfig is read
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        screenshot = new File(Environment.getExternalStorageDirectory(), "screenshot.png");
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            Bitmap.createBitmap(360, 640, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void qzoneShareLogsInThenPostsAndToastsTheAnswer() {
        Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        new ShareToQzone(tencent, activity, activity).doPostImage();
        assertTrue(tencent.isSessionValid());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("POST share/add_share ok: 风靡网络的智能陪聊软件小贱鸡", ShadowToast.getTextOfLatestToast());
    }

    /** What a WeChat share of the screenshot sends, if anything. */
    private SendMessageToWX.Req shareToWX() throws Exception {
        ShareToWX share = new ShareToWX(activity);
        share.regToWX();
        share.shareImage();
        Field api = ShareToWX.class.getDeclaredField("api");
        api.setAccessible(true);
        return ((WXAPIFactory.LocalApi) api.get(share)).lastReq;
    }

    @Test
    public void wechatShareSendsTheScreenshotToTheTimeline() throws Exception {
        SendMessageToWX.Req req = shareToWX();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(screenshot.getPath(), req.message.mediaObject.imagePath);
        assertEquals("分享图片到朋友圈", req.message.title);
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(120, thumb.getWidth());
        assertEquals(200, thumb.getHeight());
    }

    @Test
    public void wechatShareWithoutAScreenshotSendsNothing() throws Exception {
        assertTrue(screenshot.delete());
        assertNull(shareToWX());
    }

    @Test
    public void customDialogShowsTheScreenshotMessageAndButtons() {
        List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = (dialog, which) -> clicks.add(which);
        CustomDialog dialog = new CustomDialog.Builder(activity).setMessage("看看我们的聊天")
                .setPositiveButton("分享", listener).setNegativeButton("取消", listener).create();
        dialog.show();
        ShadowLooper.idleMainLooper();
        assertEquals(R.style.Theme_dialog, ((ContextThemeWrapper) dialog.getContext()).getThemeResId());
        assertEquals("看看我们的聊天", ((TextView) dialog.findViewById(R.id.shareMessage)).getText().toString());
        ImageView image = (ImageView) dialog.findViewById(R.id.shareImage);
        assertNotNull(image.getDrawable());
        assertEquals(360, Chat.shownWidth(image));
        dialog.findViewById(R.id.comfirm).performClick();
        dialog.findViewById(R.id.cancel).performClick();
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE), clicks);
    }
}
