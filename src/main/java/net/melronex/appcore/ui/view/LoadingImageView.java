/*
 * A FrameLayout that stacks an image view under a centred ProgressBar and loads images by URL
 * through WebsiteConnector. The image view is a RoundedImageView by default, or a plain or
 * ZoomableImageView when useImageView is set. loadImage records imageUrl and imageDate under lock
 * and starts a download with a FileDownloadCallback, which applies the decoded bitmap only if
 * imageUrl still matches. The isInLock flags tell each method whether the caller already holds
 * lock. The view owns the current bitmap and recycles it when it is replaced or when the view is
 * detached. A positive ratio fixes the aspect in onMeasure, and onSizeChanged reloads the image
 * when the view outgrows it.
 */
package net.melronex.appcore.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import app.net.WebsiteConnector;
import app.ui.image.RoundedImageView;
import app.ui.image.ZoomableImageView;

import java.util.Date;

import net.melronex.himenu.R;

/**
 * Allows to load images from the inet
 */
public class LoadingImageView extends FrameLayout
{
    public ImageView.ScaleType scaleType;

    /**
     * Set only through setBitmap, and recycled by clearBitmap.
     */
    public Bitmap currentBitmap;
    public ImageView imageView;
    public Context context;
    public Date imageDate;
    public String imageUrl;
    public ProgressBar progressBar;
    /**
     * Guards imageUrl, imageDate, localFilename and currentBitmap; FileDownloadCallback takes the
     * same lock.
     */
    public final Object lock = new Object();
    /**
     * Absolute path of the downloaded file, set only after a successful decode and reset by every
     * setter and clear.
     */
    public String localFilename;
    /**
     * Width divided by height; a value of 0 or less turns off aspect sizing.
     */
    public float ratio;
    /**
     * When true, the available height drives the width instead of the width driving the height.
     */
    public boolean ratioForceVertical;

    public LoadingImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0f, false, false, false);
    }

    public LoadingImageView(Context context, AttributeSet attrs,
                                    float ratio, boolean ratioForceVertical,
                                    boolean useImageView, boolean zoomable)
    {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LoadingImageView, 0, 0);

        // XML values override the ratio arguments. The boolean options are ORed, so either the
        // argument or the attribute can turn them on.
        ratio = a.getFloat(R.styleable.LoadingImageView_ratio, ratio);
        ratioForceVertical = a.getBoolean(R.styleable.LoadingImageView_ratioForceVertical, ratioForceVertical);
        useImageView = useImageView || a.getBoolean(R.styleable.LoadingImageView_useImageView, false);
        zoomable = zoomable || a.getBoolean(R.styleable.LoadingImageView_zoomable, false);

        this.context = context;
        if (useImageView) {
            if (zoomable) {
                imageView = new ZoomableImageView(context);
            } else {
                imageView = new ImageView(context, null);
            }
        } else {
            imageView = new RoundedImageView(context, null);
        }
        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        this.ratio = ratio;
        this.ratioForceVertical = ratioForceVertical;

        progressBar = new ProgressBar(context, null);

        if (useImageView) {
            // The integer attribute is matched against the ScaleType enum ordinal, with CENTER as
            // the default. When nothing matches, no scale type is set and the field stays null.
            int scaleType = a.getInt(R.styleable.LoadingImageView_android_scaleType, ImageView.ScaleType.CENTER.ordinal());
            ImageView.ScaleType[] scaleTypes = ImageView.ScaleType.values();
            for (ImageView.ScaleType type : scaleTypes) {
                if (type.ordinal() == scaleType) {
                    imageView.setScaleType(type);
                    this.scaleType = type;
                    break;
                }
            }

            // adjustViewBounds defaults to true when attrs exist but lack the attribute, and is
            // false when attrs is null.
            if ((attrs != null) && (attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android",
                    "adjustViewBounds", true)))
            {
                imageView.setAdjustViewBounds(true);
            } else {
                imageView.setAdjustViewBounds(false);
            }
        } else {
            RoundedImageView rounded = (RoundedImageView) imageView;
            rounded.setCornerRadius(a.getDimension(R.styleable.LoadingImageView_cornerRadius, 0));
            // Each individual corner reads -1f when its attribute is absent.
            rounded.setCornerRadiusBottomLeft(a.getDimension(R.styleable.LoadingImageView_cornerRadiusBottomLeft, -1f));
            rounded.setCornerRadiusBottomRight(a.getDimension(R.styleable.LoadingImageView_cornerRadiusBottomRight, -1f));
            rounded.setCornerRadiusTopLeft(a.getDimension(R.styleable.LoadingImageView_cornerRadiusTopLeft, -1f));
            rounded.setCornerRadiusTopRight(a.getDimension(R.styleable.LoadingImageView_cornerRadiusTopRight, -1f));

            if ((attrs != null) && (attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android",
                    "adjustViewBounds", true)))
            {
                rounded.setAdjustViewBounds(true);
            } else {
                rounded.setAdjustViewBounds(false);
            }
        }
        // Recycled only after the last attribute read.
        a.recycle();

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        params.height = LayoutParams.MATCH_PARENT;
        params.width = LayoutParams.MATCH_PARENT;
        if (!(imageView instanceof RoundedImageView)) {
            imageView.setClipToOutline(false);
        }
        // The image view is added first so the later progress bar is drawn above it.
        addView(imageView, params);

        params = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(progressBar, params);
    }

    public void clearBitmap() {
        // Recycling releases the pixel memory at once, so this is only safe once no view still
        // draws the bitmap.
        if (currentBitmap != null) {
            if (!currentBitmap.isRecycled()) {
                currentBitmap.recycle();
            }
            currentBitmap = null;
            System.gc();
        }
    }

    /**
     * The new bitmap is installed before the old one is recycled, so the view never shows a
     * recycled bitmap. imageUrl is left as it is.
     */
    public void setBitmap(Bitmap bmp, boolean isInLock) {
        if (isInLock) {
            localFilename = null;
            imageView.setImageBitmap(bmp);
            clearBitmap();
            currentBitmap = bmp;
            progressBar.setVisibility(bmp != null ? View.GONE : View.VISIBLE);
        } else {
            synchronized (lock) {
                localFilename = null;
                imageView.setImageBitmap(bmp);
                clearBitmap();
                currentBitmap = bmp;
                progressBar.setVisibility(bmp != null ? View.GONE : View.VISIBLE);
            }
        }
    }

    /**
     * Also clears imageUrl and imageDate, so a pending download for the old URL fails the URL
     * check in FileDownloadCallback and is discarded. A null drawable shows the spinner.
     */
    public void setDrawable(Drawable drawable, boolean isInLock) {
        if (isInLock) {
            localFilename = null;
            imageView.setImageDrawable(drawable);
            imageUrl = null;
            clearBitmap();
            imageDate = null;
            progressBar.setVisibility(drawable != null ? View.GONE : View.VISIBLE);
        } else {
            synchronized (lock) {
                localFilename = null;
                imageView.setImageDrawable(drawable);
                imageUrl = null;
                clearBitmap();
                imageDate = null;
                progressBar.setVisibility(drawable != null ? View.GONE : View.VISIBLE);
            }
        }
    }

    public void loadImage(String url, Date urlDate, WebsiteConnector.DownloadListener completionListener, boolean isInLock) {
        boolean doDownload = true;
        if (isInLock) {
            // setImageDrawable clears imageUrl, so the new URL and date must be assigned after it.
            if ((imageUrl == null) || (url == null) || (imageUrl.compareTo(url) != 0)) {
                setImageDrawable(null);
                localFilename = null;
                imageUrl = url;
                imageDate = urlDate;
            } else doDownload = false;
        } else {
            synchronized (lock) {
                // Besides a URL change, this branch also downloads again when the URL matches but
                // nothing is shown, for example after onDetachedFromWindow has cleared the image.
                if ((imageUrl == null) || (url == null) || (imageUrl.compareTo(url) != 0) || (getDrawable() == null)) {
                    setImageDrawable(null);
                    localFilename = null;
                    imageUrl = url;
                    imageDate = urlDate;
                } else doDownload = false;
            }
        }
        // A null URL blanks the image and leaves the spinner visible without starting any
        // download.
        if (doDownload && (url != null)) {
            WebsiteConnector.getInstance().downloadFile(context, url, urlDate,
                    new FileDownloadCallback(this, url, completionListener, urlDate));
        }
    }

    /**
     * Unlike setDrawable, this leaves the progress bar's visibility as it is.
     */
    public void clearImage(boolean isInLock) {
        if (!isInLock) {
            synchronized (lock) {
                imageView.setImageDrawable(null);
                imageUrl = null;
                imageDate = null;
                localFilename = null;
                clearBitmap();
            }
        } else {
            imageView.setImageDrawable(null);
            imageUrl = null;
            imageDate = null;
            localFilename = null;
            clearBitmap();
        }
    }

    public Drawable getDrawable() {
        return imageView.getDrawable();
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public String getLocalFilename() {
        return localFilename;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The bitmap is removed from the view before it is recycled. imageUrl is kept, so a later
        // loadImage with the same URL downloads again.
        if ((currentBitmap != null) && !currentBitmap.isRecycled()) {
            imageView.setImageDrawable(null);
            clearBitmap();
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (ratio > 0) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);

            if (ratioForceVertical) {
                // Example with ratio 2: a height of 300 gives an ideal width of 600. If only 400
                // is available, the height becomes 300 x 400 / 600 = 200.
                int idealWidth = (int) (height * ratio);
                if ((width > 0) && (idealWidth > width)) {
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(height * width / idealWidth,
                            MeasureSpec.EXACTLY);
                } else {
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(idealWidth, MeasureSpec.EXACTLY);
                }
            } else {
                // Example with ratio 2: a width of 1000 and a height of 400 give an ideal height
                // of 500, which is more than 400. The width becomes 1000 x 400 / 500 = 800 and the
                // height spec is kept; otherwise the height becomes exactly the ideal.
                int idealHeight = (int) (width / ratio);
                if ((height > 0) && (idealHeight > height)) {
                    width *= height;
                    width /= idealHeight;
                    widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
                } else {
                    height = idealHeight;
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(idealHeight, MeasureSpec.EXACTLY);
                }
            }
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
            int count = getChildCount();
            for (int i = 0; i < count; ++i) {
                View child = getChildAt(i);
                if (child != progressBar) {
                    child.measure(widthMeasureSpec, heightMeasureSpec);
                } else {
                    // The progress bar keeps its own height up to the computed height instead of
                    // being stretched.
                    child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height,
                            MeasureSpec.AT_MOST));
                }
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (imageView != null) {
            imageView.requestLayout();
            synchronized (lock) {
                Drawable drawable = imageView.getDrawable();
                // FileDownloadCallback decodes at a size that fits the view at that moment, so a
                // view that grows past the drawable's intrinsic size triggers a fresh load.
                if ((imageUrl != null) && (drawable != null) && ((drawable.getIntrinsicWidth() < w) ||
                        (drawable.getIntrinsicHeight() < h))) {
                    // The URL and date are copied first because clearImage nulls the fields.
                    String imageUrl = this.imageUrl;
                    Date imageDate = this.imageDate;
                    clearImage(true);
                    loadImage(imageUrl, imageDate, null, true);
                }
            }
        }
    }

    public void setCornerRadius(float value) {
        if (imageView instanceof RoundedImageView) {
            ((RoundedImageView) imageView).setCornerRadius(value);
        }
    }

    public void setImageBitmap(Bitmap bmp) {
        setBitmap(bmp, false);
    }

    public void setImageDrawable(Drawable drawable) {
        setDrawable(drawable, false);
    }

    public void setImageUrl(String url) {
        loadImage(url, null, null, false);
    }

    public void setRatio(float ratio) {
        this.ratio = ratio;
        invalidate();
    }

    public void setRatioForceVertical(boolean ratioForceVertical) {
        this.ratioForceVertical = ratioForceVertical;
        invalidate();
    }

    public void setResourceDrawable(int resourceDrawable) {
        synchronized (lock) {
            // This is done under lock so that the field resets in setDrawable and the recycle of
            // the old bitmap happen as one step.
            Drawable drawable = getResources().getDrawable(resourceDrawable, context.getTheme());
            localFilename = null;
            setDrawable(drawable, true);
            clearBitmap();
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        // Kept so that FileDownloadCallback re-applies it after each download.
        this.scaleType = scaleType;
        imageView.setScaleType(scaleType);
    }
}
