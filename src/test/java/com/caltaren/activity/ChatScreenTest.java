/*
 * Launches the chat activity against the local chat server. It checks that the top bar, the menu
 * button, the message list and each control of the input bar are on screen, and that the banner
 * container is visible.
 */
package com.caltaren.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatScreenTest {

    @Test
    public void startShowsTheChatScreen() throws Exception {
        WeChartActivity activity = Chat.start();
        assertTrue(activity.findViewById(R.id.rl_top).isShown());
        assertTrue(activity.findViewById(R.id.menu).isShown());
        assertTrue(activity.findViewById(R.id.lv_contain_msg).isShown());
        for (int id : new int[] {R.id.to_voice, R.id.et_msgInfo, R.id.more_action, R.id.bt_send_msginfo}) {
            assertTrue(activity.findViewById(id).isShown());
        }
        // Only the container's own visibility flag is checked, not whether anything inside it is
        // drawn.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bannercontainer).getVisibility());
    }
}
