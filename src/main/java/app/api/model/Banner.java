package app.api.model;

import android.util.Log;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner {
    public String uid;
    public String imageUrl;
    public Date lastModified;

    /**
     * Parses banner record from JSON.
     *
     * @param json the JSON format of the banner record.
     * @return instance of the banner record from JSON.
     */
    public static Banner fromJson(JSONObject json) {
        Banner banner = null;
        try {
            banner = new Banner();
            banner.imageUrl = JsonFields.getString(json, "image_url");
            banner.lastModified = JsonFields.getDate(json, "last_modified");
            banner.uid = JsonFields.getString(json, "uid");
            // imageUrl and uid must be non-empty, otherwise the banner is null. lastModified is
            // not checked.
            if (banner.imageUrl == null || banner.imageUrl.isEmpty() ||
                    banner.uid == null || banner.uid.isEmpty()) {
                banner = null;
            }
        } catch (JSONException | ParseException e) {
            Log.e(Banner.class.getName(), "Unable to parse information: " + e.toString(), e);
            banner = null;
        }
        return banner;
    }
}
