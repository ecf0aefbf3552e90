// A plain stand-in for the single date and time picker library
// (com.github.florent37:singledateandtimepicker), which no registry serves: wheels for the day, the
// hour and the minute, whose date never falls before the minimum date.
package com.github.florent37.singledateandtimepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.github.florent37.singledateandtimepicker.widget.WheelPicker;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SingleDateAndTimePicker extends LinearLayout {
	private static final int DAY_COUNT = 365;

	// Named as the wheels that UserPageActivity looks up to align their rows.
	private final WheelPicker daysPicker;
	private final WheelPicker hoursPicker;
	private final WheelPicker minutesPicker;
	private final WheelPicker[] wheels;

	// The days wheel starts at the minimum date's day, or at today without one.
	private Calendar firstDay = startOfDay(new Date());
	private Date minDate;
	private Date date = new Date();

	public SingleDateAndTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		daysPicker = addWheel(2);
		hoursPicker = addWheel(1);
		minutesPicker = addWheel(1);
		wheels = new WheelPicker[]{daysPicker, hoursPicker, minutesPicker};
		update();
	}

	private WheelPicker addWheel(float weight) {
		WheelPicker wheel = new WheelPicker(getContext(), this::pick);
		addView(wheel, new LayoutParams(0, LayoutParams.WRAP_CONTENT, weight));
		return wheel;
	}

	/**
	 * What the person picked, or the minimum date when that is earlier.
	 */
	public Date getDate() {
		return new Date(date.getTime());
	}

	public void setDefaultDate(Date date) {
		this.date = minDate != null && date.before(minDate) ? minDate : date;
		update();
	}

	public void setMinDate(Date minDate) {
		this.minDate = minDate;
		firstDay = startOfDay(minDate);
		setDefaultDate(date);
	}

	public void setDisplayDays(boolean displayDays) {
		daysPicker.setVisibility(displayDays ? View.VISIBLE : View.GONE);
	}

	public void setItemSpacing(int spacing) {
		for (WheelPicker wheel : wheels) {
			wheel.setItemSpacing(spacing);
		}
	}

	public void setVisibleItemCount(int count) {
		for (WheelPicker wheel : wheels) {
			wheel.setVisibleItemCount(count);
		}
	}

	public void setSelectorColor(int color) {
		for (WheelPicker wheel : wheels) {
			wheel.setSelectorColor(color);
		}
	}

	public void setSelectedTextColor(int color) {
		for (WheelPicker wheel : wheels) {
			wheel.setSelectedTextColor(color);
		}
	}

	public void setTextColor(int color) {
		for (WheelPicker wheel : wheels) {
			wheel.setTextColor(color);
		}
	}

	/**
	 * size is in pixels.
	 */
	public void setTextSize(int size) {
		for (WheelPicker wheel : wheels) {
			wheel.setTextSize(size);
		}
	}

	private void pick() {
		Calendar calendar = (Calendar) firstDay.clone();
		calendar.add(Calendar.DAY_OF_MONTH, daysPicker.getSelected());
		calendar.set(Calendar.HOUR_OF_DAY, hoursPicker.getSelected());
		calendar.set(Calendar.MINUTE, minutesPicker.getSelected());
		setDefaultDate(calendar.getTime());
	}

	private void update() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		Calendar day = (Calendar) firstDay.clone();
		DateFormat format = new SimpleDateFormat("EEE d MMM", Locale.getDefault());
		List<String> days = new ArrayList<>();
		int dayIndex = 0;
		for (int i = 0; i < DAY_COUNT; i++) {
			if (day.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && day.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
				dayIndex = i;
			}
			days.add(format.format(day.getTime()));
			day.add(Calendar.DAY_OF_MONTH, 1);
		}
		daysPicker.setItems(days, dayIndex);
		// The hour wheel in this stub always lists the 24 hours 00 to 23, while the library's
		// picker can also show 12-hour rows with an AM/PM wheel through setIsAmPm.
		hoursPicker.setItems(numbers(24), calendar.get(Calendar.HOUR_OF_DAY));
		minutesPicker.setItems(numbers(60), calendar.get(Calendar.MINUTE));
	}

	private static List<String> numbers(int count) {
		List<String> numbers = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			numbers.add(String.format(Locale.getDefault(), "%02d", i));
		}
		return numbers;
	}

	private static Calendar startOfDay(Date date) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar;
	}
}
