/*
 * Part of the server stand-in (see StubServer): the login, the home screen, the alerts' values, and the lists that
 * several parts of the app read (accounts, resellers, packages, IP addresses).
 */
package com.obrevel.whmapp.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class CoreApi {

	static void register(StubServer s) throws Exception {
		s.functions.put("version", c -> new JSONObject().put("version", s.version));
		// the home screen and the alerts: the load averages, the mails sent in the last hour, and
		// the WHM plug-ins installed (the firewall plug-in, csf, answers the "?" functions)
		s.data.put("loadavg", new JSONObject().put("one", "0.25").put("five", "0.50").put("fifteen", "0.75"));
		// The mails sent in the last hour are a fixed count seeded here, where WHM's
		// emailtrack_stats counts the mail the server actually sent.
		s.data.put("sentmail", "12");
		s.data.put("whostmgr", new JSONArray().put(new JSONObject().put("name", "csf")));
		s.functions.put("gethostname", c -> new JSONObject().put("hostname", s.hostname));
		// The load averages are the values stored in s.data under "loadavg", seeded above, not the
		// load of the machine running this stub as WHM reports.
		s.functions.put("loadavg", c -> s.data.get("loadavg"));
		s.functions.put("get_appconfig_application_list",
				c -> StubServer.metadata(true, "OK").put("data", new JSONObject().put("whostmgr", s.data.get("whostmgr"))));
		s.functions.put("emailtrack_stats", c -> StubServer.metadata(true, "OK")
				.put("data", new JSONObject().put("records", new JSONArray().put(new JSONObject().put("SENDCOUNT", s.data.get("sentmail"))))));
		// all accounts for root, a reseller's own and those it owns for a reseller; searchtype is
		// domain, owner, user, ip or package (the plan), search a part of the value
		s.functions.put("listaccts", c -> {
			JSONArray list = new JSONArray();
			for (JSONObject acct : s.accounts.values()) {
				String type = c.param("searchtype").equals("package") ? "plan" : c.param("searchtype");
				boolean mine = c.isRoot() || acct.getString("owner").equals(c.user) || acct.getString("user").equals(c.user);
				if (mine && (type.isEmpty() || acct.optString(type).contains(c.param("search")))) {
					list.put(acct);
				}
			}
			return new JSONObject().put("status", "1").put("statusmsg", "Ok").put("acct", list);
		});
		s.functions.put("listresellers", c -> new JSONObject().put("reseller", new JSONArray(c.isRoot() ? s.resellers : java.util.List.of())));
		// a reseller's packages are named <reseller>_<name>
		s.functions.put("listpkgs", c -> {
			JSONArray list = new JSONArray();
			for (JSONObject pkg : s.packages.values()) {
				if (c.isRoot() || pkg.getString("name").startsWith(c.user + "_")) {
					list.put(pkg);
				}
			}
			return new JSONObject().put("package", list);
		});
		s.functions.put("listips", c -> {
			JSONArray list = new JSONArray();
			for (JSONObject ip : s.ips.values()) {
				boolean used = false;
				for (JSONObject acct : s.accounts.values()) {
					used |= acct.getString("ip").equals(ip.getString("ip"));
				}
				list.put(new JSONObject(ip.toString()).put("used", used ? "1" : "0"));
			}
			return new JSONObject().put("result", list);
		});
	}
}
