package app.api.model;

import android.util.Log;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuCategory {
    public String uid;
    public String title;
    public ArrayList<MenuItem> items;

    /**
     * Parses menu category record from JSON.
     *
     * @param json the JSON format of the menu category record.
     * @return instance of the menu category record from JSON.
     */
    public static MenuCategory fromJson(JSONObject json) {
        MenuCategory category = null;
        try {
            category = new MenuCategory();
            // items starts empty and is not filled from the JSON here, so callers add items
            // themselves.
            category.items = new ArrayList<>();
            category.title = JsonFields.getString(json, "title");
            category.uid = JsonFields.getString(json, "uid");
            // title and uid must both be non-empty, or the category is null.
            if (category.title == null || category.title.isEmpty() ||
                    category.uid == null || category.uid.isEmpty()) {
                category = null;
            }
        } catch (JSONException e) {
            Log.e(MenuCategory.class.getName(), "Unable to parse information: " + e.toString(), e);
            category = null;
        }
        return category;
    }
}
