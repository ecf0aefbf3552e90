/*
 * Lets the user edit the search filters held on the ConsumerApi singleton: kitchen styles as
 * toggle rows, trends as toggle chips, and a maximum distance slider. Each control starts from the
 * stored filters, writes its change straight back and saves the filters at once, so there is no
 * separate apply step. Selection is tracked by the lowercased display name. The search button then
 * opens the main screen with a search extra.
 */
package net.melronex.himenu.ui.scenes.menu;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;

import app.api.ConsumerApi;
import app.ui.util.BaseActivity;

import net.melronex.himenu.R;
import net.melronex.himenu.ui.scenes.MainActivity;

/**
 * Modify filtering parameters manually.
 */
public class MenuSearchFiltersActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_menu_search_filters);
		super.onCreate(savedInstanceState);
		setupToolbar(false);

		LinearLayout container = findViewById(R.id.kitchenStyles);
		FlexboxLayout trendsContainer = findViewById(R.id.trends);

		LayoutInflater inflater = LayoutInflater.from(this);
		// One row per kitchen style known to the API; a row starts selected when its lowercased
		// name is already among the kitchen tags.
		for (String kitchen : ConsumerApi.getInstance().kitchens) {
			LinearLayout row = (LinearLayout) inflater.inflate(
					R.layout.view_search_filter_style, container, false);
			container.addView(row);
			((TextView) row.findViewById(R.id.title)).setText(kitchen);
			row.findViewById(R.id.button).setSelected(
					ConsumerApi.getInstance().filters.kitchenTags.indexOf(kitchen.toLowerCase())
							!= -1);
			// The whole row is clickable, but the selected state lives on its inner button view.
			row.setOnClickListener(v -> {
				View view = v.findViewById(R.id.button);

				// Flip the selection and update the filters.
				view.setSelected(!view.isSelected());
				if (view.isSelected()) {
					ConsumerApi.getInstance().filters.kitchenTags.add(kitchen.toLowerCase());
				} else {
					ConsumerApi.getInstance().filters.kitchenTags.remove(kitchen.toLowerCase());
				}

				ConsumerApi.getInstance().filters.save(this);
			});
		}

		for (String style : ConsumerApi.getInstance().trends) {
			FrameLayout row = (FrameLayout) inflater.inflate(
					R.layout.view_search_filter_trend, trendsContainer, false);
			TextView options = row.findViewById(R.id.title);
			trendsContainer.addView(row);
			options.setText(style);
			options.setSelected(
					ConsumerApi.getInstance().filters.trends
							.indexOf(style.toLowerCase()) != -1);
			options.setOnClickListener(v -> {
				// Flip the selection and update the filters.
				v.setSelected(!v.isSelected());

				if (v.isSelected()) {
					ConsumerApi.getInstance().filters.trends.add(style.toLowerCase());
				} else {
					ConsumerApi.getInstance().filters.trends.remove(style.toLowerCase());
				}

				ConsumerApi.getInstance().filters.save(this);
			});
		}

		SeekBar slider = findViewById(R.id.slider);
		float distance = ConsumerApi.getInstance().filters.maxDistance;
		// Inverse of the slider mapping below, on a 0 to 1000 scale: unlimited distance maps to
		// 1000, under 2 km to the first half, otherwise to 500 and up. For example 1100 m gives
		// 0.5 × (1000 / 2000) × 1000 = 250, and 8500 m gives 0.4 × (6500 / 13000) × 1000 + 500 =
		// 700.
		slider.setProgress((distance == Float.MAX_VALUE) ? 1000 :
				(int) ((distance < 2000)
						? ((0.5 * ((distance - 100) / 2000)) * 1000)
						: ((0.4 * ((distance - 2000) / 13000)) * 1000) + 500));

		TextView maxDistance = findViewById(R.id.max_distance);
		maxDistance.setText((distance == Float.MAX_VALUE) ?
				getString(R.string.menu_searchFilters_maxDistance_infinite) :
				ConsumerApi.getInstance().formatDistance(distance));
		slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(
					SeekBar seekBar, int progress, boolean fromUser) {
				// The mapping treats a progress of 1000 as full scale.
				float progressAsFraction = (float) seekBar.getProgress() / 1000;
				float distance;

				// Piecewise linear slider -
				// three ranges:
				// 1. 100m - 2km
				// 2. 2km - 15km
				// 3. Infinite

				if (progressAsFraction < 0.5) {
					// For example progress 250 gives fraction 0.25 and 100 + 0.5 × 2000 = 1100 m.
					distance = 100 + ((progressAsFraction / 0.5f) * 2000);
				} else if (progressAsFraction < 0.9) {
					// For example progress 700 gives 2000 + (0.2 × 13000) / 0.4 = 8500 m; just
					// below 900 the distance approaches 15 km.
					distance = 2000 + ((progressAsFraction - 0.5f) * 13000) / 0.4f;
				} else {
					// From 90% upwards the limit is removed and the thumb snaps to the end.
					distance = Float.MAX_VALUE;
					seekBar.setProgress(1000);
				}

				maxDistance.setText((distance == Float.MAX_VALUE) ?
						getString(R.string.menu_searchFilters_maxDistance_infinite) :
						ConsumerApi.getInstance().formatDistance(distance));

				// Save the state.
				ConsumerApi.getInstance().filters.maxDistance = distance;
				// Saved on every progress change, including during a drag, not only when the touch
				// ends.
				ConsumerApi.getInstance().filters.save(
						MenuSearchFiltersActivity.this);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
	}

	/**
	 * The filters are already saved, so this only opens the main screen with an empty search
	 * extra.
	 */
	public void onSearchClick(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("search", "");
		startActivity(intent);
	}
}
