/*
 * Keeps the signed-in consumer, the vendor list, keyword lists and search filters on one shared
 * instance, and wraps each server command as a POST of form parameters to "gateway.php" through
 * WebsiteConnector. Each reply arrives on a Callback as an (error, value) pair. Login,
 * verification and profile updates save the account as JSON under "consumer" in the "app" shared
 * preferences, then call initialize and reload vendors with loadUsers on a new thread. initialize
 * has to run before loadUsers, because loadUsers prunes the filters that initialize loads. Card
 * payment is the one call that goes to a URL from the transaction instead of the gateway.
 */
package app.api;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.util.Log;

import app.api.model.CartItem;
import app.api.model.JsonFields;
import app.api.model.MenuCategory;
import app.api.model.MenuItem;
import app.api.model.Order;
import app.api.model.ReservationNotification;
import app.api.model.Restaurant;
import app.api.model.SearchFilters;
import app.api.model.UserAccount;
import app.api.model.Venue;
import app.image.ImageLoader;
import app.net.WebsiteConnector;
import app.ui.util.PackageHashContext;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import net.melronex.himenu.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConsumerApi extends ImageLoader {
	/**
	 * login and logout block the calling thread, checking every 500 ms, until this is true, so
	 * neither should be called from a thread that must not stall.
	 */
	public boolean ready;
	/**
	 * Sent as remote_notification_token on login and logout; if it is null at login, the server
	 * gets no token for this device.
	 */
	public String pushToken;
	/**
	 * The signed-in account, or null when signed out. Authenticated commands read its username and
	 * password. Methods that use it without a null check (notifications, reservation submit, pay
	 * and cancel, like, and the profile updates) require a signed-in consumer.
	 */
	public UserAccount consumer;
	/**
	 * Pairs of {country, dialing code}. It stays null until initialize runs, and that null check
	 * is what makes initialize run only once. Afterwards the first element holds the localized
	 * country name and the rows are sorted by that name.
	 */
	public String[][] countryCodes = null;
	/**
	 * The dialing code whose country code matches the region of the default locale, set by
	 * initialize; it stays null when nothing matches.
	 */
	public String dialingCode = null;
	public Order reservation;
	/**
	 * Loaded by initialize and pruned by loadUsers against the current keyword lists; loadUsers
	 * uses it without a null check.
	 */
	public SearchFilters filters;

	public Restaurant selectedVendor;
	/**
	 * Replaced as a whole by each successful loadUsers; fetchPreferredPlaces copies scores from it
	 * when it is present.
	 */
	public ArrayList<Restaurant> vendors;
	/**
	 * Kitchen and trend keywords from the last successful loadUsers. Both lists are cleared and
	 * refilled together, and filter tags not found in them are dropped.
	 */
	public ArrayList<String> kitchens = new ArrayList<>();
	public ArrayList<String> trends = new ArrayList<>();

	public static ConsumerApi instance;

	/**
	 * Creates the shared instance on the first call and returns that same object on every later
	 * call.
	 */
	public static ConsumerApi getInstance() {
		if (instance == null) instance = new ConsumerApi();
		return instance;
	}

	/**
	 * Static, so it neither signs the new account in nor saves it. The caller gets the parsed
	 * account, carrying the password given here so it can authenticate later requests.
	 */
	public static void register(String emailAddress, String password, String name, Context context, Callback<UserAccount> callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "consumer_register");
		params.put("username", emailAddress);
		params.put("password", password);
		params.put("name", name);
		// Each gateway call in this class turns off the shared connector's useCache flag right
		// before sending.
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				(error, response) -> {
					JSONObject result = null;
					try {
						// The result object is taken only when there is no transport error and
						// "result" is present and not JSON null; otherwise it stays null and the
						// generic error branch below runs.
						if(error == null && response != null && response.has("result") && !response.isNull("result")) result = response.getJSONObject("result");
						if(error == null && result != null && result.has("consumer") && result.get("consumer") instanceof JSONObject) {
							UserAccount consumer = UserAccount.fromJson(result.getJSONObject("consumer"));
							if(consumer != null) consumer.password = password;
							callback.onResult(null, consumer);
						} else
							callback.onResult(error == null ? context.getString(R.string.connector_requestError) : error, null);
					} catch(JSONException e) {
						callback.onResult(e.getMessage(), null);
					}
				});
	}

	/**
	 * Reports true exactly when the transport error is null; the reply body is not examined.
	 */
	public static void recoverConsumer(String emailAddress, Context context, Callback<Boolean> callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "consumer_recover");
		params.put("username", emailAddress);
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				(error, response) -> callback.onResult(error, error == null));
	}

	public void login(String emailAddress, String password, Context context, Callback<UserAccount> callback) {
		// Busy-waits on ready before any request is built. An interrupt is logged and the loop
		// keeps waiting.
		while(!ready) {
			try {
				Thread.sleep(500);
			} catch(InterruptedException e) {
				Log.e(ConsumerApi.class.getName(), "Unable to sleep: " + e.toString(), e);
			}
		}

		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "consumer_login");
		// Username and password are trimmed before sending, and the same trimmed password is
		// stored on the returned account, so later authenticated calls send exactly what the
		// server accepted.
		params.put("username", emailAddress.trim());
		params.put("password", password.trim());
		params.put("os", "android");
		params.put("remote_notification_token", pushToken);
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				(error, response) -> {
					JSONObject result = null;
					try {
						if(error == null && response != null && response.has("result") && !response.isNull("result")) result = response.getJSONObject("result");
						if(error == null && result != null && result.has("consumer") && result.get("consumer") instanceof JSONObject) {
							UserAccount consumer = UserAccount.fromJson(result.getJSONObject("consumer"));
							if(consumer != null) consumer.password = password.trim();
							// Check if verification is required
							if(result.has("verification_required") && JsonFields.getBoolean(result, "verification_required", false)) callback.onResult(context.getString(R.string.consumer_verificationRequired), consumer);
							else {
								this.consumer = consumer;
								// commit writes synchronously, so the saved account is on disk
								// before the vendor reload starts.
								SharedPreferences sharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString("consumer", this.consumer.toJson().toString());
								editor.commit();
								// Load vendors in the background
								initialize(context);
								// The vendor load runs on its own thread. The caller's callback is
								// wrapped together with the new account, and that wrapper is what
								// loadUsers reports to.
								new Thread(() -> loadUsers(context, new LoginAccountCallback(callback, consumer))).start();
							}
						} else
							callback.onResult(error == null ? context.getString(R.string.connector_requestError) : error, null);
					} catch(JSONException e) {
						callback.onResult(e.getMessage(), null);
					}
				});
	}

	/**
	 * Waits for ready, then tells the server about the logout only when someone is signed in; that
	 * reply is ignored. The local sign-out below happens either way.
	 */
	public void logout(Context context) {
		while(!ready) {
			try {
				Thread.sleep(500);
			} catch(InterruptedException e) {
				Log.e(ConsumerApi.class.getName(), "Unable to sleep: " + e.toString(), e);
			}
		}

		if(this.consumer != null) {
			HashMap<String, String> params = new HashMap<>();
			params.put("cmd", "consumer_logout");
			params.put("username", this.consumer.username.trim());
			params.put("password", this.consumer.password.trim());
			params.put("os", "android");
			params.put("remote_notification_token", this.pushToken);
			WebsiteConnector.getInstance().useCache = false;
			WebsiteConnector.getInstance().request(
					context,
					WebsiteConnector.HttpMethod.POST,
					"gateway.php",
					params,
					(error, response) -> {});
		}
		// Clearing the consumer first means the reload below sends null credentials and gets the
		// signed-out vendor list.
		this.consumer = null;
		SharedPreferences sharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.remove("consumer");
		// apply saves asynchronously, unlike the commit used by the sign-in paths.
		editor.apply();
		// A no-op receiver: after logout nobody waits for the reload result, but loadUsers still
		// needs a callback to call.
		Callback callback = new Callback() {
			@Override
			public void onResult(String error, Object result) {}
		};
		// Load vendors in the background
		initialize(context);
		new Thread(() -> loadUsers(context, callback)).start();
	}

	/**
	 * Fills the given restaurant in place with its venue and a fresh category list whose items are
	 * filed by category. The callback always gets the same restaurant object. When the reply lacks
	 * the expected keys, the restaurant is left unchanged and the error may still be null.
	 */
	public void fetchUserPage(Restaurant restaurant, Context context, Callback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "user_page");
		params.put("username", this.consumer == null ? null : this.consumer.username);
		params.put("password", this.consumer == null ? null : this.consumer.password);
		params.put("uid", restaurant.uid);
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				(error, response) -> {
					JSONObject result = null;
					try {
						if(error == null && response != null && response.has("result") && !response.isNull("result")) result = response.getJSONObject("result");
						// All three parts must be present with the right JSON types before
						// anything is changed; a partial reply leaves the restaurant as it was.
						if(error == null && result != null && result.has("user_page") && result.get("user_page") instanceof JSONObject && result.has("menu_category") && result.get("menu_category") instanceof JSONArray && result.has("menu_item") && result.get("menu_item") instanceof JSONArray) {
							Venue venue = Venue.fromJson(result.getJSONObject("user_page"));
							restaurant.venue = venue;

							// Maps each category uid to its index in restaurant.categories. For
							// example, categories with uids "A" then "B" give {A:0, B:1}. A
							// category that fails to parse is skipped and takes no index. With a
							// duplicate uid the later entry wins.
							HashMap<String, Integer> categoryIds = new HashMap<>();
							restaurant.categories = new ArrayList<>();
							JSONArray categories = result.getJSONArray("menu_category");
							for(int ni = 0; ni < categories.length(); ni ++) {
								MenuCategory category = MenuCategory.fromJson(categories.getJSONObject(ni));
								if(category == null) continue;
								categoryIds.put(category.uid, restaurant.categories.size());
								restaurant.categories.add(category);
							}
							JSONArray items = result.getJSONArray("menu_item");
							for(int ni = 0; ni < items.length(); ni ++) {
								MenuItem item = MenuItem.fromJson(items.getJSONObject(ni));
								// An item whose menuCategoryId was not among the parsed categories
								// is dropped, so no item is left without a category.
								if(item == null || !categoryIds.containsKey(item.menuCategoryId)) continue;
								// An item with menuCategoryId "B" goes through the index map to
								// categories.get(1) and is appended there, keeping the server's
								// order within each category.
								restaurant.categories.get(categoryIds.get(item.menuCategoryId)).items.add(item);
							}
						}
						callback.onResult(error, restaurant);
					} catch(JSONException e) {
						callback.onResult(e.getMessage(), null);
					}
				});
	}

	/**
	 * Returns a new list of preferred restaurants. Entries are skipped when the restaurant or its
	 * user_page venue does not parse, so the list can be shorter than the server array.
	 */
	public void fetchPreferredPlaces(Context context, Callback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "consumer_preferred_places");
		params.put("username", this.consumer == null ? null : this.consumer.username);
		params.put("password", this.consumer == null ? null : this.consumer.password);
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				(error, response) -> {
					JSONObject result = null;
					try {
						if(error == null && response != null && response.has("result") && !response.isNull("result")) result = response.getJSONObject("result");
						if(error == null && result != null && result.has("user") && result.get("user") instanceof JSONArray) {
							ArrayList<Restaurant> restaurants = new ArrayList<>();
							JSONArray array = result.getJSONArray("user");
							for(int ni = 0; ni < array.length(); ni ++) {
								JSONObject v = array.getJSONObject(ni);
								Restaurant restaurant = Restaurant.fromJson(v);
								if(restaurant == null || !v.has("user_page") || v.isNull("user_page") || !(v.get("user_page") instanceof JSONObject)) continue;
								restaurant.venue = Venue.fromJson(v.getJSONObject("user_page"));
								if(restaurant.venue == null) continue;
								// Copy the score of the matching vendor from the loaded vendor list
								if(vendors != null) for(Restaurant r : vendors) if(r.uid != null && r.uid.compareTo(restaurant.uid) == 0) {
									restaurant.score = r.score;
									break;
								}
								restaurants.add(restaurant);
							}
							callback.onResult(null, restaurants);
						} else
							callback.onResult(error == null ? context.getString(R.string.connector_requestError) : error, null);
					} catch(JSONException e) {
						callback.onResult(e.getMessage(), null);
					}
				});
	}

	public void markNotificationsSeen(ArrayList<String> notificationIds, Context context, Callback callback) {
		String value = "";
		// Joins the ids with commas, with no separator before the first one. For example, ["4",
		// "9"] gives "4,9", and an empty list sends an empty string.
		for(String nid : notificationIds) value += (value.isEmpty() ? "" : ",") + nid;
		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "consumer_notification_seen");
		params.put("nids", value);
		params.put("username", this.consumer.username);
		params.put("password", this.consumer.password);
		WebsiteConnector.getInstance().useCache = false;
		// This overload takes an extra false argument, and the reply is handed to a
		// JsonResponseCallback instead of being parsed inline.
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				false,
				new JsonResponseCallback(this, callback, context));
	}

	/**
	 * Parses each entry of the "notification" array with the context and adds whatever fromJson
	 * returns, with no null check, unlike the other list parsers in this class.
	 */
	public void fetchNotifications(Context context, Callback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "consumer_notifications");
		params.put("username", this.consumer.username);
		params.put("password", this.consumer.password);
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				(error, response) -> {
					ArrayList<ReservationNotification> notifications = new ArrayList<>();
					JSONObject result = null;
					try {
						if(error == null && response != null && response.has("result") && !response.isNull("result")) result = response.getJSONObject("result");
						if(error == null && result != null && result.has("notification") && result.get("notification") instanceof JSONArray) {
							JSONArray array = result.getJSONArray("notification");
							for(int ni = 0; ni < array.length(); ni ++) {
								JSONObject notification = array.getJSONObject(ni);
								notifications.add(ReservationNotification.fromJson(context, notification));
							}
							callback.onResult(null, notifications);
						} else
							callback.onResult(error == null ? context.getString(R.string.connector_requestError) : error, null);
					} catch(JSONException e) {
						callback.onResult(e.getMessage(), null);
					}
				});
	}

	public void fetchReservations(Context context, Callback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "consumer_reservations");
		params.put("username", this.consumer == null ? null : this.consumer.username);
		params.put("password", this.consumer == null ? null : this.consumer.password);
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				(error, response) -> {
					JSONObject result = null;
					try {
						// The result is read even when a transport error is set, but the next
						// condition still requires a null error, so the outcome matches the other
						// methods.
						if(response != null && response.has("result") && !response.isNull("result")) result = response.getJSONObject("result");
						if(error == null && result != null && result.has("reservation") && result.get("reservation") instanceof JSONArray) {
							ArrayList<Order> reservations = new ArrayList<>();
							JSONArray array = result.getJSONArray("reservation");
							// Entries that do not parse as an Order are skipped, so the list keeps
							// server order minus unreadable rows.
							for(int ni = 0; ni < array.length(); ni ++) {
								Order reservation = Order.fromJson(array.getJSONObject(ni));
								if(reservation == null) continue;
								reservations.add(reservation);
							}
							callback.onResult(null, reservations);
						} else
							callback.onResult(error == null ? context.getString(R.string.connector_requestError) : error, null);
					} catch(JSONException e) {
						callback.onResult(e.getMessage(), null);
					}
				});
	}

	/**
	 * Loads the vendor list and keyword lists, then prunes and saves the search filters so they
	 * hold only keywords the server still offers. filters must already exist, which means
	 * initialize has to run first.
	 */
	public void loadUsers(Context context, Callback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "users");
		params.put("username", this.consumer == null ? null : this.consumer.username);
		params.put("password", this.consumer == null ? null : this.consumer.password);
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				(error, response) -> {
					JSONObject result = null;
					try {
						if(response != null && response.has("result") && !response.isNull("result")) result = response.getJSONObject("result");
						if(error == null && result != null && result.has("user") && result.get("user") instanceof JSONArray) {
							ArrayList<Restaurant> restaurants = new ArrayList<>();
							JSONArray array = result.getJSONArray("user");
							for(int ni = 0; ni < array.length(); ni ++) {
								Restaurant restaurant = Restaurant.fromJson(array.getJSONObject(ni));
								if(restaurant != null) restaurants.add(restaurant);
							}
							// vendors and both keyword lists are replaced before the keyword block
							// is read. If a later step throws JSONException, the callback reports
							// the error but the new vendors and cleared lists stay in place.
							vendors = restaurants;
							kitchens.clear();
							trends.clear();
							JSONObject keyword = result.has("keyword") ? result.getJSONObject("keyword") : null;
							// Keywords are read only when both "kitchen" and "trend" are present.
							// If either is missing, both lists stay empty, and the loops below
							// then remove every kitchen and trend filter tag.
							if(keyword != null && keyword.has("kitchen") && keyword.has("trend")) {
								JSONArray ktemp = keyword.getJSONArray("kitchen");
								for(int ni = 0; ni < ktemp.length(); ni ++) {
									String kw = ktemp.getString(ni);
									// Empty or null keywords are skipped, so the lists hold only
									// usable values.
									if(kw == null || kw.isEmpty()) continue;
									kitchens.add(kw);
								}

								ktemp = keyword.getJSONArray("trend");
								for(int ni = 0; ni < ktemp.length(); ni ++) {
									String kw = ktemp.getString(ni);
									if(kw == null || kw.isEmpty()) continue;
									trends.add(kw);
								}
							}
							// Walks backwards so removing index ni does not shift entries still to
							// be checked. The match ignores case: a saved tag "Sushi" is kept when
							// the server lists "sushi", and removed when the server no longer
							// lists it.
							for(int ni = filters.kitchenTags.size() - 1; ni >= 0; ni --) {
								boolean found = false;
								for(String kitchen : kitchens) if(kitchen.toLowerCase().compareTo(filters.kitchenTags.get(ni).toLowerCase()) == 0) {
									found = true;
									break;
								}
								if(!found) filters.kitchenTags.remove(ni);
							}
							for(int ni = filters.trends.size() - 1; ni >= 0; ni --) {
								boolean found = false;
								for(String trend : trends) if(trend.toLowerCase().compareTo(filters.trends.get(ni).toLowerCase()) == 0) {
									found = true;
									break;
								}
								if(!found) filters.trends.remove(ni);
							}
							// The pruned filters are saved before the callback runs, so a receiver
							// that reloads them sees the pruned state.
							filters.save(context);
							callback.onResult(null, restaurants);
						} else
							callback.onResult(error == null ? context.getString(R.string.connector_requestError) : error, null);
					} catch(JSONException e) {
						callback.onResult(e.getMessage(), null);
					}
				});
	}

	/**
	 * Delivers the integer "cibus" from result.consumer. It falls back to 0 with a null error when
	 * any key is missing. A parse failure replaces the error with the exception text and still
	 * delivers the value read so far.
	 */
	public void fetchCibus(Context context, Callback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "consumer_cibus");
		params.put("username", this.consumer == null ? null : this.consumer.username);
		params.put("password", this.consumer == null ? null : this.consumer.password);
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				(error, response) -> {
					int cibus = 0;
					if(error == null && response != null) {
						try {
							if(response.has("result")) {
								JSONObject result = response.getJSONObject("result");
								if(result.has("consumer")) {
									JSONObject consumer = result.getJSONObject("consumer");
									if(consumer.has("cibus")) cibus = consumer.getInt("cibus");
								}
							}
						} catch(JSONException e) {
							error = e.toString();
						}
					}
					callback.onResult(error, cibus);
				});
	}

	/**
	 * Serializes the order into a JSON "data" parameter. On success the server's uid is written
	 * back into the given Order, which payReservation and cancelReservation then send.
	 */
	public void submitReservation(Order reservation, Context context, Callback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "reservation_submission");
		params.put("username", this.consumer.username);
		params.put("password", this.consumer.password);
		JSONObject data = null;
		JSONObject json = new JSONObject();
		try {
			JSONArray items = new JSONArray();
			// Each cart item contributes its own toJson form, in list order.
			for(CartItem item : reservation.items) items.put(item.toJson());
			json.put("cover_charge", reservation.coverCharge);
			// The date is formatted with the connector's shared dateFormat. A null date or user
			// ends up as no key at all, since org.json's put with a null value removes the name.
			json.put("date", reservation.date == null ? null : WebsiteConnector.dateFormat.format(reservation.date));
			json.put("items", items);
			json.put("name", reservation.name);
			json.put("pax", reservation.pax);
			json.put("totals", reservation.totals);
			json.put("user_id", reservation.user == null ? null : reservation.user.uid);
			data = json;
		} catch(JSONException e) {
			Log.e(Order.class.getName(), "Unable to encode information: " + e.toString(), e);
		}
		params.put("data", data.toString());
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				(error, response) -> {
					try {
						if(error == null && response != null && response.has("result") && response.getJSONObject("result").has("reservation")) {
							// The uid is read only when "result" holds a "reservation"; otherwise
							// the Order keeps its old uid while the callback still reports success
							// if there was no transport error.
							reservation.uid = JsonFields.getString(response.getJSONObject("result").getJSONObject("reservation"), "uid");
						}
					} catch(JSONException e) {
						Log.e(ConsumerApi.class.getName(), "Unable to parse result: " + e, e);
						error = e.toString();
					}
					// The result is true exactly when the error is still null after parsing.
					callback.onResult(error, error == null);
				});
	}

	/**
	 * Hands the whole "result" object to the caller without reading it, so the caller decides what
	 * to do with the payment data; the extra false argument is passed to the connector unchanged.
	 */
	public void payReservation(Order reservation, Context context, Callback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "reservation_payment");
		params.put("uid", reservation.uid);
		params.put("username", this.consumer.username);
		params.put("password", this.consumer.password);
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				false,
				(error, response) -> {
					try {
						if(error == null && response != null && response.has("result") && response.get("result") instanceof JSONObject) callback.onResult(null, response.getJSONObject("result"));
						else callback.onResult(error == null ? context.getString(R.string.connector_requestError) : error, null);
					} catch(JSONException e) {
						callback.onResult(e.toString(), null);
					}
				});
	}

	/**
	 * On success the server's status for this reservation is copied into the given Order. A result
	 * without a "reservation" object throws JSONException, which is reported as an error.
	 */
	public void cancelReservation(Order reservation, Context context, Callback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "reservation_cancel");
		params.put("uid", reservation.uid);
		params.put("username", this.consumer.username);
		params.put("password", this.consumer.password);
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				false,
				(error, response) -> {
					JSONObject result = null;
					try {
						if(error == null && response != null && response.has("result") && response.get("result") instanceof JSONObject) {
							result = response.getJSONObject("result");
							// Only the status field changes; the rest of the Order is not
							// refreshed from the reply.
							reservation.status = JsonFields.getString(result.getJSONObject("reservation"), "status");
							callback.onResult(null, true);
						} else callback.onResult(error == null ? context.getString(R.string.connector_requestError) : error, null);
					} catch(JSONException e) {
						callback.onResult(e.toString(), null);
					}
				});
	}

	/**
	 * Any reply that arrives without a transport error is treated as success: the given account
	 * becomes the signed-in consumer and is saved. Unlike login, this does not call initialize or
	 * reload vendors.
	 */
	public void submitVerificationCode(UserAccount consumer, String verificationCode, Context context, Callback<Boolean> callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "consumer_verification_code_submission");
		params.put("username", consumer.username);
		params.put("password", consumer.password);
		params.put("uid", consumer.uid);
		params.put("code", verificationCode);
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				(error, response) -> {
					if(error == null && response != null) {
						this.consumer = consumer;
						SharedPreferences sharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("consumer", this.consumer.toJson().toString());
						editor.commit();
					}
					// The result is true exactly when the transport error is null.
					callback.onResult(error, error == null);
				});
	}

	public static void requestVerificationCode(Context context, UserAccount consumer, Callback<Long> callback) {
		ContextWrapper hashContext = new PackageHashContext(context);
		ArrayList<String> hashes = new ArrayList<>();
		try {
			String packageName = hashContext.getPackageName();
			Signature signatures[] = hashContext.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			for(Signature signature : signatures) {
				String value = signature.toCharsString();
				String hash = PackageHashContext.hashPackage(packageName, value);
				if(hash != null) hashes.add(hash);
			}
		} catch(PackageManager.NameNotFoundException e) {
			Log.e(PackageHashContext.TAG, "Unable to find package to obtain hash.", e);
		}
		// Authenticates with the account passed in, not the stored consumer, because during
		// verification nobody is signed in yet.
		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "consumer_verification_code_request");
		params.put("username", consumer.username);
		params.put("password", consumer.password);
		params.put("uid", consumer.uid);
		params.put("os", "android");
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				(error, response) -> {
					JSONObject result = null;
					// The validity defaults to 0 when the result or "code_validity" is missing,
					// and a transport error is passed through unchanged next to whatever value was
					// parsed.
					long codeValidity = 0;
					try {
						if(response != null && response.has("result") && !response.isNull("result")) result = response.getJSONObject("result");
						if(result != null && result.has("code_validity")) codeValidity = JsonFields.getLong(result, "code_validity");
					} catch(JSONException e) {
						error = e.getMessage();
					}
					callback.onResult(error, codeValidity);
				});
	}

	/**
	 * Sends the requested state as "1" or "0", but sets restaurant.liked from the server's
	 * "consumer_like" reply, so the stored flag follows what the server recorded rather than the
	 * request.
	 */
	public void updateLike(Restaurant restaurant, boolean liked, Context context, Callback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "consumer_like_update");
		params.put("username", this.consumer.username);
		params.put("password", this.consumer.password);
		params.put("uid", restaurant.uid);
		params.put("like", liked ? "1" : "0");
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				(error, response) -> {
					JSONObject result = null;
					try {
						if(error == null && response != null && response.has("result") && !response.isNull("result")) result = response.getJSONObject("result");
						if(error == null && result != null && result.has("consumer_like") && !result.isNull("consumer_like")) {
							restaurant.liked = JsonFields.getBoolean(result, "consumer_like", false);
							callback.onResult(null, restaurant.liked);
						} else
							callback.onResult(error == null ? context.getString(R.string.connector_requestError) : error, null);
					} catch(JSONException e) {
						callback.onResult(e.getMessage(), null);
					}
				});
	}

	/**
	 * Name, number and password updates share one flow. The parsed account keeps the current
	 * password, and a verification demand signs the user out locally. Otherwise the new account is
	 * adopted and saved, and vendors are reloaded.
	 */
	public void updateName(String name, Context context, Callback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "consumer_name");
		params.put("username", this.consumer.username);
		params.put("password", this.consumer.password);
		params.put("value", name);
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				(error, response) -> {
					JSONObject result = null;
					try {
						if(error == null && response != null && response.has("result") && !response.isNull("result")) result = response.getJSONObject("result");
						if(error == null && result != null && result.has("consumer") && result.get("consumer") instanceof JSONObject) {
							UserAccount consumer = UserAccount.fromJson(result.getJSONObject("consumer"));
							// The password is copied from the signed-in account before
							// this.consumer may be cleared below, so the returned account can
							// still authenticate.
							if(consumer != null) consumer.password = this.consumer.password;
							// Check if verification is required
							if(result.has("verification_required") && JsonFields.getBoolean(result, "verification_required", false)) {
								this.consumer = null;
								SharedPreferences sharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.remove("consumer");
								editor.commit();
								callback.onResult(context.getString(R.string.consumer_verificationRequired), consumer);
							} else {
								this.consumer = consumer;
								SharedPreferences sharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString("consumer", this.consumer.toJson().toString());
								editor.commit();
								// Load vendors in the background
								initialize(context);
								new Thread(() -> loadUsers(context, new ProfileAccountCallback(callback, consumer))).start();
							}
						} else
							callback.onResult(error == null ? context.getString(R.string.connector_requestError) : error, null);
					} catch(JSONException e) {
						callback.onResult(e.getMessage(), null);
					}
				});
	}

	public void updateConsumerNumber(String number, Context context, Callback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "consumer_number");
		params.put("username", this.consumer.username);
		params.put("password", this.consumer.password);
		params.put("value", number);
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				(error, response) -> {
					JSONObject result = null;
					try {
						if(error == null && response != null && response.has("result") && !response.isNull("result")) result = response.getJSONObject("result");
						if(error == null && result != null && result.has("consumer") && result.get("consumer") instanceof JSONObject) {
							UserAccount consumer = UserAccount.fromJson(result.getJSONObject("consumer"));
							// Same flow as updateName. The password is carried over from the
							// signed-in account because changing the number does not change it.
							if(consumer != null) consumer.password = this.consumer.password;
							// Check if verification is required
							if(result.has("verification_required") && JsonFields.getBoolean(result, "verification_required", false)) {
								this.consumer = null;
								SharedPreferences sharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.remove("consumer");
								editor.commit();
								callback.onResult(context.getString(R.string.consumer_verificationRequired), consumer);
							} else {
								this.consumer = consumer;
								SharedPreferences sharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString("consumer", this.consumer.toJson().toString());
								editor.commit();
								// Load vendors in the background
								initialize(context);
								new Thread(() -> loadUsers(context, new ProfileAccountCallback(callback, consumer))).start();
							}
						} else
							callback.onResult(error == null ? context.getString(R.string.connector_requestError) : error, null);
					} catch(JSONException e) {
						callback.onResult(e.getMessage(), null);
					}
				});
	}

	public void updatePassword(String oldPassword, String newPassword, Context context, Callback callback) {
		HashMap<String, String> params = new HashMap<>();
		params.put("cmd", "consumer_password");
		params.put("username", this.consumer.username);
		// The old password is sent as the credential instead of the stored one, so the server
		// checks what the user typed.
		params.put("password", oldPassword);
		params.put("value", newPassword);
		WebsiteConnector.getInstance().useCache = false;
		WebsiteConnector.getInstance().request(
				context,
				WebsiteConnector.HttpMethod.POST,
				"gateway.php",
				params,
				(error, response) -> {
					JSONObject result = null;
					try {
						if(error == null && response != null && response.has("result") && !response.isNull("result")) result = response.getJSONObject("result");
						if(error == null && result != null && result.has("consumer") && result.get("consumer") instanceof JSONObject) {
							UserAccount consumer = UserAccount.fromJson(result.getJSONObject("consumer"));
							// The returned account takes the new password, and that is what gets
							// saved and used from now on.
							if(consumer != null) consumer.password = newPassword;
							// Check if verification is required
							if(result.has("verification_required") && JsonFields.getBoolean(result, "verification_required", false)) {
								this.consumer = null;
								SharedPreferences sharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.remove("consumer");
								editor.commit();
								callback.onResult(context.getString(R.string.consumer_verificationRequired), consumer);
							} else {
								this.consumer = consumer;
								SharedPreferences sharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								editor.putString("consumer", this.consumer.toJson().toString());
								editor.commit();
								// Load vendors in the background
								initialize(context);
								// The reload reports through a different wrapper from the name and
								// number updates, with the updated account.
								new Thread(() -> loadUsers(context, new PasswordAccountCallback(callback, consumer))).start();
							}
						} else
							callback.onResult(error == null ? context.getString(R.string.connector_requestError) : error, null);
					} catch(JSONException e) {
						callback.onResult(e.getMessage(), null);
					}
				});
	}

	/**
	 * Posts a JSON body to the URL taken from the transaction, with its paymentToken as a header,
	 * outside the gateway. The result is a redirect address or null. Any JSONException, whether
	 * building the request or parsing the reply, becomes the error string.
	 */
	public static void payWithCreditCard(JSONObject transaction, JSONObject account, Context context, Callback callback) {
		try {
			String url = JsonFields.getString(transaction, "url");
			HashMap<String, String> headers = new HashMap<>();
			headers.put("paymentToken", JsonFields.getString(transaction, "paymentToken"));
			headers.put("Content-Type", "application/json");
			JSONObject paymentTypeDetails = new JSONObject();
			paymentTypeDetails.put("creditcard", account);
			JSONObject params = new JSONObject();
			params.put("shopLogin", JsonFields.getString(transaction, "shopLogin"));
			params.put("paymentTypeDetails", paymentTypeDetails);
			// The request is built and started directly instead of going through request, so the
			// useCache flag is not touched here.
			new WebsiteConnector.RequestTask(
				context,
				(requestError, response) -> {
					try {
						JSONObject errorJson = null, payload = null;
						String userRedirect = null, errorMessage = null;
						if(requestError == null && response != null) {
							if(response.has("error") && !response.isNull("error")) errorJson = response.getJSONObject("error");
							// A missing error object, or one with code 0, counts as success; any
							// other code reports its "description" and no redirect.
							if(errorJson == null || JsonFields.getLong(errorJson, "code") == 0L) {
								if(response.has("payload") && !response.isNull("payload")) payload = response.getJSONObject("payload");
								// A redirect is returned only when the payload has
								// userRedirect.href; otherwise both the message and the redirect
								// stay null.
								if(payload != null && payload.has("userRedirect") && payload.getJSONObject("userRedirect").has("href")) {
									userRedirect = JsonFields.getString(payload.getJSONObject("userRedirect"), "href");
									// For any transactionErrorCode other than 8006, the payment id
									// and an optional error are appended. For example, href
									// "/done" with paymentID "P1" and description "Card declined"
									// becomes "/done?paymentID=P1&error=Card+declined". An href
									// that already has "?" gets "&paymentID=" instead.
									if(JsonFields.getLong(payload, "transactionErrorCode") != 8006L) {
										String transactionErrorDescription = JsonFields.getString(payload, "transactionErrorDescription");
										try {
											userRedirect = String.format(
													Locale.ENGLISH,
													"%s%s%s%s%s%s",
													userRedirect,
													userRedirect.contains("?") ? "&" : "?",
													"paymentID=",
													JsonFields.getString(payload, "paymentID"),
													transactionErrorDescription == null || transactionErrorDescription.isEmpty() ? "" : "&error=",
													transactionErrorDescription == null || transactionErrorDescription.isEmpty() ? "" : URLEncoder.encode(transactionErrorDescription, "UTF-8"));
										} catch(UnsupportedEncodingException exce) {
											// Same link without URL-encoding the description, used
											// only if UTF-8 encoding raises the checked exception.
											userRedirect = String.format(
													Locale.ENGLISH,
													"%s%s%s%s%s%s",
													userRedirect,
													userRedirect.contains("?") ? "&" : "?",
													"paymentID=",
													JsonFields.getString(payload, "paymentID"),
													transactionErrorDescription == null || transactionErrorDescription.isEmpty() ? "" : "&error=",
													transactionErrorDescription == null || transactionErrorDescription.isEmpty() ? "" : transactionErrorDescription);
										}
									}
								}
							} else
								errorMessage = JsonFields.getString(errorJson, "description");
						} else
							errorMessage = requestError == null ? context.getString(R.string.connector_requestError) : requestError;
						// errorMessage is null on success, and userRedirect is null whenever the
						// reply gave no href.
						callback.onResult(errorMessage, userRedirect);
					} catch(JSONException e) {
						callback.onResult(e.toString(), null);
					}
				},
				WebsiteConnector.HttpMethod.POST,
				null,
				false,
				true,
				headers,
				params.toString()).execute(url);
		} catch(JSONException e) {
			callback.onResult(e.toString(), null);
		}
	}

	/**
	 * Formats a distance in metres. Below 1000 it gives whole metres with no space, e.g. 850 →
	 * "850m". Below 10000 it gives kilometres to two decimals, e.g. 2500 → "2.50 km". Otherwise it
	 * gives whole kilometres, e.g. 12345 → "12 km". The default locale sets the decimal mark.
	 */
	public String formatDistance(double value) {
		String distance = null;
		if(value < 1000) distance = String.format(Locale.getDefault(), "%.0fm", value);
		else if(value < 10000) distance = String.format(Locale.getDefault(), "%.2f km", value / 1000);
		else distance = String.format(Locale.getDefault(), "%.0f km", value / 1000);
		return distance;
	}

	/**
	 * Runs once, guarded by countryCodes being null. It builds the dialing-code table, picks the
	 * default dialing code, localizes and sorts country names, restores a saved consumer and loads
	 * the search filters.
	 */
	public void initialize(Context context) {
		if(countryCodes == null) {
			countryCodes = new String[][] {
					{"AF","+93"},
					{"AL","+355"},
					{"DZ","+213"},
					{"AS","+1-684"},
					{"AD","+376"},
					{"AO","+244"},
					{"AI","+1-264"},
					{"AQ","+672"},
					{"AG","+1-268"},
					{"AR","+54"},
					{"AM","+374"},
					{"AW","+297"},
					{"AU","+61"},
					{"AT","+43"},
					{"AZ","+994"},
					{"BS","+1-242"},
					{"BH","+973"},
					{"BD","+880"},
					{"BB","+1-246"},
					{"BY","+375"},
					{"BE","+32"},
					{"BZ","+501"},
					{"BJ","+229"},
					{"BM","+1-441"},
					{"BT","+975"},
					{"BO","+591"},
					{"BA","+387"},
					{"BW","+267"},
					{"BR","+55"},
					{"BN","+673"},
					{"BG","+359"},
					{"BF","+226"},
					{"BI","+257"},
					{"KH","+855"},
					{"CM","+237"},
					{"CA","+1"},
					{"CV","+238"},
					{"KY","+1-345"},
					{"CF","+236"},
					{"TD","+235"},
					{"CL","+56"},
					{"CN","+86"},
					{"CX","+53"},
					{"CC","+61"},
					{"CO","+57"},
					{"KM","+269"},
					{"CD","+243"},
					{"CG","+242"},
					{"CK","+682"},
					{"CR","+506"},
					{"CI","+225"},
					{"HR","+385"},
					{"CU","+53"},
					{"CY","+357"},
					{"CZ","+420"},
					{"DK","+45"},
					{"DJ","+253"},
					{"DM","+1-767"},
					{"DO","+1-809"},
					{"DO","+1-829"},
					{"TP","+670"},
					{"EC","+593 "},
					{"EG","+20"},
					{"SV","+503"},
					{"GQ","+240"},
					{"ER","+291"},
					{"EE","+372"},
					{"ET","+251"},
					{"FK","+500"},
					{"FO","+298"},
					{"FJ","+679"},
					{"FI","+358"},
					{"FR","+33"},
					{"GF","+594"},
					{"PF","+689"},
					{"GA","+241"},
					{"GM","+220"},
					{"GE","+995"},
					{"DE","+49"},
					{"GH","+233"},
					{"GI","+350"},
					{"GR","+30"},
					{"GL","+299"},
					{"GD","+1-473"},
					{"GP","+590"},
					{"GU","+1-671"},
					{"GT","+502"},
					{"GN","+224"},
					{"GW","+245"},
					{"GY","+592"},
					{"HT","+509"},
					{"HN","+504"},
					{"HK","+852"},
					{"HU","+36"},
					{"IS","+354"},
					{"IN","+91"},
					{"ID","+62"},
					{"IR","+98"},
					{"IQ","+964"},
					{"IE","+353"},
					{"IL","+972"},
					{"IT","+39"},
					{"JM","+1-876"},
					{"JP","+81"},
					{"JO","+962"},
					{"KZ","+7"},
					{"KE","+254"},
					{"KI","+686"},
					{"KP","+850"},
					{"KR","+82"},
					{"KW","+965"},
					{"KG","+996"},
					{"LA","+856"},
					{"LV","+371"},
					{"LB","+961"},
					{"LS","+266"},
					{"LR","+231"},
					{"LY","+218"},
					{"LI","+423"},
					{"LT","+370"},
					{"LU","+352"},
					{"MO","+853"},
					{"MK","+389"},
					{"MG","+261"},
					{"MW","+265"},
					{"MY","+60"},
					{"MV","+960"},
					{"ML","+223"},
					{"MT","+356"},
					{"MH","+692"},
					{"MQ","+596"},
					{"MR","+222"},
					{"MU","+230"},
					{"YT","+269"},
					{"MX","+52"},
					{"FM","+691"},
					{"MD","+373"},
					{"MC","+377"},
					{"MN","+976"},
					{"MS","+1-664"},
					{"MA","+212"},
					{"MZ","+258"},
					{"MM","+95"},
					{"NA","+264"},
					{"NR","+674"},
					{"NP","+977"},
					{"NL","+31"},
					{"AN","+599"},
					{"NC","+687"},
					{"NZ","+64"},
					{"NI","+505"},
					{"NE","+227"},
					{"NG","+234"},
					{"NU","+683"},
					{"NF","+672"},
					{"MP","+1-670"},
					{"NO","+47"},
					{"OM","+968"},
					{"PK","+92"},
					{"PW","+680"},
					{"PS","+970"},
					{"PA","+507"},
					{"PG","+675"},
					{"PY","+595"},
					{"PE","+51"},
					{"PH","+63"},
					{"PL","+48"},
					{"PT","+351"},
					{"PR","+1-787"},
					{"PR","+1-939"},
					{"QA","+974 "},
					{"RE","+262"},
					{"RO","+40"},
					{"RU","+7"},
					{"RW","+250"},
					{"SH","+290"},
					{"KN","+1-869"},
					{"LC","+1-758"},
					{"PM","+508"},
					{"VC","+1-784"},
					{"WS","+685"},
					{"SM","+378"},
					{"ST","+239"},
					{"SA","+966"},
					{"SN","+221"},
					{"SC","+248"},
					{"SL","+232"},
					{"SG","+65"},
					{"SK","+421"},
					{"SI","+386"},
					{"SB","+677"},
					{"SO","+252"},
					{"ZA","+27"},
					{"ES","+34"},
					{"LK","+94"},
					{"SD","+249"},
					{"SR","+597"},
					{"SZ","+268"},
					{"SE","+46"},
					{"CH","+41"},
					{"SY","+963"},
					{"TW","+886"},
					{"TJ","+992"},
					{"TZ","+255"},
					{"TH","+66"},
					{"TK","+690"},
					{"TO","+676"},
					{"TT","+1-868"},
					{"TN","+216"},
					{"TR","+90"},
					{"TM","+993"},
					{"TC","+1-649"},
					{"TV","+688"},
					{"UG","+256"},
					{"UA","+380"},
					{"AE","+971"},
					{"GB","+44"},
					{"US","+1"},
					{"UY","+598"},
					{"UZ","+998"},
					{"VU","+678"},
					{"VA","+418"},
					{"VE","+58"},
					{"VN","+84"},
					{"VG","+1-284"},
					{"VI","+1-340"},
					{"WF","+681"},
					{"YE","+967"},
					{"ZM","+260"},
					{"ZW","+263"}
			};
			// Reduces the locale string to its region, e.g. "en_US" → "US"; a language-only locale
			// such as "en" stays "en" and matches no row.
			String localeName = Locale.getDefault().toString();
			if(localeName.indexOf('_') > -1) localeName = localeName.substring(localeName.indexOf('_') + 1);
			if(localeName.indexOf('-') > -1) localeName = localeName.substring(localeName.indexOf('-') + 1);
			Resources resources = context.getResources();
			for(String[] c : countryCodes) {
				// The match has to be checked before c[0] is overwritten by the localized name.
				// Later rows override earlier ones: for a country listed twice, such as DO, the
				// second code "+1-829" becomes the default.
				if(c[0].compareTo(localeName) == 0) dialingCode = c[1];
				// Replace the country code with its localized name
				c[0] = context.getString(resources.getIdentifier("country_" + c[0], "string", context.getPackageName()));
			}
			// Sorts by the localized name using String.compareTo, so the order follows the display
			// language and is case-sensitive.
			Arrays.sort(countryCodes, (o1, o2) -> o1[0].compareTo(o2[0]));
			// Load the stored consumer
			SharedPreferences sharedPreferences = context.getSharedPreferences("app", Context.MODE_PRIVATE);
			// A saved account that fails to parse is logged and skipped, leaving consumer
			// unchanged; this runs only on the first initialize.
			if(sharedPreferences.contains("consumer")) try {
				JSONObject consumer = new JSONObject(sharedPreferences.getString("consumer", null));
				this.consumer = UserAccount.fromJson(consumer);
			} catch(JSONException e) {
				Log.e(ConsumerApi.class.getName(), "Unable to recover consumer object: " + e.toString(), e);
			}
			// loadUsers needs these filters, which is why every sign-in path calls initialize
			// before loading vendors.
			filters = SearchFilters.load(context);
		}
	}
}
