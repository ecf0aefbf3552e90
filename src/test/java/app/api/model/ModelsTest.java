/*
 * Checks that a place whose JSON has no tags still parses to an empty tags string, and that an
 * order parses to null instead of throwing when its items or its date cannot be read.
 */
package app.api.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelsTest {
    @Test
    public void aPlaceWithoutTagsParsesAndAnOrderThatFailsGivesNull() throws Exception {
        assertEquals("", Restaurant.fromJson(new JSONObject("{uid: p9, name: 'Da Gino'}")).tags);
        // The template takes the items array and then the date, so each call below changes only
        // one of them against a known good pair.
        String order = "{uid: r1, user: {uid: p9, name: 'Da Gino'}, items: %s, date: '%s'}";
        assertEquals(0, Order.fromJson(new JSONObject(String.format(order, "[]", "2026-12-16 20:00:00"))).items.size());
        assertNull(Order.fromJson(new JSONObject(String.format(order, "['x']", "2026-12-16 20:00:00"))));
        assertNull(Order.fromJson(new JSONObject(String.format(order, "[]", "tonight"))));
    }
}
