/*
 * Shows a count fetched from the server through ConsumerApi.fetchCibus. loadCibusCount hides both
 * the error view and the count view, shows the loading view, and runs the fetch on a new thread.
 * The callback runs on the UI thread and reveals exactly one of the two views. Tapping the error
 * view calls loadCibusCount again as a retry.
 */
package net.melronex.himenu.ui.scenes.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.api.ConsumerApi;
import app.image.ImageLoader;
import app.ui.util.BaseActivity;

import net.melronex.himenu.R;
import net.melronex.himenu.ui.utils.LoadingView;

public class MenuMyCibusActivity extends BaseActivity {

    public LoadingView loadingView;

    public void loadCibusCount() {

        // Both views are hidden first, so a retry never shows stale results while loading.
        findViewById(R.id.cibus_error).setVisibility(View.GONE);
        findViewById(R.id.cibus_count).setVisibility(View.GONE);

        loadingView.show();

        final ConsumerApi api = ConsumerApi.getInstance();
        api.initialize(this);

        ImageLoader.Callback<Integer> callback = (error, cibusCount) -> runOnUiThread(() -> {

            loadingView.hide();

            // A non-null error takes priority over any count value.
            if (error != null) {

                findViewById(R.id.cibus_error).setVisibility(View.VISIBLE);

                AlertDialog.Builder ad = new AlertDialog.Builder(MenuMyCibusActivity.this);
                ad
                        .setTitle(getString(R.string.app_name))
                        .setMessage(error)
                        .setPositiveButton(R.string.label_ok, null)
                        .show();

            }
            else {

                findViewById(R.id.cibus_count).setVisibility(View.VISIBLE);

                TextView cibus = findViewById(R.id.cibus_count);
                cibus.setText(String.valueOf(cibusCount));
            }

        });

        // Without stored credentials no request is made, and the error view and dialog appear at
        // once.
        if (api.consumer != null && api.consumer.username != null && api.consumer.password != null) {

            new Thread(() -> api.fetchCibus(MenuMyCibusActivity.this, callback)).start();
        }
        else {

            callback.onResult(getString(R.string.connector_requestError), null);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_menu_cibus);
        super.onCreate(savedInstanceState);

        setupToolbar(false);

        loadingView = findViewById(R.id.loading);
        loadCibusCount();

    }

    public void onErrorClick(View view) {

        loadCibusCount();
    }

    public void onInfoClick(View v) {

        // Opens the address in whichever app handles ACTION_VIEW, usually a browser.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse("http://www.website.example"));
        startActivity(browserIntent);
    }
}
