/*
 * Picture slider that hides the page indicator and makes the window immersive fullscreen without
 * an action bar whenever the fullscreen flag is set. When the flag is off, it restores the normal
 * system bars and the action bar.
 */
package net.melronex.himenu.ui.utils;

import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import net.melronex.appcore.ui.activity.PictureSliderActivity;
import net.melronex.himenu.R;

public class CustomPictureSliderActivity extends PictureSliderActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The lookup may return null, so the page control is hidden only when it is found.
        View pageControl = findViewById(R.id.page_control);
        if (pageControl != null) {
            pageControl.setVisibility(View.GONE);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Gaining focus always turns fullscreen back on, while losing focus leaves the inherited
        // flag as it was.
        if ( hasFocus ) {
            fullscreen = true;
        }
        if (fullscreen) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_FULLSCREEN
                            // Set the content to appear under the system bars so that the
                            // content doesn't resize when the system bars hide and show.
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.hide();
            }
        }
        else {
            // Clears all system UI flags but keeps dark status bar icons on API 23 and later,
            // where that flag exists.
            int option = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            getWindow().getDecorView().setSystemUiVisibility(option);
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.show();
            }
        }
    }
}
