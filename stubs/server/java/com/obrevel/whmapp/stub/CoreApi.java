/*
 * Part of the server stand-in (see StubServer): the login, the home screen, and the lists that
 * several parts of the app read (accounts, resellers, packages, IP addresses).
 */
package com.obrevel.whmapp.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class CoreApi {

	static void register(StubServer s) {
		s.functions.put("version", c -> new JSONObject().put("version", s.version));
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
