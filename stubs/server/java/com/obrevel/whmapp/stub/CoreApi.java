/*
 * Part of the server stand-in (see StubServer): the functions of the login and the home screen.
 */
package com.obrevel.whmapp.stub;

import org.json.JSONArray;
import org.json.JSONObject;

final class CoreApi {

	static void register(StubServer s) {
		s.functions.put("version", c -> new JSONObject().put("version", s.version));
	}
}
