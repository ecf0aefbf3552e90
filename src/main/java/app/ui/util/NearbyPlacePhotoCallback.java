/*
 * Download listener that puts a finished photo into a nearby-place image view, or a no_image
 * placeholder when the download fails. The constructor captures the position tag the view had when
 * the download began. On completion the UI work is posted to the main activity's UI thread, the
 * progress view is hidden, and the image changes only if the view still carries that tag.
 */
package app.ui.util;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import app.api.ConsumerApi;
import app.net.WebsiteConnector;

import net.melronex.himenu.R;
import net.melronex.himenu.ui.scenes.MainActivity;

/** Callback to handle photo downloading */
public class NearbyPlacePhotoCallback implements WebsiteConnector.DownloadListener {
    /** Adapter that the callback belongs to */
    public final MainActivity.NearbyPlacesAdapter owner;

    public final ImageView progressView;
    public final ImageView imageView;
    public final int expectedTag;

    public NearbyPlacePhotoCallback(MainActivity.NearbyPlacesAdapter owner,
                                    ImageView progressView, ImageView imageView,
                                    int positionTag) {
        this.owner = owner;
        this.progressView = progressView;
        this.imageView = imageView;
        this.expectedTag = positionTag;
    }

    @Override
    public void onStart() {
        // N/A
    }

    @Override
    public void onComplete(String error, final String filePath) {
        // View changes must run on the UI thread, so the work is posted there whichever thread
        // reports completion.
        this.owner.mainActivity.runOnUiThread(() -> {
           // Hide progress view and stop animation
           progressView.setVisibility(View.GONE);
           progressView.clearAnimation();

           // A tag mismatch means the view now belongs to another position, so its image is left
           // alone. The error text is never read; only a null filePath marks failure.
           if ((filePath != null) &&
                   ((Integer) imageView.getTag() == expectedTag)) {
               // The bitmap is scaled against the measured height of aroundMeList, and a null
               // result from loading falls back to the placeholder.
               Bitmap imageBitmap = ConsumerApi.getInstance()
                       .loadScaledBitmap(owner.mainActivity, filePath,
                               owner.mainActivity.aroundMeList.getMeasuredHeight());
               if (imageBitmap != null) {
                   imageView.setImageBitmap(imageBitmap);
                   imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
               } else {
                   imageView.setImageResource(R.drawable.no_image);
                   imageView.setScaleType(ImageView.ScaleType.CENTER);
               }
           } else if (((Integer) imageView.getTag() == expectedTag)) {
               imageView.setImageResource(R.drawable.no_image);
               imageView.setScaleType(ImageView.ScaleType.CENTER);
           }
           // The image view is made visible in every case, even when the tag no longer matches.
           imageView.setVisibility(View.VISIBLE);
        });
    }
}
