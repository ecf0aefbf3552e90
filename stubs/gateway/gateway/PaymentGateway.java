/*
 * Stand-in for the card payment gateway (a billing service), for the tests and the start command,
 * served by GatewayServer under its own path. reservation_payment opens a payment here; the card
 * POST of ConsumerApi.payWithCreditCard is declined unless a test has called
 * GatewayServer.setPaying(true). Its return page lies under the gateway's base URL and reports the
 * result with a JavaScript alert of {"success": ..., "error": ...}.
 */
package gateway;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class PaymentGateway {
	static final String PATH = "/billing/payment";
	static final String RETURN_PATH = "/app/payment_return.php";
	static final String DECLINED = "The card was declined";

	final GatewayServer gateway;
	boolean paying;
	/** Open payments by token: the reservation each one pays. */
	final Map<String, JSONObject> tokens = new HashMap<>();
	/** Made payments by id: the reservation and the outcome. */
	final Map<String, JSONObject> payments = new HashMap<>();

	PaymentGateway(GatewayServer gateway) {
		this.gateway = gateway;
	}

	/** Opens a payment of a reservation and answers where and how the app pays it. */
	JSONObject open(JSONObject order) throws GatewayServer.Failure, JSONException {
		String status = order.getString("status");
		if(status.equals("canceled") || status.equals("refused")) throw new GatewayServer.Failure("This reservation can no longer be paid");
		if("auth".equals(order.optString("payment_status"))) throw new GatewayServer.Failure("This reservation is already paid");
		String token = String.format(Locale.ENGLISH, "%08x%08x", gateway.random.nextInt(), gateway.random.nextInt());
		tokens.put(token, order);
		order.put("payment_status", "created");
		return new JSONObject()
				.put("url", gateway.root() + PATH)
				.put("paymentToken", token)
				.put("shopLogin", gateway.seed.getString("shop_login"));
	}

	void pay(HttpExchange exchange) throws IOException, JSONException {
		JSONObject request;
		try {
			request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		} catch(JSONException e) {
			request = new JSONObject();
		}
		String token = exchange.getRequestHeaders().getFirst("paymentToken");
		JSONObject details = request.optJSONObject("paymentTypeDetails");
		JSONObject card = details == null ? null : details.optJSONObject("creditcard");
		int code = 0;
		String description = "";
		if(token == null || !tokens.containsKey(token)) {
			code = 1;
			description = "Unknown payment token";
		} else if(!gateway.seed.getString("shop_login").equals(request.optString("shopLogin"))) {
			code = 2;
			description = "Unknown shop";
		} else if(card == null || card.optString("number").isEmpty() || card.optString("expMonth").isEmpty() || card.optString("expYear").isEmpty() || card.optString("CVV").isEmpty()) {
			code = 3;
			description = "Missing card data";
		}
		JSONObject reply = new JSONObject().put("error", new JSONObject().put("code", code).put("description", description));
		if(code == 0) {
			JSONObject order = tokens.remove(token);
			String id = gateway.newId("P");
			order.put("payment_status", paying ? "auth" : "error");
			payments.put(id, new JSONObject().put("order", order.getString("uid")).put("paid", paying));
			reply.put("payload", new JSONObject()
					.put("paymentID", id)
					.put("transactionErrorCode", paying ? 0 : 74)
					.put("transactionErrorDescription", paying ? "" : DECLINED)
					.put("userRedirect", new JSONObject().put("href", gateway.root() + RETURN_PATH)));
		}
		GatewayServer.send(exchange, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The page the payment returns to: it alerts the outcome of the payment it names. */
	void returnPage(HttpExchange exchange) throws IOException, JSONException {
		JSONObject payment = payments.get(GatewayServer.params(exchange.getRequestURI().getRawQuery()).get("paymentID"));
		JSONObject result = new JSONObject().put("success", payment != null && payment.getBoolean("paid"));
		if(payment == null) result.put("error", "Unknown payment");
		else if(!payment.getBoolean("paid")) result.put("error", DECLINED);
		String page = "<!DOCTYPE html>\n<html><body><script>alert(JSON.stringify(" + result + "));</script></body></html>\n";
		GatewayServer.send(exchange, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}
}
