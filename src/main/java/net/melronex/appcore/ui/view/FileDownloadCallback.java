/*
 * Receives the outcome of a WebsiteConnector file download for one LoadingImageView and turns the
 * stored file into the view's bitmap. onStart posts an ImageLoadFallback to the main looper.
 * onComplete either reports an error or decodes the file from app-private storage in two passes:
 * bounds first, then a power-of-two sampled decode sized to the view. The bitmap is applied under
 * the view's lock and only if the view still holds the same URL. Every failure path hides the
 * progress bar, logs, and forwards the message to the optional listener with a null filename.
 */
package net.melronex.appcore.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import app.net.WebsiteConnector;

import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

import net.melronex.himenu.R;

/**
 * Download callback for downloading the image
 */
public class FileDownloadCallback implements WebsiteConnector.DownloadListener
{
    public final LoadingImageView loadingImageView;
    /**
     * The URL this download was started for; it is compared with the view's imageUrl before the
     * result is applied.
     */
    public final String url;
    public final WebsiteConnector.DownloadListener listener;
    /**
     * Passed on to the cache check in ImageLoadFallback.
     */
    public final Date date;

    public FileDownloadCallback(LoadingImageView loadingImageView, String url,
                                WebsiteConnector.DownloadListener listener, Date date)
    {
        this.loadingImageView = loadingImageView;
        this.url = url;
        this.listener = listener;
        this.date = date;
    }

    @Override
    public void onComplete(String error, String filename) {
        Context context = loadingImageView.context;
        if (error != null) {
            loadingImageView.progressBar.setVisibility(View.GONE);
            Log.w("net.melronex.appcore.ui.view.LoadingImageView", context.getString(R.string.connector_fileDownloadError,
                    error));
            if (listener != null) {
                listener.onComplete(context.getString(R.string.connector_fileDownloadError,
                        error), null);
            }
        } else {
            try {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // In bounds-only mode the decode returns no bitmap, so tempBitmap is null and the
                // second pass gets no bitmap to reuse through inBitmap.
                options.inJustDecodeBounds = true;
                Bitmap tempBitmap;
                try (InputStream boundsStream = context.openFileInput(filename)) {
                    tempBitmap = BitmapFactory.decodeStream(boundsStream, null, options);
                }

                // A file that decodes to no positive dimensions is treated as a failed download.
                if ((options.outHeight <= 0) || (options.outWidth <= 0)) {
                    loadingImageView.progressBar.setVisibility(View.GONE);
                    Log.w("net.melronex.appcore.ui.view.LoadingImageView", context.getString(R.string.
                            connector_fileDownloadError, "No bitmap dimensions"));
                    if (listener != null) {
                        listener.onComplete(context.getString(R.string.connector_fileDownloadError,
                                "No bitmap dimensions"), null);
                    }
                } else {
                    // Resize and downscale
                    int originalWidth = options.outWidth;
                    int originalHeight = options.outHeight;

                    // Before the view has been measured its width is 0, and the screen width
                    // stands in as the target.
                    int newWidth = loadingImageView.getMeasuredWidth();
                    if (newWidth == 0) {
                        Log.d("net.melronex.appcore.ui.view.LoadingImageView", "Image view width is zero - using screen " +
                                "dimensions as image size indicator");
                        WindowManager wm = (WindowManager) loadingImageView.context
                                .getSystemService(Context.WINDOW_SERVICE);
                        Point size = new Point();
                        wm.getDefaultDisplay().getSize(size);
                        newWidth = size.x;
                    }
                    // For portrait or square images the target width shrinks by the aspect ratio.
                    // For example, a 1000x2000 image in a 600-wide view gives 0.5 x 600 = 300.
                    if (originalWidth <= originalHeight) {
                        newWidth = (int) ((((float) originalWidth) / originalHeight) * newWidth);
                    }
                    int downscale = 1;
                    // This is 2 raised to ceil(log2(originalWidth/newWidth)). For 1000 wide with a
                    // target of 300: log2 3.33 is 1.74, which rounds up to 2, so the sample size
                    // is 4 and the decoded width is 250, which can fall below the target.
                    if (originalWidth > newWidth) {
                        downscale = (int) Math.pow(2.0, (int) Math.ceil(Math.log((((double) newWidth)
                                / originalWidth)) / Math.log(0.5)));
                    }

                    options.inBitmap = tempBitmap;
                    options.inDither = false;
                    options.inJustDecodeBounds = false;
                    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    options.inPurgeable = true;
                    options.inSampleSize = downscale;
                    options.inScaled = false;
                    Bitmap bmp;
                    // The file is opened again because the first stream was consumed by the bounds
                    // pass.
                    try (InputStream bitmapStream = context.openFileInput(filename)) {
                        bmp = BitmapFactory.decodeStream(bitmapStream, null, options);
                    }
                    // The progress bar is hidden before the URL check, so it disappears even when
                    // the result turns out to be stale.
                    loadingImageView.progressBar.setVisibility(View.GONE);
                    synchronized (loadingImageView.lock) {
                        // If loadImage, setDrawable or clearImage changed the URL during the
                        // download, the decoded bitmap is dropped and the listener is not called.
                        if ((loadingImageView.imageUrl != null) && (loadingImageView
                                .imageUrl.compareTo(url) == 0)) {
                            // setBitmap clears localFilename, so the path must be assigned after
                            // it.
                            loadingImageView.setBitmap(bmp, true);
                            loadingImageView.localFilename =
                                context.getFileStreamPath(filename).getAbsolutePath();
                            // Re-applies a scale type set through the XML attribute or
                            // setScaleType to the new image.
                            if (loadingImageView.scaleType != null) {
                                loadingImageView.imageView.setScaleType(loadingImageView.scaleType);
                            }
                            loadingImageView.requestLayout();
                            loadingImageView.imageView.requestLayout();
                            if (listener != null) {
                                listener.onComplete(null, filename);
                            }
                        }
                    }
                }
            } catch (IOException e) {
                loadingImageView.progressBar.setVisibility(View.GONE);
                Log.w("net.melronex.appcore.ui.view.LoadingImageView", context.getString(R.string.
                        connector_fileDownloadError, e.toString()));
                if (listener != null) {
                    listener.onComplete(context.getString(R.string.connector_fileDownloadError,
                            e.toString()), null);
                }
            }
        }
    }

    @Override
    public void onStart() {
        // Posting to the main looper makes the fallback's view changes run on the UI thread.
        new Handler(Looper.getMainLooper()).post(new ImageLoadFallback(this));
    }
}
