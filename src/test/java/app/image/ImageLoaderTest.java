/*
 * Writes PNGs of known size into app-private storage with ImageIO, then loads them through
 * ImageLoader.loadScaledBitmap to check how the width limit scales them down by halving.
 */
package app.image;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
    final Context context = RuntimeEnvironment.getApplication();

    /** Writes a PNG of the given size, loads it and gives the loaded width and height. */
    String load(int width, int height, int widthLimit) throws Exception {
        try (OutputStream out = context.openFileOutput("image.png", Context.MODE_PRIVATE)) {
            ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", out);
        }
        Bitmap bitmap = ImageLoader.getInstance().loadScaledBitmap(context, "image.png", widthLimit);
        return bitmap.getWidth() + "x" + bitmap.getHeight();
    }

    @Test
    public void halvesWhileTheImageStaysOverTheLimit() throws Exception {
        // 4000 halved gives 2000, which is still over 1080, and halving again would give 1000,
        // which is not, so one halving is kept. The tall image shows that the longer side is
        // judged, not just the width, and 800 stays unscaled.
        assertEquals("2000x500", load(4000, 1000, 1080));
        assertEquals("500x2000", load(1000, 4000, 1080));
        assertEquals("800x800", load(800, 800, 1080));
        // A limit of 0 falls back to the screen width. Four screens wide halves once to two,
        // because halving again would land exactly on the limit rather than over it.
        int screen = context.getResources().getDisplayMetrics().widthPixels;
        assertEquals((4 * screen / 2) + "x" + (screen / 2), load(4 * screen, screen, 0));
    }
}
