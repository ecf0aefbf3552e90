/*
 * Builds a Venue from a JSON object: plain address fields, a list of Banner images and, when
 * present, a seven-day opening schedule. The schedule may arrive as an object keyed "0" to "6" or
 * as an array of exactly seven entries. In either form a day may be an array of from/to objects or
 * a single such object. Each day becomes a list of (from, to) string pairs, and pairs failing the
 * time pattern are dropped silently. Any JSONException or ParseException makes the whole venue
 * null.
 */
package app.api.model;

import android.util.Log;
import android.util.Pair;

import java.text.ParseException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Representation of a venue's information and weekly schedule */
public class Venue {
    /** Street address */
    public String address;

    /** Opening hours as text */
    public String openingHours;

    /** Zip code of the city */
    public String zipCode;

    /** Images parsed from "image_urls" */
    public ArrayList<Banner> imageUrls = new ArrayList<Banner>();

    /** The city */
    public String city;

    /** The province */
    public String province;

    /** Cover charge of the venue */
    public int coverCharge;

    /**
     * Representation of operating hours throughout the week.
     * Hours in a day are represented as pairs of human readable time -
     * "from" and "to".
     */
    public ArrayList<ArrayList<Pair<String, String>>> weeklySchedule;

    /**
     * weeklySchedule stays null when opening_hours_json is absent, null, neither object nor array,
     * or an array whose length is not seven. Callers must tell that apart from a day with no
     * hours, which is an empty list.
     */
    public static Venue fromJson(JSONObject venueObject) {
        Venue venue = new Venue();
        try {
            venue.address = JsonFields.getString(venueObject, "address");
            venue.city = JsonFields.getString(venueObject, "city");
            // The long is narrowed with a cast, so a value beyond int range wraps instead of
            // failing.
            venue.coverCharge = (int)JsonFields.getLong(venueObject, "cover_charge");
            // The parsed last_modified date here and the uid read below are not stored on the
            // venue.
            JsonFields.getDate(venueObject, "last_modified");
            venue.openingHours = JsonFields.getString(venueObject, "opening_hours");
            venue.province = JsonFields.getString(venueObject, "province");
            JsonFields.getString(venueObject, "uid");
            venue.zipCode = JsonFields.getString(venueObject, "zip_code");

            // Initialize the image list
            if (venueObject.has("image_urls") && (!venueObject.isNull("image_urls")) &&
                    (venueObject.get("image_urls") instanceof JSONArray)) {
                JSONArray imageUrlsArray = venueObject.getJSONArray("image_urls");
                for (int i = 0; i < imageUrlsArray.length(); i++) {
                    // Entries that Banner.fromJson rejects with null are skipped, but an entry
                    // that is not a JSON object throws and voids the whole venue.
                    Banner banner = Banner.fromJson(imageUrlsArray.getJSONObject(i));
                    if (banner != null) {
                        venue.imageUrls.add(banner);
                    }
                }
            }

            // Initialize the time schedule
            if (venueObject.has("opening_hours_json") && (!venueObject.isNull("opening_hours_json"))) {
                // Object variant
                if (venueObject.get("opening_hours_json") instanceof JSONObject) {
                    JSONObject openingHoursObject = venueObject.getJSONObject("opening_hours_json");
                    if (openingHoursObject != null) {
                        // Each of the seven keys adds one list, so index i of weeklySchedule
                        // always matches key i, with an empty list for a missing or unusable day.
                        venue.weeklySchedule = new ArrayList<ArrayList<Pair<String,String>>>();
                        String [] weekdayKeys = new String[]{ "0", "1", "2", "3", "4", "5", "6" };
                        for (int i = 0; i < weekdayKeys.length; i++) {
                            String weekDay = weekdayKeys[i];
                            ArrayList<Pair<String, String>> dayHours = new ArrayList<Pair<String, String>>();
                            // Parse daily schedules
                            JSONArray dayArray = null;
                            if (openingHoursObject.has(weekDay) && (!openingHoursObject.isNull(weekDay))) {
                                // Array variant
                                if (openingHoursObject.get(weekDay) instanceof JSONArray) {
                                    dayArray = openingHoursObject.getJSONArray(weekDay);
                                }
                                // Object variant
                                else if (openingHoursObject.get(weekDay) instanceof JSONObject) {
                                    // A lone object is wrapped in a one-element array so both
                                    // forms share the pair loop below.
                                    dayArray = new JSONArray();
                                    dayArray.put(openingHoursObject.getJSONObject(weekDay));
                                }
                            }
                            // Parse hour pairs
                            String timeRegex = "^(0[0-9]|1[0-9]|2[0-3]|[0-9]):[0-5][0-9]$";
                            for (int j = 0; (dayArray != null) && (j < dayArray.length()); j++) {
                                JSONObject timePairObject = dayArray.getJSONObject(j);
                                if (timePairObject == null) {
                                    continue;
                                }
                                // Read "from"
                                String timeFrom = JsonFields.getString(timePairObject, "from");
                                if ((timeFrom == null) || (!timeFrom.matches(timeRegex))) {
                                    continue;
                                }
                                // Read "to"
                                String timeTo = JsonFields.getString(timePairObject, "to");
                                if ((timeTo == null) || (!timeTo.matches(timeRegex))) {
                                    continue;
                                }
                                // Add to schedule list
                                dayHours.add(Pair.create(timeFrom, timeTo));
                            }
                            // Always add hours
                            venue.weeklySchedule.add(dayHours);
                        }

                        // Returning here means the array branch below is only reached when the
                        // value is not an object.
                        return venue;
                    }
                }

                // Array variant
                if (venueObject.get("opening_hours_json") instanceof JSONArray) {
                    JSONArray openingHoursArray = venueObject.getJSONArray("opening_hours_json");
                    // A length other than seven is ignored entirely and leaves weeklySchedule
                    // null; with exactly seven, position i is day i.
                    if ((openingHoursArray != null) && (openingHoursArray.length() == 7)) {
                        venue.weeklySchedule = new ArrayList<ArrayList<Pair<String,String>>>();
                        // Parse days
                        for (int i = 0; i < openingHoursArray.length(); i++) {
                            ArrayList<Pair<String, String>> dayHours = new ArrayList<Pair<String, String>>();
                            JSONArray dayArray = null;
                            // Array variant
                            if (openingHoursArray.get(i) instanceof JSONArray) {
                                dayArray = openingHoursArray.getJSONArray(i);
                            }
                            // Object variant
                            else if (openingHoursArray.get(i) instanceof JSONObject) {
                                dayArray = new JSONArray();
                                dayArray.put(openingHoursArray.getJSONObject(i));
                            }
                            // Parse hour pairs
                            String timeRegex = "^(0[0-9]|1[0-9]|2[0-3]|[0-9]):[0-5][0-9]$";
                            for (int j = 0; (dayArray != null) && (j < dayArray.length()); j++) {
                                JSONObject timePairObject = dayArray.getJSONObject(j);
                                if (timePairObject == null) {
                                    continue;
                                }
                                // Read "from"
                                String timeFrom = JsonFields.getString(timePairObject, "from");
                                if ((timeFrom == null) || (!timeFrom.matches(timeRegex))) {
                                    continue;
                                }
                                // Read "to"
                                String timeTo = JsonFields.getString(timePairObject, "to");
                                if ((timeTo == null) || (!timeTo.matches(timeRegex))) {
                                    continue;
                                }
                                // Add to schedule list
                                dayHours.add(Pair.create(timeFrom, timeTo));
                            }
                            // Always add hours
                            venue.weeklySchedule.add(dayHours);
                        }
                    }
                }
            }
        } catch (JSONException | ParseException e) {
            // A failure anywhere, including inside the schedule loops, discards everything parsed
            // so far.
            venue = null;
            Log.e(Venue.class.getName(),
                    "Unable to parse information: " + e.toString(), e);
        }

        return venue;
    }
}
