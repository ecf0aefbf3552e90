/*
 * Turns one restaurant JSON object into a Restaurant, reading each field through JsonFields. It
 * returns null unless both name and uid come back non-null, and it also returns null after logging
 * any parse failure, so callers must check the result. The categories, venue and score fields are
 * not filled here.
 */
package app.api.model;

import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Restaurant {
    public String imageUrl;
    public boolean liked;
    public Date lastModified;
    public double latitude;
    public double longitude;
    public ArrayList<MenuCategory> categories;
    public String name;
    public String subtitle;
    public String tags;
    public String uid;
    public Venue venue;

    public double score;

    /**
     * A fresh object is filled first and handed out only at the end, so a JSONException or
     * ParseException thrown partway leaves restaurant null rather than returning a half-filled
     * object.
     */
    public static Restaurant fromJson(JSONObject restaurantObject) {
        Restaurant parsedRestaurant = new Restaurant();
        Restaurant restaurant = null;

        try {
            parsedRestaurant.imageUrl = JsonFields.getString(restaurantObject, "image_url");
            parsedRestaurant.liked = JsonFields.getBoolean(restaurantObject,
                    "is_liked", false);
            parsedRestaurant.lastModified = JsonFields.getDate(
                    restaurantObject, "last_modified");
            parsedRestaurant.latitude = JsonFields.getDouble(restaurantObject, "latitude");
            parsedRestaurant.longitude = JsonFields.getDouble(restaurantObject, "longitude");
            parsedRestaurant.name = JsonFields.getString(restaurantObject, "name");
            parsedRestaurant.subtitle = JsonFields.getString(restaurantObject, "subtitle");

            // Tags are stored lower-cased, so compare against them in lower case. Without tags the
            // text is empty.
            String tags = JsonFields.getString(restaurantObject, "tags");
            parsedRestaurant.tags = (tags == null) ? "" : tags.toLowerCase();
            parsedRestaurant.uid = JsonFields.getString(restaurantObject, "uid");
            // Both name and uid are required: if either read gives null the method returns null,
            // even though no exception was thrown.
            restaurant = (parsedRestaurant.name != null && parsedRestaurant.uid != null)
                    ? parsedRestaurant : null;
        } catch (JSONException | ParseException e) {
            Log.e(Restaurant.class.getName(),
                    "Unable to parse information: " + e.toString(), e);
        }

        return restaurant;
    }
}
