package net.melronex.appcore.ui.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import net.melronex.appcore.ui.view.LoadingImageView;
import net.melronex.himenu.R;

import java.util.ArrayList;
import java.util.Date;

/**
 * Full-screen slider over the "urls" extra (String[]), opened at "index". Each page is a zoomable
 * LoadingImageView that loads its url with the date at the same index of "last_modified_array" (an
 * ArrayList of Date). page_control holds one dot per page, the current one opaque. A tap on a
 * picture toggles fullscreen.
 */
public class PictureSliderActivity extends Activity
{
    /** Look of the slider, from the "style" extra. LIGHT is a white background with dark icons. */
    public enum Style {
        LIGHT
    }

    public boolean fullscreen;
    public Style style;
    public String[] urls;
    public ArrayList<Date> lastModifiedDates;
    public ViewPager pager;
    public LinearLayout pageControl;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_slider);

        urls = getIntent().getStringArrayExtra("urls");
        lastModifiedDates = (ArrayList<Date>) getIntent().getSerializableExtra("last_modified_array");
        style = (Style) getIntent().getSerializableExtra("style");

        pager = findViewById(R.id.pager);
        if (style == Style.LIGHT) {
            pager.setBackgroundColor(Color.WHITE);
        }
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                LoadingImageView page = new LoadingImageView(PictureSliderActivity.this, null, 0f, false, true, true);
                page.setScaleType(ImageView.ScaleType.FIT_CENTER);
                page.getImageView().setOnClickListener(v -> {
                    fullscreen = !fullscreen;
                    applyFullscreen();
                });
                container.addView(page);
                page.loadImage(urls[position], lastModifiedDates.get(position), null, false);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });

        pageControl = findViewById(R.id.page_control);
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (String url : urls) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.DKGRAY);
            View dotView = new View(this);
            dotView.setBackground(dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size / 2, size / 2, size / 2);
            pageControl.addView(dotView, params);
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });

        int index = getIntent().getIntExtra("index", 0);
        pager.setCurrentItem(index, false);
        showPage(index);
        applyFullscreen();
    }

    /** Makes the dot of the given page opaque and the others faint. */
    public void showPage(int index) {
        for (int i = 0; i < pageControl.getChildCount(); i++) {
            pageControl.getChildAt(i).setAlpha(i == index ? 1.0f : 0.3f);
        }
    }

    /** Hides the status bar in fullscreen, and shows it otherwise. */
    public void applyFullscreen() {
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        if (fullscreen) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        } else if (style == Style.LIGHT && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
