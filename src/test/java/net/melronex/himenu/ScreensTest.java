/*
 * Robolectric smoke test over every activity that the manifest declares. After login it waits for
 * the vendors, selects the first one, fetches its page and builds a cart item from it. It then
 * starts each activity with one shared set of extras and a fresh reservation, and checks that the
 * content view has children.
 */
package net.melronex.himenu;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import app.api.ConsumerApi;
import app.api.model.CartItem;
import app.api.model.Order;
import app.api.model.Restaurant;

import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Every activity of the manifest opens, with the extras and state its callers give it, and shows its views. */
public class ScreensTest extends AppTestBase {
    @Test
    public void everyScreenOpens() throws Exception {
        logIn();
        ConsumerApi api = ConsumerApi.getInstance();
        waitFor(() -> api.vendors != null && !api.vendors.isEmpty());
        Restaurant vendor = api.vendors.get(0);
        api.selectedVendor = vendor;
        // A one-element array lets the callback set a flag that a lambda could not assign as a
        // local, and the test waits on it.
        boolean[] fetched = {false};
        api.fetchUserPage(vendor, RuntimeEnvironment.getApplication(), (error, page) -> fetched[0] = true);
        waitFor(() -> fetched[0]);
        CartItem item = new CartItem();
        // Relies on the fetched page: the first item of the first category comes from what
        // fetchUserPage filled in.
        item.menuItem = vendor.categories.get(0).items.get(0);
        item.quantity = 1;

        ActivityInfo[] activities = RuntimeEnvironment.getApplication().getPackageManager()
                .getPackageInfo("net.melronex.himenu", PackageManager.GET_ACTIVITIES).activities;
        for (ActivityInfo info : activities) {
            // UserPageActivity replaces the reservation with its own, which has no date yet.
            api.reservation = new Order();
            api.reservation.user = vendor;
            // 86400000 ms is one day, so the reservation is dated tomorrow.
            api.reservation.date = new Date(System.currentTimeMillis() + 86400000L);
            api.reservation.pax = 2;
            // Every screen receives the same extras, which together cover what the different
            // screens are given by their callers.
            Intent intent = new Intent().setClassName(info.packageName, info.name)
                    .putExtra("text", "Done")
                    .putExtra("consumer", api.consumer.toJson().toString())
                    .putExtra("order_position", item.toJson().toString())
                    .putExtra("urls", new String[]{vendor.imageUrl})
                    .putExtra("last_modified_array", new ArrayList<>(java.util.Collections.singletonList(new Date())));
            // Class.forName throws if a manifest entry has no class on the test classpath, and
            // asSubclass throws if that class is not an Activity.
            Activity activity = Robolectric.buildActivity(
                    Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
            ViewGroup content = activity.findViewById(android.R.id.content);
            // The activity name is the failure message, so a failure names the screen that showed
            // nothing.
            assertTrue(info.name, content.getChildCount() > 0);
        }
    }
}
