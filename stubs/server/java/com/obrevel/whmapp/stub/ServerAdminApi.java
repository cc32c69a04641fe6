/*
 * Part of the server stand-in (see StubServer): the functions of server administration, services and IP addresses.
 */
package com.obrevel.whmapp.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public final class ServerAdminApi {

	/** The server's settings these functions change, kept in s.data under "serveradmin". */
	public static final class State {
		/** setminimumpasswordstrengths: "default" and each service key sent, to its strength. */
		public final Map<String, String> passwordStrengths = new LinkedHashMap<>();
		public final List<String> resolvers = new ArrayList<>(Arrays.asList("8.8.8.8", "8.8.4.4", ""));
		/** accesshash: each user's remote access key. */
		public final Map<String, String> accessHashes = new LinkedHashMap<>();
		public String updates = "daily";
		public final List<String> processesToKill = new ArrayList<>();
		/** The reboots asked for, as their force value. */
		public final List<String> reboots = new ArrayList<>();
		/** The services by name, each the entry `servicestatus` lists. */
		public final Map<String, JSONObject> services = new LinkedHashMap<>();
		/** The services restarted, in order. */
		public final List<String> restarts = new ArrayList<>();
	}

	static final List<String> STRENGTH_KEYS = Arrays.asList("default", "bandmin", "cpaddons", "createacct", "ftp", "list", "mysql",
			"passwd", "pop", "postgres", "sshkey", "webdisk");

	public static State state(StubServer s) {
		return (State) s.data.get("serveradmin");
	}

	static void register(StubServer s) throws Exception {
		State st = new State();
		s.data.put("serveradmin", st);
		service(st, "httpd", "Apache Web Server", "1", "1", "1", "1");
		service(st, "exim", "Exim Mail Server", "1", "1", "1", "1");
		service(st, "named", "DNS Server", "1", "1", "0", "1");
		service(st, "ftpd", "FTP Server", "1", "0", "0", "0");
		service(st, "mysql", "MySQL Server", "1", "1", "1", "1");
		service(st, "postgresql", "PostgreSQL Server", "0", "0", "0", "0");
		// the mail queue, shared with the alerts (core) through s.data
		JSONArray queue = new JSONArray();
		queue.put(mail("1qAbCd-0001-Xy", "0", "bob@bob.example.com", "2048", "1700000000", "bob", "alice@alice.example.com"));
		queue.put(mail("1qAbCd-0002-Xy", "1", "alice@alice.example.com", "1536", "1700003600", "alice", "carol@carol.example.com",
				"bob@bob.example.com"));
		s.data.put("mailqueue", queue);

		s.functions.put("setminimumpasswordstrengths", c -> {
			for (String key : c.params.keySet()) {
				if (!key.equals("api.version")) {
					if (!STRENGTH_KEYS.contains(key)) {
						return StubServer.metadata(false, "Unknown password strength " + key);
					}
					int value = Integer.parseInt(c.param(key));
					if (value < 0 || value > 100) {
						return StubServer.metadata(false, "Invalid strength for " + key);
					}
					st.passwordStrengths.put(key, "" + value);
				}
			}
			return StubServer.metadata(true, "OK");
		});
		s.functions.put("sethostname", c -> {
			String name = c.param("hostname");
			boolean ok = name.matches("[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)+");
			if (ok) {
				s.hostname = name;
			}
			return new JSONObject().put("sethostname", new JSONArray().put(StubServer.status(ok,
					ok ? "Hostname changed to " + name : "The hostname must be a fully qualified domain name")));
		});
		s.functions.put("setresolvers", c -> {
			if (c.param("nameserver1").isEmpty()) {
				return new JSONObject().put("setresolvers", new JSONArray().put(StubServer.status(false, "Enter a primary resolver")));
			}
			for (int i = 0; i < 3; i++) {
				st.resolvers.set(i, c.param("nameserver" + (i + 1)));
			}
			return new JSONObject().put("setresolvers", new JSONArray().put(StubServer.status(true, "Resolvers changed")));
		});
		// a user's key is made on first use and made again when generate=1
		s.functions.put("accesshash", c -> {
			String user = c.param("user").isEmpty() ? c.user : c.param("user");
			if (!user.equals("root") && !s.resellers.contains(user)) {
				return StubServer.metadata(false, "User " + user + " is not root or a reseller");
			}
			if (c.param("generate").equals("1") || !st.accessHashes.containsKey(user)) {
				StringBuilder key = new StringBuilder();
				for (int i = 0; i < 32; i++) {
					key.append("0123456789abcdefghijklmnopqrstuvwxyz".charAt((int) (Math.random() * 36)));
				}
				st.accessHashes.put(user, key.toString());
			}
			return StubServer.metadata(true, "OK").put("data", new JSONObject().put("accesshash", st.accessHashes.get(user)));
		});
		s.functions.put("set_cpanel_updates", c -> {
			String updates = c.param("updates");
			if (!Arrays.asList("daily", "manual", "never").contains(updates)) {
				return StubServer.status(false, "Invalid update setting: " + updates);
			}
			st.updates = updates;
			return StubServer.status(true, "Update setting changed to " + updates);
		});
		s.functions.put("configurebackgroundprocesskiller", c -> {
			st.processesToKill.clear();
			for (String name : c.param("processes_to_kill").split(",")) {
				if (!name.isEmpty()) {
					st.processesToKill.add(name);
				}
			}
			return StubServer.metadata(true, "OK");
		});
		s.functions.put("fetch_mail_queue", c -> StubServer.metadata(true, "OK")
				.put("data", new JSONObject().put("records", s.data.get("mailqueue"))));
		s.functions.put("reboot", c -> {
			// Only records the force value while the stub keeps answering, unlike WHM, whose
			// reboot restarts the machine and drops every connection.
			st.reboots.add(c.param("force"));
			return new JSONObject().put("reboot", c.param("force").equals("1") ? "Forced reboot started" : "Graceful reboot started");
		});
		// the main address and those accounts use cannot be removed
		s.functions.put("delip", c -> {
			String ip = c.param("ip");
			JSONObject entry = s.ips.get(ip);
			boolean used = false;
			for (JSONObject acct : s.accounts.values()) {
				used |= acct.getString("ip").equals(ip);
			}
			String problem = entry == null ? "IP address " + ip + " does not exist"
					: entry.getString("mainaddr").equals("1") || used ? "IP address " + ip + " cannot be removed" : null;
			if (problem == null) {
				s.ips.remove(ip);
			}
			return new JSONObject().put("delip", new JSONArray().put(StubServer.status(problem == null,
					problem == null ? "IP address " + ip + " removed" : problem)));
		});
		// ips is one address or an IPv4 block written a.b.c.d/n (n from 24 to 32), whose addresses are all added
		s.functions.put("addips", c -> {
			String[] parts = c.param("ips").split("/");
			String[] octets = parts[0].split("\\.");
			int bits = parts.length > 1 ? Integer.parseInt(parts[1]) : 32;
			if (octets.length != 4 || bits < 24 || bits > 32) {
				return StubServer.metadata(false, "Cannot add " + c.param("ips"));
			}
			String prefix = octets[0] + "." + octets[1] + "." + octets[2] + ".";
			int size = 1 << (32 - bits);
			int first = Integer.parseInt(octets[3]) / size * size;
			List<String> added = new ArrayList<>();
			for (int i = first; i < first + size; i++) {
				if (!s.ips.containsKey(prefix + i)) {
					s.addIp(prefix + i, "0").put("netmask", c.param("netmask"));
					added.add(prefix + i);
				}
			}
			return added.isEmpty() ? StubServer.metadata(false, "The IP addresses already exist")
					: StubServer.metadata(true, "OK").put("data", new JSONObject().put("ips", new JSONArray(added)));
		});
		s.functions.put("servicestatus", c -> new JSONObject().put("service", new JSONArray(st.services.values())));
		s.functions.put("restartservice", c -> {
			JSONObject svc = st.services.get(c.param("service"));
			boolean ok = svc != null && svc.getString("enabled").equals("1");
			if (ok) {
				svc.put("running", "1");
				st.restarts.add(c.param("service"));
			}
			return new JSONObject().put("restart", new JSONArray().put(new JSONObject().put("result", ok ? "1" : "0")
					.put("service", c.param("service")).put("rawout", ok ? "Service restarted" : "Service is not enabled")));
		});
		// a disabled service stops running
		s.functions.put("configureservice", c -> {
			JSONObject svc = st.services.get(c.param("service"));
			if (svc == null) {
				return StubServer.result(false, "Unknown service " + c.param("service"));
			}
			svc.put("enabled", c.param("enabled").equals("1") ? "1" : "0").put("monitored", c.param("monitored").equals("1") ? "1" : "0");
			if (svc.getString("enabled").equals("0")) {
				svc.put("running", "0");
			}
			return StubServer.result(true, svc.getString("display_name") + " configured");
		});
	}

	private static void service(State st, String name, String displayName, String installed, String enabled, String monitored,
			String running) throws Exception {
		st.services.put(name, new JSONObject().put("name", name).put("display_name", displayName).put("installed", installed)
				.put("enabled", enabled).put("monitored", monitored).put("running", running));
	}

	private static JSONObject mail(String msgid, String frozen, String sender, String size, String time, String user,
			String... recipients) throws Exception {
		return new JSONObject().put("msgid", msgid).put("frozen", frozen).put("sender", sender).put("size", size)
				.put("time", time).put("user", user).put("recipients", new JSONArray(Arrays.asList(recipients)));
	}
}
