/*
 * Loading overlay that inflates view_loading into itself and starts hidden. Show and hide switch
 * its visibility and start or clear the scale animation on the inner image.
 */
package net.melronex.himenu.ui.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import net.melronex.himenu.R;

public class LoadingView extends FrameLayout {
    public ImageView loadingImage;
    /**
     * Only the constructor that takes attributes exists, so the view is meant to be created from
     * XML.
     */
    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_loading, this);

        loadingImage = findViewById(R.id.loading_image);
        setVisibility(View.GONE);
    }

    public void hide() {
        loadingImage.clearAnimation();
        setVisibility(View.GONE);
    }

    public void show() {
        setVisibility(View.VISIBLE);
        // A new animation is loaded on each call to show, so it restarts from the beginning.
        Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_animation);
        loadingImage.startAnimation(animation);
    }
}
