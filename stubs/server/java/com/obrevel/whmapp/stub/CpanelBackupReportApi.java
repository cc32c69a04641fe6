/*
 * Part of the server stand-in (see StubServer): the functions of an account's e-mail, forwarders and parked domains, backups and reports.
 */
package com.obrevel.whmapp.stub;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

final class CpanelBackupReportApi {

	/** A cPanel API 2 function of the account named by `user`, which the login must own. */
	interface Cpanel {
		JSONObject call(StubServer.Call c, JSONObject acct) throws Exception;
	}

	static void register(StubServer s) throws Exception {
		// e-mail addresses by account, each {email, user (local part), domain, password, quota (MB, "0" none), used (MB)}
		Map<String, List<JSONObject>> pops = state(s, "pops");
		// forwarders by account, each {dest, forward}; domain forwarders likewise, from domain to domain
		Map<String, List<JSONObject>> forwards = state(s, "forwards");
		Map<String, List<JSONObject>> domainForwards = state(s, "domainforwards");
		// parked domains by account, each {domain}
		Map<String, List<JSONObject>> parked = state(s, "parked");
		// the accounts' backups, each {user, backup_date, types (the restore types it holds)}; restores done, as "user type all ip mail mysql subs"
		Map<String, List<JSONObject>> backups = state(s, "backups");
		List<String> restores = new ArrayList<>();
		s.data.put("restores", restores);
		// bandwidth per account: limit ("unlimited" or bytes) and bytes used by "month/year"
		Map<String, String> bwLimit = new LinkedHashMap<>();
		Map<String, Map<String, Long>> bwUsed = new LinkedHashMap<>();
		s.data.put("bwlimit", bwLimit);
		s.data.put("bwused", bwUsed);
		// the server's partitions by mount point, each {disk, filesystem, mount, total, used} (bytes)
		Map<String, JSONObject> partitions = new LinkedHashMap<>();
		s.data.put("partitions", partitions);
		Calendar now = Calendar.getInstance();
		String thisMonth = thisMonth();

		add(pops, "alice", pop("info", "alice.example.com", "infopass12", "250", "10"));
		add(pops, "alice", pop("sales", "alice.example.com", "salespass12", "0", "3"));
		add(pops, "carol", pop("info", "carol.example.com", "carolinfo12", "100", "1"));
		add(forwards, "alice", new JSONObject().put("dest", "info@alice.example.com").put("forward", "alice@mail.example.org"));
		add(domainForwards, "alice", new JSONObject().put("dest", "alice.example.net").put("forward", "alice.example.com"));
		add(parked, "alice", new JSONObject().put("domain", "alice.example.net"));
		add(parked, "alice", new JSONObject().put("domain", "alice-shop.example.com"));
		add(backups, "alice", new JSONObject().put("user", "alice").put("backup_date", "2014-01-20").put("types", "daily weekly"));
		add(backups, "carol", new JSONObject().put("user", "carol").put("backup_date", "2014-01-19").put("types", "daily"));
		bwLimit.put("alice", "1073741824");
		bwLimit.put("bob", "unlimited");
		bwLimit.put("carol", "524288000");
		bwUsed.computeIfAbsent("alice", k -> new LinkedHashMap<>()).put(thisMonth, 268435456L);
		bwUsed.computeIfAbsent("bob", k -> new LinkedHashMap<>()).put(thisMonth, 104857600L);
		bwUsed.computeIfAbsent("carol", k -> new LinkedHashMap<>()).put(thisMonth, 52428800L);
		// The partitions are fixed sizes kept in s.data, not the disks of the machine that runs
		// this stub, which the real getdiskusage reports.
		partitions.put("/", partition("/dev/sda1", "ext4", "/", 21474836480L, 8589934592L));
		partitions.put("/home", partition("/dev/sdb1", "ext4", "/home", 107374182400L, 26843545600L));

		cpanel(s, "Email/listpopswithdisk", (c, acct) -> {
			JSONArray list = new JSONArray();
			for (JSONObject p : list(pops, acct)) {
				int quota = Integer.parseInt(p.getString("quota")), used = Integer.parseInt(p.getString("used"));
				list.put(new JSONObject().put("email", p.getString("email")).put("login", p.getString("email")).put("user", p.getString("user"))
						.put("domain", p.getString("domain")).put("diskquota", quota == 0 ? "unlimited" : "" + quota).put("diskused", "" + used)
						.put("humandiskquota", quota == 0 ? "None" : quota + " MB").put("humandiskused", used + " MB")
						.put("diskusedpercent", quota == 0 ? "0" : "" + used * 100 / quota));
			}
			return data(list);
		});
		cpanel(s, "Email/addpop", (c, acct) -> {
			String email = c.param("email") + "@" + c.param("domain");
			if (!owns(acct, parked, c.param("domain"))) {
				return refused("The domain " + c.param("domain") + " does not belong to " + acct.getString("user"));
			}
			if (find(pops, acct, "email", email) != null) {
				return refused("The account " + email + " already exists!");
			}
			add(pops, acct.getString("user"), pop(c.param("email"), c.param("domain"), c.param("password"), c.param("quota"), "0"));
			return done(email);
		});
		cpanel(s, "Email/delpop", (c, acct) -> {
			JSONObject p = find(pops, acct, "email", c.param("email") + "@" + c.param("domain"));
			if (p == null) {
				return refused("No such account " + c.param("email") + "@" + c.param("domain"));
			}
			list(pops, acct).remove(p);
			return done("");
		});
		cpanel(s, "Email/clearpopcache", (c, acct) -> find(pops, acct, "email", c.param("username") + "@" + c.param("domain")) == null
				? refused("No such account " + c.param("username") + "@" + c.param("domain")) : done(""));
		cpanel(s, "Email/passwdpop", (c, acct) -> {
			JSONObject p = find(pops, acct, "email", c.param("email") + "@" + c.param("domain"));
			if (p == null) {
				return refused("No such account " + c.param("email") + "@" + c.param("domain"));
			}
			p.put("password", c.param("password"));
			return done("");
		});
		cpanel(s, "Email/editquota", (c, acct) -> {
			JSONObject p = find(pops, acct, "email", c.param("email") + "@" + c.param("domain"));
			if (p == null) {
				return refused("No such account " + c.param("email") + "@" + c.param("domain"));
			}
			p.put("quota", "" + Integer.parseInt(c.param("quota")));
			return done("");
		});

		cpanel(s, "Email/listforwards", (c, acct) -> {
			JSONArray list = new JSONArray();
			for (JSONObject f : list(forwards, acct)) {
				list.put(new JSONObject(f.toString()).put("html_dest", html(f.getString("dest"))).put("html_forward", html(f.getString("forward")))
						.put("uri_dest", URLEncoder.encode(f.getString("dest"), "UTF-8")).put("uri_forward", URLEncoder.encode(f.getString("forward"), "UTF-8")));
			}
			return data(list);
		});
		cpanel(s, "Email/listdomainforwards", (c, acct) -> data(new JSONArray(list(domainForwards, acct))));
		// fwdopt fwd forwards to fwdemail, pipe to a program under the home directory, fail bounces with failmsgs, blackhole discards
		cpanel(s, "Email/addforward", (c, acct) -> {
			String forward;
			switch (c.param("fwdopt")) {
			case "fwd":
				forward = c.param("fwdemail");
				break;
			case "pipe":
				forward = c.param("pipefwd").isEmpty() ? "" : "|/home/" + acct.getString("user") + "/" + c.param("pipefwd");
				break;
			case "fail":
				forward = c.param("failmsgs").isEmpty() ? "" : ":fail: " + c.param("failmsgs");
				break;
			case "blackhole":
				forward = ":blackhole:";
				break;
			default:
				return refused("Unknown forwarding option " + c.param("fwdopt"));
			}
			if (forward.isEmpty() || !owns(acct, parked, c.param("domain"))) {
				return refused("Invalid forwarder");
			}
			String dest = c.param("email") + "@" + c.param("domain");
			add(forwards, acct.getString("user"), new JSONObject().put("dest", dest).put("forward", forward));
			return done(dest);
		});

		cpanel(s, "Park/listparkeddomains", (c, acct) -> {
			JSONArray list = new JSONArray();
			for (JSONObject p : list(parked, acct)) {
				String home = "/home/" + acct.getString("user");
				// Every parked domain is always shown as served from public_html and not
				// redirected, whereas cPanel reports each domain's own directory and redirection.
				list.put(new JSONObject().put("domain", p.getString("domain")).put("basedir", "public_html").put("dir", home + "/public_html")
						.put("reldir", "home:public_html").put("status", "not redirected"));
			}
			return data(list);
		});
		cpanel(s, "Park/park", (c, acct) -> {
			String domain = c.param("domain");
			for (JSONObject other : s.accounts.values()) {
				if (other.getString("domain").equals(domain) || owns(other, parked, domain)) {
					return refused(domain + " already exists on this server");
				}
			}
			add(parked, acct.getString("user"), new JSONObject().put("domain", domain));
			return done(domain + " was successfully parked on top of " + acct.getString("domain"));
		});
		cpanel(s, "Park/unpark", (c, acct) -> {
			JSONObject p = find(parked, acct, "domain", c.param("domain"));
			if (p == null) {
				return refused(c.param("domain") + " is not parked on " + acct.getString("domain"));
			}
			list(parked, acct).remove(p);
			return done(c.param("domain") + " was removed");
		});

		s.functions.put("backup_set_list", c -> {
			JSONArray list = new JSONArray();
			for (JSONObject acct : s.accounts.values()) {
				for (JSONObject b : mine(c, acct) ? list(backups, acct) : List.<JSONObject>of()) {
					list.put(new JSONObject().put("user", b.getString("user")).put("backup_date", b.getString("backup_date")));
				}
			}
			return StubServer.metadata(true, "OK").put("data", new JSONObject().put("backup_set", list));
		});
		s.functions.put("restoreaccount", c -> {
			JSONObject acct = s.accounts.get(c.param("user"));
			JSONObject b = acct == null || !mine(c, acct) ? null : find(backups, acct, "user", c.param("user"));
			if (b == null || !List.of(b.getString("types").split(" ")).contains(c.param("type"))) {
				return StubServer.metadata(false, "No " + c.param("type") + " backup of " + c.param("user") + " was found");
			}
			// No files are restored, unlike WHM's restoreaccount: the request is only recorded in
			// the "restores" list in s.data, its options joined by spaces in the order user, type,
			// all, ip, mail, mysql, subs.
			restores.add(String.join(" ", c.param("user"), c.param("type"), c.param("all"), c.param("ip"), c.param("mail"), c.param("mysql"), c.param("subs")));
			return StubServer.metadata(true, "Account restored");
		});

		// the server's partitions, with the space available and the share used worked out
		s.functions.put("getdiskusage", c -> {
			JSONArray list = new JSONArray();
			for (JSONObject p : partitions.values()) {
				long total = Long.parseLong(p.getString("total")), used = Long.parseLong(p.getString("used"));
				list.put(new JSONObject(p.toString()).put("available", "" + (total - used)).put("percentage", "" + used * 100 / total));
			}
			return StubServer.metadata(true, "OK").put("data", new JSONObject().put("partition", list));
		});
		// the accounts' bandwidth in month/year (the current month when not given), searchtype and search as listaccts
		s.functions.put("showbw", c -> {
			String month = c.param("month").isEmpty() ? "" + (now.get(Calendar.MONTH) + 1) : c.param("month");
			String year = c.param("year").isEmpty() ? "" + now.get(Calendar.YEAR) : c.param("year");
			String type = c.param("searchtype").equals("package") ? "plan" : c.param("searchtype");
			JSONArray list = new JSONArray();
			long total = 0;
			for (JSONObject acct : s.accounts.values()) {
				if (mine(c, acct) && (type.isEmpty() || acct.optString(type).contains(c.param("search")))) {
					long used = bwUsed.getOrDefault(acct.getString("user"), Map.of()).getOrDefault(month + "/" + year, 0L);
					total += used;
					list.put(new JSONObject().put("user", acct.getString("user")).put("maindomain", acct.getString("domain"))
							.put("owner", acct.getString("owner")).put("reseller", acct.getString("owner")).put("deleted", "0")
							.put("limit", bwLimit.getOrDefault(acct.getString("user"), "unlimited")).put("totalbytes", "" + used));
				}
			}
			return new JSONObject().put("bandwidth", new JSONArray().put(new JSONObject().put("month", month).put("year", year)
					.put("reseller", c.user).put("totalused", "" + total).put("acct", list)));
		});
	}

	@SuppressWarnings("unchecked")
	private static Map<String, List<JSONObject>> state(StubServer s, String name) {
		return (Map<String, List<JSONObject>>) s.data.computeIfAbsent(name, k -> new LinkedHashMap<String, List<JSONObject>>());
	}

	private static void add(Map<String, List<JSONObject>> state, String user, JSONObject entry) {
		state.computeIfAbsent(user, k -> new ArrayList<>()).add(entry);
	}

	private static List<JSONObject> list(Map<String, List<JSONObject>> state, JSONObject acct) throws Exception {
		return state.computeIfAbsent(acct.getString("user"), k -> new ArrayList<>());
	}

	private static JSONObject find(Map<String, List<JSONObject>> state, JSONObject acct, String key, String value) throws Exception {
		for (JSONObject entry : list(state, acct)) {
			if (entry.getString(key).equals(value)) {
				return entry;
			}
		}
		return null;
	}

	/** Whether the domain is the account's own or one parked on it. */
	private static boolean owns(JSONObject acct, Map<String, List<JSONObject>> parked, String domain) throws Exception {
		return acct.getString("domain").equals(domain) || find(parked, acct, "domain", domain) != null;
	}

	/** Root sees every account, a reseller its own and those it owns. */
	private static boolean mine(StubServer.Call c, JSONObject acct) throws Exception {
		return c.isRoot() || acct.getString("owner").equals(c.user) || acct.getString("user").equals(c.user);
	}

	private static void cpanel(StubServer s, String name, Cpanel f) {
		s.functions.put("cpanel/" + name, c -> {
			JSONObject acct = s.accounts.get(c.param("user"));
			if (acct == null || !mine(c, acct)) {
				return new JSONObject().put("cpanelresult", new JSONObject().put("event", new JSONObject().put("result", "0"))
						.put("error", "User parameter is invalid or was not supplied"));
			}
			return f.call(c, acct);
		});
	}

	private static JSONObject pop(String user, String domain, String password, String quota, String used) throws Exception {
		return new JSONObject().put("email", user + "@" + domain).put("user", user).put("domain", domain).put("password", password)
				.put("quota", quota).put("used", used);
	}

	/** The key of the current month in the "bwused" map: "month/year". */
	static String thisMonth() {
		Calendar now = Calendar.getInstance();
		return (now.get(Calendar.MONTH) + 1) + "/" + now.get(Calendar.YEAR);
	}

	private static JSONObject partition(String disk, String filesystem, String mount, long total, long used) throws Exception {
		return new JSONObject().put("disk", disk).put("filesystem", filesystem).put("mount", mount).put("total", "" + total)
				.put("used", "" + used);
	}

	private static String html(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** The cPanel API 2 reply {"cpanelresult":{"event":{"result":"1"},"data":[...]}}. */
	private static JSONObject data(JSONArray data) throws Exception {
		return new JSONObject().put("cpanelresult", new JSONObject().put("event", new JSONObject().put("result", "1")).put("data", data));
	}

	private static JSONObject done(String reason) throws Exception {
		return data(new JSONArray().put(new JSONObject().put("result", "1").put("reason", reason)));
	}

	/** A refusal: the call ran (event result 1), with the reason in cpanelresult.error. */
	private static JSONObject refused(String error) throws Exception {
		JSONObject r = data(new JSONArray().put(new JSONObject().put("result", "0").put("reason", error)));
		r.getJSONObject("cpanelresult").put("error", error);
		return r;
	}
}
