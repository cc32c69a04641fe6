/*
 * Part of the server stand-in (see StubServer): the functions of accounts (account screens and pickers).
 * An account's own state lives in its `listaccts` entry (s.accounts); the keys the app never lists
 * (digestauth, locale, hascgi, force_password_change) are kept there too. Bandwidth limits are in the
 * reports' map s.data "bwlimit" (user to bytes or "unlimited"), which their `showbw` reads.
 * A reseller may act only on the accounts it owns.
 */
package com.obrevel.whmapp.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class AccountApi {

	static void register(StubServer s) {
		// createacct only adds an entry to the in-memory account map, unlike the real server,
		// which also creates the system user, its home directory and its DNS zone.
		s.functions.put("createacct", c -> {
			String user = c.param("username");
			if (user.isEmpty() || s.accounts.containsKey(user)) {
				return StubServer.result(false, "An account for " + user + " exists");
			}
			for (JSONObject acct : s.accounts.values()) {
				if (acct.getString("domain").equals(c.param("domain"))) {
					return StubServer.result(false, "Sorry, the domain " + c.param("domain") + " is already set up.");
				}
			}
			// an unknown package, or one of another reseller, leaves the account on the default package
			String plan = c.param("plan");
			if (!s.packages.containsKey(plan) || !(c.isRoot() || plan.startsWith(c.user + "_"))) {
				plan = "default";
			}
			JSONObject acct = s.addAccount(user, c.param("domain"), c.user, plan, c.param("password"));
			acct.put("email", c.param("contactemail")).put("theme", c.param("cpmod")).put("locale", c.param("language"))
					.put("shell", c.param("hasshell").equals("1") ? "/bin/bash" : "/usr/local/cpanel/bin/noshell")
					.put("hascgi", c.param("cgi"));
			if (c.param("ip").equals("y") && s.ips.containsKey(c.param("customip"))) {
				acct.put("ip", c.param("customip"));
			}
			JSONObject ok = StubServer.status(true, "Account Creation Ok")
					.put("rawout", "<b>Account " + user + " created</b> for " + c.param("domain") + " on package " + plan);
			return new JSONObject().put("result", new JSONArray().put(ok));
		});
		s.functions.put("listsuspended", c -> {
			JSONArray list = new JSONArray();
			for (JSONObject acct : s.accounts.values()) {
				if (acct.getString("suspended").equals("1") && (c.isRoot() || acct.getString("owner").equals(c.user))) {
					list.put(new JSONObject().put("user", acct.getString("user")).put("owner", acct.getString("owner"))
							.put("reason", acct.getString("suspendreason")).put("unixtime", acct.getString("suspendtime"))
							.put("is_locked", "" + acct.getInt("is_locked")));
				}
			}
			return new JSONObject().put("account", list);
		});
		s.functions.put("domainuserdata", c -> {
			for (JSONObject acct : s.accounts.values()) {
				if (acct.getString("domain").equals(c.param("domain")) && mine(c, acct)) {
					String home = "/home/" + acct.getString("user");
					return StubServer.result(true, "Obtained userdata.").put("userdata", new JSONObject().put("user", acct.getString("user"))
							.put("servername", acct.getString("domain")).put("ip", acct.getString("ip")).put("homedir", home)
							.put("documentroot", home + "/public_html"));
				}
			}
			return StubServer.result(false, "Unable to find the domain " + c.param("domain"));
		});
		// removeacct only drops the user's entries from the maps, unlike the real server, which
		// also deletes the account's files, mail and databases.
		s.functions.put("removeacct", c -> {
			JSONObject acct = own(s, c);
			if (acct == null) {
				return denied(c);
			}
			s.accounts.remove(c.param("user"));
			bwLimits(s).remove(c.param("user"));
			s.passwords.remove(c.param("user"));
			s.resellers.remove(c.param("user"));
			return StubServer.result(true, c.param("user") + " account removed");
		});
		s.functions.put("suspendacct", c -> {
			JSONObject acct = own(s, c);
			if (acct == null) {
				return denied(c);
			}
			// Suspension here only sets these fields on the account entry, unlike the real server,
			// which also stops the account's logins and sites.
			acct.put("suspended", "1").put("suspendreason", c.param("reason")).put("suspendtime", "" + System.currentTimeMillis() / 1000)
					.put("is_locked", c.isRoot() && c.param("disallowun").equals("1") ? 1 : 0);
			return StubServer.result(true, "Account Suspended");
		});
		s.functions.put("unsuspendacct", c -> {
			JSONObject acct = own(s, c);
			if (acct == null) {
				return denied(c);
			}
			if (!c.isRoot() && acct.getInt("is_locked") == 1) {
				return StubServer.result(false, "The account " + c.param("user") + " was locked by root.");
			}
			acct.put("suspended", "0").put("suspendreason", "not suspended").put("suspendtime", "0").put("is_locked", 0);
			return StubServer.result(true, "Account Unsuspended");
		});
		s.functions.put("forcepasswordchange", c -> {
			JSONObject users = new JSONObject(c.param("users_json"));
			for (java.util.Iterator<String> it = users.keys(); it.hasNext();) {
				String user = it.next();
				JSONObject acct = s.accounts.get(user);
				if (acct == null || !mine(c, acct)) {
					return StubServer.metadata(false, "Unable to update " + user);
				}
				acct.put("force_password_change", users.getString(user));
			}
			return StubServer.metadata(true, "OK");
		});
		s.functions.put("passwd", c -> {
			if (own(s, c) == null) {
				return new JSONObject().put("passwd", new JSONArray().put(StubServer.status(false, "You do not have access to an account named " + c.param("user"))));
			}
			s.passwords.put(c.param("user"), c.param("pass"));
			return new JSONObject().put("passwd", new JSONArray().put(StubServer.status(true, "Password changed for user " + c.param("user"))));
		});
		s.functions.put("has_digest_auth", c -> {
			JSONObject acct = own(s, c);
			if (acct == null) {
				return StubServer.metadata(false, "No such user");
			}
			return StubServer.metadata(true, "OK").put("data", new JSONObject().put("digestauth", acct.optString("digestauth", "0")));
		});
		s.functions.put("set_digest_auth", c -> {
			JSONObject acct = own(s, c);
			if (acct == null) {
				return StubServer.metadata(false, "No such user");
			}
			acct.put("digestauth", c.param("enabledigest"));
			return StubServer.metadata(true, "OK");
		});
		s.functions.put("modifyacct", c -> {
			JSONObject acct = own(s, c);
			if (acct == null) {
				return denied(c);
			}
			String owner = c.param("owner");
			if (c.params.containsKey("owner") && !(c.isRoot() && (owner.equals("root") || s.resellers.contains(owner)))) {
				return StubServer.result(false, "Unable to set the owner to " + owner);
			}
			String user = c.param("user"), newuser = c.param("newuser");
			if (!newuser.isEmpty() && !newuser.equals(user)) {
				if (s.accounts.containsKey(newuser)) {
					return StubServer.result(false, "The user name " + newuser + " is taken.");
				}
				s.accounts.put(newuser, s.accounts.remove(user).put("user", newuser));
				s.passwords.put(newuser, s.passwords.remove(user));
				if (bwLimits(s).containsKey(user)) {
					bwLimits(s).put(newuser, bwLimits(s).remove(user));
				}
				if (s.resellers.remove(user)) {
					s.resellers.add(newuser);
				}
			}
			String[][] keys = { { "domain", "domain" }, { "contactemail", "email" }, { "owner", "owner" }, { "LOCALE", "locale" },
					{ "HASCGI", "hascgi" }, { "MAXFTP", "maxftp" }, { "MAXSQL", "maxsql" }, { "MAXPOP", "maxpop" }, { "MAXLST", "maxlst" },
					{ "MAXSUB", "maxsub" }, { "MAXADDON", "maxaddons" }, { "MAXPARK", "maxparked" } };
			for (String[] k : keys) {
				if (!c.param(k[0]).isEmpty()) {
					acct.put(k[1], c.param(k[0]));
				}
			}
			if (!c.param("BWLIMIT").isEmpty()) {
				bwLimits(s).put(acct.getString("user"), megabytes(c.param("BWLIMIT")));
			}
			if (!c.param("HASSHELL").isEmpty()) {
				acct.put("shell", c.param("HASSHELL").equals("1") ? "/bin/bash" : "/usr/local/cpanel/bin/noshell");
			}
			return StubServer.result(true, "Account Modified");
		});
		s.functions.put("changepackage", c -> {
			JSONObject acct = own(s, c);
			String pkg = c.param("pkg");
			if (acct == null) {
				return denied(c);
			}
			if (!s.packages.containsKey(pkg) || !(c.isRoot() || pkg.startsWith(c.user + "_"))) {
				return StubServer.result(false, "Specified package " + pkg + " does not exist");
			}
			acct.put("plan", pkg);
			return StubServer.result(true, "Account Upgraded/Downgraded");
		});
		s.functions.put("setsiteip", c -> {
			JSONObject acct = own(s, c);
			if (acct == null) {
				return denied(c);
			}
			if (!s.ips.containsKey(c.param("ip"))) {
				return StubServer.result(false, c.param("ip") + " is not an address of this server");
			}
			acct.put("ip", c.param("ip"));
			return StubServer.result(true, "OK");
		});
		s.functions.put("editquota", c -> {
			JSONObject acct = own(s, c);
			if (acct == null) {
				return denied(c);
			}
			acct.put("disklimit", c.param("quota") + "M");
			return StubServer.result(true, "Set quota for user " + c.param("user") + " to " + c.param("quota") + "M");
		});
		s.functions.put("limitbw", c -> {
			JSONObject acct = own(s, c);
			if (acct == null) {
				return denied(c);
			}
			bwLimits(s).put(c.param("user"), megabytes(c.param("bwlimit")));
			return StubServer.result(true, "Bandwidth Limit for " + c.param("user") + " has been set to " + c.param("bwlimit") + " megabytes");
		});
	}

	@SuppressWarnings("unchecked")
	static java.util.Map<String, String> bwLimits(StubServer s) {
		return (java.util.Map<String, String>) s.data.computeIfAbsent("bwlimit", k -> new java.util.LinkedHashMap<String, String>());
	}

	/** A limit given in MB as the map keeps it: bytes, or "unlimited". */
	private static String megabytes(String limit) {
		return limit.equals("unlimited") ? limit : "" + Long.parseLong(limit) * 1024 * 1024;
	}

	private static boolean mine(StubServer.Call c, JSONObject acct) throws Exception {
		return c.isRoot() || acct.getString("owner").equals(c.user);
	}

	/** The account named by the user parameter, or null when it is missing or not the caller's. */
	private static JSONObject own(StubServer s, StubServer.Call c) throws Exception {
		JSONObject acct = s.accounts.get(c.param("user"));
		return acct != null && mine(c, acct) ? acct : null;
	}

	private static JSONObject denied(StubServer.Call c) throws Exception {
		return StubServer.result(false, "You do not have access to an account named " + c.param("user"));
	}
}
