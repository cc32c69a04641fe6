/*
 * Stand-in for the web-hosting server that the app administers (a whole host program, not rebuilt):
 * an HTTPS server on 127.0.0.1 with a self-signed certificate (stubs/tls/stub-keystore.p12), HTTP Basic
 * auth for root and for the resellers it holds (a wrong password answers 401), and in-memory state that
 * the calls change and list. It answers only the functions the app calls, with the reply shapes the
 * app's parsers read: /json-api/<function> (cpanel?cpanel_jsonapi_module=M&cpanel_jsonapi_func=F as
 * "cpanel/M/F") and the firewall plug-in's /cgi/configserver/csf.cgi?action=A as "?A". Each *Api class
 * beside this file registers the functions of one part of the app.
 */
package com.obrevel.whmapp.stub;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import org.json.JSONArray;
import org.json.JSONObject;

public final class StubServer implements AutoCloseable {

	/** One call: the login that made it and its query parameters, decoded. */
	public static final class Call {
		public final String user;
		public final String function;
		public final Map<String, List<String>> params;

		Call(String user, String function, Map<String, List<String>> params) {
			this.user = user;
			this.function = function;
			this.params = params;
		}

		/** The first value of the parameter, or "" when it is absent. */
		public String param(String name) {
			List<String> values = params.get(name);
			return values == null ? "" : values.get(0);
		}

		public boolean isRoot() {
			return "root".equals(user);
		}
	}

	/** A function's reply: a JSONObject, or a String sent as plain text. */
	public interface Function {
		Object call(Call call) throws Exception;
	}

	public static final String ROOT_PASSWORD = "rootpass";

	public final Map<String, Function> functions = new HashMap<>();
	/** Every account's password; root and the resellers may log in. */
	public final Map<String, String> passwords = new HashMap<>();
	/** The accounts by user, each the entry `listaccts` lists. */
	public final Map<String, JSONObject> accounts = new LinkedHashMap<>();
	public final Set<String> resellers = new LinkedHashSet<>();
	/** The packages by name, each the entry `listpkgs` lists. */
	public final Map<String, JSONObject> packages = new LinkedHashMap<>();
	/** The server's IP addresses, each the entry `listips` lists ("used" is worked out when listed). */
	public final Map<String, JSONObject> ips = new LinkedHashMap<>();
	/** Each part's own state, by the name its *Api class gives it. */
	public final Map<String, Object> data = new HashMap<>();
	/** The calls made, in order, as "function?query". */
	public final List<String> log = new ArrayList<>();
	public String version = "11.40.0.12";
	public String hostname = "server.example.com";

	private final HttpsServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();

	public StubServer() throws Exception {
		passwords.put("root", ROOT_PASSWORD);
		addIp("127.0.0.1", "1");
		addIp("127.0.0.2", "0");
		addIp("127.0.0.3", "0");
		addPackage("default", "root");
		addPackage("bob_basic", "bob");
		addAccount("alice", "alice.example.com", "root", "default", "alicepass");
		addAccount("bob", "bob.example.com", "root", "default", "bobpass");
		resellers.add("bob");
		addAccount("carol", "carol.example.com", "bob", "bob_basic", "carolpass");
		CoreApi.register(this);
		AccountApi.register(this);
		ResellerApi.register(this);
		DnsPackageFirewallApi.register(this);
		ServerAdminApi.register(this);
		CpanelBackupReportApi.register(this);

		char[] storePassword = "changeit".toCharArray();
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("stub.keystore", "stubs/tls/stub-keystore.p12")))) {
			ks.load(in, storePassword);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, storePassword);
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		// Binds port 0, so the system picks a free port on every run (read it with port()), unlike
		// a real WHM server, which answers HTTPS on its fixed port 2087.
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx));
		// Only HTTP Basic with the stored password logs in here, so the keys that accesshash hands
		// out do not log in, unlike WHM, which also accepts an access hash in the Authorization
		// header.
		BasicAuthenticator auth = new BasicAuthenticator("whm") {
			@Override
			public boolean checkCredentials(String user, String password) {
				synchronized (StubServer.this) {
					return (user.equals("root") || resellers.contains(user)) && password.equals(passwords.get(user));
				}
			}
		};
		server.createContext("/json-api/", this::handle).setAuthenticator(auth);
		server.createContext("/cgi/configserver/csf.cgi", this::handle).setAuthenticator(auth);
		server.setExecutor(pool);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws java.io.IOException {
		String path = exchange.getRequestURI().getRawPath();
		String query = exchange.getRequestURI().getRawQuery();
		Map<String, List<String>> params = parse(query);
		String function;
		if (path.endsWith("csf.cgi")) {
			function = "?" + first(params, "action");
		} else {
			function = path.substring("/json-api/".length());
			if (function.equals("cpanel")) {
				function = "cpanel/" + first(params, "cpanel_jsonapi_module") + "/" + first(params, "cpanel_jsonapi_func");
			}
		}
		exchange.getRequestBody().readAllBytes();
		int status = 200;
		Object reply;
		synchronized (this) {
			log.add(function + "?" + (query == null ? "" : query));
			Function f = functions.get(function);
			try {
				reply = f == null ? null : f.call(new Call(exchange.getPrincipal().getUsername(), function, params));
			} catch (Exception e) {
				reply = new JSONObject(Map.of("error", String.valueOf(e)));
				status = 500;
			}
		}
		if (reply == null) {
			status = 404;
			reply = new JSONObject(Map.of("error", "Unknown function " + function));
		}
		byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", reply instanceof String ? "text/html" : "application/json");
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(body);
		}
	}

	private static String first(Map<String, List<String>> params, String name) {
		List<String> values = params.get(name);
		return values == null ? "" : values.get(0);
	}

	private static Map<String, List<String>> parse(String query) {
		Map<String, List<String>> params = new LinkedHashMap<>();
		if (query == null) {
			return params;
		}
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq));
			String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
			params.computeIfAbsent(name, k -> new ArrayList<>()).add(value);
		}
		return params;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Adds an account with every key that `listaccts` lists. */
	public JSONObject addAccount(String user, String domain, String owner, String plan, String password) throws Exception {
		JSONObject acct = new JSONObject().put("user", user).put("domain", domain).put("owner", owner).put("plan", plan)
				.put("email", user + "@" + domain).put("ip", "127.0.0.1").put("suspended", "0").put("suspendreason", "not suspended")
				.put("suspendtime", "0").put("is_locked", 0).put("disklimit", "unlimited").put("diskused", "0M")
				.put("maxaddons", "0").put("maxftp", "unlimited").put("maxlst", "unlimited").put("maxparked", "0")
				.put("maxpop", "unlimited").put("maxsub", "unlimited").put("maxsql", "unlimited").put("partition", "home")
				.put("shell", "/usr/local/cpanel/bin/noshell").put("theme", "x3").put("startdate", "14 Jan 01 10:00")
				.put("unix_startdate", "1389693600");
		accounts.put(user, acct);
		passwords.put(user, password);
		return acct;
	}

	public JSONObject addIp(String ip, String mainaddr) throws Exception {
		JSONObject entry = new JSONObject().put("ip", ip).put("if", "eth0").put("mainaddr", mainaddr).put("removable", mainaddr.equals("1") ? "0" : "1")
				.put("active", "1").put("configured", "1").put("netmask", "255.255.255.0");
		ips.put(ip, entry);
		return entry;
	}

	/** Adds a package with every key that `listpkgs` lists. */
	public JSONObject addPackage(String name, String owner) throws Exception {
		JSONObject pkg = new JSONObject().put("name", name).put("BWLIMIT", "unlimited").put("CGI", "y").put("CPMOD", "x3")
				.put("FEATURELIST", "default").put("FRONTPAGE", "n").put("HASSHELL", "n").put("IP", "n").put("LANG", "en")
				.put("MAXADDON", "0").put("MAXFTP", "unlimited").put("MAXLST", "unlimited").put("MAXPARK", "0")
				.put("MAXPOP", "unlimited").put("MAXSQL", "unlimited").put("MAXSUB", "unlimited").put("QUOTA", "unlimited");
		packages.put(name, pkg);
		return pkg;
	}

	/** {"result":[{"status":"1"|"0","statusmsg":message}]}, the reply of most WHM functions. */
	public static JSONObject result(boolean ok, String message) throws Exception {
		return new JSONObject().put("result", new JSONArray().put(status(ok, message)));
	}

	/** {"status":"1"|"0","statusmsg":message}. */
	public static JSONObject status(boolean ok, String message) throws Exception {
		return new JSONObject().put("status", ok ? "1" : "0").put("statusmsg", message);
	}

	/** {"metadata":{"result":"1"|"0","reason":reason,"version":"1"}}, the reply of API version 1 functions. */
	public static JSONObject metadata(boolean ok, String reason) throws Exception {
		return new JSONObject().put("metadata", new JSONObject().put("result", ok ? "1" : "0").put("reason", reason).put("version", "1"));
	}

	@Override
	public void close() {
		server.stop(0);
		pool.shutdownNow();
	}
}
