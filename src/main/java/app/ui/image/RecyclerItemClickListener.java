/*
 * Turns touches on a CustomRecyclerView into item click and long-click calls on the listeners that
 * view holds. onInterceptTouchEvent finds the child under each event and records its adapter
 * position and the adapter's item count in the shared ItemGestureListener. It then feeds the event
 * to a GestureDetector, whose tap and long-press callbacks read that recorded state. Touches are
 * never consumed, so the list still scrolls normally.
 */
package app.ui.image;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import net.melronex.appcore.ui.view.CustomRecyclerView;

public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public final CustomRecyclerView recyclerView;
    public GestureDetector gestureDetector;
    public ItemGestureListener itemListener;

    public RecyclerItemClickListener(CustomRecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        itemListener = new ItemGestureListener();
        gestureDetector = new GestureDetector(recyclerView.getContext(), itemListener);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        itemListener.childView = recyclerView.findChildViewUnder(motionEvent.getX(),
                motionEvent.getY());
        if (itemListener.childView != null) {
            // The item count is saved so that the gesture callbacks can drop a gesture if the
            // adapter changed size in the meantime.
            itemListener.itemCount = recyclerView.getAdapter().getItemCount();
            itemListener.position = recyclerView.getChildAdapterPosition(itemListener.childView);
            // Events that land outside every child are not fed to the detector.
            gestureDetector.onTouchEvent(motionEvent);
        }
        // Returning false leaves scrolling to the RecyclerView; this listener only observes
        // events.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {

    }

    public class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

        public View childView;
        public int position;
        public int itemCount;

        /**
         * Single tap detected
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // If the adapter's count differs from the one saved at the last intercepted event, the
            // stored position may be stale, so the tap is ignored.
            if (itemCount == recyclerView.getAdapter().getItemCount()) {
                CustomRecyclerView.OnItemClickListener clickListener = recyclerView.clickListener;
                if (clickListener != null) {
                    clickListener.onItemClick(childView, position);
                    // Returning true only when a listener actually ran tells the detector that the
                    // tap was used.
                    return true;
                }
            }

            return false;
        }

        /**
         * Long press detected
         */
        @Override
        public void onLongPress(MotionEvent e) {
            // The same stale-count check as for taps guards the long press.
            if (itemCount == recyclerView.getAdapter().getItemCount()) {
                CustomRecyclerView.OnItemLongClickListener longClickListener = recyclerView.longClickListener;
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(childView, position);
                }
            }
        }
    }
}
