/*
 * Trades a sign-in code for an access token by posting a form to the endpoint that
 * TWSDKConfig.init reads, so init must run first. Any non-200 reply or thrown error gives null.
 */
package com.renvorix.gplay.bh;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import org.json.JSONObject;

public class AuthNetUtils {

	/**
	 * Posts the sign-in code and the app secret to the token endpoint; the reply's JSON, or null on any failure.
	 */
	public static JSONObject getAccessToken(Context context, String code, String appSecret) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(TWSDKConfig.tokenUrl).openConnection();
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			// Both values are URL-encoded, so a code holding & or = cannot split the form.
			String body = "code=" + URLEncoder.encode(code, "UTF-8") + "&app_secret=" + URLEncoder.encode(appSecret, "UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			try (Scanner in = new Scanner(conn.getInputStream(), "UTF-8")) {
				// The \A delimiter matches only at input start, so next() returns the whole body.
				// An empty body throws and ends as null.
				return new JSONObject(in.useDelimiter("\\A").next());
			}
		} catch (Exception e) {
			Log.e("AuthNetUtils", "getAccessToken failed", e);
			return null;
		}
	}
}
