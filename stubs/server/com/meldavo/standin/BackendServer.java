/*
 * Stand-in for the app's backend server (the real one can't be had): a small HTTP server on
 * 127.0.0.1:8765 (or the port of -Dmeldavo.devServer; JDK com.sun.net.httpserver, state in memory) answering every path the app requests
 * under /mobile/, the DEV server's base URL (see ../shared/spec/server.md). Each answer is computed
 * from the request and the stored state: users by uuid, their entries and transactions, spins,
 * scratch tickets, completed actions, poll votes, ratings, suggestions, referrals, gifts, offer
 * clicks, signed video/offer rewards and prize claims. The daily content (drawing, prizes, polls,
 * actions, earn list, FAQ, app offers) is the server's own catalogue, at the end. Refusals are a
 * non-2xx status with {"http_error_code", "log_message" (dialog title), "app_code" (dialog text)}.
 * Also serves placeholder PNGs under /mobile/img/ and small pages under /mobile/page/, whose links are the
 * app's meldavo:// ones: done, continue, tabs/<tab index> and action/<action name> (as DashboardActivity reads them).
 * "Today" is the current drawing period: the local day, or -Dmeldavo.standin.drawingPeriodMs; when a
 * period ends, its drawing picks a winner among the users who earned entries in it, weighted by them.
 * A scratch ticket's prize is ENTRIES, SPINS or DOLLARS by chance, or as -Dmeldavo.standin.ticketUnits sets.
 * Accounts made by app versions before 5.0.0 are "ltw_only" (not linked to PCH) until updateReg. The Facebook
 * stand-in gives no email: a Facebook account of a device (uuid or advertising id) with email accounts picks one.
 * Runs inside the Robolectric JVM (org.json comes from android-all), started by tests and the start runner.
 */
package com.meldavo.standin;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendServer {
	/** The DEV server's address, the same setting that the app reads (StringConstant.Server.DEV). */
	public static final int PORT = java.net.URI.create(System.getProperty("meldavo.devServer", "http://localhost:8765/mobile/")).getPort();
	/** The DEV server's base URL (StringConstant.Server.DEV). */
	public static final String BASE = "http://localhost:" + PORT + "/mobile/";
	private static final long DAY = 86_400_000L;
	private static BackendServer instance;

	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<Long, int[]> pollVotes = new HashMap<>();     // poll id -> votes per choice
	private final Map<Long, int[]> ratings = new HashMap<>();       // period -> count per star 1..5
	private final Map<Long, JSONObject> winners = new HashMap<>();  // period -> winner of its drawing
	private final List<String> suggestions = new ArrayList<>(), feedback = new ArrayList<>();
	private final Set<String> transIds = new HashSet<>();
	private final Map<String, JSONObject> lastRequests = new HashMap<>(); // path -> parameters of the app's latest request
	private final Map<String, Integer> runs = new HashMap<>();            // advertising id -> appWasRun requests
	private final Random rnd = new Random();
	private long settled = today();
	private int serial = 1000;

	private static final class User {
		String uuid, name = "", email = "", password = "", fbToken = "", registration, pch = "pch_registration_required", code, location = "", idfa = "";
		User referrer;
		final List<User> friends = new ArrayList<>();
		long registered, day = Long.MIN_VALUE;
		int spins, cumulative, today, lastEarned, videos, bonusSpins;
		boolean dailyEntry, fbShared, pushBonus, nWin = true, nPrize = true, nWays = true, nGift = true;
		final Set<String> done = new LinkedHashSet<>(), bonuses = new HashSet<>(), gifted = new HashSet<>(), offersDone = new HashSet<>();
		final Map<Long, Integer> votes = new HashMap<>();
		final List<JSONObject> tx = new ArrayList<>(), pendingEntries = new ArrayList<>(), pendingSpins = new ArrayList<>();
		final List<String[]> clicks = new ArrayList<>();            // offers opened, credited on the next userStatus
		final List<String> suggested = new ArrayList<>();           // emails offered to a Facebook account without one
		JSONObject ticket, prize = J("state", "NONE"), lastSpin;
		boolean guest() { return registration == null; }
	}

	/** A refusal: the status code, dialog title and text the app shows. */
	private static final class No extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int code; final String title;
		No(int code, String title, String text) { super(text); this.code = code; this.title = title; }
	}

	// ---- start and accessors ----

	/** Starts the stand-in once per JVM (another Robolectric sandbox finds the port taken by it, and uses that). */
	public static synchronized BackendServer start() {
		if (instance != null) return instance;
		NativexServer.start();
		BackendServer s = new BackendServer();
		serve(PORT, s::handle, "standin", "standin/ping");
		return instance = s;
	}

	/** Serves the handler on 127.0.0.1:port; a port already taken must be another sandbox's stand-in, which answers ping. */
	static void serve(int port, HttpHandler handler, String thread, String ping) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
			http.createContext("/", handler);
			http.setExecutor(Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, thread); t.setDaemon(true); return t; }));
			http.start();
		} catch (BindException e) {
			if (fetch(port, ping) == null) throw new IllegalStateException("port " + port + " is taken", e);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The stored user's user_status (without delivering pending rewards), or null if the uuid is unknown. */
	public JSONObject user(String uuid) {
		try { return new JSONObject(fetch("standin/user?uuid=" + URLEncoder.encode(uuid, UTF_8))); } catch (Exception e) { return null; }
	}

	/** The parameters the app sent with its latest request to this path (e.g. "dailyStatus"), with its http_method, or null. */
	public JSONObject lastRequest(String path) {
		try { return new JSONObject(fetch("standin/last?path=" + URLEncoder.encode(path, UTF_8))); } catch (Exception e) { return null; }
	}

	/** The appWasRun requests so far, by the device's advertising id. */
	public JSONObject runs() {
		try { return new JSONObject(fetch("standin/runs")); } catch (Exception e) { return null; }
	}

	/** Reads a test-only path over HTTP, so accessors work from any Robolectric sandbox. */
	private static String fetch(String path) {
		return fetch(PORT, path);
	}

	static String fetch(int port, String path) {
		try {
			HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
			if (c.getResponseCode() != 200) return null;
			try (InputStream in = c.getInputStream()) { return new String(in.readAllBytes(), UTF_8); }
		} catch (Exception e) { return null; }
	}

	// ---- HTTP ----

	private void handle(HttpExchange ex) {
		String path = ex.getRequestURI().getPath(), type = "application/json";
		int status = 200;
		byte[] out;
		try {
			Map<String, String> p = new HashMap<>();
			parse(ex.getRequestURI().getRawQuery(), p);
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			byte[] body = ex.getRequestBody().readAllBytes();
			if (ct == null || ct.contains("form-urlencoded")) parse(new String(body, UTF_8), p);
			if (path.startsWith("/mobile/img/")) {
				type = "image/png";
				out = png(num(p.get("w"), 64), num(p.get("h"), 64), path.hashCode() & 0xffffff | 0x404040);
			} else if (path.startsWith("/mobile/page/")) {
				type = "text/html; charset=utf-8";
				String t = path.substring(13) + " " + s(p, "offer");
				out = ("<html><body><h1>MeldaVo: " + t + "</h1><p>A page of the backend stand-in.</p>"
					+ "<a href=\"meldavo://done\">Done</a> <a href=\"meldavo://continue\">Continue</a>"
					+ " <a href=\"meldavo://tabs/0\">See the prizes</a> <a href=\"meldavo://action/prize_wheel\">Spin the wheel</a></body></html>").getBytes(UTF_8);
			} else {
				Object r;
				synchronized (this) {
					settle();
					if (path.startsWith("/mobile/")) lastRequests.put(path.substring(8), new JSONObject(p).put("http_method", ex.getRequestMethod()));
					r = path.equals("/standin/ping") ? J() : path.equals("/standin/last") ? lastRequests.get(s(p, "path")) : path.equals("/standin/runs") ? new JSONObject(runs) : path.equals("/standin/user") ? (users.containsKey(s(p, "uuid")) ? status(users.get(s(p, "uuid")), false) : null)
						: path.startsWith("/mobile/") ? route(path.substring(8), p) : null;
				}
				if (r == null) throw new No(404, "Not found", "Unknown request " + path);
				out = r.toString().getBytes(UTF_8);
			}
		} catch (No e) {
			status = e.code;
			out = J("http_error_code", e.code, "log_message", e.title, "app_code", e.getMessage()).toString().getBytes(UTF_8);
		} catch (Exception e) {
			status = 500;
			out = J("http_error_code", 500, "log_message", "Server error", "app_code", String.valueOf(e)).toString().getBytes(UTF_8);
		}
		respond(ex, status, type, out);
	}

	/** Sends the answer (a 204 has no body) and closes the exchange. */
	static void respond(HttpExchange ex, int status, String type, byte[] out) {
		try {
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(status, status == 204 ? -1 : out.length);
			if (status != 204) ex.getResponseBody().write(out);
		} catch (Exception ignored) {
		} finally {
			ex.close();
		}
	}

	/** Adds the form or query parameters of q to p. */
	static void parse(String q, Map<String, String> p) {
		if (q == null || q.isEmpty()) return;
		for (String kv : q.split("&")) {
			int i = kv.indexOf('=');
			p.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
		}
	}

	/** Every path, by the handler that answers it. */
	private static final String[] PATHS = {
		"appWasRun confirmSSO userStatus dailyStatus getDaily rendered submitEntries nextServerAction getBonus",
		"register login fbLogin lostPassword updateReg selectEmail",
		"userSettings userSettings/ notificationSettings feedback faq",
		"spinWheel pollSubmit ratePrize suggestPrize completeScratch shareFB",
		"setReferrer friends sendGifts partnerApps getAppStoreURL appStoreClick completeOffer completeVideo",
		"getTransactions getPastPrizes claimPrize"};

	private Object route(String path, Map<String, String> p) throws Exception {
		int g = -1;
		for (int i = 0; i < PATHS.length; i++) if ((" " + PATHS[i] + " ").contains(" " + path + " ")) g = i;
		switch (g) {
			case 0: return startup(path, p);
			case 1: return account(path, p);
			case 2: return settings(path, p);
			case 3: return earning(path, p);
			case 4: return friendsAndOffers(path, p);
			case 5: return prizes(path, p);
			default: return null;
		}
	}

	// ---- start-up, status, dashboard ----

	private JSONObject startup(String path, Map<String, String> p) throws Exception {
		if (path.equals("appWasRun")) {
			runs.merge(s(p, "iOSIDFA"), 1, Integer::sum);
			// a run reported under a uuid without an account (a new install's throwaway id) is only counted:
			// there is no user status to give
			if (!users.containsKey(s(p, "uuid"))) return J();
		}
		User u = find(p);
		switch (path) {
			case "dailyStatus":
				return daily(u, p);
			case "rendered": case "submitEntries":
				return J();
			case "getDaily": // the free daily entry: 1 entry, 3 spins and a scratch ticket
				if (!must(u).dailyEntry) {
					u.dailyEntry = true;
					earn(u, 1, "Daily entry");
					u.spins += 3;
					if (u.ticket == null) u.ticket = ticket();
				}
				return J("user_status", status(u, true));
			case "nextServerAction":
				for (int i = 0; i < 3; i++) if (!must(u).done.contains("poll" + (i + 1))) return J("next_server_action", poll(i));
				return J("next_server_action", J("type", "none"));
			case "getBonus": { // once a period each: 3 spins, or a scratch ticket
				String t = s(p, "bonus_type");
				boolean ok = (t.equals("spins") || t.equals("scratch_ticket") && must(u).ticket == null) && must(u).bonuses.add(t);
				if (ok && t.equals("spins")) { u.spins += 3; u.bonusSpins += 3; }
				if (ok && t.equals("scratch_ticket")) u.ticket = ticket();
				return J("bonus_result", J("awarded", ok), "user_status", status(u, true));
			}
			case "confirmSSO":
				return J("sso_confirmed", u != null, "user_status", status(u, true));
			default: // appWasRun, userStatus: opened offers count as installed when the app checks back
				for (String[] c : u == null ? List.<String[]>of() : u.clicks) {
					int n = Integer.parseInt(c[3]);
					if (!u.offersDone.add(c[0]) || n <= 0) continue;
					if (c[2].equals("SPINS")) { u.spins += n; u.pendingSpins.add(J("description", c[1], "num_spins", n, "type", "offer")); }
					else { earn(u, n, "App: " + c[1]); u.pendingEntries.add(J("description", c[1], "num_entries", n, "type", "offer")); }
				}
				if (u != null) u.clicks.clear();
				return J("user_status", status(u, true));
		}
	}

	// ---- sign up, sign in, passwords ----

	private JSONObject account(String path, Map<String, String> p) throws Exception {
		String email = s(p, "email"), pw = p.getOrDefault("password", ""), fb = s(p, "fbToken");
		User u = find(p), a;
		switch (path) {
			case "register":
				if (s(p, "firstName").isEmpty()) throw new No(400, "Sign up failed", "First Name is Required.");
				checkEmail(email);
				if (pw.length() < 6) throw new No(400, "Sign up failed", "Password is too short, minimum 6 characters required");
				if ((a = byEmail(email)) != null) { // an existing account: a sign-in
					if (!a.password.equals(pw)) throw new No(401, "Sign up failed", "Password Authentication failed for " + email);
					return J("registration_worked", false, "user_status", status(a, true));
				}
				if (u == null || !u.guest()) u = create(null);
				u.name = s(p, "firstName") + (s(p, "lastInitial").isEmpty() ? "" : " " + s(p, "lastInitial").charAt(0) + ".");
				u.email = email;
				u.password = pw;
				join(u, "email-password", p);
				return J("registration_worked", true, "user_status", status(u, true));
			case "login":
				checkEmail(email);
				if ((a = byEmail(email)) == null) throw new No(404, "Sign in failed", "No account uses " + email + ".");
				if (pw.isEmpty() || !a.password.equals(pw)) throw new No(401, "Sign in failed", "Password Authentication failed");
				return J("login_success", true, "user_status", status(a, true));
			case "fbLogin": {
				if (fb.isEmpty()) throw new No(400, "Facebook sign in failed", "No Facebook token was sent.");
				a = null;
				for (User x : users.values()) if (fb.equals(x.fbToken)) a = x;
				boolean fresh = a == null;
				if (fresh) {
					a = u != null && u.guest() ? u : create(null);
					a.fbToken = fb;
					a.name = "Facebook User";
					join(a, "facebook", p);
				}
				// Facebook gives the stand-in no email: the account needs one, picked from the emails of
				// the accounts of this device (the request's uuid or the same advertising id)
				a.suggested.clear();
				for (User x : users.values())
					if (a.email.isEmpty() && x != a && !x.email.isEmpty() && x.fbToken.isEmpty() && !a.suggested.contains(x.email)
							&& (x == u || !s(p, "iOSIDFA").isEmpty() && s(p, "iOSIDFA").equals(x.idfa))) a.suggested.add(x.email);
				if (!a.suggested.isEmpty()) a.pch = "pch_email_required";
				return J("login_success", true, "is_user_new", fresh, "user_status", status(a, true).put("email_suggestions", new JSONArray(a.suggested)));
			}
			case "lostPassword":
				checkEmail(email);
				if (byEmail(email) == null) throw new No(404, "Unknown email", "No account uses " + email + ".");
				return J("http_error_code", 200, "log_message", "Check your email for a link to reset your password.");
			case "updateReg":
				if (!fb.isEmpty()) {
					must(u).fbToken = fb;
					if (u.guest()) join(u, "facebook", p);
				} else {
					checkEmail(email);
					if (pw.length() < 6) throw new No(400, "Update failed", "Password is too short, minimum 6 characters required");
					if ((a = byEmail(email)) != null && a != must(u)) throw new No(409, "Update failed", email + " belongs to another account.");
					must(u).email = email;
					u.password = pw;
					if (u.guest()) join(u, "email-password", p);
				}
				u.pch = "ltw_pch";
				return J("account_updated", true, "user_status", status(u, true));
			default: { // selectEmail
				checkEmail(email);
				a = byEmail(email);
				if (a != null && a != must(u) && u.suggested.contains(a.email)) { // the Facebook login joins that account
					a.fbToken = u.fbToken;
					u.fbToken = "";
					u.suggested.clear();
					return J("account_updated", true, "user_status", status(a, true));
				}
				boolean ok = a == null || a == must(u);
				if (ok) { u.email = email; u.pch = "ltw_pch"; }
				return J("account_updated", ok, "user_status", status(must(u), true));
			}
		}
	}

	/** A new account; one made by an app before 5.0.0 (no PCH link then) is "ltw_only" until updateReg. */
	private void join(User u, String how, Map<String, String> p) {
		u.registration = how;
		u.pch = !s(p, "version").isEmpty() && s(p, "version").compareTo("5.0.0") < 0 ? "ltw_only" : "ltw_pch";
		if (!s(p, "iOSIDFA").isEmpty()) u.idfa = s(p, "iOSIDFA");
		u.registered = System.currentTimeMillis();
		u.spins += 3;
	}

	private static void checkEmail(String e) {
		if (e.isEmpty()) throw new No(400, "Fields", "Email is Required.");
		if (!e.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new No(400, "Fields", "Email is invalid.");
	}

	// ---- account and settings ----

	private JSONObject settings(String path, Map<String, String> p) throws Exception {
		if (path.equals("faq")) {
			JSONArray a = new JSONArray();
			for (String[] q : FAQ) a.put(J("question", q[0], "answer", q[1]));
			return J("faqs", a);
		}
		User u = must(find(p));
		if (path.equals("feedback")) {
			if (s(p, "subject").isEmpty() || s(p, "contents").isEmpty())
				throw new No(400, "Fields", s(p, "subject").isEmpty() ? "Subject is Required." : "Feedback is Required.");
			feedback.add(u.uuid + ": " + s(p, "subject") + "\n" + s(p, "contents"));
			return J("http_error_code", 200, "log_message", "Thanks! We got your message (#" + feedback.size() + ").");
		}
		if (path.equals("userSettings/")) { // updating the account: the current password must match
			if (!u.password.isEmpty() && !u.password.equals(p.get("password"))) throw new No(401, "Update failed", "Password Authentication failed");
			String ne = s(p, "newEmail"), np = p.getOrDefault("newPassword", "");
			if (!s(p, "name").isEmpty()) u.name = s(p, "name");
			if (!ne.isEmpty() && !ne.equalsIgnoreCase(u.email)) {
				checkEmail(ne);
				if (byEmail(ne) != null) throw new No(409, "Update failed", ne + " belongs to another account.");
				u.email = ne;
			}
			if (!np.isEmpty() && np.length() < 6) throw new No(400, "Update failed", "Password is too short, minimum 6 characters required");
			if (!np.isEmpty()) u.password = np;
		}
		u.nWin = flag(p, "notifyWin", u.nWin);
		u.nPrize = flag(p, "notifyPrizes", flag(p, "notifyPrize", u.nPrize));
		u.nWays = flag(p, "notifyWays", u.nWays);
		u.nGift = flag(p, "notifySendGift", u.nGift);
		int bonus = num(p.get("grantBonus"), 0);
		if (bonus > 0 && !u.pushBonus) { // once per account, for turning notifications on
			u.pushBonus = true;
			earn(u, Math.min(bonus, 10), "Notifications bonus");
		}
		return path.equals("notificationSettings") ? J("set_notifications", true, "user_status", status(u, true))
			: J("user_settings", J("updated", true), "user_status", status(u, true));
	}

	// ---- earning ----

	private JSONObject earning(String path, Map<String, String> p) throws Exception {
		User u = must(find(p));
		long d = today();
		switch (path) {
			case "spinWheel": {
				if (u.spins <= 0) throw new No(403, "Out of spins", "You have no spins left. Earn more spins and come back!");
				u.spins--;
				int pos = Integer.getInteger("meldavo.standin.wheelPosition", pick(WHEEL_WEIGHTS)), q = WHEEL_QTY[pos]; // a set segment, or by chance
				String units = WHEEL_UNITS[pos];
				if (units.equals("ENTRIES")) earn(u, q, "Prize wheel");
				if (units.equals("SPINS")) u.spins += q;
				u.lastSpin = J("quantity", q, "units", units);
				return J("spin_wheel_results", J("quantity", q, "units", units, "position", pos), "user_status", status(u, true));
			}
			case "pollSubmit": {
				long id = num(p.get("pollId"), -1L);
				int slot = (int) (id - d * 10 - 1), idx = -1, choice = num(p.get("choiceId"), -1);
				if (slot < 0 || slot > 2) throw new No(404, "Poll closed", "This poll is no longer open.");
				JSONArray ch = poll(slot).getJSONObject("data").getJSONArray("choices");
				for (int i = 0; i < ch.length(); i++) if (ch.getJSONObject(i).getInt("id") == choice) idx = i;
				if (idx < 0) throw new No(400, "Poll", "Please pick one of the answers.");
				if (u.votes.putIfAbsent(id, choice) != null) throw new No(409, "Poll", "You already answered this poll.");
				int[] v = pollVotes.computeIfAbsent(id, k -> new int[ch.length()]);
				v[idx]++;
				earn(u, 5, "Daily poll");
				u.done.add("poll" + (slot + 1));
				int total = 0;
				JSONArray votes = new JSONArray();
				for (int n : v) { votes.put(J("votes", n)); total += n; }
				JSONArray views = A(J("class", "UIImageView", "properties", J("imageURL", img("poll_answer_bg"))),
					J("class", "UIImageView", "properties", J("imageURL", img("poll_answer"))),
					J("class", "UIImageView", "properties", J("imageURL", img("poll_answer_button"))),
					J("class", "UILabel", "properties", J("text", "You said: " + ch.getJSONObject(idx).getString("text"))),
					J("class", "UILabel", "properties", J("text", 100 * v[idx] / total + "% of " + total + " players agree with you.")));
				return J("poll_results", J("votes", total, "choices", votes, "answer_action", J("data", J("document", J("root", J("properties", J("subviews", views)))))),
					"user_status", status(u, true));
			}
			case "ratePrize": {
				int stars = num(p.get("numStars"), 0);
				if (stars < 1 || stars > 5) throw new No(400, "Rate the prize", "Please pick 1 to 5 stars.");
				if (!u.done.add("rate_prize")) throw new No(409, "Rate the prize", "You already rated today's prize.");
				int[] r = ratings.computeIfAbsent(d, k -> new int[6]);
				r[stars]++;
				earn(u, 5, "Rated the prize");
				JSONObject det = J();
				for (int i = 1; i <= 5; i++) det.put(String.valueOf(i), r[i]);
				return J("rating_successful", true, "prize", prizeJson(d).put("rating_details", det), "user_status", status(u, true));
			}
			case "suggestPrize":
				if (s(p, "text").isEmpty()) throw new No(400, "Fields", "Prize Description is Required.");
				suggestions.add(u.uuid + ": " + s(p, "text"));
				if (u.done.add("suggest_prize")) earn(u, 5, "Suggested a prize");
				return J("suggestion_successful", true, "user_status", status(u, true));
			case "completeScratch": {
				if (u.ticket == null) throw new No(404, "Scratch ticket", "You have no scratch ticket to claim.");
				JSONObject t = u.ticket.getJSONObject("prize");
				if (!t.getString("id").equals(p.get("prizeId"))) throw new No(404, "Scratch ticket", "That ticket is not yours.");
				u.ticket = null;
				int q = t.getInt("quantity");
				if (t.getString("units").equals("ENTRIES")) earn(u, q, "Scratch ticket");
				else if (t.getString("units").equals("SPINS")) u.spins += q;
				else if (u.prize.getString("state").startsWith("NOT_")) u.spins += t.getInt("equivalent_spin_quantity"); // a prize is already waiting
				else // DOLLARS: to be claimed (PayPal or spins); the drawing type keeps the winner popup away
					u.prize = won("scratch_ticket", t.getString("id"), System.currentTimeMillis(), new String[] {"$" + q, "Scratch ticket cash", "Paid by PayPal.", "" + q}, "cash", "paypal");
				return daily(u, p);
			}
			default: // shareFB
				if (!u.fbShared) earn(u, 5, "Shared on Facebook");
				u.fbShared = true;
				return J("share_successful", true, "user_status", status(u, true));
		}
	}

	// ---- referrals, friends, gifts, app offers, signed rewards ----

	private JSONObject friendsAndOffers(String path, Map<String, String> p) throws Exception {
		User u = find(p);
		switch (path) {
			case "setReferrer": {
				User r = null;
				for (User x : users.values()) if (x.code.equalsIgnoreCase(s(p, "referredBy"))) r = x;
				String err = r == null ? "Unknown referral code \"" + s(p, "referredBy") + "\"." : r == must(u) ? "You can't use your own code."
					: u.referrer != null ? "You were already referred by " + u.referrer.name : null;
				if (err != null) return J("referrer_result", J("setup", false, "error", err));
				u.referrer = r;
				if (!u.friends.contains(r)) { u.friends.add(r); r.friends.add(u); }
				earn(u, 5, "Referred by " + r.name);
				earn(r, 10, "Referred " + u.name);
				r.pendingEntries.add(J("description", u.name + " joined with your code", "num_entries", 10, "type", "referral"));
				return J("referrer_result", J("setup", true), "user_status", status(u, true));
			}
			case "sendGifts": { // a spin to each friend, once a period
				int sent = 0;
				for (String id : s(p, "recipients").split(",")) {
					User f = users.get(id.trim());
					if (f == null || !must(u).friends.contains(f) || !u.gifted.add(f.uuid)) continue;
					f.spins++;
					f.pendingSpins.add(J("description", "A gift from " + u.name, "num_spins", 1, "type", "gift"));
					sent++;
				}
				return J("gifts_sent", sent > 0);
			}
			case "friends": {
				JSONArray list = new JSONArray();
				for (User f : must(u).friends) {
					roll(f);
					list.put(J("account_id", f.uuid, "name", f.name, "image_url", img("friend"), "currently_entered", f.today > 0,
						"activity_status", f.today > 0 ? "Entered today" : "Not entered today", "gift_sent", u.gifted.contains(f.uuid)));
				}
				return J("gifts_sent_to_friends", !u.gifted.isEmpty(), "friends", list);
			}
			case "partnerApps": {
				boolean inc = flag(p, "incentivized", true);
				JSONArray a = new JSONArray();
				for (String[] o : OFFERS) {
					if (u != null && u.offersDone.contains(o[0])) continue;
					int n = inc ? Integer.parseInt(o[3]) : 0;
					a.put(J("id", o[0], "name", o[1], "icon_url", img("app_" + o[0]), "download_url", BASE + "page/app?offer=" + o[0],
						"currencies", J("ENTRIES", o[2].equals("ENTRIES") ? n : 0, "SPINS", o[2].equals("SPINS") ? n : 0, "TICKETS", 0),
						"instructions", o[4], "store_app_id", "", "partner", "meldavo", "session", ""));
				}
				return J("offers", a);
			}
			case "getAppStoreURL": case "appStoreClick":
				for (String[] o : OFFERS) if (o[0].equals(s(p, "partnerAppId"))) {
					if (path.equals("appStoreClick")) return J();
					int n = Math.min(Integer.parseInt(o[3]), num(p.get("virtualCurrencyAmount"), 999)); // 0 from a non-incentivized list
					if (!must(u).offersDone.contains(o[0]) && u.clicks.stream().noneMatch(c -> c[0].equals(o[0]))) u.clicks.add(new String[] {o[0], o[1], o[2], "" + n});
					return J("redirect_url", BASE + "page/app?offer=" + o[0], "user_status", status(u, true));
				}
				throw new No(404, "Offer", "That offer is no longer available.");
			default: { // completeOffer, completeVideo: md5(kAppStoreURL:uuid:transId:partner:entries) must match
				String trans = s(p, "transId"), partner = s(p, "partner"), entries = s(p, "entries");
				String want = md5(appStoreKey() + ":" + s(p, "uuid") + ":" + trans + ":" + partner + ":" + entries);
				if (!want.equalsIgnoreCase(s(p, "verifier"))) throw new No(403, "Reward refused", "The reward could not be verified.");
				if (!transIds.add(must(u).uuid + ":" + trans)) throw new No(409, "Reward refused", "Transaction " + trans + " was already rewarded.");
				int n = num(entries, 0);
				boolean video = path.equals("completeVideo");
				if (n <= 0 || video && u.videos >= 10) return J("reward_forced", false);
				if (video) u.videos++;
				earn(u, n, (video ? "Video: " : "Offer: ") + partner);
				return J("reward_forced", true, "user_status", status(u, true));
			}
		}
	}

	// ---- entries, winners, claims ----

	private JSONObject prizes(String path, Map<String, String> p) throws Exception {
		if (path.equals("getPastPrizes")) {
			JSONArray a = new JSONArray();
			for (long d = today() - 1; d >= today() - 10; d--) a.put(prizeJson(d).put("winner", winner(d)));
			return J("prizes", a);
		}
		User u = must(find(p));
		if (path.equals("getTransactions")) { // the days from the one holding startDate
			long day = day(num(p.get("startDate"), System.currentTimeMillis())), from = drawAt(day - 1), to = drawAt(day + Math.max(1, num(p.get("numDays"), 1)) - 1);
			JSONArray list = new JSONArray();
			for (JSONObject t : u.tx) if (t.getLong("date") >= from && t.getLong("date") < to) list.put(t);
			long oldest = u.tx.isEmpty() ? (u.registered > 0 ? u.registered : System.currentTimeMillis()) : u.tx.get(0).getLong("date");
			return J("transactions", J("oldest_transaction_date", oldest, "transaction_count", list.length(), "transaction_list", list));
		}
		// claimPrize
		String m = s(p, "method");
		JSONObject pz = u.prize.optJSONObject("prize");
		if (!u.prize.getString("state").startsWith("NOT_") || pz == null || !pz.getString("id").equals(p.get("prizeId")))
			throw new No(404, "Claim failed", "There is no unclaimed prize " + p.get("prizeId") + " on this account.");
		int way = Arrays.asList("paypal", "check", "prize", "spins").indexOf(m);
		if (way < 0) throw new No(400, "Claim failed", "Unknown claim method " + m + ".");
		if (way < 3) {
			if (!(u.password.equals(p.get("password")) || "facebook".equals(u.registration) && !s(p, "fbToken").isEmpty()))
				throw new No(401, "Claim failed", "Password Authentication failed");
			for (String k : new String[] {"name", "address", "city", "state", "zip", way == 0 ? "paypalEmail" : way == 2 ? "daytimePhone" : "zip"})
				if (s(p, k).isEmpty()) throw new No(400, "Fields", "Please fill in " + k + ".");
			u.location = s(p, "city") + ", " + s(p, "state");
			JSONObject w = winners.get(num(pz.getString("id").substring(1), 0L));
			if (w != null && pz.getString("id").startsWith("p")) w.put("location", u.location);
		} else u.spins += pz.getInt("equivalent_spin_quantity");
		String[] how = CLAIMS[way];
		String d1 = pz.getString("description1"), d2 = pz.getString("description2");
		u.prize.put("state", "COMPLETED").put("claim_info", J("arrival_time", how[2], "prize_description1", d1, "prize_description2", d2,
			"prize_option", way == 3 ? pz.getInt("equivalent_spin_quantity") + " spins" : way == 2 ? d1 : "$" + pz.getString("msrp") + " " + how[0],
			"msrp", pz.getString("msrp"), "redeemed_date", System.currentTimeMillis(), "delivery_method", how[1] + (way == 0 ? " to " + s(p, "paypalEmail") : ""),
			"claim_option", m, "description1", d1, "description2", d2));
		return J("claim_successful", true, "user_status", status(u, true));
	}

	/** A won prize, not yet claimed. */
	private static JSONObject won(String type, String id, long drawn, String[] pr, String image, String... options) {
		int q = Integer.parseInt(pr[3]);
		JSONArray opts = new JSONArray();
		for (String o : options) opts.put(J("type", o, "value", o.equals("prize") ? pr[0] : "$" + q, "time", CLAIMS[o.equals("paypal") ? 0 : o.equals("check") ? 1 : 2][2],
			"claim_button_image_url", "", "claim_button_text", ""));
		return J("state", "NOT_SEEN", "drawing_date", drawn, "expiration_date", drawn + 7 * DAY, "drawing_type", type, "claim_options", opts,
			"prize", J("id", id, "description1", pr[0], "description2", pr[1], "details", pr[2], "image_url", img(image), "msrp", pr[3],
				"units", "DOLLARS", "quantity", q, "equivalent_spin_quantity", 2 * q, "equivalent_spin_dollar_value", 2));
	}

	// ---- users ----

	/** The user of the request's uuid, in today's period; a uuid the server hasn't seen is a new device: a guest account. */
	private User find(Map<String, String> p) {
		String id = s(p, "uuid");
		User u = id.isEmpty() ? null : users.containsKey(id) ? users.get(id) : create(id);
		if (u != null) roll(u);
		return u;
	}

	private static User must(User u) {
		if (u == null) throw new No(401, "Not signed in", "Please sign up or sign in first.");
		return u;
	}

	private User create(String id) {
		User u = new User();
		u.uuid = id != null ? id : UUID.randomUUID().toString();
		u.code = "MV" + ++serial;
		users.put(u.uuid, u);
		return u;
	}

	private User byEmail(String e) {
		for (User u : users.values()) if (!u.email.isEmpty() && u.email.equalsIgnoreCase(e)) return u;
		return null;
	}

	/** Starts the user's new period: the daily counters and once-a-day flags reset. */
	private void roll(User u) {
		if (u.day == today()) return;
		u.day = today();
		u.today = u.videos = u.bonusSpins = 0;
		u.dailyEntry = u.fbShared = false;
		u.done.clear();
		u.bonuses.clear();
		u.gifted.clear();
	}

	private void earn(User u, int n, String why) {
		roll(u);
		u.today += n;
		u.cumulative += n;
		u.lastEarned = n;
		u.tx.add(J("date", System.currentTimeMillis(), "description", why, "entries", n));
	}

	/** The user_status the app reads (httpclient/AsyncUserStatusRequest); consume: pending rewards are reported once. */
	private JSONObject status(User u, boolean consume) throws Exception {
		if (u == null) { u = new User(); u.uuid = ""; u.code = ""; } // no account on this device yet
		roll(u);
		JSONObject s = J("uuid", u.uuid.isEmpty() ? null : u.uuid, "name", u.name, "email", u.email, "registration", u.registration, "pch_status", u.pch,
			"pch_forgot_password_url", BASE + "page/forgot", "pch_specify_password_url", BASE + "page/setpassword", "pch_registration_url", BASE + "page/register",
			"referral_code", u.code, "friends_count", u.friends.size(), "has_friends", !u.friends.isEmpty(), "date_registered", u.registered > 0 ? u.registered : null,
			"entries_earned_today", u.today, "cumulative_entries", u.cumulative, "entries_earned_for_transaction", u.lastEarned, "entries_banked_for_later", 0,
			"videos_watched", u.videos, "number_of_bonus_spins", u.bonusSpins, "number_of_available_spins", u.spins, "number_of_available_coins", 0,
			"adcolony_hard_max", 10, "adcolony_soft_max", 5, "daily_entry_awarded", u.dailyEntry, "fb_share_completed", u.fbShared, "push_bonus_awarded", u.pushBonus,
			"notification_settings", J("new_prize", u.nPrize, "new_ways", u.nWays, "win", u.nWin, "friend_gifts", u.nGift),
			"pending_entries", new JSONArray(u.pendingEntries), "pending_spins", new JSONArray(u.pendingSpins),
			"last_spin_results", u.lastSpin, "scratch_ticket", u.ticket, "prize_status", new JSONObject(u.prize.toString()));
		if (u.referrer != null) s.put("referrer_name", u.referrer.name).put("referrer_id", u.referrer.uuid);
		JSONArray polls = new JSONArray(), done = new JSONArray();
		for (int i = 1; i <= 3; i++) polls.put(J("completed", u.done.contains("poll" + i)));
		for (String a : u.done) done.put(J("name", a));
		if (consume) { u.pendingEntries.clear(); u.pendingSpins.clear(); }
		return s.put("polls_status", polls).put("completed_actions", done);
	}

	// ---- the drawing ----

	private static long period() { return Math.max(10_000L, Long.getLong("meldavo.standin.drawingPeriodMs", DAY)); }

	private static long day(long t) { return Math.floorDiv(t + TimeZone.getDefault().getOffset(t), period()); }

	private static long today() { return day(System.currentTimeMillis()); }

	/** The end of period d: its drawing. */
	private static long drawAt(long d) {
		long local = (d + 1) * period();
		return local - TimeZone.getDefault().getOffset(local);
	}

	/** Holds the drawing of the period that ended: a winner among its entrants, weighted by their entries. */
	private void settle() throws Exception {
		long held = settled;
		if ((settled = today()) <= held) return;
		List<User> in = new ArrayList<>();
		int total = 0;
		for (User u : users.values()) if (u.day == held && u.today > 0 && !u.guest()) { in.add(u); total += u.today; }
		if (in.isEmpty()) return;
		int r = rnd.nextInt(total);
		User w = in.get(0);
		for (User u : in) if ((r -= u.today) < 0) { w = u; break; }
		JSONObject old = w.prize.optJSONObject("prize"); // an unclaimed prize is paid in spins
		if (old != null && w.prize.getString("state").startsWith("NOT_")) w.spins += old.getInt("equivalent_spin_quantity");
		winners.put(held, J("name", w.name, "location", w.location.isEmpty() ? "Meldavo, US" : w.location, "latitude", "39.50", "longitude", "-98.35"));
		w.prize = won("daily", "p" + held, drawAt(held), prize(held), "prize" + Math.floorMod(held, PRIZES.length), "paypal", "check", "prize");
	}

	private JSONObject winner(long d) {
		String[] s = PAST_WINNERS[Math.floorMod(d, PAST_WINNERS.length)];
		return winners.getOrDefault(d, J("name", s[0], "location", s[1], "latitude", s[2], "longitude", s[3]));
	}

	// ---- the daily content ----

	private JSONObject daily(User u, Map<String, String> p) throws Exception {
		long d = today();
		JSONObject ds = J("drawing_info", J("drawing_id", d, "time_to_drawing", Math.max(1000, drawAt(d) - System.currentTimeMillis()), "delay_after_drawing", 20000,
				"delay_after_drawing_range", 5000, "delay_after_initial_drawing_delay", 20000, "product_prizes", true, "fb_carousel", true),
			"config_info", J("fetch_nativex_incent_android", false, "fetch_nativex_nonincent_android", false, "helpshift_enabled", false),
			"helpshift", J("enabled", false, "merge_help_buttons", false, "contact_min_days", 30),
			"flavor_text", J("after_daily_entry", "You're entered! Earn more entries below.", "facebook_share", "I'm playing MeldaVo for a shot at a daily prize!",
				"facebook_share_name", "MeldaVo", "facebook_share_link", BASE + "page/share", "facebook_share_win_name", "I won on MeldaVo!",
				"facebook_share_win_link", BASE + "page/share", "facebook_scratch_ticket_default_image_url", img("st_facebook")),
			"welcome", J("header_text", "Win a prize every day", "subheader_text", "Free to play.", "sign_up_button_text", "SIGN UP",
				"log_in_button_text", "LOG IN", "fine_print", "No purchase necessary. See official rules."),
			// no poll splash image: PopupPollSplash waits for it on the main thread (Ion's blocking get),
			// which can stall the app for good
			"friends", J("add_friend_image_url", img("add_friend"), "enabled", true), "polls", J(),
			"scratch_tickets", J("prompt_more", true), "winners", J("annual_prize_winner_image_url", img("annual_winner")),
			"default_action", "dynamic_path", "facebook_action", "facebook_share", "annual_prize_action", "web_offer", "raf_action", "raf",
			"incentivized_scratch_ticket_action", "bonus_ticket");
		JSONArray prev = new JSONArray(), future = new JSONArray();
		for (int k = 1; k <= 3; k++) prev.put(prizeJson(d - k).put("winner", winner(d - k)));
		for (int k = 1; k <= 2; k++) future.put(prizeJson(d + k));
		ds.put("prizes", J("previous", prev, "current", prizeJson(d), "future", future));
		String code = u == null ? "" : u.code;
		JSONObject actions = new JSONObject(urls(ACTIONS).replace("%code%", code));
		for (String t : "app app_nativex_incentivized app_nativex_nonincentivized".split(" "))
			actions.put(t, J("type", t, "data", new JSONObject(urls(APP_DATA)).put("incentivized", !t.contains("non")).put("modal", !t.contains("non")))); // a non-incentivized offer shows as a page
		for (String t : "apps_list app_list_nativex_incentivized app_list_nativex_nonincentivized app_list_nativex_incentivized_spin".split(" "))
			actions.put(t, J("type", t, "data", J("title", "Free apps", "image_url", img("apps"), "app_count", 3, "incentivized", !t.contains("non"), "partner", "",
				"context", t, "currency", t.endsWith("spin") ? "SPINS" : "ENTRIES")));
		for (String t : "deals_trialpay facebook_connect:facebook_modal facebook_share:facebook_nonmodal next_server_action offer_wall_fyber interstitial_fyber".split(" "))
			actions.put(t.split(":")[0], J("type", t.replaceAll(".*:", "")));
		for (int i = 0; i < 3; i++) actions.put("poll" + (i + 1), poll(i));
		if (u != null && u.ticket != null) actions.put("scratch_ticket", J("type", "scratch_ticket", "data", u.ticket));
		JSONArray earn = new JSONArray();
		for (String[] f : EARN_FIXED)
			earn.put(J("type", "fixed", "data", J("action", f[0], "title", f[1], "subtitle", f[2], "subtitle_color", f[3], "entries_image", img("entries"), "bg_image", img("row_" + f[0]))));
		for (String[] row : EARN_FLEX) {
			for (String a : row) earn.put(J("type", "flexible", "data", J("action", a, "image_url", img("tile_" + a), "width", 160, "height", 60)));
			earn.put(J("type", "new_row"));
		}
		boolean old = !s(p, "version").isEmpty() && s(p, "version").compareTo("5.0.0") < 0;
		return J("version_status", J("latest_version", "5.0.2", "min_version", "5.0.0", "upgrade_required", old, "upgrade_url", BASE + "page/upgrade"),
			"daily_status", ds.put("actions", actions).put("earn_screen", earn), "user_status", status(u, true));
	}

	/** The prize of period d; its rating is the players' average, once anyone rated it. */
	private JSONObject prizeJson(long d) {
		String[] pr = prize(d);
		int[] r = ratings.getOrDefault(d, new int[6]);
		int n = 0, sum = 0;
		for (int i = 1; i <= 5; i++) { n += r[i]; sum += i * r[i]; }
		return J("description1", pr[0], "description2", pr[1], "details", pr[2], "msrp", pr[3], "image_url", img("prize" + Math.floorMod(d, PRIZES.length)),
			"date", String.valueOf(drawAt(d)), "rating", n == 0 ? 4 : Math.round((float) sum / n));
	}

	private static String[] prize(long d) { return PRIZES[Math.floorMod(d, PRIZES.length)]; }

	/** Today's poll in slot i: named poll<i+1>, id <period>*10+i+1, with the votes cast so far. */
	private JSONObject poll(int i) {
		long d = today(), id = d * 10 + i + 1;
		String[] q = POLLS[Math.floorMod(d * 3 + i, POLLS.length)];
		int[] v = pollVotes.getOrDefault(id, new int[q.length - 1]);
		JSONArray ch = new JSONArray();
		int total = 0;
		for (int c = 1; c < q.length; c++) { ch.put(J("id", c, "text", q[c], "votes", v[c - 1])); total += v[c - 1]; }
		return J("type", "poll", "data", J("id", id, "order", i + 1, "question", q[0], "image_url", img("poll" + (i + 1)), "entries", 5,
			"entries_image", img("plus5"), "show_results", true, "votes", total, "choices", ch));
	}

	/** A new scratch ticket: 9 components, three of them the winning token for its prize. */
	private JSONObject ticket() throws Exception {
		String[] kinds = {"ENTRIES", "SPINS", "DOLLARS"};
		int k = Arrays.asList(kinds).indexOf(System.getProperty("meldavo.standin.ticketUnits", "")); // a set kind, or by chance
		if (k < 0) k = pick(new int[] {50, 35, 15});
		int q = new int[][] {{25, 50, 100}, {2, 3, 5}, {1, 5, 10}}[k][rnd.nextInt(3)];
		String units = kinds[k];
		List<JSONObject> comps = new ArrayList<>();
		for (int i = 0; i < 3; i++) comps.add(J("units", units, "quantity", "" + q, "winning_token", true));
		for (String o : "ENTRIES:10 ENTRIES:500 SPINS:1 SPINS:10 DOLLARS:100 DOLLARS:2".split(" "))
			comps.add(J("units", o.split(":")[0], "quantity", o.split(":")[1], "winning_token", false));
		Collections.shuffle(comps, rnd);
		JSONObject maps = J(), files = J();
		for (String m : new String[] {"SPINS", "ENTRIES", "DOLLARS"}) maps.put(m, J("standard", m + ".png", "winning_1", m + "_1.png", "winning_2", m + "_2.png"));
		for (String f : "popup background facebook scratch_area scratch_complete_area message_area message_area_won message_area_animate_1 message_area_animate_2 you_won".split(" "))
			files.put(f, f + ".png");
		return J("facebook_share_default", false, "popup_display_duration", 5, "components", new JSONArray(comps),
			"prize", J("id", "st" + ++serial, "units", units, "quantity", q, "equivalent_spin_quantity", k == 2 ? 2 * q : 0, "equivalent_spin_dollar_value", k == 2 ? 2 : 0),
			"images", J("url_prefix", BASE + "img/st/", "file_names", files, "mappings", maps));
	}

	private int pick(int[] weights) {
		int r = rnd.nextInt(Arrays.stream(weights).sum());
		for (int i = 0; i < weights.length; i++) if ((r -= weights[i]) < 0) return i;
		return 0;
	}

	// ---- helpers ----

	private static String img(String name) { return BASE + "img/" + name + ".png"; }

	/** Catalogue text with its URLs: @name = an image, ~ = the base URL. */
	private static String urls(String json) { return json.replaceAll("@(\\w+)", BASE + "img/$1.png").replace("~", BASE); }

	/** A solid-colour RGB PNG. */
	private static byte[] png(int w, int h, int rgb) throws Exception {
		w = Math.max(1, Math.min(w, 1024));
		h = Math.max(1, Math.min(h, 1024));
		byte[] raw = new byte[h * (w * 3 + 1)];
		for (int y = 0, i = 0; y < h; y++, i++) for (int x = 0; x < w; x++) { raw[++i] = (byte) (rgb >> 16); raw[++i] = (byte) (rgb >> 8); raw[++i] = (byte) rgb; }
		Deflater z = new Deflater();
		z.setInput(raw);
		z.finish();
		ByteArrayOutputStream idat = new ByteArrayOutputStream(), out = new ByteArrayOutputStream(), hdr = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		while (!z.finished()) idat.write(buf, 0, z.deflate(buf));
		DataOutputStream o = new DataOutputStream(out), hd = new DataOutputStream(hdr);
		o.write(new byte[] {(byte) 137, 80, 78, 71, 13, 10, 26, 10});
		hd.writeInt(w);
		hd.writeInt(h);
		hd.write(new byte[] {8, 2, 0, 0, 0});
		chunk(o, "IHDR", hdr.toByteArray());
		chunk(o, "IDAT", idat.toByteArray());
		chunk(o, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(DataOutputStream o, String type, byte[] data) throws Exception {
		CRC32 crc = new CRC32();
		crc.update(type.getBytes(UTF_8));
		crc.update(data);
		o.writeInt(data.length);
		o.write(type.getBytes(UTF_8));
		o.write(data);
		o.writeInt((int) crc.getValue());
	}

	/** The secret the app signs rewards with: StringConstant.kAppStoreURL, read from the app's classes. */
	private static String appStoreKey() {
		try {
			return (String) Class.forName("com.meldavo.util.StringConstant").getField("kAppStoreURL").get(null);
		} catch (Throwable t) {
			return System.getProperty("meldavo.standin.appStoreKey", "");
		}
	}

	private static String md5(String s) throws Exception {
		StringBuilder b = new StringBuilder();
		for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8))) b.append(String.format("%02x", x));
		return b.toString();
	}

	/** A parameter, trimmed; "" if absent. */
	private static String s(Map<String, String> p, String k) { return p.getOrDefault(k, "").trim(); }

	private static boolean flag(Map<String, String> p, String k, boolean def) {
		String v = s(p, k);
		return v.isEmpty() ? def : v.equals("1") || v.equalsIgnoreCase("true");
	}

	private static int num(String v, int def) { return (int) num(v, (long) def); }

	private static long num(String v, long def) {
		try { return Long.parseLong(v.trim()); } catch (Exception e) { return def; }
	}

	/** A JSON object from key, value pairs (a null value leaves the key out). */
	private static JSONObject J(Object... kv) {
		JSONObject o = new JSONObject();
		try { for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]); } catch (Exception e) { throw new IllegalStateException(e); }
		return o;
	}

	private static JSONArray A(Object... v) { return new JSONArray(Arrays.asList(v)); }

	// ---- the catalogue: the server's own content ----

	/** description1, description2, details ("\n\n" separates sections), msrp in dollars. One per period, in turn. */
	private static final String[][] PRIZES = {
		{"$500", "Cash", "Paid by PayPal or check.\n\nOpen to US residents 13 and older.", "500"},
		{"Tablet", "or $300 cash", "10-inch screen, 64 GB, WiFi.\n\nOr take $300 instead.", "300"},
		{"Headphones", "or $250 cash", "Wireless, noise cancelling.\n\nOr take $250 instead.", "250"},
		{"Game console", "or $400 cash", "Latest model with one controller.\n\nOr take $400 instead.", "400"},
		{"Smart watch", "or $350 cash", "GPS, heart-rate monitor.\n\nOr take $350 instead.", "350"}};

	/** Winners of the drawings held before this server started. */
	private static final String[][] PAST_WINNERS = {
		{"Bo C.", "Austin, TX", "30.27", "-97.74"}, {"Maria L.", "Tampa, FL", "27.95", "-82.46"}, {"Dev P.", "Columbus, OH", "39.96", "-83.00"},
		{"Kim S.", "Denver, CO", "39.74", "-104.99"}, {"Ray T.", "Portland, OR", "45.52", "-122.68"}, {"Ana G.", "Phoenix, AZ", "33.45", "-112.07"}};

	/** Question, then its 3 choices (ids 1..3), one for each of the poll screen's buttons. */
	private static final String[][] POLLS = {
		{"Which season do you like best?", "Summer", "Winter", "Spring"}, {"How do you take your coffee?", "Black", "With milk", "I drink tea"},
		{"Pick a weekend plan.", "Hiking", "Movies", "Sleeping in"}, {"Which pet would you rather have?", "A dog", "A cat", "A parrot"},
		{"What would you do with $500?", "Save it", "Travel", "Shop"}, {"Best pizza topping?", "Pepperoni", "Mushrooms", "Pineapple"},
		{"Favourite kind of music?", "Pop", "Rock", "Country"}};

	private static final String[][] FAQ = {
		{"How do I win?", "Every entry you earn counts in today's drawing. More entries, better chances."},
		{"How do I earn entries?", "Claim your free daily entry, answer polls, spin the wheel, rate and suggest prizes, watch videos and try apps."},
		{"When is the drawing?", "Once a day. The countdown on the Prizes tab shows the time left."},
		{"How do I claim a prize?", "Winners choose PayPal, a check or the prize itself within 7 days."}};

	/** Claim methods (paypal, check, prize, spins): option label, delivery, arrival. */
	private static final String[][] CLAIMS = {{"PayPal", "PayPal", "3-5 business days"}, {"check", "Check by mail", "4-6 weeks"},
		{"prize", "Shipped", "2 weeks"}, {"spins", "Spins", "Now"}};

	/** App offers (partnerApps): id, name, currency, amount, instructions. */
	private static final String[][] OFFERS = {
		{"o1", "Block Blast", "ENTRIES", "50", "Install and open the app."}, {"o2", "Word Garden", "ENTRIES", "30", "Install and finish level 1."},
		{"o3", "Solitaire Sun", "ENTRIES", "20", "Install and play one game."}};

	private static final int[] WHEEL_QTY = {10, 1, 5, 0, 25, 2, 50, 0}, WHEEL_WEIGHTS = {20, 15, 25, 12, 10, 6, 2, 10};
	private static final String[] WHEEL_UNITS = {"ENTRIES", "SPINS", "ENTRIES", "NONE", "ENTRIES", "SPINS", "ENTRIES", "NONE"};

	/** Fixed earn rows: action, title, subtitle, its colour. The scratch row shows only while the user holds a ticket; the
	 * compound is a fixed row, as the earn list (adapters/EarnListAdapter) starts a compound path only from one. */
	private static final String[][] EARN_FIXED = {
		{"dynamic_path", "DAILY POLLS", "+5 entries each", "333333"}, {"scratch_ticket", "SCRATCH & WIN", "You have a ticket!", "333333"},
		{"prize_wheel", "SPIN TO WIN", "Win entries and spins", "333333"}, {"rate_prize", "RATE THE PRIZE", "+5 entries", "333333"},
		{"suggest_prize", "SUGGEST A PRIZE", "+5 entries", "333333"}, {"video_adcolony", "WATCH A VIDEO", "+5 entries", "333333"},
		{"app", "FREE APP OF THE DAY", "Up to 50 entries", "333333"}, {"raf", "REFER A FRIEND", "+10 entries a friend", "333333"},
		{"compound", "BONUS ROUND", "Two offers in a row", "333333"}};

	/** Flexible earn rows, two tiles each, pretio's alone (every other action, so that each can be reached). */
	private static final String[][] EARN_FLEX = {
		{"web_offer", "facebook_share"}, {"apps_list", "bonus_spins"}, {"video_fyber", "video_brightroll"}, {"pollfish", "kiip"},
		{"offer_wall_fyber", "interstitial_fyber"}, {"deals_trialpay", "facebook_connect"}, {"interstitial_inline", "interstitial_interactive"},
		{"ad_native", "next_server_action"}, {"multi_action", "web_page"}, {"pelmevex", "ad_nativex"},
		{"app_nativex_incentivized", "app_nativex_nonincentivized"}, {"app_list_nativex_incentivized", "app_list_nativex_nonincentivized"},
		{"app_list_nativex_incentivized_spin", "bonus_ticket"}, {"pretio"}};

	/** The data of the app action types: the UI uses every sub-object. */
	private static final String APP_DATA = """
		{"incentivized":true,"partner":"","context":"app_of_the_day","currency":"ENTRIES","modal":true,"image_url":"@app_frame","width":300,"height":400,
		 "overlay_duration":0.5,"overlay_image":{"x":0,"y":0,"width":300,"height":400,"image_url":"@app_overlay"},
		 "close_button":{"x":260,"y":10,"width":30,"height":30,"image_url":"@close"},"app_image":{"x":100,"y":80,"width":100,"height":100},
		 "app_button":{"x":50,"y":320,"width":200,"height":50,"image_url":"@app_button","text":"Get %quantity% entries","text_color":"FFFFFF","text_font":"HelveticaNeue-Bold","text_size":18},
		 "title_label":{"x":20,"y":200,"width":260,"height":40,"color":"333333","font":"HelveticaNeue-Bold","size":20,"alignment":"center"},
		 "instruction_label":{"x":20,"y":250,"width":260,"height":60,"color":"666666","font":"HelveticaNeue","size":14,"alignment":"center"},"hot_spots":[]}""";

	/** Actions by name; with those added in daily() (app types, polls, the user's scratch ticket), every type models/ActionFactory and controller/ActionControllerFactory map. */
	private static final String ACTIONS = """
		{"dynamic_path":{"type":"dynamic_path","data":{"version":"1","elements":[{"action":"poll1"},{"action":"prize_wheel"},{"action":"poll2"},{"action":"rate_prize"},{"action":"poll3"}]}},
		 "prize_wheel":{"type":"prize_wheel","data":{"version":1,"number_of_positions":8,"done_action":"","more_action":"bonus_spins","get_coins_action":"","get_coins_enabled":false,
		   "base_image":"@wheel_base","background_image":"@wheel_bg","highlight_image":"@wheel_highlight","text_image":"@wheel_text",
		   "bracket_image":"@wheel_bracket","center_image":"@wheel_center","center_glow_image":"@wheel_glow"}},
		 "bonus_spins":{"type":"bonus","data":{"bonus_type":"spins","success_action":"prize_wheel","failure_action":"video_adcolony"}},
		 "bonus_ticket":{"type":"bonus","data":{"bonus_type":"scratch_ticket","success_action":"","failure_action":""}},
		 "rate_prize":{"type":"rate_prize","data":{"entries":5,"entries_image":"@plus5","show_results":true}},
		 "suggest_prize":{"type":"suggest_prize","data":{"entries":5,"entries_image":"@plus5"}},
		 "video_adcolony":{"type":"video_adcolony","data":{"entries":5,"prompt_before":true,"prompt_more":true}},
		 "video_fyber":{"type":"video_fyber","data":{"entries":5,"prompt_before":false,"backup":"video_adcolony"}},
		 "video_brightroll":{"type":"video_brightroll","data":{"entries":5,"prompt_before":false,"backup":"video_adcolony"}},
		 "ad_nativex":{"type":"ad_nativex","data":{"entries":2}},
		 "raf":{"type":"refer_a_friend","data":{"title":"Refer a friend","image_url":"@raf","facebook_name":"MeldaVo","facebook_caption":"Win daily",
		   "facebook_description":"Join me on MeldaVo with code %code%","facebook_link":"~page/share","facebook_image_url":"@raf",
		   "twitter_text":"Win a prize every day on MeldaVo. Code %code%","sms_text":"Join me on MeldaVo with code %code%","email_subject":"Win a prize every day",
		   "email_text":"Sign up for MeldaVo and enter my code %code%.","email_enabled":true,"facebook_enabled":true,"twitter_enabled":true,"sms_enabled":true}},
		 "kiip":{"type":"kiip","data":{"moment_name":"daily_reward"}},
		 "pelmevex":{"type":"pelmevex","data":{"rewardText":"Tap to get 3 entries","achievementText":"Bonus unlocked","zone":"earn","entries":3}},
		 "pretio":{"type":"pretio","data":{"event_name":"earn","icon_url":"@pretio","tags":"daily"}},
		 "web_offer":{"type":"ad_web","data":{"title":"Today's offer","size":"full","url":"~page/offer"}},
		 "web_page":{"type":"ad_web","data":{"title":"Sponsor","size":"full","url":"","external_link_url":"~page/sponsor"}},
		 "ad_native":{"type":"ad_native","data":{"title":"Sponsored","image_url":"@ad_native","hot_spots":[{"x":0,"y":0,"width":320,"height":240,"image_url":"@hotspot","link_url":"meldavo://tabs/0","target_action":"prize_wheel"}]}},
		 "interstitial_inline":{"type":"interstitial_inline","data":{"image_url":"@interstitial"}},
		 "interstitial_interactive":{"type":"interstitial_interactive","data":{"image_url":"@interstitial","hot_spots":[{"x":20,"y":300,"width":280,"height":60,"image_url":"@hotspot","target_action":"prize_wheel"}]}},
		 "pollfish":{"type":"pollfish","data":{"entries":10,"url":"@pollfish"}},
		 "multi_action":{"type":"multi_action","data":{"elements":[{"action":"rate_prize"},{"action":"suggest_prize"}]}},
		 "compound":{"type":"compound","data":{"elements":[{"action":"web_offer"},{"action":"interstitial_inline"}]}}}""";
}
