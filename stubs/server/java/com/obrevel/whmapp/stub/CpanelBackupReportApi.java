/*
 * Part of the server stand-in (see StubServer): the functions of an account's e-mail, forwarders and parked domains, backups and reports.
 */
package com.obrevel.whmapp.stub;

final class CpanelBackupReportApi {

	static void register(StubServer s) {
	}
}
