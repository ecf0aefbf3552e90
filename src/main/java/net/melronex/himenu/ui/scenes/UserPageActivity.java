/*
 * Shows one restaurant's page and lets the user mark it as a favorite, view its pictures, get
 * directions, search, or build an order from a date, a party size and a guest name. onCreate wires
 * up the views and starts fetchUserPage on a new thread. Its callback returns to the UI thread and
 * calls bindPage, which fills in the page and resets ConsumerApi.reservation. The reserveButton
 * and eatOnTimeButton open a form whose three editors (date wheel, pax wheel and name field) the
 * toggle methods keep mutually exclusive. onConfirmClick turns selectedDate, paxCount and
 * guestName into an Order and either submits it or passes it to OrderMenuActivity through
 * ConsumerApi.reservation, while login and the picture slider report back through
 * onActivityResult.
 */
package net.melronex.himenu.ui.scenes;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.github.florent37.singledateandtimepicker.widget.WheelPicker;

import app.api.ConsumerApi;
import app.api.model.Banner;
import app.api.model.Order;
import app.api.model.Restaurant;
import app.api.model.UserAccount;
import app.image.ImageLoader;
import app.net.WebsiteConnector;
import app.ui.util.BaseActivity;

import java.lang.reflect.Field;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import net.melronex.appcore.ui.activity.PictureSliderActivity;
import net.melronex.himenu.R;
import net.melronex.himenu.ui.scenes.login.LoginActivity;
import net.melronex.himenu.ui.scenes.reservation.OrderConfirmationActivity;
import net.melronex.himenu.ui.scenes.reservation.OrderMenuActivity;
import net.melronex.himenu.ui.utils.CustomPictureSliderActivity;
import net.melronex.himenu.ui.utils.LoadingView;

/**
 * The fields are public and are set in onCreate, after which the toggle methods and click handlers
 * share them as the state of the order form.
 */
public class UserPageActivity extends BaseActivity {

    public TextView dateView;
    public TextView timeView;
    public LinearLayout dateHolder;
    public LinearLayout dateValuesHolder;
    public SingleDateAndTimePicker datePicker;
    /**
     * Stays null until onDateConfirmClick accepts a time within opening hours, and onConfirmClick
     * refuses to build an order while it is null.
     */
    public Date selectedDate;
    /**
     * Starts at 1 so that an order made without opening the pax wheel still has one guest.
     */
    public int paxCount = 1;
    public EditText nameField;
    public TextView nameView;
    public NumberPicker paxPicker;
    public LinearLayout paxHolder;
    public TextView paxView;
    public LinearLayout nameHolder;
    public LinearLayout buttonHolder;
    public LoadingView loadingView;
    public Button menuButton;
    public Button reserveButton;
    public Button eatOnTimeButton;
    public Button confirmButton;
    public Button confirmMenuButton;
    public Restaurant page;
    public EditText searchField;
    /**
     * Rebuilt on every date confirmation, with seconds and milliseconds zeroed so the stored date
     * is exact to the minute.
     */
    public Calendar calendar;
    /**
     * Prefilled from the logged-in consumer's name and updated only when the name field is
     * committed in onNameToggle, not on each keystroke.
     */
    public String guestName;

    /**
     * Handles two request codes: 5431 comes back from the picture slider started on an image
     * click, and 5432 comes back from LoginActivity started when the favorite button is tapped
     * while logged out.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The slider launch adds SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, so these flags restore the
        // fullscreen layout without the light status bar.
        if (requestCode == 5431) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                getWindow().getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        }
        else if (requestCode == 5432) {
            // A cancelled login changes nothing; a successful one reloads the page because the
            // logged-in user's favorite state may differ.
            if (resultCode == RESULT_OK) {
                // The button's selected state is captured before reloading, so the replay below
                // can compare it with the state bindPage produces.
                boolean selected = findViewById(R.id.favorite).isSelected();
                loadingView.show();
                ConsumerApi consumerApi = ConsumerApi.getInstance();
                Restaurant vendor = page;
                // The fetch runs on a worker thread, so every view change is posted back to the UI
                // thread; on success both selectedVendor and page are set to the new data before
                // bindPage runs.
                ImageLoader.Callback<Restaurant> callback = (error, fetchedPage) -> runOnUiThread(() -> {
                    loadingView.hide();
                    if (error == null && page != null) {
                        ConsumerApi.getInstance().selectedVendor = fetchedPage;
                        page = fetchedPage;
                        // bindPage reads the fetched page from selectedVendor.
                        bindPage();
                        // Repeat the favorite toggle that was interrupted by the login
                        if ((!selected || findViewById(R.id.favorite).isSelected()) &&
                                (selected || !findViewById(R.id.favorite).isSelected())) {
                            // performClick goes through the listener that bindPage installed, so a
                            // logged-in user now sends the like request straight away.
                            findViewById(R.id.favorite).performClick();
                        }
                        return;
                    }
                    // Any error, or a null page, shows the message and closes the activity once
                    // the user taps OK.
                    new AlertDialog.Builder(this).setTitle(R.string.app_name)
                            .setMessage(error)
                            .setPositiveButton(R.string.label_ok, (dlg, btn) -> finish())
                            .show();
                });
                // initialize is called on the UI thread before the background thread starts, and
                // the same order appears before every ConsumerApi request in this class.
                consumerApi.initialize(this);
                (new Thread(() -> consumerApi.fetchUserPage(vendor, UserPageActivity.this, callback))).start();
            }
        }
    }

    /**
     * setContentView runs before super.onCreate, and every findViewById below depends on that
     * layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_user_page);
        super.onCreate(savedInstanceState);
        // Pixel offsets are dp times density plus the status bar height; with density 2.0 and a 48
        // px status bar the scroll view's top padding is 50 * 2 + 48 = 148 px.
        float scale = getResources().getDisplayMetrics().density;
        findViewById(R.id.scrollView).setPadding(0, (int) (50 * scale + getStatusBarHeight()), 0, 0);
        ((ConstraintLayout.LayoutParams) findViewById(R.id.searchFieldHolder).getLayoutParams()).topMargin = (int) (10 * scale + getStatusBarHeight());
        // The loading view stays up and the scroll view stays hidden until the fetch callback
        // runs, and bindPage makes the content visible.
        loadingView = findViewById(R.id.pageLoading);
        loadingView.show();
        page = ConsumerApi.getInstance().selectedVendor;
        findViewById(R.id.scrollView).setVisibility(View.GONE);
        menuButton = findViewById(R.id.buttonMenu);
        reserveButton = findViewById(R.id.buttonReserve);
        eatOnTimeButton = findViewById(R.id.buttonEatOnTime);
        dateHolder = findViewById(R.id.dateHolder);
        dateValuesHolder = findViewById(R.id.dateValuesHolder);
        dateView = findViewById(R.id.date);
        timeView = findViewById(R.id.time);
        datePicker = findViewById(R.id.datePicker);
        // Set the item alignment of every wheel inside the date picker
        String[] pickerNameList = {"yearsPicker", "monthPicker", "daysOfMonthPicker", "daysPicker",
                "minutesPicker", "hoursPicker", "amPmPicker"};
        // The wheels are reached by declared field name through reflection; a missing or
        // unreadable field is logged and skipped, so the other wheels are still aligned.
        for (String pickerName : pickerNameList) {
            try {
                Field picker = SingleDateAndTimePicker.class.getDeclaredField(pickerName);
                picker.setAccessible(true);
                WheelPicker pickerView = (WheelPicker) picker.get(datePicker);
                if (pickerView != null) {
                    pickerView.setItemAlign(4);
                }
            }
            catch (NoSuchFieldException|IllegalAccessException|NullPointerException ex) {
                Log.e(UserPageActivity.class.getName(), ex.getLocalizedMessage(), ex);
            }
        }
        // The picker's minimum and default date are now, so earlier times cannot be chosen, and
        // its text size matches the menu button's.
        datePicker.setItemSpacing((int) (15 * scale));
        datePicker.setVisibleItemCount(5);
        datePicker.setSelectorColor(ContextCompat.getColor(this, R.color.colorPrimary));
        datePicker.setMinDate(new Date());
        datePicker.setDefaultDate(new Date());
        datePicker.setDisplayDays(true);
        datePicker.setPadding(0, (int) (15 * scale), 0, (int) (15 * scale));
        datePicker.setSelectedTextColor(Color.WHITE);
        datePicker.setTextColor(Color.BLACK);
        datePicker.setTextSize((int) menuButton.getTextSize());
        paxHolder = findViewById(R.id.paxHolder);
        paxView = findViewById(R.id.pax);
        paxPicker = findViewById(R.id.paxPicker);
        // Index i shows the label i + 1, so the wheel runs from 0 to 58 and reads as 1 to 59
        // guests; onPaxToggle adds 1 back, so index 3 gives paxCount 4.
        paxPicker.setWrapSelectorWheel(false);
        String[] paxValues = new String[59];
        for (int i = 0; i < 59; ++i) {
            paxValues[i] = String.valueOf(i + 1);
        }
        paxPicker.setDisplayedValues(paxValues);
        paxPicker.setMinValue(0);
        paxPicker.setMaxValue(58);
        nameHolder = findViewById(R.id.nameHolder);
        nameField = findViewById(R.id.nameField);
        nameView = findViewById(R.id.nameView);
        // Every editor action is consumed, but only IME_ACTION_DONE commits the name and closes
        // the field.
        nameField.setOnEditorActionListener((view, action, event) -> {
            if (action == EditorInfo.IME_ACTION_DONE) {
                onNameToggle(null);
            }
            return true;
        });
        // Showing the keyboard by hand is needed because the field is made visible and focused
        // from code in onNameToggle.
        nameField.setOnFocusChangeListener((focus, hasFocus) -> {
            if (hasFocus) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(nameField, 0);
                    // The delay of 300 ms lets the keyboard appear before positions are read. The
                    // view scrolls on by the field's screen position minus the scroll view's.
                    new Handler().postDelayed(() -> {
                        int[] scrollLocation = new int[2];
                        int[] textfieldLocation = new int[2];
                        findViewById(R.id.scrollView).getLocationOnScreen(scrollLocation);
                        nameField.getLocationOnScreen(textfieldLocation);
                        findViewById(R.id.scrollView).scrollBy(0, textfieldLocation[1] - scrollLocation[1]);
                    }, 300);
                }
            }
        });
        // With no logged-in consumer the name starts empty, and onConfirmClick rejects the form
        // until a name is entered.
        if (ConsumerApi.getInstance().consumer != null) {
            guestName = ConsumerApi.getInstance().consumer.name;
            nameField.setText(guestName);
            nameView.setText(guestName);
        }
        // Every part of the order form starts hidden, so only the three action buttons show until
        // onEatOnTimeClick opens a form.
        buttonHolder = findViewById(R.id.buttonHolder);
        confirmButton = findViewById(R.id.confirm);
        confirmMenuButton = findViewById(R.id.confirmMenu);
        confirmMenuButton.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        dateHolder.setVisibility(View.GONE);
        paxHolder.setVisibility(View.GONE);
        nameHolder.setVisibility(View.GONE);
        buttonHolder.setVisibility(View.GONE);
        searchField = findViewById(R.id.searchField);
        // Only the search action is handled here; other actions return false so the default
        // handling still applies.
        searchField.setOnEditorActionListener((view, action, event) -> {
            if (action == EditorInfo.IME_ACTION_SEARCH) {
                onSearchClick(null);
                return true;
            }
            return false;
        });
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field holds text.
                findViewById(R.id.searchClear).setVisibility(searchField.getText().length() == 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });
        // The vendor is copied into a local so the background thread works on the value chosen
        // before the UI thread can change the field.
        ConsumerApi consumerApi = ConsumerApi.getInstance();
        Restaurant vendor = page;
        // The fetchedPage argument of this callback is not used; bindPage takes the vendor from
        // ConsumerApi.selectedVendor instead.
        ImageLoader.Callback<Restaurant> callback = (error, fetchedPage) -> runOnUiThread(() -> {
            // An error closes the activity once the dialog is dismissed, so the page is never
            // shown half loaded.
            loadingView.hide();
            if (error != null) {
                new AlertDialog.Builder(this).setTitle(R.string.app_name)
                        .setMessage(error)
                        .setPositiveButton(R.string.label_ok, (dlg, btn) -> finish())
                        .show();
            }
            else bindPage();
        });
        consumerApi.initialize(this);
        (new Thread(() -> consumerApi.fetchUserPage(vendor, UserPageActivity.this, callback))).start();
    }

    /**
     * Reads the vendor from ConsumerApi.selectedVendor, or finishes the activity if there is none,
     * and fills in every section of the page. It can run more than once (after a login), so each
     * section is rebuilt rather than added to.
     */
    public void bindPage() {
        page = ConsumerApi.getInstance().selectedVendor;
        if (page != null) {
            // A fresh Order tied to this vendor replaces any earlier reservation each time the
            // page is bound.
            ConsumerApi.getInstance().reservation = new Order();
            ConsumerApi.getInstance().reservation.user = page;
            ((TextView) findViewById(R.id.name)).setText(page.name);
            ((TextView) findViewById(R.id.description)).setText(page.subtitle);
            Button distance = findViewById(R.id.distance);
            // The distance label is built from page.score through ConsumerApi.formatDistance.
            distance.setText(getString(R.string.user_distance, ConsumerApi.getInstance().formatDistance(page.score)));
            Button favorite = findViewById(R.id.favorite);
            // The label offers removal when the vendor is already liked and addition otherwise.
            favorite.setText(page.liked ? R.string.page_removeFromFavorites : R.string.page_addToFavorites);
            // Confirming the dialog opens a google.navigation URI with the vendor's latitude and
            // longitude as the destination, for example q=45.5,9.2.
            findViewById(R.id.distance).setOnClickListener(v -> new AlertDialog.Builder(this).setTitle(R.string.app_name)
                    .setMessage(R.string.page_directions)
                    .setPositiveButton(R.string.label_submit, (dlg, btn) -> {
                        Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                                Uri.parse("google.navigation:q=" + page.latitude + "," + page.longitude));
                        startActivity(intent);
                    })
                    .setNegativeButton(R.string.label_cancel, null)
                    .show());
            // A logged-in user sends the inverse of vendor.liked; a logged-out user is sent to
            // LoginActivity, and onActivityResult replays this click after a successful login.
            favorite.setOnClickListener(v -> {
                if (ConsumerApi.getInstance().consumer != null) {
                    loadingView.show();
                    ConsumerApi consumerApi = ConsumerApi.getInstance();
                    Restaurant vendor = page;
                    boolean like = !vendor.liked;
                    // After a successful update the label is worked out again from page.liked, so
                    // it shows whatever value that field holds when the callback runs.
                    ImageLoader.Callback<Boolean> callback = (error, liked) -> runOnUiThread(() -> {
                        loadingView.hide();
                        if (error != null) {
                            new AlertDialog.Builder(this).setTitle(R.string.app_name)
                                    .setMessage(error)
                                    .setPositiveButton(R.string.label_ok, null)
                                    .show();
                        }
                        else favorite.setText(page.liked ? R.string.page_removeFromFavorites : R.string.page_addToFavorites);
                    });
                    consumerApi.initialize(this);
                    UserAccount consumer = consumerApi.consumer;
                    // Without a stored username and password no thread is started; the callback is
                    // called straight away with the generic request error, and its runOnUiThread
                    // runs at once because this is already the UI thread.
                    if (consumer != null && consumer.username != null && consumer.password != null) {
                        (new Thread(() -> consumerApi.updateLike(vendor, like, UserPageActivity.this, callback))).start();
                    }
                    else callback.onResult(getString(R.string.connector_requestError), null);
                }
                else {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("show_cancel_button", true);
                    startActivityForResult(intent, 5432);
                }
            });
            // The dialog inserts the vendor name and the venue's openingHours text into a string
            // resource.
            findViewById(R.id.hours).setOnClickListener(v -> new AlertDialog.Builder(this).setTitle(R.string.app_name)
                    .setMessage(getString(R.string.user_openingHours, page.name, page.venue.openingHours))
                    .setPositiveButton(R.string.label_ok, null)
                    .show());
            // The tag row is scrolled back to its start and emptied before it is filled, so
            // binding again does not append duplicate tags.
            LinearLayout tags = findViewById(R.id.tags);
            ((HorizontalScrollView) tags.getParent()).scrollTo(0, 0);
            LayoutInflater inflater = LayoutInflater.from(this);
            tags.removeAllViews();
            // Tags come from a comma-separated string and empty pieces are skipped, so
            // "wine,,garden" gives two tags.
            for (String tagText : page.tags.split(",")) {
                if (tagText.isEmpty()) continue;
                FrameLayout tag = (FrameLayout) inflater.inflate(R.layout.view_tag, tags, false);
                ((TextView) tag.findViewById(R.id.tag)).setText(tagText);
                tags.addView(tag, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            ImageView imageView = findViewById(R.id.image);
            ImageView progressView = findViewById(R.id.loading);
            // The image view stays invisible until either the download finishes or the placeholder
            // is set.
            findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
            imageView.setVisibility(View.INVISIBLE);
            if (page.imageUrl != null && page.imageUrl.length() > 0) {
                // The spinner appears only when the cached copy does not match this URL and
                // lastModified, so a cached image loads without flashing the spinner.
                progressView.setVisibility(
                        WebsiteConnector.getInstance().isCacheValid(this, page.imageUrl, page.lastModified) ?
                                View.GONE : View.VISIBLE);
                if (progressView.getVisibility() == View.VISIBLE) {
                    progressView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.rotate_around_center_point));
                }
                WebsiteConnector.getInstance().downloadFile(this, page.imageUrl, page.lastModified, new WebsiteConnector.DownloadListener() {
                    @Override
                    public void onStart() {}

                    @Override
                    public void onComplete(String error, String result) {
                        // Download completion is posted to the UI thread; a null result or a
                        // bitmap that fails to decode falls back to the centred no_image drawable.
                        runOnUiThread(() -> {
                            progressView.setVisibility(View.GONE);
                            progressView.clearAnimation();
                            if (result != null) {
                                // The bitmap is scaled to the background view's measured height,
                                // and the same bitmap fills both the header image and the
                                // background.
                                Bitmap background = ConsumerApi.getInstance()
                                        .loadScaledBitmap(UserPageActivity.this, result, findViewById(R.id.background).getMeasuredHeight());
                                if (background != null) {
                                    imageView.setImageBitmap(background);
                                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    ((ImageView) findViewById(R.id.background)).setImageBitmap(background);
                                }
                                else {
                                    imageView.setImageResource(R.drawable.no_image);
                                    imageView.setScaleType(ImageView.ScaleType.CENTER);
                                }
                            }
                            else {
                                imageView.setImageResource(R.drawable.no_image);
                                imageView.setScaleType(ImageView.ScaleType.CENTER);
                            }
                            imageView.setVisibility(View.VISIBLE);
                        });
                    }
                });
            }
            else {
                // With no image URL the placeholder is shown at once and no download starts.
                progressView.setVisibility(View.GONE);
                imageView.setImageResource(R.drawable.no_image);
                imageView.setScaleType(ImageView.ScaleType.CENTER);
                imageView.setVisibility(View.VISIBLE);
            }
            imageView.setOnClickListener(v -> {
                // The slider list puts the main image first if there is one, then each venue
                // banner in order; with a main image and two banners it holds 3 URLs, with the
                // main image at index 0.
                String mainImage = page.imageUrl == null || page.imageUrl.isEmpty() ? null : page.imageUrl;
                String[] imageUrls = new String[page.venue.imageUrls.size() + (mainImage == null ? 0 : 1)];
                // lastModifiedDates is filled in the same order as imageUrls, so position i of one
                // matches position i of the other.
                ArrayList<Date> lastModifiedDates = new ArrayList<>();
                int index = 0;
                if (mainImage != null) {
                    imageUrls[index++] = mainImage;
                    lastModifiedDates.add(page.lastModified);
                }
                for (Banner banner : page.venue.imageUrls) {
                    imageUrls[index++] = banner.imageUrl;
                    lastModifiedDates.add(banner.lastModified);
                }
                Intent intent = new Intent(this, CustomPictureSliderActivity.class);
                intent.putExtra("index", 0);
                intent.putExtra("last_modified_array", lastModifiedDates);
                intent.putExtra("style", PictureSliderActivity.Style.LIGHT);
                intent.putExtra("urls", imageUrls);
                // The light status bar is set for the slider's light style, and the 5431 result in
                // onActivityResult clears it again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    getWindow().getDecorView().setSystemUiVisibility(
                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
                }
                startActivityForResult(intent, 5431);
            });
        }
        else finish();
    }

    /**
     * Opens MenuActivity with no extras.
     */
    public void onMenuClick(View view) {
        startActivity(new Intent(this, MenuActivity.class));
    }

    /**
     * Shows a fill-the-form dialog unless both a date and a non-empty guest name are set.
     * Otherwise it builds an Order from the form, and its next step depends on which confirm
     * button was tapped.
     */
    public void onConfirmClick(View view) {
        AlertDialog.Builder opts;
        if (selectedDate == null || guestName == null || guestName.isEmpty()) {
            opts = new AlertDialog.Builder(this).setTitle(R.string.app_name)
                    .setMessage(R.string.order_fillForm)
                    .setPositiveButton(R.string.label_ok, null);
        }
        else {
            Order order = new Order();
            // The cover charge is copied from the venue when the order is built, not when it is
            // submitted.
            order.coverCharge = page.venue.coverCharge;
            order.date = selectedDate;
            order.pax = paxCount;
            order.name = guestName;
            order.user = page;
            // confirmButton only shows on the reserve form, so this branch asks for confirmation
            // and then submits the reservation on a worker thread.
            if (view == confirmButton) {
                opts = new AlertDialog.Builder(this).setTitle(R.string.app_name)
                        .setMessage(R.string.order_submit)
                        .setPositiveButton(R.string.label_submit, (dlg, btn) -> {
                            loadingView.show();
                            ConsumerApi consumerApi = ConsumerApi.getInstance();
                            ImageLoader.Callback<Boolean> callback = (error, submitted) -> runOnUiThread(() -> {
                                loadingView.hide();
                                // A failure shows its error.
                                if (error == null && submitted) {
                                    Intent intent = new Intent(this, OrderConfirmationActivity.class);
                                    intent.putExtra("text", getString(R.string.order_submit_confirmation));
                                    startActivity(intent);
                                }
                                else if (error != null) {
                                    new AlertDialog.Builder(this).setTitle(R.string.app_name)
                                            .setMessage(error)
                                            .setPositiveButton(R.string.label_ok, null)
                                            .show();
                                }
                            });
                            consumerApi.initialize(this);
                            (new Thread(() -> consumerApi.submitReservation(order, UserPageActivity.this, callback))).start();
                        })
                        .setNegativeButton(R.string.label_cancel, null);
            }
            else {
                ConsumerApi.getInstance().reservation = order;
                startActivity(new Intent(this, OrderMenuActivity.class));
                return;
            }
        }
        // Reached with either the validation dialog or the submit confirmation dialog.
        opts.show();
    }

    /**
     * Clearing the reservation opens OrderMenuActivity without an order, unlike the eat-on-time
     * confirm path.
     */
    public void onGoToMenuClick(View view) {
        ConsumerApi.getInstance().reservation = null;
        startActivity(new Intent(this, OrderMenuActivity.class));
    }

    public void onSearchClear(View view) {
        searchField.setText("");
        hideKeyboard();
    }

    /**
     * The query is trimmed, and a blank query starts nothing.
     */
    public void onSearchClick(View view) {
        if (!searchField.getText().toString().trim().isEmpty()) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra("search", searchField.getText().toString().trim());
            startActivity(intent);
        }
    }

    /**
     * Passes the vendor's uid to MainActivity and closes this page, so going back does not return
     * here.
     */
    public void onMarkerClick(View view) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("go_to_user_id", page.uid);
        startActivity(intent);
        finish();
    }

    /**
     * When the wheel is open this confirms the date, which may fail and leave the wheel open.
     * Otherwise it first closes the pax wheel and name field, and opens the wheel only if both
     * closed and the date summary is showing.
     */
    public void onDateToggle(View view) {
        if (datePicker.getVisibility() == View.VISIBLE) {
            onDateConfirmClick(null);
        }
        else {
            if (paxPicker.getVisibility() == View.VISIBLE) {
                onPaxToggle(null);
            }
            if (nameField.getVisibility() == View.VISIBLE) {
                onNameToggle(null);
            }
            if (paxPicker.getVisibility() != View.VISIBLE && nameField.getVisibility() != View.VISIBLE && dateValuesHolder.getVisibility() == View.VISIBLE) {
                dateValuesHolder.setVisibility(View.GONE);
                datePicker.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Closes the wheel and shows the summary again without changing selectedDate.
     */
    public void onDateCancelClick(View view) {
        datePicker.setVisibility(View.GONE);
        dateValuesHolder.setVisibility(View.VISIBLE);
    }

    /**
     * Accepts the wheel's date only if its time falls inside an opening slot for that weekday;
     * otherwise it shows an error and leaves the wheel open. A weekday with no schedule entry, or
     * an empty one, is always rejected.
     */
    public void onDateConfirmClick(View view) {
        boolean openingHourOK;
        calendar = Calendar.getInstance();
        calendar.setTime(datePicker.getDate());
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so weeklySchedule is indexed from 0 for
        // Sunday. A Wednesday gives 4 - 1 = 3.
        int currentDay = calendar.get(Calendar.DAY_OF_WEEK) - 1;
        // The selected time must fall into one of the opening slots of that weekday
        if (page.venue.weeklySchedule.size() > currentDay && !page.venue.weeklySchedule.get(currentDay).isEmpty()) {
            // Zero-padded "HH:mm" strings sort in time order, so plain string comparison works;
            // for a slot "12:00" to "15:00", "13:30" matches, and both ends count as inside.
            String selectedTime = String.format(Locale.getDefault(),
                    "%02d:%02d", calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
            boolean matchFound = false;
            for (Pair<String, String> slot : page.venue.weeklySchedule.get(currentDay)) {
                if (slot.first.compareTo(selectedTime) > 0 || slot.second.compareTo(selectedTime) < 0) continue;
                matchFound = true;
                break;
            }
            openingHourOK = matchFound;
        }
        else openingHourOK = false;
        // Only an accepted time is stored; after a rejection selectedDate keeps its earlier value,
        // or null.
        if (openingHourOK) {
            selectedDate = calendar.getTime();
            dateView.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(selectedDate));
            timeView.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(selectedDate));
            dateValuesHolder.setVisibility(View.VISIBLE);
            datePicker.setVisibility(View.GONE);
        }
        else new AlertDialog.Builder(this).setTitle(R.string.app_name)
                .setMessage(getString(R.string.user_openingHours_error, page.name))
                .setPositiveButton(R.string.label_ok, null)
                .show();
    }

    /**
     * Closing the field commits its text as guestName and hides the keyboard. Opening it first
     * closes the other two editors and then opens only if both are closed, so a rejected date
     * keeps the name field shut.
     */
    public void onNameToggle(View view) {
        if (nameField.getVisibility() == View.VISIBLE) {
            guestName = nameField.getText().toString();
            nameView.setText(guestName);
            nameView.setVisibility(View.VISIBLE);
            nameField.setVisibility(View.GONE);
            hideKeyboard();
        }
        else {
            if (datePicker.getVisibility() != View.GONE) {
                onDateToggle(null);
            }
            if (paxPicker.getVisibility() != View.GONE) {
                onPaxToggle(null);
            }
            if (datePicker.getVisibility() == View.GONE && paxPicker.getVisibility() == View.GONE) {
                nameField.setVisibility(View.VISIBLE);
                nameField.requestFocus();
                nameView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Closing the wheel stores its index plus one as paxCount. Opening it first closes the date
     * wheel and the name field, and opens only if both really closed.
     */
    public void onPaxToggle(View view) {
        if (paxPicker.getVisibility() == View.VISIBLE) {
            paxCount = paxPicker.getValue() + 1;
            paxPicker.setVisibility(View.GONE);
            paxView.setText(String.valueOf(paxCount));
            paxView.setVisibility(View.VISIBLE);
        }
        else {
            if (datePicker.getVisibility() != View.GONE) {
                onDateToggle(null);
            }
            if (nameField.getVisibility() != View.GONE) {
                onNameToggle(null);
            }
            if (datePicker.getVisibility() == View.GONE && nameField.getVisibility() == View.GONE) {
                paxPicker.setVisibility(View.VISIBLE);
                paxView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Back closes the page with no confirmation, and any form data is lost.
     */
    @Override
    public void onBackClick(View view) {
        finish();
    }

    /**
     * Tapping the button whose form is open (its confirm button visible) collapses back to the
     * three action buttons. Any other tap opens the form for the tapped button alone, with the
     * date wheel open and the pax wheel and name field closed.
     */
    public void onEatOnTimeClick(View view) {
        if (view == eatOnTimeButton && confirmMenuButton.getVisibility() != View.GONE ||
                view == reserveButton && confirmButton.getVisibility() != View.GONE) {
            menuButton.setVisibility(View.VISIBLE);
            reserveButton.setVisibility(View.VISIBLE);
            eatOnTimeButton.setVisibility(View.VISIBLE);
            dateHolder.setVisibility(View.GONE);
            paxHolder.setVisibility(View.GONE);
            nameHolder.setVisibility(View.GONE);
            buttonHolder.setVisibility(View.GONE);
            confirmMenuButton.setVisibility(View.GONE);
            confirmButton.setVisibility(View.GONE);
        }
        else {
            // The confirm button that shows decides the path in onConfirmClick: confirmButton
            // submits a reservation, and confirmMenuButton goes on to OrderMenuActivity.
            menuButton.setVisibility(View.GONE);
            reserveButton.setVisibility(view == reserveButton ? View.VISIBLE : View.GONE);
            eatOnTimeButton.setVisibility(view == eatOnTimeButton ? View.VISIBLE : View.GONE);
            dateHolder.setVisibility(View.VISIBLE);
            dateValuesHolder.setVisibility(View.GONE);
            datePicker.setVisibility(View.VISIBLE);
            paxHolder.setVisibility(View.VISIBLE);
            paxPicker.setVisibility(View.GONE);
            nameHolder.setVisibility(View.VISIBLE);
            nameField.setVisibility(View.GONE);
            nameView.setVisibility(View.VISIBLE);
            buttonHolder.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(view == reserveButton ? View.VISIBLE : View.GONE);
            confirmMenuButton.setVisibility(view == eatOnTimeButton ? View.VISIBLE : View.GONE);
        }
    }
}
