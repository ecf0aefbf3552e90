/*
 * onCreate wires the search field and the two lists, asks for the fine-location permission, reads
 * the intent extras and loads the places on a background thread. showPlaces is the refresh path:
 * it runs after that load, on resume, after the permission answer and on each search. It
 * recomputes distances from the newest last known location, filters by api.filters, sorts, and
 * then derives the search results from the nearby list. The two adapters share their row binding
 * and differ only in the photo callback they create. searchText and goToUserId are set by
 * handleIntent and the search handlers and read by showPlaces.
 */
package net.melronex.himenu.ui.scenes;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.api.ConsumerApi;
import app.api.model.Restaurant;
import app.api.model.SearchFilters;
import app.net.WebsiteConnector;
import app.ui.util.BaseActivity;
import app.ui.util.NearbyPlacePhotoCallback;
import app.ui.util.SearchResultPhotoCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.himenu.R;
import net.melronex.himenu.ui.scenes.menu.MenuNotificationsActivity;
import net.melronex.himenu.ui.utils.LoadingView;
import net.melronex.himenu.utils.FirebaseMessagingServiceHelper;

/**
 * The first screen: the places around the device, nearest first and within the saved search
 * filters, or the places that hold the searched text.
 */
public class MainActivity extends BaseActivity {
    /** True while this screen is in the foreground */
    public static boolean isActive;

    public LoadingView loadingView;
    public EditText searchField;
    /**
     * Its measured height is also the target height for photos in both adapters' callbacks.
     */
    public CustomRecyclerView aroundMeList;
    public CustomRecyclerView searchResultsList;
    public NearbyPlacesAdapter nearbyPlacesAdapter;
    public SearchResultsAdapter searchResultsAdapter;
    /** The searched text; empty shows the around-me list */
    public String searchText = "";
    /** The place to bring into view once the places are in */
    public String goToUserId;

    /** Rows of places, each with its photo, name and distance */
    public abstract class PlacesAdapter extends CustomRecyclerView.HeaderFooterAdapter {
        /**
         * The photo callbacks read this to reach runOnUiThread and aroundMeList.
         */
        public MainActivity mainActivity = MainActivity.this;
        /**
         * showPlaces refills this list in place; click handlers index it by position, so it must
         * match what the list shows.
         */
        public ArrayList<Restaurant> places = new ArrayList<>();

        /**
         * The position passed here becomes the callback's expectedTag.
         */
        public abstract WebsiteConnector.DownloadListener photoCallback(ImageView progressView,
                                                                        ImageView imageView, int position);

        @Override
        public int getItemCount() {
            return places.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
            // The parent supplies layout params, but the view is not attached; the RecyclerView
            // attaches it.
            View view = LayoutInflater.from(mainActivity).inflate(R.layout.view_main_list_item, viewGroup, false);
            return new CustomRecyclerView.SimpleViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Restaurant place = places.get(position);
            View view = holder.itemView;
            ((TextView) view.findViewById(R.id.name)).setText(place.name);
            ((TextView) view.findViewById(R.id.distance)).setText(ConsumerApi.getInstance().formatDistance(place.score));

            ImageView imageView = view.findViewById(R.id.image);
            ImageView progressView = view.findViewById(R.id.loading);
            // The tag tells the photo callback whether the row still shows this position.
            imageView.setTag(position);
            // The old photo stays hidden and the spinner runs until this position's callback swaps
            // them back.
            imageView.setVisibility(View.INVISIBLE);
            progressView.setVisibility(View.VISIBLE);
            progressView.startAnimation(AnimationUtils.loadAnimation(mainActivity, R.anim.rotate_around_center_point));
            // Every bind calls downloadFile; a recycled row's earlier callback still finishes, but
            // its tag check keeps it from drawing.
            WebsiteConnector.getInstance().downloadFile(mainActivity, place.imageUrl, place.lastModified,
                    photoCallback(progressView, imageView, position));
        }
    }

    public class NearbyPlacesAdapter extends PlacesAdapter {
        @Override
        public WebsiteConnector.DownloadListener photoCallback(ImageView progressView, ImageView imageView, int position) {
            return new NearbyPlacePhotoCallback(this, progressView, imageView, position);
        }
    }

    public class SearchResultsAdapter extends PlacesAdapter {
        @Override
        public WebsiteConnector.DownloadListener photoCallback(ImageView progressView, ImageView imageView, int position) {
            return new SearchResultPhotoCallback(this, progressView, imageView, position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the content view is already in place while
        // BaseActivity.onCreate runs.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
        // ConsumerApi's login and logout wait for the token request to finish.
        FirebaseMessagingServiceHelper.requestToken(getApplicationContext());

        loadingView = findViewById(R.id.loading);
        searchField = findViewById(R.id.searchField);
        // The keyboard's search action takes the same path as the search button; other actions
        // return false and get the default handling.
        searchField.setOnEditorActionListener((view, action, event) -> {
            if (action == EditorInfo.IME_ACTION_SEARCH) {
                onSearchClick(null);
                return true;
            }
            return false;
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is visible only while the search field holds text.
                findViewById(R.id.searchClear).setVisibility(s.length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        nearbyPlacesAdapter = new NearbyPlacesAdapter();
        aroundMeList = findViewById(R.id.aroundMeList);
        aroundMeList.setAdapter(nearbyPlacesAdapter);
        aroundMeList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        // Positions index the adapter's own list, which showPlaces keeps in display order.
        aroundMeList.setOnItemClickListener((view, position) -> openPlace(nearbyPlacesAdapter.places.get(position)));

        searchResultsAdapter = new SearchResultsAdapter();
        searchResultsList = findViewById(R.id.searchResultsList);
        searchResultsList.setAdapter(searchResultsAdapter);
        searchResultsList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        searchResultsList.setOnItemClickListener((view, position) -> openPlace(searchResultsAdapter.places.get(position)));

        // The request is asynchronous, and getLastKnownLocation returns null until it is granted;
        // onRequestPermissionsResult refreshes afterwards.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }

        // Extras are read before the first fill, so searchText and goToUserId already apply to it.
        handleIntent(getIntent());

        // The spinner stays until loadUsers calls back, with or without an error.
        loadingView.show();
        ConsumerApi api = ConsumerApi.getInstance();
        api.initialize(this);
        // Until this load fills api.vendors, showPlaces returns early, including when onResume
        // calls it in the meantime.
        new Thread(() -> api.loadUsers(MainActivity.this, (error, result) -> runOnUiThread(() -> {
            // The places arrive on the request thread, so the views are changed on the main thread.
            loadingView.hide();
            // An error only shows a dialog; the lists keep whatever they already held.
            if (error != null) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.app_name)
                        .setMessage(error)
                        .setPositiveButton(R.string.label_ok, null)
                        .show();
            }
            else showPlaces();
        }))).start();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new extras.
        setIntent(intent);
        // No refresh happens here; the onResume that follows a new intent calls showPlaces.
        handleIntent(intent);
    }

    /** Reads the extras that MenuActivity, UserPageActivity, the filters and notifications give */
    public void handleIntent(Intent intent) {
        if (intent.hasExtra("search")) {
            // A search that is only spaces becomes empty text, which shows the around-me list.
            searchText = intent.getStringExtra("search").trim();
            searchField.setText(searchText);
        }
        // This extra is read on every intent, so an intent without it clears a pending target.
        goToUserId = intent.getStringExtra("go_to_user_id");
        // Jumping to a place drops any search, because the target is looked up only in the
        // around-me list.
        if (intent.getBooleanExtra("around_me", false) || goToUserId != null) {
            searchText = "";
            searchField.setText("");
        }
        if (intent.getBooleanExtra("go_to_notification", false)) {
            startActivity(new Intent(this, MenuNotificationsActivity.class));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        isActive = true;
        // The filters, the location or the searched text may have changed meanwhile.
        showPlaces();
    }

    @Override
    public void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any answer, granted or refused, refreshes; the request code is not checked.
        showPlaces();
    }

    /** The newest last known location of all providers, or null */
    public Location getLastKnownLocation() {
        Location location = null;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Every provider is asked, enabled or not, and the latest fix wins: a network fix 10 s
            // old beats a GPS fix 5 min old.
            for (String provider : manager.getAllProviders()) {
                Location last = manager.getLastKnownLocation(provider);
                if (last != null && (location == null || last.getTime() > location.getTime())) {
                    location = last;
                }
            }
        }
        return location;
    }

    /** A place passes within the maximum distance and, if any are chosen, with a chosen tag */
    public boolean passesFilters(Restaurant place, SearchFilters filters) {
        // With maxDistance 1000, a place 1200 m away fails before its tags are checked.
        if (place.score > filters.maxDistance) {
            return false;
        }
        // Kitchen tags and trends are pooled, so one match from either set is enough.
        ArrayList<String> chosen = new ArrayList<>(filters.kitchenTags);
        chosen.addAll(filters.trends);
        // Spaces around commas are dropped, so "pizza , vegan" gives pizza and vegan. The place's
        // tags keep their case, while each chosen tag is lowercased and trimmed, so a chosen
        // "Pizza" matches only "pizza".
        List<String> tags = Arrays.asList(place.tags.split("\\s*,\\s*"));
        for (String tag : chosen) {
            if (tags.contains(tag.toLowerCase().trim())) {
                return true;
            }
        }
        // With no chosen tags, every place within the distance passes; with chosen tags and no
        // match, the place fails.
        return chosen.isEmpty();
    }

    /** Fills the around-me list and the search results from the loaded places */
    public void showPlaces() {
        ConsumerApi api = ConsumerApi.getInstance();
        if (api.vendors == null) {
            return;
        }
        // Without a location, scores are not recomputed, and their old values drive both filtering
        // and order.
        Location location = getLastKnownLocation();
        ArrayList<Restaurant> nearby = nearbyPlacesAdapter.places;
        nearby.clear();
        for (Restaurant place : api.vendors) {
            if (location != null) {
                float[] distance = new float[1];
                Location.distanceBetween(location.getLatitude(), location.getLongitude(),
                        place.latitude, place.longitude, distance);
                place.score = distance[0];
            }
            if (passesFilters(place, api.filters)) {
                nearby.add(place);
            }
        }
        // The sort is ascending by score, so the nearest place comes first.
        Collections.sort(nearby, (a, b) -> Double.compare(a.score, b.score));

        // Results come from the nearby list, so they are already filtered and sorted by distance.
        // Empty text matches every place, but the results list is then hidden.
        String text = searchText.toLowerCase();
        ArrayList<Restaurant> results = searchResultsAdapter.places;
        results.clear();
        for (Restaurant place : nearby) {
            if (place.name.toLowerCase().contains(text)
                    || (place.subtitle != null && place.subtitle.toLowerCase().contains(text))
                    || place.tags.contains(text)) {
                results.add(place);
            }
        }

        aroundMeList.setVisibility(text.isEmpty() ? View.VISIBLE : View.GONE);
        searchResultsList.setVisibility(text.isEmpty() ? View.GONE : View.VISIBLE);
        // Both adapters are notified on every refresh, so visible rows rebind and call
        // downloadFile again.
        nearbyPlacesAdapter.notifyDataSetChanged();
        searchResultsAdapter.notifyDataSetChanged();

        // The target is used once, found or not, so later refreshes do not scroll. A place removed
        // by the filters is never reached.
        if (goToUserId != null) {
            for (int i = 0; i < nearby.size(); i++) {
                if (goToUserId.equals(nearby.get(i).uid)) {
                    aroundMeList.scrollToPosition(i);
                    break;
                }
            }
            goToUserId = null;
        }
    }

    public void openPlace(Restaurant place) {
        // The place is handed over through the shared ConsumerApi instance.
        ConsumerApi.getInstance().selectedVendor = place;
        startActivity(new Intent(this, UserPageActivity.class));
    }

    public void onMenuClick(View view) {
        startActivity(new Intent(this, MenuActivity.class));
    }

    public void onSearchClick(View view) {
        // The text is trimmed, so a field holding only spaces returns to the around-me list.
        searchText = searchField.getText().toString().trim();
        hideKeyboard();
        showPlaces();
    }

    public void onSearchClear(View view) {
        // Clearing the field before searching empties searchText, which shows the around-me list.
        searchField.setText("");
        onSearchClick(view);
    }
}
