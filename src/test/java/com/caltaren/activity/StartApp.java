package com.caltaren.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The README's start: the host's part. Launches WeChartActivity against the chat server
 * stand-in, sends each text of -Dsay (split on "|") through the input bar, prints the chat list
 * and saves the screen to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void run() throws Exception {
        WeChartActivity activity = Chat.start();
        System.out.println("chat server stand-in: " + HttpConfig.SERVER);
        Chat.await(() -> Chat.texts(activity).size() > 0);
        for (String text : System.getProperty("say", "").split("\\|")) {
            if (!text.isEmpty()) {
                int before = Chat.texts(activity).size();
                Chat.send(activity, text);
                Chat.await(() -> Chat.texts(activity).size() > before + 1);
            }
        }
        // images arrive on their own threads
        Chat.await(() -> Chat.rows(activity).stream().map(row -> row.<View>findViewById(R.id.id_img))
                .allMatch(image -> image == null || image.hasOnClickListeners()));
        System.out.println("chat list:");
        for (String line : Chat.texts(activity)) {
            System.out.println("  " + line);
        }
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screen.png");
    }
}
