/*
 * Decodes app-private image files at a reduced size and rotates three resource bitmaps through an
 * ImageView. loadScaledBitmap reads a file twice: first only its dimensions, to choose a
 * power-of-two sample size, then the pixels at that size. swapImages keeps previous, current and
 * next bitmaps in fields of one lazily created shared instance, and recycles the old ones before
 * decoding new ones.
 */
package app.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

import net.melronex.himenu.R;

public class ImageLoader {
    public static ImageLoader instance;

    public ImageView imageView;
    public Bitmap previousBitmap, currentBitmap, nextBitmap;

    public static ImageLoader getInstance() {
        if (ImageLoader.instance == null) {
            ImageLoader.instance = new ImageLoader();
        }

        return ImageLoader.instance;
    }

    /**
     * Load a scaled bitmap.
     *
     * @param context The context to use.
     * @param fileName The filename from where to load an image.
     * @param widthLimit A width to scale to, or 0 to use the screen width.
     * @return The loaded scaled bitmap or null if loading failed.
     */
    public Bitmap loadScaledBitmap(Context context, String fileName, int widthLimit) {
        Bitmap bitmap = null;
        try {
            // Use the InSampleSize feature of the BitmapFactory to reduce the used resources.
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
            // are allocated.
            options.inJustDecodeBounds = true;

            // The bounds pass uses up this stream, which is why the file is opened a second time
            // for the real decode.
            try (InputStream boundsStream = context.openFileInput(fileName)) {
                BitmapFactory.decodeStream(boundsStream, null, options);
            }
            // When a file is not a readable image its dimensions stay unset, so the method logs a
            // warning and returns null.
            if (options.outHeight > 0 && options.outWidth > 0) {
                int sampleSize = 1, bitmapWidth = options.outWidth, bitmapHeight = options.outHeight;

                int samepleWidth = widthLimit;
                // A widthLimit of 0 makes the display width in pixels the target.
                if (samepleWidth == 0) {
                    WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    Point size = new Point();
                    wm.getDefaultDisplay().getSize(size);
                    samepleWidth = size.x;
                }

                // For portrait or square images the target shrinks by the aspect ratio. Example: a
                // 3000x4000 file on a 1080-pixel screen gives 3000/4000*1080 = 810.
                if (bitmapWidth <= bitmapHeight) {
                    samepleWidth = (int) ((float) bitmapWidth / (float) bitmapHeight * (float) samepleWidth);
                }

                // Halves only while the halved width still exceeds the target, so the decoded
                // width stays at or above it. Continuing the example, 1500 > 810 gives sample 2,
                // and 750 stops the loop, so the image decodes at 1500x2000.
                while (bitmapWidth / 2 > samepleWidth) {
                    bitmapWidth /= 2;
                    bitmapHeight /= 2;
                    sampleSize *= 2;
                }

                options.inDither = false;
                options.inJustDecodeBounds = false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                options.inSampleSize = sampleSize;
                // With density scaling off, inSampleSize alone sets the decoded size.
                options.inScaled = false;

                try (InputStream bitmapStream = context.openFileInput(fileName)) {
                    bitmap = BitmapFactory.decodeStream(bitmapStream, null, options);
                }
            } else {
                Log.w(ImageLoader.class.getName(), context.getString(R.string.connector_fileDownloadError, "No bitmap dimensions"));
            }
        } catch (IOException e) {
            Log.w(ImageLoader.class.getName(), "Unable to load icon: " + e);
        }

        return bitmap;
    }

    public void swapImages(Context context, int resourceToBeLoadedId, int resourceToBeCachedId, ImageView imageView) {
        // The view from the previous call still shows currentBitmap, so it is switched to
        // nextBitmap before currentBitmap is recycled below.
        if (this.imageView != null) {
            this.imageView.setImageBitmap(nextBitmap);
        }

        if (currentBitmap != null) {
            currentBitmap.recycle();
        }
        if (previousBitmap != null) {
            previousBitmap.recycle();
        }

        // The new current bitmap comes from resourceToBeLoadedId, the old next becomes previous,
        // and resourceToBeCachedId is decoded ahead of time into next.
        currentBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(resourceToBeLoadedId));
        previousBitmap = nextBitmap;
        nextBitmap = BitmapFactory.decodeStream(context.getResources().openRawResource(resourceToBeCachedId));

        this.imageView = imageView;
        this.imageView.setImageBitmap(currentBitmap);
    }

    public interface Callback<T> {
        void onResult(String error, T value);
    }
}
