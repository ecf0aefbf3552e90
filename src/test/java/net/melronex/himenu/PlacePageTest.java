/*
 * Checks the place page and the screens it opens: details and pictures, favourites with a login in
 * between, the read-only menu, and the terms viewer. openPage() loads the places list on a
 * separate thread, selects one by uid into selectedVendor with score 1234, and builds the page
 * once its scroll view is visible. byText() and tapForDialog() find views by their shown text and
 * read the message of the newest dialog. Screens the page starts are built from the intents
 * Robolectric records, and their results are handed back by hand.
 */
package net.melronex.himenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import app.api.ConsumerApi;
import app.api.model.Restaurant;
import app.ui.image.ZoomableImageView;

import java.net.URLEncoder;
import java.util.ArrayList;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.appcore.ui.view.LoadingImageView;
import net.melronex.himenu.ui.scenes.UserPageActivity;
import net.melronex.himenu.ui.scenes.login.LoginActivity;
import net.melronex.himenu.ui.scenes.login.LoginRegisterActivity;
import net.melronex.himenu.ui.scenes.login.TermsActivity;
import net.melronex.himenu.ui.scenes.menu.MenuPreferredPlacesActivity;
import net.melronex.himenu.ui.scenes.reservation.OrderMenuActivity;
import net.melronex.himenu.ui.utils.CustomPictureSliderActivity;
import net.melronex.himenu.utils.FirebaseMessagingServiceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class PlacePageTest extends AppTestBase {
    /** Loads the places as MainActivity does and opens the page of one, as a tap on it does. */
    static UserPageActivity openPage(String uid) {
        // initialize runs on each call because AppTestBase resets the ConsumerApi singleton before
        // each test. vendors is cleared so that the wait sees this load's list and not an earlier
        // one.
        Context context = RuntimeEnvironment.getApplication();
        ConsumerApi api = ConsumerApi.getInstance();
        api.initialize(context);
        api.vendors = null;
        new Thread(() -> api.loadUsers(context, (e, r) -> { })).start();
        waitFor(() -> api.vendors != null);
        // If several places share the uid, the last one wins. With no match, selectedVendor keeps
        // its earlier value, which may be null.
        for (Restaurant r : api.vendors) if (r.uid.equals(uid)) api.selectedVendor = r;
        // The page shows this score as "1.23 km away", rounded to two decimals.
        api.selectedVendor.score = 1234;
        UserPageActivity page = Robolectric.buildActivity(UserPageActivity.class).setup().get();
        waitFor(() -> page.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return page;
    }

    /**
     * Returns the first view whose text contains the string, ignoring case. It throws when there
     * is none.
     */
    static View byText(Activity activity, int text) {
        ArrayList<View> views = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(views, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        return views.get(0);
    }

    /**
     * Assumes the click opened a dialog, since the newest dialog is read whatever its source.
     */
    static CharSequence tapForDialog(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage();
    }

    @Test
    public void placePageShowsThePlaceDirectionsHoursAndPictures() {
        UserPageActivity page = openPage("p1");
        assertEquals("Pizzeria Da Gino", ((TextView) page.findViewById(R.id.name)).getText().toString());
        assertEquals("Pizza napoletana", ((TextView) page.findViewById(R.id.description)).getText().toString());
        assertEquals("1.23 km away", ((TextView) page.findViewById(R.id.distance)).getText().toString());
        assertEquals(3, ((ViewGroup) page.findViewById(R.id.tags)).getChildCount());
        // The hours dialog lists the closing days. The positive button of the distance dialog
        // starts a maps ACTION_VIEW intent ending in the place's coordinates, once the looper has
        // run the listener.
        assertTrue(tapForDialog(page, R.id.hours).toString().contains("closed on Monday"));
        tapForDialog(page, R.id.distance);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent directions = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertTrue(directions.getDataString().endsWith("q=45.4655,9.188"));

        // The picture loads off the main thread. Once shown, a tap opens the slider with three
        // URLs, the page's image first.
        ImageView image = page.findViewById(R.id.image);
        waitFor(() -> image.getVisibility() == View.VISIBLE);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        image.performClick();
        Intent slider = shadowOf(page).getNextStartedActivity();
        String[] urls = slider.getStringArrayExtra("urls");
        assertEquals(3, urls.length);
        assertEquals(page.page.imageUrl, urls[0]);
        assertTrue(urls[2].endsWith("/f39c12.png"));
        // The slider built from that intent has three pages with page_control gone, and each page
        // is a LoadingImageView holding a ZoomableImageView.
        CustomPictureSliderActivity pictures = Robolectric.buildActivity(CustomPictureSliderActivity.class, slider).setup().get();
        assertEquals(View.GONE, pictures.findViewById(R.id.page_control).getVisibility());
        assertEquals(3, pictures.pager.getAdapter().getCount());
        assertTrue(((LoadingImageView) pictures.pager.getChildAt(0)).imageView instanceof ZoomableImageView);
    }

    @Test
    public void favouriteAsksForLoginRepeatsTheToggleAndListsThePlace() {
        // The token is requested up front, as logIn() does, because here the login goes through
        // LoginActivity's own screen.
        FirebaseMessagingServiceHelper.requestToken(RuntimeEnvironment.getApplication());
        UserPageActivity page = openPage("p1");
        TextView favorite = page.findViewById(R.id.favorite);
        // While logged out, the first tap opens the login. After its result comes back, the page
        // repeats the toggle and the label changes to remove.
        favorite.performClick();
        Intent loginIntent = shadowOf(page).getNextStartedActivity();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        login.usernameField.setText("+393331234567");
        login.passwordField.setText("secret1");
        byText(login, R.string.login_login).performClick();
        waitFor(login::isFinishing);
        shadowOf(page).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        waitFor(() -> favorite.getText().toString().equals(page.getString(R.string.page_removeFromFavorites)));

        MenuPreferredPlacesActivity preferred = Robolectric.buildActivity(MenuPreferredPlacesActivity.class).setup().get();
        waitFor(() -> !preferred.places.isEmpty());
        // After the toggle, two places are listed. Calling the click listener directly for row 0
        // selects its place and starts the page.
        assertEquals(2, preferred.places.size());
        CustomRecyclerView list = preferred.placesList;
        list.clickListener.onItemClick(list.getChildAt(0), 0);
        assertEquals(UserPageActivity.class.getName(), shadowOf(preferred).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Pizzeria Da Gino", ConsumerApi.getInstance().selectedVendor.name);

        // The second tap removes the favourite without asking for login again.
        favorite.performClick();
        waitFor(() -> favorite.getText().toString().equals(page.getString(R.string.page_addToFavorites)));
    }

    @Test
    public void menuIsReadOnlyWithoutReservation() {
        UserPageActivity page = openPage("p1");
        // Opened from the page with no reservation, the menu lists two items with the cart hidden.
        // Choosing category 1 leaves only Acqua, whose click does nothing and starts no screen.
        page.menuButton.performClick();
        OrderMenuActivity menu = Robolectric.buildActivity(OrderMenuActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        ViewGroup items = menu.findViewById(R.id.menuItems);
        assertEquals(2, items.getChildCount());
        assertEquals(View.INVISIBLE, menu.findViewById(R.id.cartButton).getVisibility());
        CustomRecyclerView categories = menu.findViewById(R.id.menu);
        categories.clickListener.onItemClick(null, 1);
        assertEquals(1, items.getChildCount());
        assertEquals("Acqua", ((TextView) items.getChildAt(0).findViewById(R.id.title)).getText().toString());
        assertFalse(items.getChildAt(0).performClick());
        assertEquals(null, shadowOf(menu).getNextStartedActivity());

        // A place without categories opens an empty menu
        page.page.categories = new ArrayList<>();
        // Once the page's categories are emptied, a menu built with no intent shows no items.
        OrderMenuActivity empty = Robolectric.buildActivity(OrderMenuActivity.class).setup().get();
        assertEquals(0, ((ViewGroup) empty.findViewById(R.id.menuItems)).getChildCount());
    }

    @Test
    public void termsOpenTheBundledViewerWithTheTermsOrTheGivenFile() throws Exception {
        // The register screen's terms link starts TermsActivity. Every asset it names is written
        // to a file with content, and the web view loads index.html from there, with the encoded
        // terms URL as file followed by size and margin numbers.
        LoginRegisterActivity register = Robolectric.buildActivity(LoginRegisterActivity.class).setup().get();
        byText(register, R.string.login_register_readTerms).performClick();
        TermsActivity terms = Robolectric.buildActivity(TermsActivity.class, shadowOf(register).getNextStartedActivity()).setup().get();
        for (String asset : terms.assetNames) assertTrue(terms.getFileStreamPath(asset).length() > 0);
        String viewer = "file://" + terms.getFileStreamPath("index.html").getAbsolutePath() + "?file=";
        assertTrue(shadowOf(terms.webView).getLastLoadedUrl().matches(
                java.util.regex.Pattern.quote(viewer + URLEncoder.encode(terms.url, "UTF-8")) + "&size=\\d+&margin=\\d+"));

        // A filename extra takes the place of the terms URL in the same viewer query.
        String allergens = "http://127.0.0.1/allergens.pdf";
        TermsActivity info = Robolectric.buildActivity(TermsActivity.class,
                new Intent(register, TermsActivity.class).putExtra("filename", allergens)).setup().get();
        assertTrue(shadowOf(info.webView).getLastLoadedUrl().startsWith(viewer + URLEncoder.encode(allergens, "UTF-8") + "&"));
    }
}
