/*
 * Base activity that lets screens draw behind the status bar and supplies shared helpers: toolbar
 * setup, keyboard hiding, status-bar height lookup and a click handler that finishes the screen.
 * onCreate sets the window layout flags. Subclasses call setupToolbar after their layout holding
 * the toolbar views is set.
 */
package app.ui.util;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import net.melronex.himenu.R;

public class BaseActivity extends AppCompatActivity {
    /**
     * Needs views with ids toolbar and title in the current layout, plus cancel when the flag is
     * true. A true flag shows the cancel view and leaves the up setting untouched, while false
     * turns the up arrow off.
     */
    public void setupToolbar(boolean doNotSupportOverflow) {
        /** Setup the toolbar */
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        // Either adjust the action bar or show the cancel button
        if (!doNotSupportOverflow) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        }
        else {
            findViewById(R.id.cancel).setVisibility(View.VISIBLE);
        }

        // The built-in title is switched off above, so the activity title is shown through this
        // TextView instead, and a layout without it shows no title.
        TextView textTitle = (TextView) toolbar.findViewById(R.id.title);
        if (textTitle != null) {
            textTitle.setText(getTitle());
        }


    }

    /** Hides the keyboard */
    public void hideKeyboard() {
        // Acts only when some view has focus, because that view supplies the window token the
        // input manager needs.
        View focus = this.getWindow().getCurrentFocus();
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            if (manager != null) {
                manager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
            }
            focus.clearFocus();
        }
    }

    /** Gets the height of the status bar */
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform status_bar_height dimension by name; an id of 0 means not found,
        // and the method then returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Public with a View argument so a layout can bind it through an onClick attribute.
     */
    public void onBackClick(View view) {
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Lay out behind the status bar; use dark status bar icons on API 23+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The new flags are ORed into the current ones so flags set elsewhere are kept.
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        } else {
            getWindow().getDecorView().setSystemUiVisibility(getWindow().getDecorView().getSystemUiVisibility() |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        }
    }
}
