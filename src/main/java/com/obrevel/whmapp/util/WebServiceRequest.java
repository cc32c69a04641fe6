/*
 * Sends one blocking HTTP request to the server and returns its body, or a failure marker after
 * telling the caller's Handler why. Both public entry points go through request, which checks
 * connectivity, picks the base URL by the function's first character, fills in domain and port,
 * adds Basic auth and posts any body as JSON. request is synchronized, so calls run one at a time.
 * isSuccess is a shared static flag, meaningful only right after the call that set it.
 */
package com.obrevel.whmapp.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.UnknownHostException;

import org.json.JSONObject;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Base64;

import com.obrevel.whmapp.Config;

/**
 * Calls a function of the server's JSON API (or, for a function that starts with "?", the firewall
 * plug-in) with HTTP Basic auth. On success isSuccess is true and the body is returned; on failure the
 * handler is told 0 (no connection or time-out), 1 (no network), 2 (server error) or 3 (wrong user name
 * or password), and CONNECTION_TIMEOUT or SERVER_NOT_RESPONDING is returned.
 */
public class WebServiceRequest {

	public static final String CONNECTION_TIMEOUT = "-101";
	public static final String SERVER_NOT_RESPONDING = "-102";
	public static boolean isSuccess;

	private static final int TIMEOUT = 30000;

	public static String postDataWithoutParam(Context context, String function, String domain, String port,
			String username, String password, Handler handler) {
		return request(context, function, domain, port, username, password, null, handler);
	}

	public static String postData(Context context, String function, String domain, String port,
			String username, String password, JSONObject params, Handler handler) {
		// Params must not be null; postDataWithoutParam is the route for a request with no body.
		return request(context, function, domain, port, username, password, params.toString(), handler);
	}

	private static synchronized String request(Context context, String function, String domain, String port,
			String username, String password, String body, Handler handler) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			// Without an active network the handler gets 1 and no connection is opened.
			return fail(handler, 1, CONNECTION_TIMEOUT);
		}
		String base = function.startsWith("?") ? Config.BASEURL_PLUGIN : Config.BASEURL;
		// Only spaces in the function are escaped; for example, "a b" becomes "a%20b", while other
		// characters pass as given.
		String url = base.replace(Config.KEY_DOMAIN, domain).replace(Config.KEY_PORT, port) + function.replace(" ", "%20");
		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) new URL(url).openConnection();
			con.setConnectTimeout(TIMEOUT);
			con.setReadTimeout(TIMEOUT);
			// NO_WRAP keeps the Base64 on one line, since a line break inside a header value would
			// corrupt it.
			con.setRequestProperty("Authorization",
					"Basic " + Base64.encodeToString((username + ":" + password).getBytes("UTF-8"), Base64.NO_WRAP));
			// Enabling output makes HttpURLConnection send a POST; without a body the request
			// stays a GET.
			if (body != null) {
				con.setDoOutput(true);
				con.setRequestProperty("Content-Type", "application/json");
				OutputStream out = con.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int code = con.getResponseCode();
			// 401 and 403 are tested before the general range, so bad credentials report 3 rather
			// than a server error.
			if (code == HttpURLConnection.HTTP_UNAUTHORIZED || code == HttpURLConnection.HTTP_FORBIDDEN) {
				return fail(handler, 3, SERVER_NOT_RESPONDING);
			}
			// Integer division accepts any 2xx: 500 gives 5 and reports 2, while 204 gives 2 and
			// its body is read.
			if (code / 100 != 2) {
				return fail(handler, 2, SERVER_NOT_RESPONDING);
			}
			InputStream in = con.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) != -1;)
				buf.write(chunk, 0, n);
			in.close();
			isSuccess = true;
			return buf.toString("UTF-8");
		} catch (UnknownHostException e) {
			return fail(handler, 1, CONNECTION_TIMEOUT);
		} catch (IOException e) {
			Logger.debugE(e.getMessage() + "");
			return fail(handler, 0, CONNECTION_TIMEOUT);
		} finally {
			// Disconnect runs on every path, including the early returns inside try.
			if (con != null)
				con.disconnect();
		}
	}

	private static String fail(Handler handler, int code, String resp) {
		isSuccess = false;
		// The handler must not be null; the message carries only the code, in its what field.
		handler.sendEmptyMessage(code);
		return resp;
	}
}
