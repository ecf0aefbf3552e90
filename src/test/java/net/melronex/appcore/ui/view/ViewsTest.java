/*
 * Measures and lays out the image and layout views directly with hand-built MeasureSpecs, outside
 * any activity, then reads back their sizes and outline shape. The exactly and atMost helpers
 * build the two spec modes the tests offer. The cases cover a corner radius set after layout, an
 * aspect ratio clamped by the space offered, and a maximum height together with a width relative
 * to the parent.
 */
package net.melronex.appcore.ui.view;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Outline;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import app.ui.image.RoundedImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The measuring and shape rules of the image and layout views. */
@RunWith(RobolectricTestRunner.class)
public class ViewsTest {
    final Context context = RuntimeEnvironment.getApplication();

    static int exactly(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
    }

    static int atMost(int size) {
        return MeasureSpec.makeMeasureSpec(size, MeasureSpec.AT_MOST);
    }

    @Test
    public void aRadiusSetAfterLayoutRoundsEveryCornerOfTheShownImage() {
        RoundedImageView view = new RoundedImageView(context, null);
        view.setImageBitmap(Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888));
        view.measure(exactly(100), exactly(50));
        view.layout(0, 0, 100, 50);
        // The radius is set only after layout, so this checks that the shape takes it up with the
        // width already known, 100 pixels, without another layout pass.
        view.setCornerRadius(10);
        Outline outline = new Outline();
        view.roundRectShape.getOutline(outline);
        assertEquals(100f, view.roundRectShape.getWidth(), 0);
        assertEquals(10f, outline.getRadius(), 0);
    }

    @Test
    public void ratioIsClampedToTheOfferedSize() {
        // With a ratio of 2 and the fourth argument false, a width of 600 wants a height of 300.
        // The height is capped at 200, so the width shrinks to 400 to keep the ratio.
        LoadingImageView wide = new LoadingImageView(context, null, 2f, false, false, false);
        wide.measure(exactly(600), atMost(200));
        assertEquals(400, wide.getMeasuredWidth());
        assertEquals(200, wide.getMeasuredHeight());

        // With the fourth argument true, the height leads: 200 high wants 400 wide, the width is
        // capped at 300, and the height drops to 150.
        LoadingImageView tall = new LoadingImageView(context, null, 2f, true, false, false);
        tall.measure(atMost(300), exactly(200));
        assertEquals(300, tall.getMeasuredWidth());
        assertEquals(150, tall.getMeasuredHeight());
    }

    @Test
    public void maximumHeightDoesNotGrowPastTheOfferedHeight() {
        FrameLayout parent = new FrameLayout(context);
        MaxWidthLinearLayout layout = new MaxWidthLinearLayout(context);
        parent.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.setMaxHeight(500);
        layout.setRelativeWidth(0.5f);
        // The relative width needs the parent's size from an earlier pass.
        parent.measure(exactly(800), exactly(300));
        parent.measure(exactly(800), exactly(300));
        // Half of the parent's 800 gives 400. The 500 maximum height is not reached, because only
        // 300 is offered.
        assertEquals(400, layout.getMeasuredWidth());
        assertEquals(300, layout.getMeasuredHeight());
    }
}
