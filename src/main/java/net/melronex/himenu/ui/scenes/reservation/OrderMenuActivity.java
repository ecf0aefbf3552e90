/*
 * Shows a vendor's menu for ordering: a horizontal strip of category tabs above a list of the open
 * category's items, plus a cart badge and intro line when a reservation exists. The vendor and the
 * reservation come from the ConsumerApi singleton, and the reservation object itself serves as the
 * cart. Tapping an item sends it as JSON to OrderQuantityActivity under request 3094. The returned
 * position is merged into the cart, totals are recomputed, and the badge is updated and animated.
 * The cart screen uses request 3093, and on return only the badge count is recomputed.
 */
package net.melronex.himenu.ui.scenes.reservation;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.net.WebsiteConnector;
import app.api.ConsumerApi;
import app.api.model.CartItem;
import app.api.model.MenuCategory;
import app.api.model.MenuItem;
import app.api.model.Order;
import app.api.model.Restaurant;
import app.ui.util.BaseActivity;

import java.text.DateFormat;
import java.util.Locale;

import net.melronex.appcore.ui.view.CustomRecyclerView;
import net.melronex.himenu.R;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderMenuActivity extends BaseActivity {
    /**
     * Index into menuPage.categories of the open category, or -1 when none is open; the tab
     * adapter compares it with each position to set the highlight.
     */
    public int selectedCategory = 0;
    /**
     * Vendor whose categories feed both the tab adapter and the item rows.
     */
    public Restaurant menuPage;
    public TextView cartBadge;

    /**
     * Holds the same object reference as ConsumerApi's reservation, so merges and totals written
     * here change that shared reservation directly.
     */
    public Order cart;

    @Override
    public void onCreate(Bundle bundle) {
        setContentView(R.layout.activity_order_menu);

        super.onCreate(bundle);

        // Initially the cart is the reservation cart
        cart = ConsumerApi.getInstance().reservation;

        // Converts dp to pixels for the top margins below, for example 50 dp at density 2 plus a
        // 48 px status bar gives 148 px.
        float density = getResources().getDisplayMetrics().density;
        cartBadge = findViewById(R.id.cartButtonBadge);

        menuPage = ConsumerApi.getInstance().selectedVendor;
        if (menuPage != null) {
            Order reservation = ConsumerApi.getInstance().reservation;
            // Without a reservation the menu is view-only: the intro, its separator and the cart
            // button are hidden, and the rows built below get no click handler.
            if (reservation == null) {
                findViewById(R.id.orderIntro).setVisibility(View.GONE);
                findViewById(R.id.orderIntroSep).setVisibility(View.GONE);
                findViewById(R.id.cartButton).setVisibility(View.INVISIBLE);
                findViewById(R.id.cartButtonBadge).setVisibility(View.GONE);
            } else {
                // The badge shows the sum of quantities, not the number of positions: positions of
                // 2 and 3 show "5", and a total of 0 hides the badge.
                int count = 0;
                for (CartItem i : cart.items) count += i.quantity;
                cartBadge.setText(String.valueOf(count));
                cartBadge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                ((TextView) findViewById(R.id.orderIntro)).setText(getString(
                    R.string.order_menu_intro,
                    DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(reservation.date),
                    menuPage.name));
            }

            ((FrameLayout.LayoutParams) findViewById(R.id.scrollView).getLayoutParams()).topMargin = (int) (50 * density + getStatusBarHeight());
            ((ConstraintLayout.LayoutParams) findViewById(R.id.title).getLayoutParams()).topMargin = (int) (10 * density + getStatusBarHeight());
            ((TextView) findViewById(R.id.title)).setText(menuPage.name);

            final ImageView background = (ImageView) findViewById(R.id.background);
            // The download starts only for a non-empty URL; otherwise the background from the
            // layout stays.
            if (menuPage.imageUrl != null && menuPage.imageUrl.length() > 0) {
                WebsiteConnector.getInstance().downloadFile(this, menuPage.imageUrl, menuPage.lastModified, new WebsiteConnector.DownloadListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onComplete(String error, final String path) {
                        // Decoding and view updates are posted to the UI thread; a null path or a
                        // null bitmap leaves the background unchanged, and the bitmap is scaled to
                        // the view's measured height.
                        runOnUiThread(() -> {
                            if (path != null) {
                                Bitmap temp = ConsumerApi.getInstance().loadScaledBitmap(OrderMenuActivity.this, path, background.getMeasuredHeight());
                                if (temp != null) {
                                    background.setImageBitmap(temp);
                                    background.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                }
                            }
                        });
                    }
                });
            }

            final LayoutInflater inflater = LayoutInflater.from(this);
            final LinearLayout layout = findViewById(R.id.menuItems);

            final CustomRecyclerView view = findViewById(R.id.menu);
            view.setAdapter(new MenuAdapter());
            view.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
            // Tab taps toggle the category: with 1 open, tapping 1 gives -1 and clears the rows,
            // while tapping 2 opens 2.
            view.setOnItemClickListener((itemView, i) -> {
                // Tapping the selected category again collapses it
                selectedCategory = selectedCategory == i ? -1 : i;
                // Rebinds every tab so the highlight follows selectedCategory.
                view.getAdapter().notifyDataSetChanged();
                // Old rows are removed first so switching categories does not stack their items.
                layout.removeAllViews();

                if (selectedCategory == -1) return;
                for (MenuItem menuItem : menuPage.categories.get(selectedCategory).items) {
                    // Each row shows the title, the price divided by 100 with two decimals in the
                    // default locale (1250 becomes € 12.50), and the subtitle, which is hidden
                    // when null or empty.
                    ViewGroup entryView = (ViewGroup) inflater
                        .inflate(R.layout.view_user_page_menu_item,
                            layout, false);
                    // Uses the reservation read in onCreate, so rows are tappable only when a
                    // reservation existed at creation.
                    if (reservation != null) {
                        entryView.setClickable(true);
                        entryView.setOnClickListener(v -> {
                            Intent intent = new Intent(this, OrderQuantityActivity.class);
                            // The position starts at quantity 1 with no notes and is handed to the
                            // quantity screen as a JSON string.
                            JSONObject object = new JSONObject();
                            try {
                                object.put("quantity", 1L);
                                object.put("menu_item", menuItem == null ? null : menuItem.toJson());
                                object.put("notes", null);
                            } catch (JSONException e) {
                                Log.e(CartItem.class.getName(), "Unable to encode information: " + e.toString(), e);
                                object = null;
                            }
                            intent.putExtra("order_position", object.toString());
                            // The badge text is a number here, because handlers are attached only
                            // when a reservation exists, and that branch wrote the count.
                            intent.putExtra("cart_badge", Integer.parseInt(cartBadge.getText().toString()));
                            // Request code 3094 is what onActivityResult matches to merge the
                            // returned position.
                            startActivityForResult(intent, 3094);
                        });
                    }
                    ((TextView) entryView.findViewById(R.id.title))
                        .setText(menuItem.title);
                    ((TextView) entryView.findViewById(R.id.price))
                        .setText(String.format(Locale.getDefault(), "€ %.2f", ((float) menuItem.price / (float) 100)));
                    if (menuItem.subtitle != null && !menuItem.subtitle.isEmpty())
                        ((TextView) entryView.findViewById(R.id.subtitle))
                            .setText(menuItem.subtitle);
                    else
                        entryView.findViewById(R.id.subtitle).setVisibility(View.GONE);

                    layout.addView(entryView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
                // A category with no items gets one placeholder row with price and subtitle hidden
                // and no click handler.
                if (layout.getChildCount() == 0) {
                    ViewGroup entryView = (ViewGroup) inflater
                        .inflate(R.layout.view_user_page_menu_item,
                            layout, false);
                    ((TextView) entryView.findViewById(R.id.title)).setText(getString(R.string.page_noMenuItems));
                    entryView.findViewById(R.id.price).setVisibility(View.GONE);
                    entryView.findViewById(R.id.subtitle).setVisibility(View.GONE);
                    layout.addView(entryView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                }
            });
            // This opens the first category on entry, if there is one, using the same row building
            // as a tap.
            selectedCategory = (menuPage.categories == null || menuPage.categories.isEmpty()) ? -1 : 0;
            view.getAdapter().notifyDataSetChanged();
            layout.removeAllViews();

            // With no categories nothing is built, not even the placeholder row, whereas an empty
            // first category still gets the placeholder.
            if (selectedCategory == -1) return;
            for (MenuItem menuItem : menuPage.categories.get(selectedCategory).items) {
                ViewGroup entryView = (ViewGroup) inflater
                    .inflate(R.layout.view_user_page_menu_item,
                        layout, false);
                if (reservation != null) {
                    entryView.setClickable(true);
                    // Same encoding and request code as the tab-tap path, so results from either
                    // go through the same merge.
                    entryView.setOnClickListener(v -> {
                        Intent intent = new Intent(this, OrderQuantityActivity.class);
                        JSONObject object = new JSONObject();
                        try {
                            object.put("quantity", 1L);
                            object.put("menu_item", menuItem == null ? null : menuItem.toJson());
                            object.put("notes", null);
                        } catch (JSONException e) {
                            Log.e(CartItem.class.getName(), "Unable to encode information: " + e.toString(), e);
                            object = null;
                        }
                        intent.putExtra("order_position", object.toString());
                        intent.putExtra("cart_badge", Integer.parseInt(cartBadge.getText().toString()));
                        startActivityForResult(intent, 3094);
                    });
                }
                ((TextView) entryView.findViewById(R.id.title))
                    .setText(menuItem.title);
                ((TextView) entryView.findViewById(R.id.price))
                    .setText(String.format(Locale.getDefault(), "€ %.2f", ((float) menuItem.price / (float) 100)));
                if (menuItem.subtitle != null && !menuItem.subtitle.isEmpty())
                    ((TextView) entryView.findViewById(R.id.subtitle))
                        .setText(menuItem.subtitle);
                else
                    entryView.findViewById(R.id.subtitle).setVisibility(View.GONE);

                layout.addView(entryView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
            // Placeholder for an empty first category, built the same way as in the tap handler.
            if (layout.getChildCount() == 0) {
                ViewGroup entryView = (ViewGroup) inflater
                    .inflate(R.layout.view_user_page_menu_item,
                        layout, false);
                ((TextView) entryView.findViewById(R.id.title)).setText(getString(R.string.page_noMenuItems));
                entryView.findViewById(R.id.price).setVisibility(View.GONE);
                entryView.findViewById(R.id.subtitle).setVisibility(View.GONE);
                layout.addView(entryView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            }
        } else {
            // Without a selected vendor there is nothing to show, so the screen closes.
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, final int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // After the cart screen returns, whatever its result code, the badge is recounted from the
        // cart.
        if (requestCode == 3093) {
            int count = 0;
            for (CartItem i : cart.items) count += i.quantity;
            cartBadge.setText(String.valueOf(count));
            cartBadge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
        } else if (requestCode == 3094 && resultCode == RESULT_OK && intent == null) {
            // An OK result with no data opens the cart screen, whose return then refreshes the
            // badge under 3093.
            startActivityForResult(new Intent(OrderMenuActivity.this, OrderCartActivity.class), 3093);
        } else if (requestCode == 3094 && resultCode == RESULT_OK && intent != null && intent.hasExtra("order_position")) {
            try {
                CartItem cartItem = CartItem.fromJson(new JSONObject(intent.getStringExtra("order_position")));
                // A position that parses to null is ignored and leaves the cart untouched.
                if (cartItem == null) return;

                // Merge into an existing position with the same item and notes
                boolean found = false;
                // Positions merge when the menu item uid matches and the notes are either both
                // null or empty or both equal: item A with notes "" and quantity 2 plus item A
                // with null notes and quantity 1 becomes one position of 3, while "no onions"
                // stays separate.
                for (CartItem t : cart.items) {
                    if (t.menuItem.uid.compareTo(cartItem.menuItem.uid) == 0 &&
                        ((t.notes == null || t.notes.isEmpty()) && (cartItem.notes == null || cartItem.notes.isEmpty()) ||
                            (t.notes != null && cartItem.notes != null && t.notes.compareTo(cartItem.notes) == 0))) {
                        t.quantity += cartItem.quantity;
                        found = true;
                        break;
                    }
                }
                if (!found)
                    cart.items.add(cartItem);

                // Totals are recomputed over all positions, not updated incrementally: 2×450 +
                // 1×300 = 1200, and a cover charge of 150 with 2 pax gives 1500.
                long total = 0;
                int count = 0;
                for (CartItem i : cart.items) {
                    count += i.quantity;
                    total += i.quantity * i.menuItem.price;
                }

                // The cover charge is added only when positive and is multiplied by the party
                // size.
                if (cart.coverCharge > 0)
                    total += cart.coverCharge * cart.pax;
                cart.totals = total;

                cartBadge.setText(String.valueOf(count));
                cartBadge.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
                // After a merge the menu scrolls back to the top and the badge plays the scale
                // animation.
                findViewById(R.id.scrollView).scrollTo(0, 0);

                Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale);
                cartBadge.startAnimation(anim);
            } catch (JSONException e) {
                // A malformed extra is only logged, and the cart keeps its previous contents.
                Log.e(OrderMenuActivity.class.getName(), "Unable to parse position: " + e.toString(), e);
            }
        }
    }

    @Override
    public void onBackClick(View ignored) {
        // A null or empty cart closes the screen at once; otherwise a dialog asks first, and
        // Cancel keeps the screen open.
        if (cart == null || cart.items == null || cart.items.size() <= 0) finish();
        else new AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage(R.string.order_backConfirm)
            .setPositiveButton(R.string.label_back, (dialog, which) -> finish())
            .setNegativeButton(R.string.label_cancel, null)
            .show();
    }

    @Override
    public void onBackPressed() {
        // System back goes through the same empty-cart check as the on-screen back button.
        onBackClick(null);
    }

    public void onCartClick(View view) {
        // Uses 3093 so the badge is recounted when the cart screen returns.
        startActivityForResult(new Intent(OrderMenuActivity.this, OrderCartActivity.class), 3093);
    }

    /**
     * Supplies one tab per category to the horizontal strip, reading menuPage and selectedCategory
     * from the activity.
     */
    public class MenuAdapter extends CustomRecyclerView.HeaderFooterAdapter {
        public LayoutInflater inflater = LayoutInflater.from(OrderMenuActivity.this);

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CustomRecyclerView.SimpleViewHolder(inflater.inflate(R.layout.view_menu_page_menu_list_item, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            RecyclerView.ViewHolder simpleHolder = (CustomRecyclerView.SimpleViewHolder) holder;
            // The position equals the category index, the same index the tap handler stores in
            // selectedCategory.
            final MenuCategory category = menuPage.categories.get(position);

            View view = simpleHolder.itemView;
            ((TextView) view.findViewById(R.id.title)).setText(category.title);
            // Both the row and its title get the selected state, so a value of -1 leaves every tab
            // unhighlighted.
            view.setSelected(selectedCategory == position);
            ((TextView) view.findViewById(R.id.title)).setSelected(selectedCategory == position);
        }

        @Override
        public int getItemCount() {
            // Null categories give zero tabs, which is also why onCreate sets the selection to -1
            // in that case.
            return menuPage.categories != null ? menuPage.categories.size() : 0;
        }
    }
}
