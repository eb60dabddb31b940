/*
 * Stand-in for Pretio's offer API (offers.pretio.in, which httpclient/AsyncPretioOffer posts to): a
 * small HTTP server on 127.0.0.1 at the port of -Dmeldavo.pretioServer (the app's setting for Pretio's
 * address; JDK com.sun.net.httpserver, state in memory). POST /publishers/<publisher>/api/ takes the
 * app's form (user_id, lat, lng, city, state, country_code, zip, email, tags, ...), picks one of its own
 * rewards that is offered in the device's country, shares a tag with the request, is still in stock and
 * was not given to that user yet, and answers {"url" (the reward page), "reward"{id, band, label,
 * tagline, created, duration, expiration, redeem_delay, points, quantity, tags[], images{}}}, as the
 * app's parser reads it; 204 when no reward fits, 400 without a location. GET of the reward page shows
 * the reward for the user's city with a link that redeems it (once). Claims are kept by user.
 */
package com.meldavo.standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import java.net.URLEncoder;
import java.time.Instant;
import java.util.*;
import org.json.JSONArray;
import org.json.JSONObject;

public final class PretioServer {
	/** The port of Pretio's address as the app's setting gives it (AsyncPretioOffer). */
	public static final int PORT = java.net.URI.create(System.getProperty("meldavo.pretioServer", "http://localhost:8767/")).getPort();
	private static PretioServer instance;

	/** Its rewards: id, band, label, tagline (%city% = the user's city), points, stock, tags, countries, hours to redeem. */
	private static final String[][] REWARDS = {
		{"pr1", "gold", "Free coffee", "A drink on us at a cafe in %city%", "500", "2", "daily,food", "US CA", "24"},
		{"pr2", "silver", "Movie night", "Two tickets for a cinema in %city%", "300", "5", "daily,fun", "US", "72"},
		{"pr3", "bronze", "10% off groceries", "At a store near %city%", "100", "20", "daily,food", "US CA GB", "168"}};

	private final Map<String, Integer> stock = new HashMap<>();
	private final Map<String, JSONObject> claims = new LinkedHashMap<>(); // claim id -> the reward given, to whom and where
	private int serial = 1;

	/** Starts the stand-in once per JVM (another Robolectric sandbox finds the port taken by it, and uses that). */
	public static synchronized PretioServer start() {
		if (instance != null) return instance;
		PretioServer s = new PretioServer();
		for (String[] r : REWARDS) s.stock.put(r[0], Integer.parseInt(r[5]));
		BackendServer.serve(PORT, s::handle, "pretio-standin", "standin/claims?user_id=");
		return instance = s;
	}

	/** The claims of this user, oldest first (read over HTTP, so it works from any Robolectric sandbox). */
	public JSONArray claims(String userId) {
		try { return new JSONArray(fetch("standin/claims?user_id=" + URLEncoder.encode(userId, UTF_8))); } catch (Exception e) { return null; }
	}

	private static String fetch(String path) {
		return BackendServer.fetch(PORT, path);
	}

	private void handle(HttpExchange ex) {
		String path = ex.getRequestURI().getPath(), type = "application/json", out = "";
		int status = 200;
		try {
			Map<String, String> p = new HashMap<>();
			BackendServer.parse(ex.getRequestURI().getRawQuery(), p);
			BackendServer.parse(new String(ex.getRequestBody().readAllBytes(), UTF_8), p);
			synchronized (this) {
				String[] seg = path.split("/"); // "", publishers, <publisher>, api | rewards, <claim>[, redeem]
				if (path.equals("/standin/claims")) {
					JSONArray a = new JSONArray();
					for (JSONObject c : claims.values()) if (c.getString("user_id").equals(s(p, "user_id"))) a.put(c);
					out = a.toString();
				} else if (seg.length == 4 && seg[1].equals("publishers") && seg[3].equals("api") && ex.getRequestMethod().equals("POST")) {
					JSONObject r = offer(seg[2], p);
					if (r == null) status = 204;
					else if (r.has("error")) status = 400;
					if (r != null) out = r.toString();
				} else if (seg.length >= 5 && seg[1].equals("publishers") && seg[3].equals("rewards") && claims.containsKey(seg[4])) {
					type = "text/html; charset=utf-8";
					out = page(claims.get(seg[4]), seg.length == 6 && seg[5].equals("redeem"));
				} else {
					status = 404;
					out = "{\"error\":\"Unknown request " + path + "\"}";
				}
			}
		} catch (Exception e) {
			status = 500;
			out = "{\"error\":\"" + e + "\"}";
		}
		BackendServer.respond(ex, status, type, out.getBytes(UTF_8));
	}

	/** The first reward that fits the request, given to the user; null if none fits. */
	private JSONObject offer(String publisher, Map<String, String> p) throws Exception {
		if (s(p, "lat").isEmpty() || s(p, "lng").isEmpty() || s(p, "city").isEmpty() || s(p, "user_id").isEmpty())
			return new JSONObject().put("error", "user_id, lat, lng and city are required");
		Set<String> given = new HashSet<>(), tags = new HashSet<>(Arrays.asList(s(p, "tags").split(",")));
		for (JSONObject c : claims.values()) if (c.getString("user_id").equals(s(p, "user_id"))) given.add(c.getString("reward"));
		for (String[] r : REWARDS) {
			boolean tagged = false;
			for (String t : r[6].split(",")) tagged |= tags.contains(t);
			if (!tagged || stock.get(r[0]) == 0 || given.contains(r[0]) || !Arrays.asList(r[7].split(" ")).contains(s(p, "country_code"))) continue;
			stock.put(r[0], stock.get(r[0]) - 1);
			String id = "c" + serial++, base = "http://localhost:" + PORT + "/publishers/" + publisher + "/rewards/" + id;
			Instant now = Instant.now();
			JSONObject claim = new JSONObject().put("id", id).put("reward", r[0]).put("user_id", s(p, "user_id")).put("email", s(p, "email"))
				.put("lat", s(p, "lat")).put("lng", s(p, "lng")).put("city", s(p, "city")).put("state", s(p, "state"))
				.put("country_code", s(p, "country_code")).put("zip", s(p, "zip")).put("url", base).put("redeem", base + "/redeem").put("redeemed", false);
			claims.put(id, claim);
			JSONObject images = new JSONObject();
			for (String size : "icon small large square".split(" ")) images.put(size, BackendServer.BASE + "img/pretio_" + r[0] + "_" + size + ".png");
			return new JSONObject().put("url", base).put("reward", new JSONObject().put("id", r[0]).put("band", r[1]).put("label", r[2])
				.put("tagline", r[3].replace("%city%", s(p, "city"))).put("created", now.toString()).put("duration", String.valueOf(Integer.parseInt(r[8]) * 3600))
				.put("expiration", now.plusSeconds(Integer.parseInt(r[8]) * 3600L).toString()).put("redeem_delay", "0").put("points", r[4])
				.put("quantity", String.valueOf(stock.get(r[0]))).put("tags", new JSONArray(r[6].split(","))).put("images", images));
		}
		return null;
	}

	/** The reward page of a claim; redeeming marks it redeemed. */
	private static String page(JSONObject claim, boolean redeem) throws Exception {
		String[] r = null;
		for (String[] x : REWARDS) if (x[0].equals(claim.getString("reward"))) r = x;
		boolean was = claim.getBoolean("redeemed");
		if (redeem) claim.put("redeemed", true);
		return "<html><body><h1>" + r[2] + "</h1><p>" + r[3].replace("%city%", claim.getString("city")) + ", " + claim.getString("state") + "</p>"
			+ (redeem ? "<p>" + (was ? "Already redeemed." : "Redeemed. Enjoy!") + "</p>" : was ? "<p>Redeemed.</p>" : "<a href=\"" + claim.getString("redeem") + "\">Redeem</a>")
			+ "</body></html>";
	}

	private static String s(Map<String, String> p, String k) { return p.getOrDefault(k, "").trim(); }
}
