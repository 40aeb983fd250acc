/*
 * Robolectric harness that builds UI_app through setup() and drains the main looper until
 * ThisDatabase reports the world as created. It then walks the decor view, printing each visible
 * text, and renders the view into a PNG under target.
 */
package com.selnerel.user.mind;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selnerel.user.mind.architecture.ThisDatabase;
import com.selnerel.user.mind.ui.UI_app;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): runs UI_app on Robolectric, the host here, lets the load finish,
 * prints the texts the main screen shows and saves a screenshot of it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        UI_app app = Robolectric.buildActivity(UI_app.class).setup().get();
        // The world-created value arrives through the main looper, so the loop drains it, sleeps
        // 10 ms and tries again until the value is 1, with no upper bound.
        while (1 != ThisDatabase.Companion.getInstance().getScWorldCreated().getValue()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more drain lets the UI react to world creation before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        View root = app.getWindow().getDecorView();
        print(root);
        // The bitmap takes the decor view's laid-out size; the configured screen of 360x640 dp at
        // xhdpi (2x density) is 720x1280 px.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/start.png").getAbsoluteFile();
        // mkdirs creates the target folder when it is missing. PNG is lossless, so the quality
        // argument of 100 has no effect.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }

    private void print(View view) {
        // An INVISIBLE or GONE view hides its whole subtree. Non-empty TextView texts print in
        // depth-first child order.
        if ( View.VISIBLE != view.getVisibility() ) return;
        if ( view instanceof TextView && 0 < ((TextView) view).getText().length() ) {
            System.out.println(((TextView) view).getText());
        }
        if ( view instanceof ViewGroup ) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
