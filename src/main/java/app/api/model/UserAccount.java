package app.api.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class UserAccount {
    public String name;
    public String number;
    public String password;
    public String username;
    public String uid;

    /**
     * Parses user account record from JSON.
     *
     * @param json the JSON format of the user account.
     * @return instance of the user account from JSON.
     */
    public static UserAccount fromJson(JSONObject json) {
        UserAccount account = null;
        try {
            account = new UserAccount();
            account.name = JsonFields.getString(json, "name");
            account.number = JsonFields.getString(json, "number");
            account.password = JsonFields.getString(json, "password");
            account.username = JsonFields.getString(json, "username");
            account.uid = JsonFields.getString(json, "uid");
            // uid and username are required, while name and password may be null. A missing field
            // or a JSON error returns null instead of throwing.
            if (account.uid == null || account.username == null) {
                account = null;
            }
        } catch (JSONException e) {
            Log.e(UserAccount.class.getName(), "Unable to parse information: " + e.toString(), e);
            account = null;
        }
        return account;
    }

    /**
     * Converts user account parameters to JSON.
     *
     * @return JSON representation of the user account.
     */
    public JSONObject toJson() {
        // A null field leaves its key out of the output, because JSONObject.put with a null value
        // removes the key.
        JSONObject json = new JSONObject();
        try {
            json.put("name", name);
            json.put("number", number);
            json.put("password", password);
            json.put("username", username);
            json.put("uid", uid);
        } catch (JSONException e) {
            Log.e(UserAccount.class.getName(), "Unable to encode information: " + e.toString(), e);
            json = null;
        }
        return json;
    }
}
