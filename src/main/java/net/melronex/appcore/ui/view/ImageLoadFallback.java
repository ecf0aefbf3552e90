/*
 * Runs on the main thread when a download starts: it blanks the image view, and shows the progress
 * bar only when WebsiteConnector reports no valid cache for the URL and date. A cached load
 * therefore never flashes the spinner.
 */
package net.melronex.appcore.ui.view;

import android.view.View;

import app.net.WebsiteConnector;

public class ImageLoadFallback implements Runnable
{
    public final FileDownloadCallback fileDownloadCallback;

    public ImageLoadFallback(FileDownloadCallback fileDownloadCallback) {
        this.fileDownloadCallback = fileDownloadCallback;
    }

    @Override
    public void run() {
        fileDownloadCallback.loadingImageView.imageView.setImageDrawable(null);
        if (!WebsiteConnector.getInstance().isCacheValid(fileDownloadCallback
                .loadingImageView.context, fileDownloadCallback.url, fileDownloadCallback.date)) {
            fileDownloadCallback.loadingImageView.progressBar.setVisibility(View.VISIBLE);
        }
    }
}
