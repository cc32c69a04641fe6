/*
 * Part of the server stand-in (see StubServer): the functions of accounts (account screens and pickers).
 */
package com.obrevel.whmapp.stub;

final class AccountApi {

	static void register(StubServer s) {
	}
}
