/*
 * Part of the server stand-in (see StubServer): the functions of server administration, services and IP addresses.
 */
package com.obrevel.whmapp.stub;

final class ServerAdminApi {

	static void register(StubServer s) {
	}
}
