/*
 * Stand-in for the SDK's own server (sign-in and billing behind sdk.example and gamelist.example), which
 * can't be had here: a plain in-memory server on a loopback port, started inside the tests' and the
 * start's JVM. start() points the JVM's http.proxyHost/http.proxyPort at it, so the code's host names
 * reach it unchanged. Pay orders stay unpaid and coin balances are 0 unless a test sets them.
 */
package sdkserver;

import com.lb.sdk.utils.AuthCode;
import com.lb.sdk.utils.Md5Util;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SdkServer {

	/** An account, with the devices it signed in from. */
	public static class Account {
		public final String username;
		public final String password;
		public final String userid;
		public float balance;
		public String mobile = "";
		public String payPassword = "";

		Account(String username, String password, String userid) {
			this.username = username;
			this.password = password;
			this.userid = userid;
		}
	}

	/** One account's sign-in on one device (the device's account list), with the game it was last in. */
	private static class DeviceLogin {
		final String id, imei, username;
		String gamename = "";

		DeviceLogin(String id, String imei, String username) {
			this.id = id;
			this.imei = imei;
			this.username = username;
		}
	}

	public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
	private final List<DeviceLogin> deviceLogins = new ArrayList<DeviceLogin>();
	public final List<Map<String, String>> orders = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> roleData = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> sessions = new ArrayList<Map<String, String>>();
	public final List<Map<String, String>> logouts = new ArrayList<Map<String, String>>();
	public int latestVersion = 1;
	public byte[] updateFile = new byte[0];
	private int nextId = 1;
	private HttpServer http;

	public static SdkServer start() throws IOException {
		SdkServer server = new SdkServer();
		server.http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.http.createContext("/", server::handle);
		server.http.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.http.getAddress().getPort()));
		return server;
	}

	public void stop() {
		http.stop(0);
	}

	/** Makes an account as registration does; the password is the protocol's form of it. */
	public synchronized Account addAccount(String username, String password, String imei) {
		Account account = new Account(username, password, String.valueOf(10000 + nextId++));
		accounts.put(username, account);
		deviceLogin(imei, username);
		return account;
	}

	public synchronized List<String> deviceAccounts(String imei) {
		List<String> names = new ArrayList<String>();
		for (DeviceLogin login : deviceLogins) {
			if (login.imei.equals(imei)) names.add(login.username);
		}
		return names;
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			if (path.startsWith("/game/download/")) {
				download(exchange);
				return;
			}
			Map<String, String> p = form(exchange.getRequestBody());
			JSONObject answer = answer(path, p);
			if (answer == null) {
				exchange.sendResponseHeaders(404, -1);
				return;
			}
			byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
		} catch (JSONException e) {
			throw new IOException(e);
		} finally {
			exchange.close();
		}
	}

	private JSONObject answer(String path, Map<String, String> p) throws JSONException {
		Account account = accounts.get(p.get("username"));
		switch (path) {
		case "/sdk/login/login.action":
			if (account == null || !account.password.equals(p.get("password"))) {
				return error(1001, "用户名或密码错误");
			}
			return signedIn(account, p);
		case "/sdk/login/register.action":
			if (account != null) {
				return error(1002, "该账号已被注册");
			}
			return signedIn(addAccount(p.get("username"), p.get("password"), p.get("imei")), p);
		case "/sdk/login/registerOneKey.action":
			String name;
			do {
				name = "lb" + (100000 + nextId++);
			} while (accounts.containsKey(name));
			return signedIn(addAccount(name, p.get("password"), p.get("imei")), p);
		case "/sdk/login/getloginImeiList.action":
			JSONArray list = new JSONArray();
			for (DeviceLogin login : deviceLogins) {
				if (login.imei.equals(p.get("imei"))) {
					list.put(new JSONObject().put("username", login.username)
							.put("password", accounts.get(login.username).password)
							.put("loginImeiId", login.id).put("gamename", login.gamename));
				}
			}
			return ok().put("data", list);
		case "/sdk/login/deleteImeiLoginInfo.action":
			deviceLogins.removeIf(login -> login.id.equals(p.get("id")));
			return ok();
		case "/sdk/login/logout.action":
			if (account == null) {
				return error(1003, "用户不存在");
			}
			logouts.add(p);
			return ok();
		case "/sdk/login/getMemeberInfo.action":
			if (account == null) {
				return error(1003, "用户不存在");
			}
			return ok().put("mobile", account.mobile).put("pay_password", account.payPassword);
		case "/member/getAccountMoney.action":
			if (account == null) {
				return error(1003, "用户不存在");
			}
			return ok().put("money", account.balance);
		case "/sdk/pay/send.action":
			if (account == null || p.get("money") == null || !p.get("money").matches("[0-9]+")) {
				return error(1004, "订单信息错误");
			}
			String orderid = "LB" + (nextId++);
			p.put("orderid", orderid);
			p.put("status", "unpaid");
			orders.add(p);
			return ok().put("orderid", orderid).put("url", "http://sdk.example/sdk/pay/page.action?orderid=" + orderid);
		case "/sdk/login/submitUserData.action":
			roleData.add(p);
			return ok();
		case "/sdk/login/usertime.action":
			sessions.add(p);
			return ok();
		case "/game/checkGameVersion.action":
			boolean newer = latestVersion > Integer.parseInt(p.get("version"));
			return new JSONObject().put("result", newer)
					.put("url", newer ? "http://gamelist.example/game/download/" + latestVersion + ".apk" : "");
		default:
			return null;
		}
	}

	/** A successful sign-in: the account's data, signed, and recorded for this device. */
	private JSONObject signedIn(Account account, Map<String, String> p) throws JSONException {
		String time = String.valueOf(System.currentTimeMillis() / 1000);
		DeviceLogin login = deviceLogin(p.get("imei"), account.username);
		login.gamename = "游戏" + p.get("gameid");
		JSONObject data = new JSONObject().put("username", account.username).put("password", account.password)
				.put("userid", account.userid).put("time", time)
				.put("sign", Md5Util.md5(account.username + time + AuthCode.appkey))
				.put("loginImeiId", login.id).put("gamename", login.gamename);
		return ok().put("data", data);
	}

	private DeviceLogin deviceLogin(String imei, String username) {
		String device = imei == null ? "" : imei;
		for (DeviceLogin login : deviceLogins) {
			if (login.imei.equals(device) && login.username.equals(username)) {
				deviceLogins.remove(login);
				deviceLogins.add(login);
				return login;
			}
		}
		DeviceLogin login = new DeviceLogin(String.valueOf(nextId++), device, username);
		deviceLogins.add(login);
		return login;
	}

	/** The update file, whole or from the start of a "bytes=a-b" range. */
	private void download(HttpExchange exchange) throws IOException {
		String range = exchange.getRequestHeaders().getFirst("Range");
		int from = 0, to = updateFile.length - 1;
		if (range != null && range.startsWith("bytes=")) {
			String[] bounds = range.substring(6).split("-");
			from = Integer.parseInt(bounds[0]);
			if (bounds.length > 1 && !bounds[1].isEmpty()) to = Math.min(to, Integer.parseInt(bounds[1]));
			exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + updateFile.length);
		}
		exchange.sendResponseHeaders(range == null ? 200 : 206, to - from + 1);
		OutputStream out = exchange.getResponseBody();
		out.write(updateFile, from, to - from + 1);
		out.close();
	}

	private static JSONObject ok() throws JSONException {
		return new JSONObject().put("code", 200);
	}

	private static JSONObject error(int code, String msg) throws JSONException {
		return new JSONObject().put("code", code).put("msg", msg);
	}

	private static Map<String, String> form(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : body.toString(StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}
}
