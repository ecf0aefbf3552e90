/*
 * A menu item model that fromJson reads from a JSON record and toJson writes back out. Parsing
 * goes through the JsonFields helpers. A record without a title or uid, or one that fails to
 * parse, yields null, so callers must check for it.
 */
package app.api.model;

import android.util.Log;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuItem {
    public String imageUrl;
    public Date lastModified;
    public String uid;
    public String menuCategoryId;
    public long price;
    public String title;
    public String subtitle;

    /**
     * Parses menu item record from JSON.
     *
     * @param json the JSON format of the menu item record.
     * @return instance of the menu item record from JSON.
     */
    public static MenuItem fromJson(JSONObject json) {
        MenuItem item = null;
        try {
            item = new MenuItem();
            item.imageUrl = JsonFields.getString(json, "image_url");
            item.lastModified = JsonFields.getDate(json, "last_modified");
            item.menuCategoryId = JsonFields.getString(json, "menu_category_id");
            item.price = JsonFields.getLong(json, "price");
            item.subtitle = JsonFields.getString(json, "subtitle");
            item.title = JsonFields.getString(json, "title");
            item.uid = JsonFields.getString(json, "uid");
            // Empty strings count as missing, so an item whose title is "" is rejected just like
            // one with no title.
            if (item.title == null || item.title.isEmpty() ||
                    item.uid == null || item.uid.isEmpty()) {
                item = null;
            }
        } catch (JSONException | ParseException e) {
            Log.e(MenuItem.class.getName(), "Unable to parse information: " + e.toString(), e);
            item = null;
        }
        return item;
    }

    /**
     * Converts menu item parameters to JSON.
     *
     * @return JSON representation of the menu item parameters.
     */
    public JSONObject toJson() {
        // lastModified is not written here, so it is absent from the produced JSON.
        JSONObject json = new JSONObject();
        try {
            json.put("image_url", imageUrl);
            json.put("menu_category_id", menuCategoryId);
            json.put("price", price);
            json.put("subtitle", subtitle);
            json.put("title", title);
            json.put("uid", uid);
        } catch (JSONException e) {
            Log.e(MenuItem.class.getName(), "Unable to encode information: " + e.toString(), e);
            // On an encoding failure the method returns null rather than a partly filled object.
            json = null;
        }
        return json;
    }
}
