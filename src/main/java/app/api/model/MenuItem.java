package app.api.model;

import android.util.Log;

import c.d.a.c.c.l.s;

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
            item.imageUrl = s.d(json, "image_url");
            item.lastModified = s.a(json, "last_modified");
            item.menuCategoryId = s.d(json, "menu_category_id");
            item.price = s.c(json, "price");
            item.subtitle = s.d(json, "subtitle");
            item.title = s.d(json, "title");
            item.uid = s.d(json, "uid");
            // Only title and uid are required; image URL, category id and subtitle are not
            // checked.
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
        // lastModified is not written, so a round trip through toJson and fromJson does not keep
        // it. Null strings drop their key.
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
            json = null;
        }
        return json;
    }
}
