/*
 * Caps a LinearLayout's measured size before handing off to LinearLayout.onMeasure. It first
 * applies absolute maxWidth and maxHeight limits, from XML or the setters, and then fractions of
 * the parent's last measured size. The parent is cast to ViewGroup, so any other parent type
 * throws. While the parent has no measured size, only the absolute limits apply and a layout of
 * the parent is requested. The setters store values without requesting a new layout.
 */
package net.melronex.appcore.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import net.melronex.himenu.R;

/**
 * LinearLayout with max width specified in the XML.
 *
 * You can use this hidden attributes:
 * - maxWidth (in pixels);
 * - maxHeight (in pixels);
 * - relativeWidth (relative part 0..1 to available width);
 * - relativeHeight (relative part 0..1 to available height).
 *
 * This class does not work if its parent is NOT ViewGroup
 */
public class MaxWidthLinearLayout extends LinearLayout
{
    /**
     * Integer.MAX_VALUE means no limit; the relative fields use 1f for no limit.
     */
    public int maxHeight = Integer.MAX_VALUE;
    public int maxWidth = Integer.MAX_VALUE;
    public float relativeHeight = 1f;
    public float relativeWidth = 1f;

    public MaxWidthLinearLayout(Context context) {
        super(context);
    }

    public MaxWidthLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = getContext().obtainStyledAttributes(attrs,
            R.styleable.MaxWidthLinearLayout);
        maxHeight = a.getDimensionPixelSize(
            R.styleable.MaxWidthLinearLayout_android_maxHeight, Integer.MAX_VALUE);
        maxWidth = a.getDimensionPixelSize(
            R.styleable.MaxWidthLinearLayout_android_maxWidth, Integer.MAX_VALUE);
        relativeHeight = a.getFloat(
            R.styleable.MaxWidthLinearLayout_relativeHeight, 1f);
        relativeWidth = a.getFloat(
            R.styleable.MaxWidthLinearLayout_relativeWidth, 1f);
        a.recycle();
    }

    public int getMaxHeight() {
        return maxHeight;
    }

    public int getMaxWidth() {
        return maxWidth;
    }

    public float getRelativeHeight() {
        return relativeHeight;
    }

    public float getRelativeWidth() {
        return relativeWidth;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);

        // The width mode is kept. For example, a maxWidth of 400 against an offered 1000 EXACTLY
        // becomes 400 EXACTLY.
        if ((maxWidth > 0) && (maxWidth < Integer.MAX_VALUE) && (maxWidth < width)) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth,
                MeasureSpec.getMode(widthMeasureSpec));
            width = MeasureSpec.getSize(widthMeasureSpec);
        }
        // maxHeight applies when set and smaller than the offered height, or when the height is
        // unspecified, and then switches the height mode to AT_MOST.
        if ((maxHeight > 0) && (maxHeight < Integer.MAX_VALUE) && ((maxHeight < height)
                || (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED))) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);
            height = MeasureSpec.getSize(heightMeasureSpec);
        }

        // The parent's measured size comes from its most recent pass.
        int parentWidth = ((ViewGroup) getParent()).getMeasuredWidth();
        int parentHeight = ((ViewGroup) getParent()).getMeasuredHeight();
        if ((parentWidth > 0) && (parentHeight > 0)) {
            int newWidth;

            // Example: a parent width of 1000, relativeWidth 0.5 and an offered 800 give
            // min(maxWidth, 500) = 500, applied because 800 exceeds 500. A value of 1f never
            // applies.
            newWidth = (int) Math.min(this.maxWidth, relativeWidth * parentWidth);
            if ((relativeWidth != 1f) && (width > (parentWidth * relativeWidth))) {
                widthMeasureSpec = MeasureSpec.makeMeasureSpec(newWidth,
                    MeasureSpec.getMode(widthMeasureSpec));
            }

            // Same rule for height, capped by both maxHeight and the parent fraction.
            int newHeight = (int) Math.min(this.maxHeight, relativeHeight * parentHeight);
            if ((relativeHeight != 1f) && (height > (parentHeight * relativeHeight))) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(newHeight,
                    height < newHeight ? MeasureSpec.EXACTLY :
                        MeasureSpec.getMode(heightMeasureSpec));
            }
        } else {
            // An unmeasured parent gets another layout pass, so the relative limits can apply once
            // its size is known.
            getParent().requestLayout();
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeight(int maxHeight) {
        this.maxHeight = maxHeight;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public void setRelativeHeight(float relativeHeight) {
        this.relativeHeight = relativeHeight;
    }

    public void setRelativeWidth(float relativeWidth) {
        this.relativeWidth = relativeWidth;
    }
}
