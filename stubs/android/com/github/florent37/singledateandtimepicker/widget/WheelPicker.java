// A plain stand-in for the wheel of the single date and time picker library
// (com.github.florent37:singledateandtimepicker), which no registry serves: a column showing the
// rows around the selected one, which sits on the selector colour; a drag or a tap moves it.
package com.github.florent37.singledateandtimepicker.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class WheelPicker extends LinearLayout {
	private final Runnable onSelected;
	private List<String> items = new ArrayList<>();
	private int selected;
	private int itemAlign = TEXT_ALIGNMENT_GRAVITY;
	private int visibleItemCount = 5;
	private int itemSpacing;
	private int textColor = Color.GRAY;
	private int selectedTextColor = Color.BLACK;
	private int selectorColor = Color.LTGRAY;
	private float textSize;
	private float lastY;
	private boolean dragged;

	/**
	 * onSelected runs after the person selects another row.
	 */
	public WheelPicker(Context context, Runnable onSelected) {
		super(context);
		this.onSelected = onSelected;
		setOrientation(VERTICAL);
		textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
	}

	/**
	 * align is a View.TEXT_ALIGNMENT_* value for the rows.
	 */
	public void setItemAlign(int align) {
		itemAlign = align;
		render();
	}

	public void setVisibleItemCount(int count) {
		visibleItemCount = count;
		render();
	}

	public void setItemSpacing(int spacing) {
		itemSpacing = spacing;
		render();
	}

	public void setTextColor(int color) {
		textColor = color;
		render();
	}

	public void setSelectedTextColor(int color) {
		selectedTextColor = color;
		render();
	}

	public void setSelectorColor(int color) {
		selectorColor = color;
		render();
	}

	/**
	 * size is in pixels.
	 */
	public void setTextSize(float size) {
		textSize = size;
		render();
	}

	public void setItems(List<String> items, int selected) {
		this.items = items;
		this.selected = selected;
		render();
	}

	public int getSelected() {
		return selected;
	}

	private void select(int index) {
		index = Math.max(0, Math.min(items.size() - 1, index));
		if (index != selected) {
			selected = index;
			render();
			onSelected.run();
		}
	}

	private void render() {
		removeAllViews();
		for (int row = 0; row < visibleItemCount; row++) {
			int index = selected + row - visibleItemCount / 2;
			TextView view = new TextView(getContext());
			view.setText(index >= 0 && index < items.size() ? items.get(index) : "");
			view.setSingleLine();
			view.setGravity(Gravity.CENTER);
			view.setTextAlignment(itemAlign);
			view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			view.setPadding(0, itemSpacing / 2, 0, itemSpacing / 2);
			view.setTextColor(index == selected ? selectedTextColor : textColor);
			if (index == selected) {
				view.setBackgroundColor(selectorColor);
			}
			addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int rowHeight = Math.max(1, getHeight() / Math.max(1, visibleItemCount));
		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				// Keeps a surrounding scroll view from taking the drag.
				getParent().requestDisallowInterceptTouchEvent(true);
				lastY = event.getY();
				dragged = false;
				break;
			case MotionEvent.ACTION_MOVE:
				// Dragging up by one row height selects the next row.
				int steps = (int) ((lastY - event.getY()) / rowHeight);
				if (steps != 0) {
					lastY -= steps * rowHeight;
					dragged = true;
					select(selected + steps);
				}
				break;
			case MotionEvent.ACTION_UP:
				if (!dragged) {
					select(selected + (int) (event.getY() / rowHeight) - visibleItemCount / 2);
				}
				break;
		}
		return true;
	}
}
