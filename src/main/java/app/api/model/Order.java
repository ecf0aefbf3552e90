package app.api.model;

import android.util.Log;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Order {
    /**
     * Created here so populate can clear and refill the list on every call.
     */
    public ArrayList<CartItem> items = new ArrayList<>();
    public Restaurant user;
    public Date date;
    public long totals;
    public int coverCharge;
    public String dayId;
    public String name;
    public int pax;
    public String paymentStatus;
    public String status;
    public String uid;

    /**
     * Parses order from JSON.
     *
     * @param json the JSON format of the order.
     * @return instance of the order from JSON.
     */
    public static Order fromJson(JSONObject json) {
        Order order = null;
        try {
            order = new Order();
            order.populate(json);
            // An order needs a non-empty uid and a user object that parses.
            if (order.uid == null || order.uid.isEmpty() || order.user == null) {
                order = null;
            }
        } catch (JSONException | ParseException e) {
            Log.e(Order.class.getName(), "Unable to parse information: " + e.toString(), e);
            order = null;
        }
        return order;
    }

    /**
     * Fill this object with values from JSON.
     *
     * @param json the JSON format of the order.
     * @throws ParseException unable to parse element from JSON object.
     * @throws JSONException  unable to find criteria.
     */
    public void populate(JSONObject json) throws ParseException, JSONException {
        // Every field is overwritten, so one Order can be refreshed from newer JSON.
        coverCharge = (int) JsonFields.getLong(json, "cover_charge");
        date = JsonFields.getDate(json, "date");
        dayId = JsonFields.getString(json, "day_id");
        name = JsonFields.getString(json, "name");
        pax = (int) JsonFields.getLong(json, "pax");
        paymentStatus = JsonFields.getString(json, "payment_status");
        status = JsonFields.getString(json, "status");
        totals = JsonFields.getLong(json, "totals");
        uid = JsonFields.getString(json, "uid");
        if (json.has("user") && !json.isNull("user") && json.get("user") instanceof JSONObject) {
            user = Restaurant.fromJson(json.getJSONObject("user"));
        } else {
            // user is reset when the key is missing or not an object, so an old user is not kept.
            user = null;
        }
        // Cleared first so repeated populate calls do not pile up items.
        items.clear();
        if (json.has("items") && !json.isNull("items") && json.get("items") instanceof JSONArray) {
            JSONArray jsonArray = json.getJSONArray("items");
            for (int i = 0; i < jsonArray.length(); i++) {
                // Entries that fail to parse are skipped, not fatal. An entry that is not an
                // object throws from getJSONObject and ends parsing.
                CartItem cartItem = CartItem.fromJson(jsonArray.getJSONObject(i));
                if (cartItem != null) {
                    items.add(cartItem);
                }
            }
        }
    }
}
