package app.api.model;

import app.net.WebsiteConnector;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON field readers for the models and ConsumerApi. An absent or JSON null key gives null, 0 or
 * the default; a value of the wrong type throws.
 */
public final class JsonFields {
    private JsonFields() {
    }

    /** The value as text, or null. */
    public static String getString(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? null : json.getString(key);
    }

    /** The value as a long, or 0. */
    public static long getLong(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? 0L : json.getLong(key);
    }

    /** The value as a double, or 0. */
    public static double getDouble(JSONObject json, String key) throws JSONException {
        return json.isNull(key) ? 0.0 : json.getDouble(key);
    }

    /** The value as a boolean, or defaultValue. */
    public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) throws JSONException {
        return json.isNull(key) ? defaultValue : json.getBoolean(key);
    }

    /** The value as a date in WebsiteConnector.dateFormat, or null. */
    public static Date getDate(JSONObject json, String key) throws JSONException, ParseException {
        String value = getString(json, key);
        return value == null ? null : WebsiteConnector.dateFormat.parse(value);
    }
}
