/*
 * Extends RecyclerView with item click and long-click callbacks, and with an adapter base class
 * that serves a header and a footer as their own view types. Each constructor attaches a
 * RecyclerItemClickListener built around this view, and the two setters only store the callbacks
 * in the public fields. setHeaderView and setFooterView write into whichever adapter is attached
 * at the moment of the call. So an adapter must be set first, or the call does nothing.
 */
package net.melronex.appcore.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.image.RecyclerItemClickListener;

public class CustomRecyclerView extends RecyclerView
{
    public CustomRecyclerView(Context context) {
        super(context);
        addOnItemTouchListener(new RecyclerItemClickListener(this));
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnItemTouchListener(new RecyclerItemClickListener(this));
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        public void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        longClickListener = listener;
    }

    public static class SimpleViewHolder extends RecyclerView.ViewHolder {
        public SimpleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public abstract static class HeaderFooterAdapter<T extends RecyclerView.ViewHolder>
            extends RecyclerView.Adapter<T>
    {
        public T headerView;
        public T footerView;

        public HeaderFooterAdapter() {
        }

        @Override
        public long getItemId(int position) {
            // Stable ids are simply the adapter position, so an item's id changes whenever items
            // shift.
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // With both header and footer set and a count of 2, position 0 gives type 1 and
            // position 1 gives type 2. With only a footer and a count of 1, position 0 gives type
            // 2, and every other position gives 0.
            return (position == 0) && (headerView != null) ? 1 : ((position == (getItemCount() - 1)) && (footerView != null) ? 2 : 0);
        }

        @Override
        public T onCreateViewHolder(ViewGroup parent, int viewType) {
            // Hands back the stored header or footer holder for types 1 and 2, and null for any
            // other type.
            T result = null;
            if (viewType == 1) {
                result = headerView;
            } else if (viewType == 2) {
                result = footerView;
            }
            return result;
        }

        @Override
        public int getItemCount() {
            // Counts only the header and footer, so the result is 0, 1 or 2. getItemViewType reads
            // this count to find the footer's position.
            return (headerView == null ? 0 : 1) + (footerView == null ? 0 : 1);
        }

    }

    public OnItemClickListener clickListener;
    public OnItemLongClickListener longClickListener;

    public void setFooterView(ViewHolder footerView) {
        Adapter adapter;
        // The holder is assigned without notifying the adapter, and when no HeaderFooterAdapter is
        // attached nothing happens.
        if (((adapter = getAdapter()) != null) && (adapter instanceof HeaderFooterAdapter)) {
            ((HeaderFooterAdapter) adapter).footerView = footerView;
        }
    }

    public void setHeaderView(ViewHolder headerView) {
        Adapter adapter;
        if (((adapter = getAdapter()) != null) && (adapter instanceof HeaderFooterAdapter)) {
            ((HeaderFooterAdapter) adapter).headerView = headerView;
        }
    }
}
