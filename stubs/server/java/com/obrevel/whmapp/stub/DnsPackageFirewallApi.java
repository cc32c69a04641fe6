/*
 * Part of the server stand-in (see StubServer): the functions of DNS zones, packages and the firewall plug-in.
 * State in s.data: "zones" (domain -> its records, each the entry `dumpzone` lists; a record's Line is its
 * place in the list, from 1), "zoneOwners" (domain -> account), "csf.allow" and "csf.deny" (IP -> comment),
 * "csf.enabled" (Boolean), "featurelists" (the feature lists' names). Packages are s.packages.
 */
package com.obrevel.whmapp.stub;

import static com.obrevel.whmapp.stub.StubServer.metadata;
import static com.obrevel.whmapp.stub.StubServer.result;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

final class DnsPackageFirewallApi {

	static void register(StubServer s) throws Exception {
		Map<String, List<JSONObject>> zones = new LinkedHashMap<>();
		Map<String, String> owners = new LinkedHashMap<>();
		Map<String, String> allow = new LinkedHashMap<>();
		Map<String, String> deny = new LinkedHashMap<>();
		List<String> features = new ArrayList<>(List.of("default", "disabled"));
		s.data.put("zones", zones);
		s.data.put("zoneOwners", owners);
		s.data.put("csf.allow", allow);
		s.data.put("csf.deny", deny);
		s.data.put("csf.enabled", true);
		s.data.put("featurelists", features);
		for (JSONObject acct : s.accounts.values()) {
			zones.put(acct.getString("domain"), defaultRecords(acct.getString("domain"), acct.getString("ip")));
			owners.put(acct.getString("domain"), acct.getString("user"));
		}

		// DNS zones: root sees every zone, a reseller those of its own accounts and of itself
		s.functions.put("listzones", c -> {
			JSONArray list = new JSONArray();
			for (String domain : zones.keySet()) {
				if (mine(s, c, owners.get(domain))) {
					list.put(new JSONObject().put("domain", domain).put("zonefile", domain + ".db"));
				}
			}
			return new JSONObject().put("zone", list);
		});
		s.functions.put("adddns", c -> {
			String domain = c.param("domain");
			if (zones.containsKey(domain)) {
				return result(false, "Sorry, a DNS entry for " + domain + " already exists");
			}
			zones.put(domain, defaultRecords(domain, c.param("ip")));
			owners.put(domain, c.param("trueowner"));
			return result(true, "Added " + domain + " ok belonging to user " + c.param("trueowner"));
		});
		s.functions.put("dumpzone", c -> {
			List<JSONObject> records = zone(s, c, zones, owners, c.param("domain"));
			if (records == null) {
				return result(false, "Zone " + c.param("domain") + " does not exist");
			}
			JSONArray list = new JSONArray();
			for (int i = 0; i < records.size(); i++) {
				// Line is the record's place in the list and Lines is always 1, whereas WHM's
				// dumpzone numbers the lines of the zone file, where one record such as the SOA
				// can span several; editzonerecord and removezonerecord look records up by this
				// Line.
				list.put(new JSONObject(records.get(i).toString()).put("Line", "" + (i + 1)).put("Lines", "1"));
			}
			JSONObject reply = result(true, "Zone Serialized");
			reply.getJSONArray("result").getJSONObject(0).put("record", list);
			return reply;
		});
		s.functions.put("killdns", c -> {
			if (zone(s, c, zones, owners, c.param("domain")) == null) {
				return result(false, "Zone " + c.param("domain") + " does not exist");
			}
			zones.remove(c.param("domain"));
			owners.remove(c.param("domain"));
			return result(true, "Zone " + c.param("domain") + " deleted");
		});
		s.functions.put("resetzone", c -> {
			List<JSONObject> records = zone(s, c, zones, owners, c.param("domain"));
			if (records == null) {
				return result(false, "Zone " + c.param("domain") + " does not exist");
			}
			String ip = "127.0.0.1";
			for (JSONObject r : records) {
				ip = r.getString("type").equals("A") && r.getString("name").equals(c.param("domain") + ".") ? r.getString("address") : ip;
			}
			zones.put(c.param("domain"), defaultRecords(c.param("domain"), ip));
			return result(true, "Zone " + c.param("domain") + " reset");
		});
		// every parameter but the zone names a field of the new record
		s.functions.put("addzonerecord", c -> {
			List<JSONObject> records = zone(s, c, zones, owners, c.param("zone"));
			if (records == null) {
				return result(false, "Zone " + c.param("zone") + " does not exist");
			}
			JSONObject record = new JSONObject();
			for (String key : c.params.keySet()) {
				if (!key.equals("zone")) {
					record.put(key, c.param(key));
				}
			}
			records.add(record);
			return result(true, "Bind reloading on server using rndc zone: [" + c.param("zone") + "]");
		});
		s.functions.put("savemxs", c -> {
			List<JSONObject> records = zone(s, c, zones, owners, c.param("domain"));
			if (records == null) {
				return metadata(false, "Zone " + c.param("domain") + " does not exist");
			}
			records.add(new JSONObject().put("type", "MX").put("name", c.param("name")).put("ttl", c.param("ttl"))
					.put("preference", c.param("preference")).put("exchange", c.param("exchange")));
			return metadata(true, "OK");
		});
		s.functions.put("editzonerecord", c -> {
			JSONObject record = record(zone(s, c, zones, owners, c.param("domain")), c.param("Line"));
			if (record == null) {
				return result(false, "No such record");
			}
			for (String key : c.params.keySet()) {
				if (!key.equals("domain") && !key.equals("Line")) {
					record.put(key, c.param(key));
				}
			}
			return result(true, "Bind reloading on server using rndc zone: [" + c.param("domain") + "]");
		});
		s.functions.put("removezonerecord", c -> {
			List<JSONObject> records = zone(s, c, zones, owners, c.param("zone"));
			JSONObject record = record(records, c.param("Line"));
			if (record == null) {
				return result(false, "No such record");
			}
			records.remove(record);
			return result(true, "Bind reloading on server using rndc zone: [" + c.param("zone") + "]");
		});

		// packages: a reseller's are named <reseller>_<name>
		s.functions.put("addpkg", c -> {
			String name = c.isRoot() ? c.param("name") : c.user + "_" + c.param("name");
			if (c.param("name").isEmpty() || s.packages.containsKey(name)) {
				return result(false, "Sorry, the package " + name + " could not be created");
			}
			setPackage(s.addPackage(name, c.user), c);
			return result(true, "Created the package " + name);
		});
		s.functions.put("editpkg", c -> {
			JSONObject pkg = s.packages.get(c.param("name"));
			if (pkg == null || !(c.isRoot() || c.param("name").startsWith(c.user + "_"))) {
				return result(false, "Sorry, the package " + c.param("name") + " does not exist");
			}
			setPackage(pkg, c);
			return result(true, "Modified the package " + c.param("name"));
		});
		s.functions.put("killpkg", c -> {
			if (!s.packages.containsKey(c.param("pkg")) || !(c.isRoot() || c.param("pkg").startsWith(c.user + "_"))) {
				return result(false, "Sorry, the package " + c.param("pkg") + " does not exist");
			}
			s.packages.remove(c.param("pkg"));
			return result(true, "Deleted the package " + c.param("pkg"));
		});
		s.functions.put("getfeaturelist", c -> {
			JSONArray list = new JSONArray();
			for (String name : features) {
				list.put(new JSONObject().put("id", name).put("name", name));
			}
			return new JSONObject().put("feature", list);
		});

		// the firewall plug-in: plain-text replies
		s.functions.put("?qallow", c -> {
			String ip = c.param("ip");
			if (allow.containsKey(ip)) {
				return "csf: add failed: " + ip + " is in already in the allow file /etc/csf/csf.allow\n";
			}
			allow.put(ip, c.param("comment"));
			return "Adding " + ip + " to csf.allow and iptables ACCEPT...\nACCEPT  all opt -- in !lo out *  " + ip + "  -> 0.0.0.0/0\n";
		});
		s.functions.put("?qdeny", c -> {
			String ip = c.param("ip");
			if (deny.containsKey(ip)) {
				return "csf: deny failed: " + ip + " is in already in the deny file /etc/csf/csf.deny\n";
			}
			if (allow.containsKey(ip)) {
				return "csf: deny failed: " + ip + " is in already in the allow file /etc/csf/csf.allow\n";
			}
			deny.put(ip, c.param("comment"));
			return "Adding " + ip + " to csf.deny and iptables DROP...\nDROP  all opt -- in !lo out *  " + ip + "  -> 0.0.0.0/0\n";
		});
		s.functions.put("?kill", c -> {
			String ip = c.param("ip");
			if (deny.remove(ip) == null) {
				return "csf: " + ip + " not found in csf.deny\n";
			}
			return "DROP  all opt -- in !lo out *  " + ip + "  -> 0.0.0.0/0\n";
		});
		s.functions.put("?disable", c -> {
			// Disabling only sets the csf.enabled flag in s.data; no firewall rules are stopped,
			// unlike csf, and ?qallow, ?qdeny and ?kill still change the allow and deny maps.
			s.data.put("csf.enabled", false);
			return "csf and lfd have been disabled\n";
		});
		s.functions.put("?enable", c -> {
			if ((Boolean) s.data.get("csf.enabled")) {
				return "csf and lfd are not disabled!\n";
			}
			s.data.put("csf.enabled", true);
			return "csf and lfd have been enabled\n";
		});
		// Restarting changes nothing and always gives this fixed reply; the allow and deny maps
		// are the only firewall state, and no iptables rules are loaded as csf would.
		s.functions.put("?restart", c -> "Restarting csf...\n");
		s.functions.put("?denyf", c -> {
			deny.clear();
			return "csf: all entries removed from csf.deny\n";
		});
	}

	/** Root owns every zone; a reseller its own and those of the accounts it owns. */
	private static boolean mine(StubServer s, StubServer.Call c, String owner) throws Exception {
		JSONObject acct = s.accounts.get(owner);
		return c.isRoot() || c.user.equals(owner) || (acct != null && acct.getString("owner").equals(c.user));
	}

	/** The records of a zone the caller may see, or null. */
	private static List<JSONObject> zone(StubServer s, StubServer.Call c, Map<String, List<JSONObject>> zones, Map<String, String> owners, String domain) throws Exception {
		return zones.containsKey(domain) && mine(s, c, owners.get(domain)) ? zones.get(domain) : null;
	}

	private static JSONObject record(List<JSONObject> records, String line) {
		try {
			return records.get(Integer.parseInt(line) - 1);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/** The records a new zone gets: SOA, NS, the domain's A and MX, and www. */
	private static List<JSONObject> defaultRecords(String domain, String ip) throws Exception {
		List<JSONObject> records = new ArrayList<>();
		records.add(new JSONObject().put("type", "SOA").put("name", domain + ".").put("ttl", "86400").put("mname", "ns1.example.com.")
				.put("rname", "hostmaster." + domain + ".").put("serial", "2014010101").put("refresh", "86400").put("retry", "7200")
				.put("expire", "3600000").put("minimum", "86400"));
		records.add(new JSONObject().put("type", "NS").put("name", domain + ".").put("ttl", "86400").put("nsdname", "ns1.example.com"));
		records.add(new JSONObject().put("type", "A").put("name", domain + ".").put("ttl", "14400").put("address", ip));
		records.add(new JSONObject().put("type", "MX").put("name", domain + ".").put("ttl", "14400").put("preference", "0").put("exchange", domain));
		records.add(new JSONObject().put("type", "CNAME").put("name", "www." + domain + ".").put("ttl", "14400").put("cname", domain));
		return records;
	}

	/** Sets a package's keys from the values addpkg and editpkg send ("1"/"0" switches become "y"/"n"). */
	private static void setPackage(JSONObject pkg, StubServer.Call c) throws Exception {
		pkg.put("FEATURELIST", c.param("featurelist")).put("QUOTA", c.param("quota")).put("BWLIMIT", c.param("bwlimit"))
				.put("MAXFTP", c.param("maxftp")).put("MAXSQL", c.param("maxsql")).put("MAXPOP", c.param("maxpop"))
				.put("MAXLST", c.param("maxlst")).put("MAXSUB", c.param("maxsub")).put("MAXPARK", c.param("maxpark"))
				.put("MAXADDON", c.param("maxaddon")).put("CGI", yn(c.param("cgi"))).put("FRONTPAGE", yn(c.param("frontpage")))
				.put("HASSHELL", yn(c.param("hasshell")));
		if (c.params.containsKey("ip")) {
			pkg.put("IP", yn(c.param("ip")));
		}
	}

	private static String yn(String flag) {
		return flag.equals("1") ? "y" : "n";
	}
}
