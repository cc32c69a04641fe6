/*
 * Part of the server stand-in (see StubServer): the functions of DNS zones, packages and the firewall plug-in.
 */
package com.obrevel.whmapp.stub;

final class DnsPackageFirewallApi {

	static void register(StubServer s) {
	}
}
