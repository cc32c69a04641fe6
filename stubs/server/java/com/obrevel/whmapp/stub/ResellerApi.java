/*
 * Part of the server stand-in (see StubServer): the functions of resellers and ACLs.
 */
package com.obrevel.whmapp.stub;

final class ResellerApi {

	static void register(StubServer s) {
	}
}
