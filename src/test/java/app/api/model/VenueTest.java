/*
 * Checks how Venue.fromJson reads images and opening hours. Image entries with an empty uid are
 * skipped. Opening hours may come as an object keyed by weekday index or as an array, and either
 * form becomes a seven-day list of from/to pairs. Bad times are dropped, but an entry of the wrong
 * JSON type makes the whole venue null.
 */
package app.api.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VenueTest {
    static Venue parse(String json) throws Exception {
        return Venue.fromJson(new JSONObject(json));
    }

    static final String SLOT = "{'from':'12:00','to':'15:00'}";

    @Test
    public void openingHoursByWeekdayKeysKeepSevenDaysAndDropBadSlots() throws Exception {
        // Day 0 holds one good slot and one with impossible times, day 2 is a bare slot object
        // instead of an array, day 3 is null, and days with no key come back as empty lists.
        Venue venue = parse("{'address':'Via Torino 12','image_urls':[{'uid':'b','image_url':'u'},{'uid':'','image_url':'v'}],"
                + "'opening_hours_json':{'0':[" + SLOT + ",{'from':'24:00','to':'25:00'}],'2':" + SLOT + ",'3':null}}");
        assertEquals(1, venue.imageUrls.size());
        assertEquals(7, venue.weeklySchedule.size());
        assertEquals(1, venue.weeklySchedule.get(0).size());
        assertEquals("15:00", venue.weeklySchedule.get(0).get(0).second);
        assertEquals(0, venue.weeklySchedule.get(1).size());
        assertEquals("12:00", venue.weeklySchedule.get(2).get(0).first);
        assertEquals(0, venue.weeklySchedule.get(3).size());
    }

    @Test
    public void openingHoursAsArrayNeedSevenDays() throws Exception {
        // In the array form a day may also be a bare slot object, as day 1 is here.
        Venue week = parse("{'opening_hours_json':[[" + SLOT + "," + SLOT + "]," + SLOT + ",[],[],[],[],[]]}");
        assertEquals(7, week.weeklySchedule.size());
        assertEquals(2, week.weeklySchedule.get(0).size());
        assertEquals(1, week.weeklySchedule.get(1).size());

        // Six days do not make a week, so the schedule is null while the other fields, such as the
        // address, still parse.
        Venue sixDays = parse("{'address':'Via Dante 3','opening_hours_json':[[],[],[],[],[],[]]}");
        assertEquals("Via Dante 3", sixDays.address);
        assertNull(sixDays.weeklySchedule);
        assertNull(parse("{}").weeklySchedule);
    }

    @Test
    public void malformedVenueGivesNull() throws Exception {
        // Unlike a bad time or an empty uid, which are only skipped, an image entry that is not an
        // object or a slot given as a plain string fails the whole venue.
        assertNull(parse("{'image_urls':['not an object']}"));
        assertNull(parse("{'opening_hours_json':{'1':['12:00']}}"));
    }
}
