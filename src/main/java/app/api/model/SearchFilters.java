/*
 * Holds the search filters (a distance limit plus kitchen-tag and trend lists) and round-trips
 * them through a JSON string. The string is kept under the key search_filters in the private
 * preferences file of the same name. save encodes the fields into a JSON object; load reads the
 * string back and hands the parsed object to fromJson, which rebuilds the fields and falls back to
 * defaults for anything absent. An empty or never-written preference yields default filters, while
 * malformed JSON yields null.
 */
package app.api.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchFilters {
    /** Maximum distance filter */
    public float maxDistance = Float.MAX_VALUE;

    /** Kitchen tags to filter by */
    public ArrayList<String> kitchenTags = new ArrayList<String>();

    /** Trends to filter by */
    public ArrayList<String> trends = new ArrayList<String>();

    /** Saves the filters to preferences */
    public void save(Context context) {
        // The file and key names here must match the ones load uses, or saved filters will never
        // be read back.
        SharedPreferences preferences = context.getSharedPreferences("search_filters", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        if (editor != null) {
            JSONObject filtersObject = null;
            try {
                JSONArray kitchenTagsArray = new JSONArray();
                for (String kitchenTag : kitchenTags) {
                    kitchenTagsArray.put(kitchenTag);
                }

                JSONArray trendsArray = new JSONArray();
                for (String trend : trends) {
                    trendsArray.put(trend);
                }

                // maxDistance goes in as a number, but fromJson reads it back as text and parses
                // it with Float.valueOf.
                filtersObject = new JSONObject();
                filtersObject.put("maximum_distance", maxDistance);
                filtersObject.put("kitchen_tags", kitchenTagsArray);
                filtersObject.put("trends", trendsArray);
            } catch (JSONException e) {
                filtersObject = null;
                Log.e(SearchFilters.class.getName(), "Unable to encode information: " + e, e);
            }
            editor.putString("search_filters", filtersObject.toString());
            // apply writes asynchronously, so the string may not be on disk yet when this returns,
            // though later reads through the same preferences already see it.
            editor.apply();
        }
    }

    /** Bulk initialization from a JSON object */
    public static SearchFilters fromJson(JSONObject filtersObject) {
        SearchFilters filters = new SearchFilters();

        if (filtersObject != null) {
            try {
                // A null or empty value restores the Float.MAX_VALUE default instead of failing.
                String rawMaxDist = JsonFields.getString(filtersObject, "maximum_distance");
                filters.maxDistance = (rawMaxDist != null && !rawMaxDist.isEmpty())
                        ? Float.valueOf(rawMaxDist) : Float.MAX_VALUE;

                // Initialize kitchen tags
                if (filtersObject.has("kitchen_tags") && (filtersObject.get("kitchen_tags") instanceof JSONArray)) {
                    JSONArray kitchenTagsArray = filtersObject.getJSONArray("kitchen_tags");
                    for (int i = 0; i < kitchenTagsArray.length(); i++) {
                        String kitchenTag = kitchenTagsArray.getString(i);
                        if (kitchenTag != null && !kitchenTag.isEmpty()) {
                            filters.kitchenTags.add(kitchenTag);
                        }
                    }
                }
                // Initialize trends
                if (filtersObject.has("trends") && (filtersObject.get("trends") instanceof JSONArray)) {
                    JSONArray trendsArray = filtersObject.getJSONArray("trends");
                    for (int i = 0; i < trendsArray.length(); i++) {
                        String trendTag = trendsArray.getString(i);
                        if (trendTag != null && !trendTag.isEmpty()) {
                            filters.trends.add(trendTag);
                        }
                    }
                }
            } catch (JSONException e) {
                // Any JSONException throws away the partly filled object, so callers get null
                // rather than filters with only some lists loaded.
                filters = null;
                Log.e(SearchFilters.class.getName(), "Unable to parse information: " + e, e);
            }
        }

        return filters;
    }

    /** Loads filters from preferences */
    public static SearchFilters load(Context context) {
        SearchFilters filters = null;
        SharedPreferences preferences = context.getSharedPreferences("search_filters", Context.MODE_PRIVATE);
        String storedFiltersStr = preferences.getString("search_filters", "");

        try {
            // A missing preference reads as the empty default and maps to a null object, and
            // fromJson(null) returns default filters rather than null.
            JSONObject filtersObject = !storedFiltersStr.isEmpty() ? new JSONObject(storedFiltersStr) : null;
            filters = fromJson(filtersObject);
        } catch (JSONException e) {
            Log.e(SearchFilters.class.getName(),
                    "Unable to parse information: " + e, e);
        }

        return filters;
    }
}
