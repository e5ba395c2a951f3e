/*
 * Starts IconManActivity through Robolectric's full lifecycle and runs whatever setup queued on
 * the main looper. It then prints each tab's title, marking the current one. Finally it draws the
 * window's decor view into a bitmap and writes it out as a PNG. Native graphics mode makes that
 * draw render real pixels.
 */
package net.lannofen.iconman;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android would, under Robolectric: prints the tabs and which one is current,
 * and saves a screenshot of the window to target/start.png. Run by the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        IconManActivity activity = Robolectric.buildActivity(IconManActivity.class).setup().get();
        // Runs handler posts queued during setup, such as the stub SDK callbacks that
        // AVObject.post sends to the main looper, so the tab state printed below reflects them.
        shadowOf(Looper.getMainLooper()).idle();
        TabHost tabHost = (TabHost) activity.findViewById(android.R.id.tabhost);
        TabWidget tabs = tabHost.getTabWidget();
        for (int i = 0; i < tabs.getTabCount(); i++) {
            // Each tab's title lives in a custom view with id tabsText; a tab without it gives
            // null and getText throws.
            TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(R.id.tabsText);
            System.out.println("tab " + i + ": " + title.getText()
                    + (i == tabHost.getCurrentTab() ? "  <- current" : ""));
        }
        View window = activity.getWindow().getDecorView();
        // createBitmap throws for a zero width or height, so setup must already have laid out the
        // window.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The path resolves against the working directory; if target does not exist,
        // FileOutputStream throws FileNotFoundException.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality of 100 has no effect on PNG, which is lossless.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }
}
