/*
 * Shows one cart item for editing: it reads the item as JSON from the launching intent, fills in
 * the title, price, description, notes and image, and lets the user change the quantity before
 * returning the edited item as JSON. The working quantity lives in the quantity field and is
 * written back to order only on submit, so leaving the screen any other way keeps the item as it
 * was. A scroll listener switches between a full-bleed header image and a compact toolbar at half
 * the image height, and a one-shot layout listener sizes that image. The image comes through
 * WebsiteConnector and is decoded on the UI thread once the download completes.
 */
package net.melronex.himenu.ui.scenes.reservation;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import app.api.ConsumerApi;
import app.api.model.CartItem;
import app.ui.util.BaseActivity;
import app.net.WebsiteConnector;

import hu.lacroix82.stretchtopviewlibrary.StretchTopScrollView;

import java.util.Locale;

import net.melronex.himenu.R;
import net.melronex.himenu.ui.utils.CustomToolbar;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderQuantityActivity extends BaseActivity {

    /**
     * Both badges show the same cart count, taken from the "cart_badge" extra: one sits in the
     * toolbar and one over the header image, and both are hidden when the count is 0.
     */
    public TextView cartBadge;
    public TextView orderQuantityCartBadge;

    /**
     * Parsed from the "order_position" extra; it stays null when the extra is missing or is not
     * valid JSON, which makes onCreate finish at once.
     */
    public CartItem order = null;
    /**
     * Working quantity changed by the buttons; it is copied from order on create and written back
     * only in onSubmitClick.
     */
    public long quantity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_order_quantity);

        super.onCreate(savedInstanceState);

        setupToolbar(true);

        ((Button)findViewById(R.id.cancel)).setText(R.string.label_close);

        Intent intent = getIntent();
        if (intent != null && intent.hasExtra("order_position")) {
            try {
                // The extra holds the item as a JSON string, and onSubmitClick uses the same key
                // to carry the edited item back.
                order = CartItem.fromJson(new JSONObject(intent.getStringExtra("order_position")));
            }
            catch (JSONException e) {
                Log.e(OrderQuantityActivity.class.getName(), "Unable to get position: " + e.toString(), e);
                order = null;
            }
        }

        // Without a parsed item the screen closes, and the else branch keeps every later step from
        // touching a null order.
        if (order == null) {
            finish();
        }
        else {
            // Lays the content out under the status bar so the header image reaches the top edge;
            // the close button's margin below leaves room for the bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            }

            final StretchTopScrollView scrollView = (StretchTopScrollView)findViewById(R.id.stretchTopView);
            final float density = getResources().getDisplayMetrics().density;
            final ConstraintLayout imageHolder = (ConstraintLayout)findViewById(R.id.order_quantity_image_holder);
            final CustomToolbar toolbar = findViewById(R.id.toolbar);
            final View statusBarBg = findViewById(R.id.statusbar_bg);

            cartBadge = findViewById(R.id.cart_badge);
            orderQuantityCartBadge = findViewById(R.id.order_quantity_cart_badge);

            int badgeCount = intent.getIntExtra("cart_badge", 0);
            cartBadge.setText(String.valueOf(badgeCount));
            orderQuantityCartBadge.setText(String.valueOf(badgeCount));
            cartBadge.setVisibility(badgeCount == 0 ? View.GONE : View.VISIBLE);
            orderQuantityCartBadge.setVisibility(badgeCount == 0 ? View.GONE : View.VISIBLE);

            // The threshold is half the measured image height. With a 500 px header the toolbar
            // appears when scrollY is above 250 and hides when it is below 250, and at exactly 250
            // neither branch runs. The visibility checks make each switch happen once per crossing
            // rather than on every scroll event.
            scrollView.getViewTreeObserver().addOnScrollChangedListener(() -> {
                int scrollY = scrollView.getScrollY(); // For ScrollView
                int scrollX = scrollView.getScrollX(); // For HorizontalScrollView
                if (scrollY > imageHolder.getMeasuredHeight()/2 && toolbar.getVisibility() != View.VISIBLE) {
                    ((TextView)toolbar.findViewById(R.id.title)).setText(order.menuItem.title);
                    toolbar.setVisibility(View.VISIBLE);
                    // Before API 23 only the toolbar is switched, because the light status bar
                    // flag needs M or later.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        return;
                    }
                    // Gives the backing view the status bar's height so the visible toolbar is not
                    // drawn under the bar, and asks for dark status bar icons over it.
                    statusBarBg.getLayoutParams().height = getStatusBarHeight();
                    statusBarBg.requestLayout();
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                else if (scrollY < imageHolder.getMeasuredHeight()/2 && toolbar.getVisibility() != View.GONE) {
                    toolbar.setVisibility(View.GONE);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        return;
                    }
                    // Collapses the backing again and drops the light status bar flag as the image
                    // moves back under the bar.
                    statusBarBg.getLayoutParams().height = 0;
                    statusBarBg.requestLayout();
                    getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }
            });

            // Keep only the bottom system window inset for the container
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.container), (v, insets) ->
                    ViewCompat.onApplyWindowInsets(v, insets.replaceSystemWindowInsets(0, 0, 0, insets.getSystemWindowInsetBottom()))
            );

            // Runs on the first layout pass, once sizes are known, then removes itself so that the
            // requestLayout below does not run it again.
            imageHolder.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Limit the image height to 600dp, half the scroll view and a 3:5 ratio of its width
                    int w = imageHolder.getMeasuredWidth();
                    // Example: with density 2, width 360 px and a 1000 px scroll view, this gives
                    // min(1200, min(500, 600)) = 500 px.
                    int h = (int)Math.min(600*density, Math.min(scrollView.getMeasuredHeight()/2.0, w/3.0*5.0));
                    // Asks for a relayout only when the height actually differs.
                    if (imageHolder.getMeasuredHeight() != h) {
                        imageHolder.getLayoutParams().height = h;
                        imageHolder.requestLayout();
                    }
                    imageHolder.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });

            ConstraintLayout.LayoutParams closeLayoutParams = (ConstraintLayout.LayoutParams)findViewById(R.id.order_quantity_close).getLayoutParams();
            // The content starts under the status bar, so the close button is placed 5 dp below
            // the bar's height.
            closeLayoutParams.topMargin  = (int)(getStatusBarHeight() + 5*density);

            ((TextView)findViewById(R.id.title)).setText(order.menuItem.title);
            ((TextView)findViewById(R.id.order_quantity_title)).setText(order.menuItem.title);
            ((TextView)findViewById(R.id.order_quantity_price)).setText(getString(R.string.order_quantity_price, order.menuItem.price/100.0f));

            final ImageView loadingImage = findViewById(R.id.order_quantity_image_loading);
            final ImageView imageView = findViewById(R.id.order_quantity_image);
            loadingImage.startAnimation(AnimationUtils.loadAnimation(this, R.anim.scale_animation));
            // The toolbar starts hidden, and the scroll listener shows it once the image has been
            // scrolled halfway.
            findViewById(R.id.toolbar).setVisibility(View.GONE);
            // Without an image URL the placeholder is shown at once and the spinner is stopped.
            if (order.menuItem.imageUrl != null && !order.menuItem.imageUrl.isEmpty()) {
                // If the cached copy is still valid for this lastModified value, the spinner is
                // hidden before the load; the download call still runs to supply the file.
                if (WebsiteConnector.getInstance().isCacheValid(this, order.menuItem.imageUrl, order.menuItem.lastModified)) {
                    loadingImage.setVisibility(View.GONE);
                }
                WebsiteConnector.getInstance().downloadFile(this, order.menuItem.imageUrl, order.menuItem.lastModified, new WebsiteConnector.DownloadListener() {
                    @Override
                    public void onStart() {
                    }
                    @Override
                    public void onComplete(String error, String file) {
                        // The completion callback may not run on the main thread, so all view work
                        // is posted to it.
                        OrderQuantityActivity.this.runOnUiThread(() -> {
                            if (file != null && !file.isEmpty()) {
                                // Decodes the file scaled to the image view's measured width. The
                                // overlay is shown only when decoding succeeds, while the image
                                // view and spinner are updated in every case.
                                Bitmap bitmap = ConsumerApi.getInstance().loadScaledBitmap(OrderQuantityActivity.this, file, imageView.getMeasuredWidth());
                                if (bitmap != null) {
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    imageView.setImageBitmap(bitmap);
                                    findViewById(R.id.order_quantity_image_overlay).setVisibility(View.VISIBLE);
                                }
                            }
                            imageView.setVisibility(View.VISIBLE);
                            loadingImage.clearAnimation();
                            loadingImage.setVisibility(View.GONE);
                        });
                    }
                });
            }
            else {
                imageView.setVisibility(View.VISIBLE);
                loadingImage.clearAnimation();
                loadingImage.setVisibility(View.GONE);
            }

            // The starting quantity and notes come from the item, and a null note shows as empty
            // text.
            quantity = order.quantity;
            ((TextView)findViewById(R.id.order_quantity_quantity)).setText(String.valueOf(quantity));
            ((EditText)findViewById(R.id.order_quantity_notes)).setText(order.notes!=null?order.notes:"");

            ((TextView)findViewById(R.id.order_quantity_totals)).setText(String.format(Locale.getDefault(), "€ %.02f", quantity*order.menuItem.price/100f));

            if (order.menuItem.subtitle == null || order.menuItem.subtitle.isEmpty()) {
                findViewById(R.id.order_quantity_description_holder).setVisibility(View.GONE);
            }
            else {
                ((TextView)findViewById(R.id.order_quantity_description)).setText(order.menuItem.subtitle);
            }
        }
    }

    /**
     * Lowers the working quantity with a floor of 0, so 1 goes to 0 and 0 stays 0, then refreshes
     * the count and the total. For the total, 3 × 1250 / 100 = 37.5, which shows with two decimals
     * after the euro sign, formatted in the device locale.
     */
    public void onDecreaseClick(View view) {
        quantity = Math.max(0, quantity-1);
        ((TextView)findViewById(R.id.order_quantity_quantity)).setText(String.valueOf(quantity));
        ((TextView)findViewById(R.id.order_quantity_totals)).setText(String.format(Locale.getDefault(), "€ %.02f", quantity*order.menuItem.price/100f));
    }

    /**
     * Raises the working quantity with no upper bound and refreshes the same two views as
     * onDecreaseClick.
     */
    public void onIncreaseClick(View view) {
        quantity++;
        ((TextView)findViewById(R.id.order_quantity_quantity)).setText(String.valueOf(quantity));
        ((TextView)findViewById(R.id.order_quantity_totals)).setText(String.format(Locale.getDefault(), "€ %.02f", quantity*order.menuItem.price/100f));
    }

    /**
     * Copies the edited notes and quantity into order and returns it as JSON with RESULT_OK under
     * "order_position", the key it was read from. A quantity of 0 is returned as it is.
     */
    public void onSubmitClick(View view) {
        order.notes = ((EditText)findViewById(R.id.order_quantity_notes)).getText().toString();
        order.quantity = quantity;

        Intent data = new Intent();
        data.putExtra("order_position", order.toJson().toString());
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    public void onDismissKeyboard(View view) {
        hideKeyboard();
    }

    /**
     * Also returns RESULT_OK, but with no data intent and without writing any edits into order.
     */
    public void onCartClick(View view) {
        setResult(Activity.RESULT_OK);
        finish();
    }
}
