/*
 * Stand-in for the lobby's HTTP server (a game's server is not rebuilt): a small server on
 * 127.0.0.1 that answers the form posts at /api/<action> with
 * {"resultcode": n, "action": action, "userdata": "<JSON text>"}. Its players, diamonds, rankings
 * and rewards start from lobby-data.json beside it; what changes stays in memory.
 */
package lobby;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LobbyServer {
	static final int SUCC = 0, FAIL_UNKNOW = -1, FAIL_AUTH = -2, FAIL_ACTIVITY_ID_INVALID = -6;

	private final JSONObject data;
	private final String minVersion;
	private final Map<String, JSONObject> playersByBdid = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> playersByChessid = new HashMap<String, JSONObject>();
	/** Every request, as "action {form}". */
	public final List<String> requests = java.util.Collections.synchronizedList(new ArrayList<String>());
	private JSONObject signedIn;
	private int nextChessid = 10001;
	private int nextOrder = 1;
	private HttpServer server;

	/** minVersion null takes the data file's. */
	public LobbyServer(String minVersion) throws IOException, JSONException {
		data = new JSONObject(read(LobbyServer.class.getResourceAsStream("lobby-data.json")));
		this.minVersion = minVersion != null ? minVersion : data.getString("minversion");
	}

	public LobbyServer start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/api/", exchange -> answer(exchange));
		server.start();
		return this;
	}

	/** The base URL, ending in a slash as Config.HOST does. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		server.stop(0);
	}

	private void answer(HttpExchange exchange) throws IOException {
		String action = exchange.getRequestURI().getPath().substring("/api/".length());
		Map<String, String> form = parseForm(read(exchange.getRequestBody()));
		requests.add(action + " " + form);
		String reply;
		try {
			Object[] result = handle(action, form);
			reply = new JSONObject().put("resultcode", result[0]).put("action", action)
					.put("userdata", result[1] == null ? "" : result[1].toString()).toString();
		} catch (Exception e) {
			e.printStackTrace();
			reply = "{\"resultcode\":" + FAIL_UNKNOW + ",\"action\":" + JSONObject.quote(action) + ",\"userdata\":\"\"}";
		}
		byte[] body = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized Object[] handle(String action, Map<String, String> form) throws JSONException {
		switch (action) {
		case "checkversion":
			boolean old = compareVersions(form.get("version"), minVersion) < 0;
			return ok(new JSONObject().put("forced", old ? 1 : 0)
					.put("url", old ? url() + "res/lobby-" + minVersion + ".apk" : ""));
		case "login":
			return login(form.get("bdid"), form.get("bdtoken"));
		case "chessusers":
			return signedIn == null ? fail(FAIL_AUTH) : ok(userInfo(signedIn));
		case "chargeorder":
			if (!tokenMatches(form)) {
				return fail(FAIL_AUTH);
			}
			return ok(new JSONObject().put("chargeorder", "LB" + (nextOrder++)));
		case "userpay":
			if (signedIn == null) {
				return fail(FAIL_AUTH);
			}
			int cost = (int) Math.ceil(Double.parseDouble(form.get("lobbybean")));
			int diamonds = signedIn.getInt("diamonds");
			if (cost < 0 || cost > diamonds) {
				return fail(FAIL_UNKNOW);
			}
			signedIn.put("diamonds", diamonds - cost);
			return ok(new JSONObject().put("diamonds", diamonds - cost));
		case "activitytop":
			return activityTop(form);
		case "queryawards":
			return queryAwards(form);
		case "usertasknotify":
			return ok(null);
		default:
			return fail(FAIL_UNKNOW);
		}
	}

	private Object[] login(String bdid, String bdtoken) throws JSONException {
		if (bdid == null || bdid.isEmpty() || bdtoken == null || bdtoken.isEmpty()) {
			return fail(FAIL_AUTH);
		}
		JSONObject player = playersByBdid.get(bdid);
		if (player == null) {
			player = new JSONObject(data.getJSONObject("newplayer").toString());
			String chessid = String.valueOf(nextChessid++);
			player.put("chessid", chessid);
			player.put("nickname", player.getString("nickname") + chessid);
			player.put("rewards", new JSONObject());
			playersByBdid.put(bdid, player);
			playersByChessid.put(chessid, player);
		}
		player.put("chesstoken", UUID.randomUUID().toString());
		signedIn = player;
		return ok(new JSONObject().put("chessid", player.getString("chessid"))
				.put("chesstoken", player.getString("chesstoken")));
	}

	private JSONObject userInfo(JSONObject player) throws JSONException {
		JSONObject kv = new JSONObject().put("1001",
				new JSONObject().put("diamond", new JSONObject().put("amount", player.getInt("diamonds"))));
		return new JSONObject().put("nickname", player.getString("nickname"))
				.put("userhead", player.getString("userhead")).put("gender", player.getString("gender"))
				.put("recentgames", player.getJSONObject("recentgames").toString())
				.put("bestscore", player.getString("bestscore")).put("kv", kv.toString());
	}

	/** begin is the offset into the ranking, counted from 0. */
	private Object[] activityTop(Map<String, String> form) throws JSONException {
		JSONObject activity = data.getJSONObject("activities").optJSONObject(form.get("activityid"));
		if (activity == null) {
			return fail(FAIL_ACTIVITY_ID_INVALID);
		}
		JSONArray ranking = activity.getJSONArray("ranking");
		int begin = Integer.parseInt(form.get("begin"));
		int end = Math.min(ranking.length(), begin + Integer.parseInt(form.get("count")));
		JSONArray list = new JSONArray();
		for (int i = Math.max(begin, 0); i < end; i++) {
			list.put(new JSONObject(ranking.getJSONObject(i).toString()).put("rank", i + 1));
		}
		return ok(new JSONObject().put("activityid", form.get("activityid")).put("list", list));
	}

	/** hasreward: 0 none, 1 a reward to take, 2 taken; a reward that is answered is taken. */
	private Object[] queryAwards(Map<String, String> form) throws JSONException {
		if (!tokenMatches(form)) {
			return fail(FAIL_AUTH);
		}
		String activityId = form.get("activityid");
		JSONObject activity = data.getJSONObject("activities").optJSONObject(activityId);
		if (activity == null) {
			return fail(FAIL_ACTIVITY_ID_INVALID);
		}
		JSONObject rewards = playersByChessid.get(form.get("chessid")).getJSONObject("rewards");
		int hasReward = rewards.optInt(activityId, activity.getInt("reward"));
		rewards.put(activityId, hasReward == 1 ? 2 : hasReward);
		return ok(new JSONObject().put("remaintime", activity.getLong("remaintime"))
				.put("ingame", activity.getInt("ingame")).put("hasreward", hasReward));
	}

	private boolean tokenMatches(Map<String, String> form) throws JSONException {
		JSONObject player = playersByChessid.get(form.get("chessid"));
		return player != null && player.getString("chesstoken").equals(form.get("chesstoken"));
	}

	/** Compares dotted versions by number, past any letter prefix ("I1.0.0", "T1.0.0"). */
	static int compareVersions(String a, String b) {
		String[] x = a == null ? new String[0] : a.replaceFirst("^[^0-9]*", "").split("\\.");
		String[] y = b.replaceFirst("^[^0-9]*", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return p < q ? -1 : 1;
			}
		}
		return 0;
	}

	private static Object[] ok(Object userdata) {
		return new Object[] { SUCC, userdata };
	}

	private static Object[] fail(int code) {
		return new Object[] { code, null };
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		return out.toString(StandardCharsets.UTF_8);
	}
}
