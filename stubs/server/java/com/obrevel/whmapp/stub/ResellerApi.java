/*
 * Part of the server stand-in (see StubServer): the functions of resellers and ACLs. Each reseller's
 * ACL, limits, name servers and IP delegation are kept in data "reseller.<user>", the ACLs in
 * data "acls"; the accounts a reseller owns are the accounts whose owner it is.
 */
package com.obrevel.whmapp.stub;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

final class ResellerApi {

	/** The permissions an ACL holds, as listacls lists them and saveacllist sets them ("acl-" + key). */
	static final String[] ACL_KEYS = { "add-pkg", "add-pkg-ip", "add-pkg-shell", "all", "allow-addoncreate",
			"allow-parkedcreate", "allow-unlimited-bw-pkgs", "allow-unlimited-disk-pkgs", "allow-unlimited-pkgs",
			"clustering", "create-acct", "create-dns", "demo", "demo-setup", "disallow-shell", "edit-account", "edit-dns",
			"edit-mx", "edit-pkg", "frontpage", "kill-acct", "kill-dns", "limit-bandwidth", "list-accts", "mailcheck",
			"news", "park-dns", "passwd", "quota", "rearrange-accts", "res-cart", "resftp", "restart", "show-bandwidth",
			"ssl", "ssl-buy", "ssl-gencrt", "stats", "status", "suspend-acct", "thirdparty", "upgrade-account",
			"viewglobalpackages" };

	/** The text terminatereseller wants in verify, followed by the reseller's name. */
	static final String VERIFY = "I understand this will irrevocably remove all the accounts owned by the reseller ";

	static void register(StubServer s) throws Exception {
		Map<String, JSONObject> acls = new LinkedHashMap<>();
		s.data.put("acls", acls);
		JSONObject basic = acl(new JSONObject());
		for (String key : new String[] { "list-accts", "create-acct", "suspend-acct", "show-bandwidth", "passwd" }) {
			basic.put(key, "1");
		}
		acls.put("basic", basic);

		s.functions.put("listacls", c -> new JSONObject().put("acls", new JSONObject(acls)));
		s.functions.put("saveacllist", c -> {
			String name = c.param("acllist");
			if (name.isEmpty()) {
				return new JSONObject().put("results", new JSONArray().put(StubServer.status(false, "No ACL name given")));
			}
			JSONObject entry = acl(new JSONObject());
			for (String key : ACL_KEYS) {
				if (!c.param("acl-" + key).isEmpty()) {
					entry.put(key, c.param("acl-" + key));
				}
			}
			acls.put(name, entry);
			return new JSONObject().put("results", new JSONArray().put(StubServer.status(true, "Saved ACL " + name)));
		});

		// setupreseller does not check that the caller is root, unlike the real server, which lets
		// only root grant reseller privileges.
		s.functions.put("setupreseller", c -> {
			JSONObject acct = s.accounts.get(c.param("user"));
			if (acct == null) {
				return StubServer.result(false, "No such user " + c.param("user"));
			}
			s.resellers.add(c.param("user"));
			if (c.param("makeowner").equals("1")) {
				acct.put("owner", c.param("user"));
			}
			return StubServer.result(true, "Reseller privileges granted");
		});
		s.functions.put("unsetupreseller", c -> {
			boolean ok = s.resellers.remove(c.param("user"));
			s.data.remove("reseller." + c.param("user"));
			return StubServer.result(ok, ok ? "Reseller privileges removed" : c.param("user") + " is not a reseller");
		});
		s.functions.put("setacls", c -> {
			if (!s.resellers.contains(c.param("reseller")) || !acls.containsKey(c.param("acllist"))) {
				return StubServer.result(false, "Unknown reseller or ACL");
			}
			reseller(s, c.param("reseller")).put("acl", c.param("acllist"));
			return StubServer.result(true, "ACL set");
		});
		s.functions.put("setresellerlimits", c -> {
			if (!s.resellers.contains(c.param("user"))) {
				return StubServer.result(false, c.param("user") + " is not a reseller");
			}
			JSONObject limits = reseller(s, c.param("user")).getJSONObject("limits");
			for (String name : c.params.keySet()) {
				if (!name.equals("user")) {
					limits.put(name, c.param(name));
				}
			}
			return StubServer.result(true, "Limits set");
		});
		s.functions.put("setresellernameservers", c -> {
			if (!s.resellers.contains(c.param("user"))) {
				return StubServer.result(false, c.param("user") + " is not a reseller");
			}
			reseller(s, c.param("user")).put("nameservers", c.param("nameservers"));
			return StubServer.result(true, "Name servers set");
		});

		// the totals, in MB, of the accounts it owns: disk used and quotas as listaccts lists them, bandwidth
		// limits and this month's use as showbw answers them; an unlimited quota or limit adds nothing
		s.functions.put("resellerstats", c -> {
			String user = c.param("reseller");
			if (!s.resellers.contains(user)) {
				return new JSONObject().put("result", StubServer.status(false, user + " is not a reseller"));
			}
			JSONObject limits = reseller(s, user).getJSONObject("limits");
			boolean limited = limits.optString("enable_resource_limits").equals("1");
			@SuppressWarnings("unchecked")
			Map<String, Map<String, Long>> bwUsed = (Map<String, Map<String, Long>>) s.data.get("bwused");
			String month = CpanelBackupReportApi.thisMonth();
			long diskUsed = 0, diskAlloc = 0, bwAlloc = 0, bwTotal = 0;
			JSONArray accts = new JSONArray();
			for (JSONObject acct : owned(s, user)) {
				accts.put(new JSONObject().put("user", acct.getString("user")).put("domain", acct.getString("domain")));
				diskUsed += amount(acct.getString("diskused"));
				diskAlloc += amount(acct.getString("disklimit"));
				bwAlloc += amount(AccountApi.bwLimits(s).getOrDefault(acct.getString("user"), "unlimited"));
				bwTotal += bwUsed.getOrDefault(acct.getString("user"), Map.of()).getOrDefault(month, 0L);
			}
			return new JSONObject().put("result", StubServer.status(true, "Fetched reseller stats").put("reseller", user)
					.put("bandwidthlimit", limited ? limits.optString("bandwidth_limit") : "unlimited")
					.put("diskquota", limited ? limits.optString("diskspace_limit") : "unlimited").put("diskused", diskUsed + "M")
					.put("totalbwalloc", "" + bwAlloc / (1024 * 1024)).put("totalbwused", "" + bwTotal / (1024 * 1024))
					.put("totaldiskalloc", "" + diskAlloc)
					.put("bwoverselling", limits.optString("enable_overselling_bandwidth", "0"))
					.put("diskoverselling", limits.optString("enable_overselling_diskspace", "0")).put("accts", accts));
		});
		s.functions.put("acctcounts", c -> {
			String user = c.param("user");
			int active = 0, suspended = 0;
			for (JSONObject acct : owned(s, user)) {
				if (acct.getString("suspended").equals("1")) {
					suspended++;
				} else {
					active++;
				}
			}
			JSONObject limits = reseller(s, user).getJSONObject("limits");
			String limit = limits.optString("enable_account_limit").equals("1") ? limits.optString("account_limit") : "unlimited";
			return StubServer.result(true, "Ok").put("reseller",
					new JSONObject().put("user", user).put("active", "" + active).put("suspended", "" + suspended).put("limit", limit));
		});

		// Suspending or unsuspending a reseller here only sets the suspended flag and reason on
		// the entries, unlike the real server, which suspends each account in full.
		s.functions.put("suspendreseller", c -> suspend(s, c.param("user"), "1", c.param("reason")));
		s.functions.put("unsuspendreseller", c -> suspend(s, c.param("user"), "0", "not suspended"));
		// terminatereseller only removes map entries for the owned accounts and, when asked, for
		// the reseller, unlike the real server, which deletes each of those accounts with its
		// files.
		s.functions.put("terminatereseller", c -> {
			String user = c.param("reseller");
			if (!s.resellers.contains(user) || !c.param("verify").equals(VERIFY + user)) {
				return StubServer.result(false, "Unknown reseller or wrong verify text");
			}
			for (JSONObject acct : owned(s, user)) {
				s.accounts.remove(acct.getString("user"));
			}
			if (c.param("terminatereseller").equals("1")) {
				s.accounts.remove(user);
				s.resellers.remove(user);
				s.data.remove("reseller." + user);
			}
			return StubServer.result(true, "Terminated the accounts of " + user);
		});

		// every free IP while no delegation is set ("all"), else the delegated ones
		s.functions.put("getresellerips", c -> {
			if (!s.resellers.contains(c.param("user"))) {
				return StubServer.result(false, c.param("user") + " is not a reseller");
			}
			JSONArray ips = reseller(s, c.param("user")).optJSONArray("ips");
			if (ips == null) {
				ips = new JSONArray();
				for (JSONObject ip : s.ips.values()) {
					if (ip.getString("mainaddr").equals("0")) {
						ips.put(ip.getString("ip"));
					}
				}
			}
			boolean all = !reseller(s, c.param("user")).has("ips");
			return StubServer.result(true, "Ok").put("ip", ips).put("all", all ? "1" : "0");
		});
		s.functions.put("setresellerips", c -> {
			if (!s.resellers.contains(c.param("user"))) {
				return StubServer.result(false, c.param("user") + " is not a reseller");
			}
			JSONArray ips = new JSONArray();
			for (String ip : c.param("ips").split(",")) {
				if (!ip.isEmpty()) {
					ips.put(ip);
				}
			}
			reseller(s, c.param("user")).put("ips", ips);
			return StubServer.result(true, "IP delegation set");
		});

		// createacct with reseller=1 makes the new account a reseller
		StubServer.Function create = s.functions.get("createacct");
		s.functions.put("createacct", c -> {
			Object reply = create.call(c);
			if (c.isRoot() && c.param("reseller").equals("1") && s.accounts.containsKey(c.param("username"))) {
				s.resellers.add(c.param("username"));
			}
			return reply;
		});
	}

	/** The ACL entry with every key, "0" where the given entry has none. */
	static JSONObject acl(JSONObject entry) throws Exception {
		for (String key : ACL_KEYS) {
			entry.put(key, entry.optString(key, "0"));
		}
		return entry;
	}

	/** The reseller's own state: acl, limits (as setresellerlimits set them), nameservers, ips. */
	static JSONObject reseller(StubServer s, String user) throws Exception {
		JSONObject r = (JSONObject) s.data.get("reseller." + user);
		if (r == null) {
			r = new JSONObject().put("acl", "").put("limits", new JSONObject()).put("nameservers", "");
			s.data.put("reseller." + user, r);
		}
		return r;
	}

	/** A size as the state holds it ("120M" of disk, bytes of bandwidth) without its unit; unlimited counts as 0. */
	private static long amount(String size) {
		return size.contains("unlimited") ? 0 : Long.parseLong(size.replace("M", ""));
	}

	/** The accounts the user owns, itself left out. */
	static List<JSONObject> owned(StubServer s, String user) throws Exception {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject acct : s.accounts.values()) {
			if (acct.getString("owner").equals(user) && !acct.getString("user").equals(user)) {
				list.add(acct);
			}
		}
		return list;
	}

	/** Suspends ("1") or unsuspends ("0") the reseller's own account and every account it owns. */
	static JSONObject suspend(StubServer s, String user, String suspended, String reason) throws Exception {
		if (!s.resellers.contains(user)) {
			return StubServer.result(false, user + " is not a reseller");
		}
		List<JSONObject> accts = owned(s, user);
		accts.add(s.accounts.get(user));
		for (JSONObject acct : accts) {
			acct.put("suspended", suspended).put("suspendreason", reason);
		}
		return StubServer.result(true, suspended.equals("1") ? "Suspended " + user : "Unsuspended " + user);
	}
}
