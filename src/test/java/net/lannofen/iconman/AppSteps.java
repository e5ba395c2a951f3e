package net.lannofen.iconman;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;

import com.avos.avoscloud.AVObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

/**
 * Steps the tests share: image files in .iconman, an empty cloud store, starting the app and
 * running what it posted to the main thread.
 */
public class AppSteps {
    /** A 1x1 GIF89a. */
    public static final byte[] GIF = {'G', 'I', 'F', '8', '9', 'a', 1, 0, 1, 0, (byte) 0x80, 0, 0,
            (byte) 0xff, 0, 0, 0, 0, 0, '!', (byte) 0xf9, 4, 0, 0, 0, 0, 0,
            ',', 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 'D', 1, 0, ';'};

    /**
     * A real 4x4 red PNG encoded by Bitmap.compress, for tests that need a non-GIF image.
     */
    public static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A path under .iconman on external storage, e.g. "a.gif" or "tmp/b.gif". */
    public static File iconman(String name) {
        return new File(Environment.getExternalStorageDirectory(), ".iconman/" + name);
    }

    public static File write(String name, byte[] data) throws IOException {
        File file = iconman(name);
        // Creates missing parents so names with a folder, such as "tmp/b.gif", can be written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** Starts the app on an empty cloud store (the stand-in's store outlives a test). */
    public static IconManActivity start() {
        // Reached by reflection and cleared before the activity is built, so nothing loaded at
        // start-up comes from an earlier test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(AVObject.class, "store").clear();
        IconManActivity activity = Robolectric.buildActivity(IconManActivity.class).setup().get();
        // Runs the main-thread work posted during setup, so callers get a started activity.
        idle();
        return activity;
    }

    public static void idle() {
        // Runs only tasks already queued on the main looper; background work is not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
