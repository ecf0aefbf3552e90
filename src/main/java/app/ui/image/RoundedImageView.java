/*
 * An ImageView that draws its bitmap clipped to a rounded rectangle whose four corner radii can
 * differ. Radii come from XML attributes or the setters, and updateCornerRadii merges them into a
 * RoundRectShape. updateShader scales the current bitmap to the view's measured size and sets it
 * as the paint's shader. onLayout and setImageDrawable trigger updateShader, and onDraw paints the
 * shape with that shader while a bitmap is held, otherwise falling back to normal ImageView
 * drawing.
 */
package app.ui.image;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.media.ThumbnailUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import net.melronex.himenu.R;

public class RoundedImageView extends ImageView {

    public BitmapShader shader;
    public RoundRectShape roundRectShape;
    public Paint paint;
    public Bitmap bitmap;
    /**
     * The size the shader bitmap was last built for; onLayout compares against it to decide
     * whether to rebuild.
     */
    public float lastWidth, lastHeight;
    public float cornerRadius = 0.0f;
    /**
     * A value of -1 marks a corner that follows cornerRadius instead of having its own radius.
     */
    public float cornerRadiusBottomLeft = -1.0f;
    public float cornerRadiusBottomRight = -1.0f;
    public float cornerRadiusTopLeft = -1.0f;
    public float cornerRadiusTopRight = -1.0f;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        setAdjustViewBounds(true);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        Resources.Theme theme = context.getTheme();
        if (theme != null) {
            TypedArray styledAttrs = theme.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, 0, 0);
            if (styledAttrs != null) try {
                // Each corner attribute defaults to -1 when absent, so it follows the general radius.
                // The int cast drops fractional pixels, e.g. 12.7 becomes 12.
                cornerRadius = (int) styledAttrs.getDimension(R.styleable.RoundedImageView_cornerRadius, 0.0f);
                cornerRadiusBottomLeft = (int) styledAttrs.getDimension(R.styleable.RoundedImageView_cornerRadiusBottomLeft, -1.0f);
                cornerRadiusBottomRight = (int) styledAttrs.getDimension(R.styleable.RoundedImageView_cornerRadiusBottomRight, -1.0f);
                cornerRadiusTopLeft = (int) styledAttrs.getDimension(R.styleable.RoundedImageView_cornerRadiusTopLeft, -1.0f);
                cornerRadiusTopRight = (int) styledAttrs.getDimension(R.styleable.RoundedImageView_cornerRadiusTopRight, -1.0f);
                updateCornerRadii();
            } finally {
                // recycle returns the TypedArray to the system and runs even if reading an
                // attribute throws.
                styledAttrs.recycle();
            }
        }
    }

    public final void updateCornerRadii() {
        // For example, with cornerRadius 16 and only cornerRadiusTopLeft set to 4, the radii are 4
        // at the top left and 16 at the other three corners.
        float bottomLeft = (cornerRadiusBottomLeft == -1.0f) ? cornerRadius : cornerRadiusBottomLeft;
        float bottomRight = (cornerRadiusBottomRight == -1.0f) ? cornerRadius : cornerRadiusBottomRight;
        float topLeft = (cornerRadiusTopLeft == -1.0f) ? cornerRadius : cornerRadiusTopLeft;
        float topRight = (cornerRadiusTopRight == -1.0f) ? cornerRadius : cornerRadiusTopRight;
        // RoundRectShape takes x and y radius pairs clockwise from the top left, so giving each
        // corner equal x and y values makes circular arcs.
        roundRectShape = new RoundRectShape(new float[]{
                topLeft, topLeft, topRight, topRight, bottomRight, bottomRight, bottomLeft, bottomLeft
        }, null, null);
        // The new shape takes the size of the shown bitmap and is drawn again.
        roundRectShape.resize(lastWidth, lastHeight);
        invalidate();
    }

    public void updateShader() {
        float w = getMeasuredWidth();
        float h = getMeasuredHeight();
        // Before the first measure the size is zero, so nothing is built; onLayout calls this
        // again once a size exists.
        if (w <= 0 || h <= 0 || getDrawable() == null) {
            return;
        }

        if (getDrawable() instanceof BitmapDrawable) {
            lastWidth = w;
            lastHeight = h;

            // The previously kept bitmap is recycled before being replaced, except when it is the
            // very bitmap the drawable holds, which is still in use.
            if (bitmap != null && bitmap != ((BitmapDrawable) getDrawable()).getBitmap()) {
                bitmap.recycle();
            }

            bitmap = ((BitmapDrawable) getDrawable()).getBitmap();

            if (bitmap != null) {
                // extractThumbnail center-crops and scales to the view size. For example, a
                // 400x200 bitmap in a 100x100 view keeps its middle 200x200 and scales that to
                // 100x100, so the shader maps one bitmap pixel to each view pixel.
                bitmap = ThumbnailUtils.extractThumbnail(bitmap, (int) w, (int) h);
            }

            if (bitmap != null) {
                shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                paint.setAntiAlias(true);
                paint.setShader(shader);
                // The shape is resized to the same size so that its outline lines up with the
                // shader bitmap.
                roundRectShape.resize(w, h);
            }
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        // While a scaled bitmap is held, only the rounded shape is drawn, and the ImageView's own
        // drawable rendering is skipped.
        if (bitmap != null) {
            roundRectShape.draw(canvas, paint);
        } else {
            super.onDraw(canvas);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // This rebuilds only when no bitmap is ready or the measured size changed, so a plain
        // relayout reuses the existing shader.
        if (bitmap == null || getMeasuredWidth() != lastWidth || getMeasuredHeight() != lastHeight) {
            updateShader();
        }
    }

    /**
     * Each setter stores its radius and rebuilds the shape at once; passing -1 to a corner setter
     * makes that corner follow cornerRadius again.
     */
    public void setCornerRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
        updateCornerRadii();
    }

    public void setCornerRadiusBottomLeft(float cornerRadiusBottomLeft) {
        this.cornerRadiusBottomLeft = cornerRadiusBottomLeft;
        updateCornerRadii();
    }

    public void setCornerRadiusBottomRight(float cornerRadiusBottomRight) {
        this.cornerRadiusBottomRight = cornerRadiusBottomRight;
        updateCornerRadii();
    }

    public void setCornerRadiusTopLeft(float cornerRadiusTopLeft) {
        this.cornerRadiusTopLeft = cornerRadiusTopLeft;
        updateCornerRadii();
    }

    public void setCornerRadiusTopRight(float cornerRadiusTopRight) {
        this.cornerRadiusTopRight = cornerRadiusTopRight;
        updateCornerRadii();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // A non-bitmap drawable, or null, clears bitmap so that onDraw falls back to ImageView
        // drawing.
        if (getDrawable() instanceof BitmapDrawable) {
            updateShader();
        } else {
            bitmap = null;
        }
    }
}
