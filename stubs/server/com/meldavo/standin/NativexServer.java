/*
 * Stand-in for NativeX's API (api.w3i.com, which can't be reached here): a small HTTP server on the
 * port of -Dmeldavo.nativexApi (default http://localhost:8766/w3i; the same setting makes the app's
 * StringConstant.nativexUrl send its NativeX requests here), JDK com.sun.net.httpserver, state in memory.
 * The setting's path (/w3i) keeps AppWasRun's "//PublicServices//..." off the start of the request
 * target, which com.sun.net.httpserver refuses (400 "Bad request URI").
 * Answers, in JSON, the requests of httpclient/AsyncGetNativeX*, AsyncGetShow*OfferWall and AsyncNativeXAWR:
 * - .../Session/Get opens a session for the device's publisher user id and gives its SessionId(AsString);
 * - .../Offer/Qualified/Get lists, for a known session, its own offers that the session's user has not
 *   clicked yet, from GetQualifiedOffersInputs' OfferIndexStart to OfferIndexStop;
 * - .../Device/Offer/Click/Put records the click of a session's user on an offer and gives the page to
 *   open (RedirectUrl): the offer's app in the store;
 * - .../AppWasRun counts the runs reported per device.
 * An unknown session or offer is refused with 400 and {"Message"}. Offer icons are PNGs under /icon/.
 * Runs inside the Robolectric JVM (org.json comes from android-all), started with BackendServer.
 */
package com.meldavo.standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.*;
import javax.imageio.ImageIO;
import org.json.JSONArray;
import org.json.JSONObject;

public final class NativexServer {
	/** NativeX's API address on this machine, the setting that the app reads (StringConstant.nativexUrl). */
	public static final String BASE = System.getProperty("meldavo.nativexApi", "http://localhost:8766/w3i");
	public static final int PORT = java.net.URI.create(BASE).getPort();
	/** The publisher currencies the app asks for (NativexOffersInfo.getPublisherCurrencyId). */
	private static final int ENTRIES = 0x1001, SPINS = 0x121B;
	private static NativexServer instance;

	/** Its own offers: id, name, the action paid for, the app's package, entries paid, spins paid. */
	private static final Object[][] OFFERS = {
		{7101, "Tile Tower", "Install and reach level 5.", "com.example.tiletower", 40, 4},
		{7102, "Pocket Chef", "Install and cook one dish.", "com.example.pocketchef", 25, 2},
		{7103, "Star Runner", "Install and run 1 km.", "com.example.starrunner", 60, 6},
		{7104, "Quiz Fox", "Install and answer 10 questions.", "com.example.quizfox", 15, 1},
		{7105, "Garden Merge", "Install and merge 3 flowers.", "com.example.gardenmerge", 35, 3}};

	private final Map<Long, JSONObject> sessions = new LinkedHashMap<>();   // session id -> the device's request
	private final JSONArray clicks = new JSONArray();                        // every click, in order
	private final Map<String, Integer> runs = new HashMap<>();              // device -> AppWasRun reports
	private long nextSession = 0;

	/** Starts the stand-in once per JVM (another Robolectric sandbox finds the port taken by it, and uses that). */
	public static synchronized NativexServer start() {
		if (instance != null) return instance;
		NativexServer s = new NativexServer();
		s.nextSession = System.currentTimeMillis() * 1000;
		BackendServer.serve(PORT, s::handle, "nativex-standin", "standin/clicks");
		return instance = s;
	}

	/** The clicks recorded so far: {SessionId, PublisherUserId, OfferId, PublisherCurrencyId}, oldest first. */
	public JSONArray clicks() {
		try { return new JSONArray(fetch("standin/clicks")); } catch (Exception e) { return null; }
	}

	/** The AppWasRun reports so far, by device ("AndroidID/AndroidIDFA"). */
	public JSONObject runs() {
		try { return new JSONObject(fetch("standin/runs")); } catch (Exception e) { return null; }
	}

	/** Reads a test-only path over HTTP, so accessors work from any Robolectric sandbox. */
	private static String fetch(String path) {
		return BackendServer.fetch(PORT, path);
	}

	private void handle(HttpExchange ex) {
		String path = ex.getRequestURI().getPath().replaceAll("/+", "/").toLowerCase(Locale.ROOT), type = "application/json";
		int status = 200;
		byte[] out;
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			if (path.startsWith("/icon/")) {
				type = "image/png";
				out = icon(path.hashCode());
			} else {
				Object r;
				synchronized (this) {
					r = path.equals("/standin/clicks") ? clicks : path.equals("/standin/runs") ? new JSONObject(runs)
						: path.endsWith("/appwasrun") ? appWasRun(ex.getRequestURI().getRawQuery())
						: path.endsWith("/session/get") ? session(new JSONObject(new String(body, UTF_8)))
						: path.endsWith("/offer/qualified/get") ? qualified(new JSONObject(new String(body, UTF_8)))
						: path.endsWith("/device/offer/click/put") ? click(new JSONObject(new String(body, UTF_8))) : null;
				}
				if (r == null) { status = 404; r = new JSONObject().put("Message", "Unknown request " + path); }
				out = r.toString().getBytes(UTF_8);
			}
		} catch (IllegalArgumentException e) {
			status = 400;
			out = ("{\"Message\":" + JSONObject.quote(e.getMessage()) + "}").getBytes(UTF_8);
		} catch (Exception e) {
			status = 500;
			out = ("{\"Message\":" + JSONObject.quote(String.valueOf(e)) + "}").getBytes(UTF_8);
		}
		BackendServer.respond(ex, status, type, out);
	}

	private JSONObject session(JSONObject in) throws Exception {
		long id = ++nextSession;
		sessions.put(id, in);
		return new JSONObject().put("Session", new JSONObject().put("SessionId", id).put("SessionIdAsString", Long.toString(id)));
	}

	/** The session named in the request ({"Session":{"SessionId"}}, a number or its string). */
	private JSONObject known(JSONObject in) {
		JSONObject s = in.optJSONObject("Session");
		String id = s == null ? "" : s.optString("SessionId", "");
		JSONObject session = id.matches("\\d+") ? sessions.get(Long.parseLong(id)) : null;
		if (session == null) throw new IllegalArgumentException("Unknown session " + id);
		return session;
	}

	private JSONObject qualified(JSONObject in) throws Exception {
		String user = known(in).optString("PublisherUserId");
		JSONObject inputs = in.optJSONObject("GetQualifiedOffersInputs");
		int from = inputs == null ? 0 : inputs.optInt("OfferIndexStart", 0), to = inputs == null ? 50 : inputs.optInt("OfferIndexStop", 50);
		JSONArray offers = new JSONArray();
		int i = 0;
		for (Object[] o : OFFERS) {
			if (clicked(user, (Integer) o[0])) continue;
			if (i >= from && i <= to)
				offers.put(new JSONObject().put("Id", o[0]).put("DisplayName", o[1]).put("ShortConversionActionMessage", o[2])
					.put("ExternalId", o[3]).put("SaveOfferClickUrl", "https://play.google.com/store/apps/details?id=" + o[3])
					.put("SmallIconUrl", "http://localhost:" + PORT + "/icon/" + o[0] + ".png")
					.put("Currencies", new JSONArray().put(new JSONObject().put("Id", ENTRIES).put("DevicePayoutAmount", o[4]))
						.put(new JSONObject().put("Id", SPINS).put("DevicePayoutAmount", o[5]))));
			i++;
		}
		return new JSONObject().put("Offers", offers);
	}

	private boolean clicked(String user, int offerId) {
		for (int i = 0; i < clicks.length(); i++) {
			JSONObject c = clicks.optJSONObject(i);
			if (c.optString("PublisherUserId").equals(user) && c.optInt("OfferId") == offerId) return true;
		}
		return false;
	}

	private JSONObject click(JSONObject in) throws Exception {
		JSONObject session = known(in);
		int offerId = in.optInt("OfferId", -1);
		for (Object[] o : OFFERS)
			if (o[0].equals(offerId)) {
				clicks.put(new JSONObject().put("SessionId", in.getJSONObject("Session").get("SessionId"))
					.put("PublisherUserId", session.optString("PublisherUserId")).put("OfferId", offerId)
					.put("PublisherCurrencyId", in.optInt("PublisherCurrencyId")));
				return new JSONObject().put("RedirectUrl", "market://details?id=" + o[3]);
			}
		throw new IllegalArgumentException("Unknown offer " + offerId);
	}

	private JSONObject appWasRun(String query) {
		Map<String, String> p = new HashMap<>();
		BackendServer.parse(query, p);
		String device = p.getOrDefault("AndroidID", "") + "/" + p.getOrDefault("AndroidIDFA", "");
		runs.merge(device, 1, Integer::sum);
		try { return new JSONObject().put("AppId", p.get("AppId")).put("Runs", runs.get(device)); } catch (Exception e) { throw new IllegalStateException(e); }
	}

	/** A 64x64 icon of one colour. */
	private static byte[] icon(int seed) throws Exception {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, seed & 0xffffff | 0x404040);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
