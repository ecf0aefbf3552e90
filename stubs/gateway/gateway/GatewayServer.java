/*
 * Stand-in for the app's server, for the tests and the start command: answers the commands that
 * ConsumerApi sends to <baseUrl>/gateway.php, keeping its state in memory for the run from the
 * seed in seed.json beside it. It also serves the placeholder images, the terms PDF and, with
 * PaymentGateway, the payment gateway stand-in and its return page.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GatewayServer implements HttpHandler {
	/** A refused request: its message goes back as the reply's "error". */
	static class Failure extends Exception {
		private static final long serialVersionUID = 1L;

		Failure(String message) {
			super(message);
		}
	}

	static class Consumer {
		String uid, username, password, name, code, pushToken;
		boolean verified;
		long cibus, codeExpiry;
		Set<String> liked = new HashSet<>();
		List<JSONObject> orders = new ArrayList<>();
		List<JSONObject> notifications = new ArrayList<>();

		JSONObject toJson() throws JSONException {
			return new JSONObject().put("uid", uid).put("username", username).put("number", username).put("name", name);
		}
	}

	static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);

	static {
		DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
	}

	final HttpServer server;
	final JSONObject seed;
	final Map<String, JSONObject> places = new HashMap<>();
	final List<Consumer> consumers = new ArrayList<>();
	final Map<String, List<String>> inbox = new HashMap<>();
	final PaymentGateway payments = new PaymentGateway(this);
	final Random random = new Random();
	int lastId;

	public static GatewayServer start(int port) throws IOException {
		try(InputStream in = GatewayServer.class.getResourceAsStream("seed.json")) {
			GatewayServer gateway = new GatewayServer(new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)), port);
			gateway.server.start();
			return gateway;
		} catch(JSONException e) {
			throw new IOException("Unable to read seed.json: " + e, e);
		}
	}

	public static void main(String[] args) throws IOException {
		GatewayServer gateway = start(args.length > 0 ? Integer.parseInt(args[0]) : 8099);
		System.out.println("Gateway stand-in at " + gateway.baseUrl());
	}

	GatewayServer(JSONObject seed, int port) throws IOException, JSONException {
		this.seed = seed;
		JSONArray array = seed.getJSONArray("places");
		for(int ni = 0; ni < array.length(); ni ++) places.put(array.getJSONObject(ni).getString("uid"), array.getJSONObject(ni));
		array = seed.getJSONArray("consumers");
		for(int ni = 0; ni < array.length(); ni ++) {
			JSONObject json = array.getJSONObject(ni);
			Consumer consumer = new Consumer();
			consumer.uid = json.getString("uid");
			consumer.username = json.getString("username");
			consumer.password = json.getString("password");
			consumer.name = json.getString("name");
			consumer.verified = json.getBoolean("verified");
			consumer.cibus = json.getLong("cibus");
			JSONArray liked = json.getJSONArray("liked");
			for(int nj = 0; nj < liked.length(); nj ++) consumer.liked.add(liked.getString(nj));
			consumers.add(consumer);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	public String baseUrl() {
		return root() + "/app";
	}

	String root() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The last SMS "sent" to a phone number, or null. */
	public synchronized String lastSms(String number) {
		List<String> messages = inbox.get(number);
		return messages == null ? null : messages.get(messages.size() - 1);
	}

	/** The push token a phone number's consumer last logged in with, or null. */
	public synchronized String pushToken(String number) {
		Consumer consumer = find(number);
		return consumer == null ? null : consumer.pushToken;
	}

	/** Makes the payment gateway stand-in pay (true) or decline (false, the default). */
	public synchronized void setPaying(boolean paying) {
		payments.paying = paying;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			synchronized(this) {
				if(path.equals("/app/gateway.php")) gateway(exchange);
				else if(path.matches("/app/image/[0-9a-fA-F]{6}\\.png")) send(exchange, "image/png", image(path.substring(11, 17)));
				else if(path.equals(PaymentGateway.RETURN_PATH)) payments.returnPage(exchange);
				else if(path.equals(PaymentGateway.PATH)) payments.pay(exchange);
				else {
					exchange.sendResponseHeaders(404, -1);
				}
			}
		} catch(JSONException e) {
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.getResponseHeaders().set("Access-Control-Allow-Origin", "*");
		exchange.sendResponseHeaders(200, body.length);
		exchange.getResponseBody().write(body);
	}

	static Map<String, String> params(String encoded) {
		Map<String, String> params = new HashMap<>();
		if(encoded != null) for(String pair : encoded.split("&")) {
			int equals = pair.indexOf('=');
			if(equals > 0) params.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
		}
		return params;
	}

	void gateway(HttpExchange exchange) throws IOException, JSONException {
		// The command comes in the query, the other parameters form-encoded in the body
		Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
		params.putAll(params(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
		String cmd = params.remove("cmd");
		if("terms".equals(cmd)) {
			send(exchange, "application/pdf", termsPdf());
			return;
		}
		JSONObject reply;
		try {
			reply = new JSONObject().put("success", true).put("result", command(cmd == null ? "" : cmd, params));
		} catch(Failure e) {
			reply = new JSONObject().put("success", false).put("error", e.getMessage());
		}
		send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	JSONObject command(String cmd, Map<String, String> p) throws Failure, JSONException {
		Consumer consumer;
		switch(cmd) {
			case "consumer_register":
				if(empty(p.get("username")) || empty(p.get("password")) || empty(p.get("name"))) throw new Failure("Please fill in all fields");
				if(find(p.get("username")) != null) throw new Failure("This phone number is already registered");
				consumer = new Consumer();
				consumer.uid = newId("c");
				consumer.username = p.get("username");
				consumer.password = p.get("password");
				consumer.name = p.get("name");
				consumers.add(consumer);
				return new JSONObject().put("consumer", consumer.toJson());
			case "consumer_recover":
				consumer = find(p.get("username"));
				if(consumer == null) throw new Failure("Unknown phone number");
				consumer.password = String.format(Locale.ENGLISH, "%08x", random.nextInt());
				sms(consumer.username, String.format(seed.getString("sms_new_password"), consumer.password));
				return new JSONObject();
			case "consumer_login":
				consumer = login(p, false);
				consumer.pushToken = p.get("remote_notification_token");
				return new JSONObject().put("consumer", consumer.toJson()).put("verification_required", !consumer.verified);
			case "consumer_logout":
				login(p, false).pushToken = null;
				return new JSONObject();
			case "consumer_verification_code_request":
				consumer = login(p, false);
				consumer.code = String.format(Locale.ENGLISH, "%05d", random.nextInt(100000));
				consumer.codeExpiry = System.currentTimeMillis() + seed.getLong("code_validity") * 1000;
				sms(consumer.username, seed.getString("sms_verification_code") + " " + consumer.code);
				return new JSONObject().put("code_validity", seed.getLong("code_validity"));
			case "consumer_verification_code_submission":
				consumer = login(p, false);
				if(consumer.code == null || System.currentTimeMillis() > consumer.codeExpiry) throw new Failure("The verification code has expired, please request a new one");
				if(!consumer.code.equals(p.get("code"))) throw new Failure("Wrong verification code");
				consumer.code = null;
				consumer.verified = true;
				return new JSONObject().put("consumer", consumer.toJson());
			case "consumer_name":
				consumer = login(p, true);
				if(empty(p.get("value"))) throw new Failure("Please fill in all fields");
				consumer.name = p.get("value");
				return new JSONObject().put("consumer", consumer.toJson()).put("verification_required", false);
			case "consumer_number":
				consumer = login(p, true);
				if(empty(p.get("value"))) throw new Failure("Please fill in all fields");
				if(!consumer.username.equals(p.get("value"))) {
					if(find(p.get("value")) != null) throw new Failure("This phone number is already registered");
					// A new number must be verified again
					consumer.username = p.get("value");
					consumer.verified = false;
				}
				return new JSONObject().put("consumer", consumer.toJson()).put("verification_required", !consumer.verified);
			case "consumer_password":
				consumer = login(p, true);
				if(empty(p.get("value"))) throw new Failure("Please fill in all fields");
				consumer.password = p.get("value");
				return new JSONObject().put("consumer", consumer.toJson()).put("verification_required", false);
			case "users": {
				// Logged out (or with stale credentials) the places come without likes
				consumer = find(p.get("username"));
				if(consumer != null && (!consumer.verified || !consumer.password.equals(p.get("password")))) consumer = null;
				JSONArray users = new JSONArray();
				for(JSONObject place : placeList()) users.put(restaurant(place, consumer));
				return new JSONObject().put("user", users).put("keyword", seed.getJSONObject("keyword"));
			}
			case "user_page": {
				JSONObject place = place(p.get("uid"));
				JSONArray items = new JSONArray();
				JSONArray menu = place.getJSONArray("menu_item");
				for(int ni = 0; ni < menu.length(); ni ++) items.put(menuItem(place, menu.getJSONObject(ni)));
				return new JSONObject().put("user_page", venue(place)).put("menu_category", place.getJSONArray("menu_category")).put("menu_item", items);
			}
			case "consumer_like_update":
				consumer = login(p, true);
				place(p.get("uid"));
				if("1".equals(p.get("like"))) consumer.liked.add(p.get("uid"));
				else consumer.liked.remove(p.get("uid"));
				return new JSONObject().put("consumer_like", consumer.liked.contains(p.get("uid")));
			case "consumer_preferred_places": {
				consumer = login(p, true);
				JSONArray users = new JSONArray();
				for(JSONObject place : placeList()) if(consumer.liked.contains(place.getString("uid"))) users.put(restaurant(place, consumer).put("user_page", venue(place)));
				return new JSONObject().put("user", users);
			}
			case "reservation_submission":
				return new JSONObject().put("reservation", submit(login(p, true), p.get("data")));
			case "consumer_reservations": {
				List<JSONObject> orders = new ArrayList<>(login(p, true).orders);
				orders.sort((a, b) -> b.optString("date").compareTo(a.optString("date")));
				return new JSONObject().put("reservation", new JSONArray(orders));
			}
			case "reservation_cancel": {
				consumer = login(p, true);
				JSONObject order = order(consumer, p.get("uid"));
				if(!order.getString("status").equals("pending") && !order.getString("status").equals("confirmed")) throw new Failure("This reservation can no longer be canceled");
				if(date(order.getString("date")).getTime() < System.currentTimeMillis() + 3600000L) throw new Failure("Reservations can be canceled up to one hour ahead");
				order.put("status", "canceled");
				if("auth".equals(order.optString("payment_status"))) order.put("payment_status", "canceled");
				JSONObject user = order.getJSONObject("user");
				consumer.notifications.add(0, new JSONObject().put("uid", newId("n"))
						.put("user_id", user.getString("uid"))
						.put("user_name", user.getString("name"))
						.put("reservation_id", order.getString("uid"))
						.put("reservation_date", order.getString("date"))
						.put("reservation_pax", order.getInt("pax"))
						.put("reservation_status", "canceled")
						.put("eat_on_time", order.getJSONArray("items").length() > 0)
						.put("seen", false)
						.put("created_time", format(new Date())));
				return new JSONObject().put("reservation", order);
			}
			case "consumer_notifications":
				return new JSONObject().put("notification", new JSONArray(login(p, true).notifications));
			case "consumer_notification_seen":
				consumer = login(p, true);
				for(String nid : (p.get("nids") == null ? "" : p.get("nids")).split(","))
					for(JSONObject notification : consumer.notifications) if(notification.getString("uid").equals(nid)) notification.put("seen", true);
				return new JSONObject();
			case "consumer_cibus":
				consumer = login(p, true);
				return new JSONObject().put("consumer", consumer.toJson().put("cibus", consumer.cibus));
			case "reservation_payment":
				return payments.open(order(login(p, true), p.get("uid")));
			default:
				throw new Failure("Unknown command: " + cmd);
		}
	}

	JSONObject submit(Consumer consumer, String text) throws Failure, JSONException {
		JSONObject data;
		try {
			data = new JSONObject(text == null ? "" : text);
		} catch(JSONException e) {
			throw new Failure("Invalid reservation data");
		}
		JSONObject place = place(data.optString("user_id"));
		Date when = date(data.optString("date"));
		if(when.getTime() < System.currentTimeMillis()) throw new Failure("The date of the reservation is past");
		String date = format(when);
		int pax = data.optInt("pax");
		if(pax < 1) throw new Failure("Please give the number of guests");
		// Items and totals are taken from this place's menu, totals with the cover charge per guest
		JSONArray items = new JSONArray();
		JSONArray sent = data.optJSONArray("items");
		long totals = 0;
		for(int ni = 0; sent != null && ni < sent.length(); ni ++) {
			JSONObject item = sent.getJSONObject(ni);
			JSONObject menuItem = item.optJSONObject("menu_item");
			JSONObject known = menuItem == null ? null : menuItem(place, menuItem.optString("uid"));
			long quantity = item.optLong("quantity");
			if(known == null || quantity < 1) throw new Failure("An item of the order is not on the menu");
			totals += quantity * known.getLong("price");
			items.put(new JSONObject().put("quantity", quantity).put("notes", item.has("notes") ? item.getString("notes") : null).put("menu_item", known));
		}
		int coverCharge = place.getJSONObject("user_page").getInt("cover_charge");
		if(items.length() > 0 && coverCharge > 0) totals += (long) coverCharge * pax;
		// The day id numbers the place's reservations of that day
		int dayId = 1;
		for(Consumer c : consumers) for(JSONObject o : c.orders)
			if(o.getJSONObject("user").getString("uid").equals(place.getString("uid")) && o.getString("date").startsWith(date.substring(0, 10))) dayId ++;
		JSONObject order = new JSONObject().put("uid", newId("r"))
				.put("day_id", String.valueOf(dayId))
				.put("date", date)
				.put("name", data.optString("name"))
				.put("pax", pax)
				.put("cover_charge", coverCharge)
				.put("totals", totals)
				.put("status", "pending")
				.put("user", restaurant(place, consumer))
				.put("items", items);
		consumer.orders.add(order);
		return order;
	}

	Consumer login(Map<String, String> p, boolean verified) throws Failure {
		Consumer consumer = find(p.get("username"));
		if(consumer == null || !consumer.password.equals(p.get("password"))) throw new Failure("Wrong phone number or password");
		if(verified && !consumer.verified) throw new Failure("Your phone number is not verified yet");
		return consumer;
	}

	Consumer find(String username) {
		for(Consumer consumer : consumers) if(consumer.username.equals(username)) return consumer;
		return null;
	}

	JSONObject place(String uid) throws Failure {
		if(uid == null || !places.containsKey(uid)) throw new Failure("Unknown place");
		return places.get(uid);
	}

	List<JSONObject> placeList() throws JSONException {
		List<JSONObject> list = new ArrayList<>();
		JSONArray array = seed.getJSONArray("places");
		for(int ni = 0; ni < array.length(); ni ++) list.add(array.getJSONObject(ni));
		return list;
	}

	JSONObject order(Consumer consumer, String uid) throws Failure, JSONException {
		for(JSONObject order : consumer.orders) if(order.getString("uid").equals(uid)) return order;
		throw new Failure("Unknown reservation");
	}

	JSONObject menuItem(JSONObject place, String uid) throws JSONException {
		JSONArray menu = place.getJSONArray("menu_item");
		for(int ni = 0; ni < menu.length(); ni ++) if(menu.getJSONObject(ni).getString("uid").equals(uid)) return menuItem(place, menu.getJSONObject(ni));
		return null;
	}

	JSONObject menuItem(JSONObject place, JSONObject item) throws JSONException {
		JSONObject json = copy(item, "uid", "menu_category_id", "title", "subtitle", "price");
		return json.put("image_url", imageUrl(item.getString("image"))).put("last_modified", place.getString("last_modified"));
	}

	JSONObject restaurant(JSONObject place, Consumer consumer) throws JSONException {
		JSONObject json = copy(place, "uid", "name", "subtitle", "tags", "latitude", "longitude", "last_modified");
		return json.put("image_url", imageUrl(place.getString("image"))).put("is_liked", consumer != null && consumer.liked.contains(place.getString("uid")));
	}

	JSONObject venue(JSONObject place) throws JSONException {
		JSONObject page = place.getJSONObject("user_page");
		JSONObject json = copy(page, "address", "city", "zip_code", "province", "cover_charge", "opening_hours", "opening_hours_json");
		JSONArray images = new JSONArray();
		for(int ni = 0; ni < page.getJSONArray("images").length(); ni ++)
			images.put(new JSONObject().put("uid", place.getString("uid") + "-" + ni).put("image_url", imageUrl(page.getJSONArray("images").getString(ni))).put("last_modified", place.getString("last_modified")));
		return json.put("uid", place.getString("uid")).put("last_modified", place.getString("last_modified")).put("image_urls", images);
	}

	static JSONObject copy(JSONObject from, String... keys) throws JSONException {
		JSONObject json = new JSONObject();
		for(String key : keys) json.put(key, from.get(key));
		return json;
	}

	static boolean empty(String value) {
		return value == null || value.trim().isEmpty();
	}

	static Date date(String value) throws Failure {
		try {
			synchronized(DATE_FORMAT) {
				return DATE_FORMAT.parse(value);
			}
		} catch(ParseException | NullPointerException e) {
			throw new Failure("Invalid date");
		}
	}

	static String format(Date date) {
		synchronized(DATE_FORMAT) {
			return DATE_FORMAT.format(date);
		}
	}

	String newId(String prefix) {
		return String.format(Locale.ENGLISH, "%s%06d", prefix, ++ lastId);
	}

	void sms(String number, String text) {
		inbox.computeIfAbsent(number, key -> new ArrayList<>()).add(text);
		System.out.println("SMS to " + number + ": " + text);
	}

	String imageUrl(String colour) {
		return baseUrl() + "/image/" + colour + ".png";
	}

	/** A placeholder image: a square of one colour. */
	static byte[] image(String colour) throws IOException {
		BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int rgb = new Color(Integer.parseInt(colour, 16)).getRGB();
		for(int y = 0; y < 64; y ++) for(int x = 0; x < 64; x ++) image.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The terms: a one-page PDF with the seed's lines of text. */
	byte[] termsPdf() throws JSONException {
		StringBuilder text = new StringBuilder("BT /F1 14 Tf 18 TL 50 790 Td");
		JSONArray lines = seed.getJSONArray("terms");
		for(int ni = 0; ni < lines.length(); ni ++) text.append(" (").append(lines.getString(ni).replaceAll("([()\\\\])", "\\\\$1")).append(") ' ");
		text.append("ET");
		String[] objects = {
				"<< /Type /Catalog /Pages 2 0 R >>",
				"<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
				"<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> /Contents 5 0 R >>",
				"<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
				"<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream"
		};
		StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
		StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
		for(int ni = 0; ni < objects.length; ni ++) {
			xref.append(String.format(Locale.ENGLISH, "%010d 00000 n \n", pdf.length()));
			pdf.append(ni + 1).append(" 0 obj\n").append(objects[ni]).append("\nendobj\n");
		}
		int start = pdf.length();
		pdf.append(xref).append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n").append(start).append("\n%%EOF\n");
		return pdf.toString().getBytes(StandardCharsets.ISO_8859_1);
	}
}
