/*
 * Shows a PDF inside a WebView through a bundled pdf.js viewer page; by default the PDF is the
 * terms document from a remote gateway. onCreate copies the viewer's asset files into app-private
 * storage when they are missing, then calls loadPdfViewer. loadPdfViewer opens the local
 * index.html and passes it the PDF address, a page size and a margin as query parameters. The zoom
 * field is shared state: onCreate sets it to 2 and each onTrimMemory call shrinks it before
 * reloading, so every memory warning gives a smaller rendering. Any IOException closes the screen
 * with a slide-out animation.
 */
package net.melronex.himenu.ui.scenes.login;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;

import app.ui.util.BaseActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.Locale;

import net.melronex.himenu.R;

public class TermsActivity extends BaseActivity {

    /**
     * Default document address, built with the device's language code. onCreate replaces it when
     * the launching intent carries a "filename" extra.
     */
    public String url = "https://service.example/app/gateway.php?cmd=terms&lang=" + Locale.getDefault().getLanguage();

    /**
     * Files copied from the "pdfviewer" asset folder. The first entry is the page loaded into the
     * WebView.
     */
    public String[] assetNames = new String[]{
            "index.html",
            "compatibility.js",
            "pdf.js",
            "pdf.worker.js"
    };

    public WebView webView = null;

    /**
     * Multiplier applied to the shorter screen side when computing the page size.
     */
    public float zoom;

    @Override
    public void onTrimMemory(int level) {

        Log.w(TermsActivity.class.getName(), "Running low on memory: " + level);

        // Blanks the page and drops history and cache before reloading at a lower zoom. Successive
        // calls take zoom from 2 to 1.5 to 1.125.
        webView.loadUrl("about:blank");
        webView.clearHistory();
        webView.clearCache(true);

        zoom *= .75f;
        loadPdfViewer();
    }

    public void loadPdfViewer() {

        try {

            File fp = getFileStreamPath(assetNames[0]);

            WebSettings ws = webView.getSettings();
            ws.setJavaScriptEnabled(true);
            // Lets scripts in the local file page load the remote PDF address passed in the query.
            ws.setAllowUniversalAccessFromFileURLs(true);

            Point display = new Point();
            getWindowManager().getDefaultDisplay().getSize(display);

            // Page size is capped at 1000 and scaled by the current zoom; the margin is 5% of the page size
            int size = (int) Math.min(1000, Math.min(display.x, display.y) * zoom);
            // Example: on a 1080x1920 screen with zoom 2, size is min(1000, 2160) = 1000 and
            // margin is 1000 / 9 * 10 * 0.05 ≈ 55.
            int margin = (int) (size / 9d * 10d * 0.05);

            ws.setBuiltInZoomControls(true);
            ws.setLoadWithOverviewMode(true);
            ws.setNeedInitialFocus(true);
            ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            webView.setWebChromeClient(new WebChromeClient());

            webView.loadUrl("file://" + fp.getAbsolutePath() + "?file=" + URLEncoder.encode(url, "UTF-8") + "&size=" + size + "&margin=" + margin);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            // Fits the page plus both margins to the screen width. For the example above this is
            // 100 * 1080 / 1110 = 97 by integer division.
            webView.setInitialScale(100 * display.x / (margin * 2 + size));
        }
        catch (IOException e) {
            finish();
            overridePendingTransition(R.anim.none, R.anim.slide_out);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_terms);
        super.onCreate(savedInstanceState);

        /*
         * Parse incoming intent
         */
        Intent intent = getIntent();
        if (intent != null) {

            if (intent.hasExtra("filename")) {

                // The extra is used as the PDF address in place of the terms URL.
                url = intent.getStringExtra("filename");

                setTitle(R.string.order_menu_allergensInfo);
            }
        }

        setupToolbar(true);

        ImageButton cancel = findViewById(R.id.cancel);
        cancel.setImageResource(R.drawable.icon_close_new);

        try {

            // Copy the bundled PDF viewer files into internal storage if missing
            for (String asset : this.assetNames) {

                File fp = getFileStreamPath(asset);
                if (!fp.exists()) {

                    AssetManager am = getAssets();
                    // A copy that fails partway is deleted, so it is not taken as present later.
                    try (InputStream is = am.open("pdfviewer/" + asset);
                         FileOutputStream fos = openFileOutput(asset, Context.MODE_PRIVATE)) {
                        byte[] buffer = new byte[2048];
                        int len;
                        // read returns -1 at the end of the stream, which ends the loop.
                        while ((len = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    } catch (IOException e) {
                        deleteFile(asset);
                        throw e;
                    }
                }
            }

            webView = findViewById(R.id.webview);

            // Must be set before loadPdfViewer, which reads it to compute the page size.
            zoom = 2f;

            loadPdfViewer();

        }
        catch (IOException e) {
            finish();
            overridePendingTransition(R.anim.none, R.anim.slide_out);
        }
    }

    public void onCancelClick(View view) {

        finish();
        overridePendingTransition(R.anim.none, R.anim.slide_out);
    }
}
