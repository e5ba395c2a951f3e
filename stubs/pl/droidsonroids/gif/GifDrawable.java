// Stand-in for android-gif-drawable's GifDrawable, whose served AAR decodes with native Android
// code that can't load on this JVM: a BitmapDrawable of the GIF's first frame, not animated.
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

public class GifDrawable extends BitmapDrawable {

    public GifDrawable(byte[] bytes) throws IOException {
        super((Resources) null, decode(bytes));
    }

    public GifDrawable(String filePath) throws IOException {
        this(Files.readAllBytes(Paths.get(filePath)));
    }

    // Throws IOException unless the bytes start with a GIF header and decode to a bitmap.
    private static Bitmap decode(byte[] bytes) throws IOException {
        String head = bytes.length < 6 ? "" : new String(bytes, 0, 6, "US-ASCII");
        if (!head.equals("GIF87a") && !head.equals("GIF89a")) {
            throw new IOException("not a GIF");
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (RuntimeException e) {
            // Robolectric's legacy graphics throw here on a broken GIF instead of returning null.
            throw new IOException("GIF can't be decoded", e);
        }
        if (bitmap == null) {
            throw new IOException("GIF can't be decoded");
        }
        return bitmap;
    }
}
