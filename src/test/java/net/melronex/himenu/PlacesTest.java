/*
 * Robolectric tests of the places screen in MainActivity: the nearby list ordered by distance with
 * photos, opening a place by tapping its row, text search, and the search filters that
 * MenuSearchFiltersActivity saves. Before each test the device gets a granted fine-location
 * permission and a last known GPS fix, so MainActivity loads the places around that point. The
 * static helpers start MainActivity and wait for the nearby adapter to fill, run a search through
 * the keyboard action and read back the adapter's names, and list only the rows actually laid out.
 * setLocation is public, so StartApp can place the device the same way.
 */
package net.melronex.himenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.api.ConsumerApi;
import app.api.model.Restaurant;
import app.api.model.SearchFilters;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.himenu.ui.scenes.MainActivity;
import net.melronex.himenu.ui.scenes.UserPageActivity;
import net.melronex.himenu.ui.scenes.menu.MenuSearchFiltersActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PlacesTest extends AppTestBase {
    /** At Green Bowl; the other places lie 0.5 to 1.6 km away. */
    @Before
    public void placeDevice() {
        // Runs before every test, so each one starts from the same fix.
        setLocation(RuntimeEnvironment.getApplication());
    }

    /**
     * Grants the permission first, then stores the fix in the shadow LocationManager, where
     * getLastKnownLocation for GPS returns it; the time is set to now because a new Location
     * carries a time of zero.
     */
    public static void setLocation(Context context) {
        shadowOf((android.app.Application) context).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.4680);
        location.setLongitude(9.1820);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Builds MainActivity through create, start and resume with the given intent, and returns only
     * once the nearby adapter holds at least one place, so callers read a loaded list.
     */
    static MainActivity start(Intent intent) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        waitFor(() -> main.nearbyPlacesAdapter.getItemCount() > 0);
        return main;
    }

    /**
     * Reads name and distance from each child view that the list has laid out, e.g. "<name> 0m"
     * for a place at the device's fix; rows off screen are absent, so this can be shorter than the
     * adapter's list.
     */
    static List<String> shown(CustomRecyclerView list) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.name)).getText() + " " + ((TextView) row.findViewById(R.id.distance)).getText());
        }
        return rows;
    }

    @Test
    public void aroundMeShowsNearestFirstWithPhotosAndATapOpensThePlace() {
        MainActivity main = start(new Intent());
        ImageView photo = main.aroundMeList.getChildAt(0).findViewById(R.id.image);
        // The photo appears after the list fills, so the test waits until the image is visible
        // before checking that it holds a bitmap.
        waitFor(() -> photo.getVisibility() == View.VISIBLE);
        assertTrue(photo.getDrawable() instanceof BitmapDrawable);
        // Only two rows are laid out while the adapter holds five places, nearest first; the first
        // row reads 0m because the fix sits on that place.
        assertEquals(Arrays.asList("Green Bowl 0m", "Pizzeria Da Gino 545m"), shown(main.aroundMeList));
        assertEquals(Arrays.asList("Green Bowl", "Pizzeria Da Gino", "Trattoria Milanese", "Sushi Zen", "Burger Lab"), names(main.nearbyPlacesAdapter.places));

        View row = main.aroundMeList.getChildAt(1);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point, 10 px inside the second row and 50 ms apart, make
        // one tap; it should start UserPageActivity and make that place the selected vendor.
        main.aroundMeList.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10, 0));
        main.aroundMeList.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, row.getTop() + 10, 0));
        assertEquals(UserPageActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Pizzeria Da Gino", ConsumerApi.getInstance().selectedVendor.name);
    }

    @Test
    public void searchFindsNameSubtitleOrTagAndClearingReturnsAroundMe() {
        MainActivity main = start(new Intent());
        assertEquals(Arrays.asList("Trattoria Milanese", "Sushi Zen"), search(main, "CUCINA")); // subtitles
        // A search makes searchResultsList visible, and its first laid-out row shows the adapter's
        // first result.
        assertEquals(View.VISIBLE, main.searchResultsList.getVisibility());
        assertEquals("Trattoria Milanese", ((TextView) main.searchResultsList.getChildAt(0).findViewById(R.id.name)).getText());
        assertEquals(Arrays.asList("Sushi Zen"), search(main, "zen")); // a name
        assertEquals(Arrays.asList("Pizzeria Da Gino", "Burger Lab"), search(main, "economico")); // tags

        // The clear button should hide the results and show the nearby list again.
        main.findViewById(R.id.searchClear).performClick();
        assertEquals(View.VISIBLE, main.aroundMeList.getVisibility());
        assertEquals(View.GONE, main.searchResultsList.getVisibility());
    }

    @Test
    public void filtersAreSavedAtEachChangeAndSurviveARestart() {
        // Starting MainActivity first loads the places before the filter screen opens.
        start(new Intent());
        MenuSearchFiltersActivity screen = Robolectric.buildActivity(MenuSearchFiltersActivity.class).setup().get();
        ViewGroup kitchens = screen.findViewById(R.id.kitchenStyles);
        // Each change is read back with SearchFilters.load at once, which checks that it is
        // written to storage straight away and not only when the screen closes.
        kitchens.getChildAt(1).performClick(); // Italiana
        assertEquals(Arrays.asList("italiana"), SearchFilters.load(screen).kitchenTags);
        ViewGroup trends = screen.findViewById(R.id.trends);
        trends.getChildAt(1).findViewById(R.id.title).performClick(); // Romantico
        assertEquals(Arrays.asList("romantico"), SearchFilters.load(screen).trends);
        ((SeekBar) screen.findViewById(R.id.slider)).setProgress(250);
        // Slider progress 250 should load back as a maxDistance of 1100.
        assertEquals(1100f, SearchFilters.load(screen).maxDistance, 0.01);

        tapButton(screen, "Search");
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // Dropping the shared ConsumerApi acts as a restart: the next MainActivity can only get
        // the filters from what was saved.
        ConsumerApi.instance = null; // a restart
        MainActivity main = start(intent);
        assertEquals(Arrays.asList("Pizzeria Da Gino", "Trattoria Milanese"), names(main.nearbyPlacesAdapter.places));
        // The italiana kitchen tag, the romantico trend and the 1100 limit leave two of the five
        // places, and search obeys the same filters: "i" also occurs in the name of a place
        // outside these two.
        assertEquals(Arrays.asList("Pizzeria Da Gino", "Trattoria Milanese"), search(main, "i"));

        // A fresh filter screen must restore the saved choices: the second kitchen button selected
        // and the slider back at 250.
        screen = Robolectric.buildActivity(MenuSearchFiltersActivity.class).setup().get();
        assertTrue(((ViewGroup) screen.findViewById(R.id.kitchenStyles)).getChildAt(1).findViewById(R.id.button).isSelected());
        assertEquals(250, ((SeekBar) screen.findViewById(R.id.slider)).getProgress());
    }

    /** Nothing saved means no limit; "no limit" survives saving; tags that are no longer keywords are dropped. */
    @Test
    public void filtersDefaultToNoLimitAndDropUnknownTags() {
        Context context = RuntimeEnvironment.getApplication();
        SearchFilters filters = SearchFilters.load(context);
        // With nothing saved, maxDistance loads as Float.MAX_VALUE, compared here with zero
        // tolerance.
        assertEquals(Float.MAX_VALUE, filters.maxDistance, 0);
        assertTrue(filters.kitchenTags.isEmpty() && filters.trends.isEmpty());
        // One known kitchen tag, one unknown tag and an unknown trend are saved before any places
        // load.
        filters.kitchenTags.addAll(Arrays.asList("pizza", "kebab"));
        filters.trends.add("vintage");
        filters.save(context);

        MainActivity main = start(new Intent());
        assertEquals(Arrays.asList("Pizzeria Da Gino"), names(main.nearbyPlacesAdapter.places));
        // After MainActivity has run, loading again shows the unknown kitchen tag and trend
        // removed from storage, while Float.MAX_VALUE comes back unchanged.
        filters = SearchFilters.load(context);
        assertEquals(Float.MAX_VALUE, filters.maxDistance, 0);
        assertEquals(Arrays.asList("pizza"), filters.kitchenTags);
        assertTrue(filters.trends.isEmpty());
    }

    static List<String> search(MainActivity main, String text) {
        main.searchField.setText(text);
        // Fires the keyboard's search action as pressing search would; the main looper is then
        // idled so that posted result updates run before the adapter is read.
        main.searchField.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        shadowOf(Looper.getMainLooper()).idle();
        // Returns the adapter's whole list, not just the rows laid out.
        return names(main.searchResultsAdapter.places);
    }

    static void tapButton(android.app.Activity activity, String text) {
        ArrayList<View> views = new ArrayList<>();
        // findViewsWithText collects views whose text contains the given text, ignoring case;
        // every match that is a Button is clicked, and with no match nothing is clicked.
        activity.getWindow().getDecorView().findViewsWithText(views, text, View.FIND_VIEWS_WITH_TEXT);
        for (View view : views) if (view instanceof android.widget.Button) view.performClick();
    }

    /**
     * Keeps list order, so the assertions check the order as well as the members.
     */
    static List<String> names(List<Restaurant> places) {
        List<String> names = new ArrayList<>();
        for (Restaurant place : places) names.add(place.name);
        return names;
    }
}
