/*
 * Toolbar whose titles are written into a child TextView with id title instead of the toolbar's
 * built-in title.
 */
package net.melronex.himenu.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import net.melronex.himenu.R;

public class CustomToolbar extends Toolbar {

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbar(Context context) {
        super(context);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Does nothing when the layout has no such child.
        TextView view = (TextView)findViewById(R.id.title);
        if (view != null) {
            view.setText(title);
        }
    }

    @Override
    public void setTitle(int resId) {
        // Unlike the CharSequence overload, this one expects the title child to exist.
        TextView view = (TextView)findViewById(R.id.title);
        view.setText(resId);
    }
}
