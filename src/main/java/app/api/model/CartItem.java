package app.api.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class CartItem {
    public MenuItem menuItem;
    public long quantity;
    public String notes;

    /**
     * Parses order item from JSON.
     *
     * @param json the JSON format of the order item.
     * @return instance of the order item from JSON.
     */
    public static CartItem fromJson(JSONObject json) {
        // No field is required: an item without a menu_item is still returned, and only an
        // exception yields null.
        CartItem cart = null;
        try {
            cart = new CartItem();
            cart.quantity = JsonFields.getLong(json, "quantity");
            // menu_item is optional. When it is absent, null or not an object, menuItem stays
            // null, and MenuItem.fromJson may also return null.
            if (json.has("menu_item") && !json.isNull("menu_item") &&
                    json.get("menu_item") instanceof JSONObject) {
                cart.menuItem = MenuItem.fromJson(json.getJSONObject("menu_item"));
            }
            cart.notes = JsonFields.getString(json, "notes");
        } catch (JSONException | NullPointerException e) {
            Log.e(CartItem.class.getName(), "Unable to parse information: " + e.toString(), e);
            cart = null;
        }
        return cart;
    }

    /**
     * Converts order item record to JSON.
     *
     * @return JSON representation of the order item parameters.
     */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("quantity", quantity);
            // Without a menu item the key is left out, since put with null removes it.
            json.put("menu_item", menuItem == null ? null : menuItem.toJson());
            json.put("notes", notes);
        } catch (JSONException e) {
            Log.e(CartItem.class.getName(), "Unable to encode information: " + e.toString(), e);
            json = null;
        }
        return json;
    }
}
