/*
 * Download listener that fills a search-result image view with a finished photo, or with the
 * no_image placeholder on failure. The position tag passed to the constructor is checked against
 * the view's current tag before any image is set. The work runs on the main activity's UI thread
 * and always hides the progress view first.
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
public class SearchResultPhotoCallback implements WebsiteConnector.DownloadListener {
    /** Adapter that the callback belongs to */
    public final MainActivity.SearchResultsAdapter owner;

    public final ImageView progressView;
    public final ImageView imageView;
    public final int expectedTag;

    public SearchResultPhotoCallback(MainActivity.SearchResultsAdapter owner,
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
        // Completion may be reported off the UI thread, so all view updates are posted to it.
        this.owner.mainActivity.runOnUiThread(() -> {
           // Hide progress view and stop animation
           progressView.setVisibility(View.GONE);
           progressView.clearAnimation();

           // Only a null filePath counts as failure, since the error argument is ignored. If the
           // view has been rebound to another position its tag differs and no image is set.
           if ((filePath != null) &&
                   ((Integer) imageView.getTag() == expectedTag)) {
               // Decoding scales against aroundMeList's measured height, the same list height the
               // nearby-place callback uses, and a failed decode shows the placeholder centered.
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
           // Visibility is restored whether or not the tag matched, so the view never stays hidden
           // after a download ends.
           imageView.setVisibility(View.VISIBLE);
        });
    }
}
