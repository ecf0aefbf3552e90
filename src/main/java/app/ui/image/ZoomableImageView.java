package app.ui.image;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Image view that zooms its image with a pinch, between 1x and 4x, and pans it with one finger
 * while zoomed. The zoom is drawn over the normal scale type, so it works with any of them. Only a
 * tap that neither moved nor pinched counts as a click.
 */
public class ZoomableImageView extends ImageView {
    public static final float MAX_ZOOM = 4.0f;

    public final Matrix zoomMatrix = new Matrix();
    public float zoom = 1.0f;
    public float lastX, lastY;
    public ScaleGestureDetector scaleDetector;
    public GestureDetector tapDetector;

    public ZoomableImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float factor = Math.max(1.0f, Math.min(MAX_ZOOM, zoom * detector.getScaleFactor())) / zoom;
                zoom *= factor;
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                keepInside();
                return true;
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                return performClick();
            }
        });
    }

    /** Moves the zoomed image so that it still covers the whole view. */
    public void keepInside() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        float maxX = getWidth() * (zoom - 1.0f), maxY = getHeight() * (zoom - 1.0f);
        float x = Math.max(-maxX, Math.min(0.0f, values[Matrix.MTRANS_X]));
        float y = Math.max(-maxY, Math.min(0.0f, values[Matrix.MTRANS_Y]));
        zoomMatrix.postTranslate(x - values[Matrix.MTRANS_X], y - values[Matrix.MTRANS_Y]);
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        tapDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // After a finger lifts, panning goes on from the one that stays.
        int index = (action == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0) ? 1 : 0;
        if (action == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && zoom > 1.0f) {
            zoomMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            keepInside();
        }
        lastX = event.getX(index);
        lastY = event.getY(index);
        // While zoomed, a pager around the view must not take the drag as a swipe.
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(zoom > 1.0f);
        }
        return true;
    }

    @Override
    public void onDraw(Canvas canvas) {
        canvas.save();
        canvas.concat(zoomMatrix);
        super.onDraw(canvas);
        canvas.restore();
    }
}
