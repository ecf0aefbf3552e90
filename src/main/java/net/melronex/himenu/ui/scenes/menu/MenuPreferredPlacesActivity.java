/*
 * Lists the user's preferred restaurants, fetched in the background through the ConsumerApi
 * singleton, and opens a restaurant's page when a row is tapped. The fetch callback replaces the
 * contents of the shared places list on the UI thread and then refreshes the adapter. The
 * adapter's item count also decides whether the empty placeholder shows, so every refresh
 * re-checks it. Coming back from a restaurant page refreshes the list again.
 */
package net.melronex.himenu.ui.scenes.menu;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ConsumerApi;
import app.api.model.Restaurant;
import app.ui.util.BaseActivity;
import app.image.ImageLoader;

import java.util.ArrayList;
import java.util.Locale;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.himenu.R;
import net.melronex.himenu.ui.scenes.UserPageActivity;
import net.melronex.himenu.ui.utils.LoadingView;

public class MenuPreferredPlacesActivity extends BaseActivity
        implements CustomRecyclerView.OnItemClickListener {
	public LoadingView loadingView;
	public View emptyView;
	public CustomRecyclerView placesList;

	/**
	 * Filled on the UI thread from the fetch callback and read by position in both the adapter and
	 * the click handler.
	 */
	public ArrayList<Restaurant> places = new ArrayList<>();

	public class PlacesAdapter
			extends CustomRecyclerView.HeaderFooterAdapter {
		public LayoutInflater inflater =
				LayoutInflater.from(MenuPreferredPlacesActivity.this);

		@Override
		public int getItemCount() {
			// Besides counting, this shows the empty view only when there are no places and the
			// loading indicator is hidden, so it stays hidden while a fetch is still running.
			int numCount = places.size();

			emptyView.setVisibility(
					(numCount == 0 && !loadingView.isShown()) ? View.VISIBLE : View.GONE);

			return numCount;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
			CustomRecyclerView.SimpleViewHolder holder =
					(CustomRecyclerView.SimpleViewHolder) viewHolder;
			Restaurant place = places.get(position);

			// The subtitle string resource receives address, city, zip code and province in that
			// order.
			View view = holder.itemView;
			((TextView) view.findViewById(R.id.title)).setText(place.name);
			((TextView) view.findViewById(R.id.subtitle)).setText(
					String.format(Locale.getDefault(),
							getString(R.string.map_addressNoNumber),
							place.venue.address,
							place.venue.city, place.venue.zipCode, place.venue.province));

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
			View view = inflater.inflate(R.layout.view_preferred_places_list_item, viewGroup, false);
			return new CustomRecyclerView.SimpleViewHolder(view);
		}
	}

	public PlacesAdapter adapter;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 15 is the request code used when opening a restaurant page; any result code triggers a
		// refresh.
		if (requestCode == 15) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_menu_preferred_places);
		super.onCreate(savedInstanceState);
		setupToolbar(false);

		emptyView = findViewById(R.id.empty);

		loadingView = findViewById(R.id.loading);
		placesList = findViewById(R.id.list);
		adapter = new PlacesAdapter();
		placesList.setAdapter(adapter);
		placesList.setLayoutManager(
				new LinearLayoutManager(this,
						LinearLayoutManager.VERTICAL, false));
		placesList.setOnItemClickListener(this);

		// Showing the loader before the first refresh keeps the empty view hidden until the fetch
		// reports back.
		loadingView.show();
		adapter.notifyDataSetChanged();

		ConsumerApi api = ConsumerApi.getInstance();
		// Invoked from the fetch thread; its work is posted to the UI thread because it touches
		// views and the list the adapter reads.
		ImageLoader.Callback<ArrayList> callback =
				(error, result) -> runOnUiThread(() -> {
					loadingView.hide();

					if (error != null) {
						new AlertDialog.Builder(this)
								.setTitle(R.string.app_name)
								.setMessage(error)
								.setPositiveButton(R.string.label_ok, null)
								.show();
					} else {
						places.clear();
						places.addAll(result);
					}

					// Refreshes after both outcomes so the empty view is re-checked once the
					// loader is gone; on error the previous places stay.
					adapter.notifyDataSetChanged();
				});
		api.initialize(this);
		new Thread(() -> api.fetchPreferredPlaces(
				MenuPreferredPlacesActivity.this, callback)).start();
	}

	@Override
	public void onItemClick(View view, int position) {
		// The chosen restaurant is handed over through the shared API instance rather than the
		// intent, so it is set before the page starts.
		ConsumerApi.getInstance().selectedVendor =
				places.get(position);
		startActivityForResult(
				new Intent(this, UserPageActivity.class),
				15);
	}
}
