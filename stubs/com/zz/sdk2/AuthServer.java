// Stand-in for the sign-in service's token endpoint: an HTTP server on loopback that trades a posted
// code and app secret for a fresh access token. Run: java -cp target/classes com.zz.sdk2.AuthServer [port]
package com.zz.sdk2;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AuthServer {

	public static void main(String[] args) throws IOException {
		// 18765 is the port of the manifest's tw.token_url
		start(args.length > 0 ? Integer.parseInt(args[0]) : 18765);
	}

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			Map<String, String> form = new HashMap<>();
			for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
				}
			}
			boolean ok = "POST".equals(exchange.getRequestMethod()) && !form.getOrDefault("code", "").isEmpty()
					&& !form.getOrDefault("app_secret", "").isEmpty();
			System.out.println("AuthServer: " + exchange.getRequestMethod() + " code=" + form.get("code") + (ok ? " -> token" : " -> 400"));
			byte[] reply = (ok ? "{\"access_token\":\"" + UUID.randomUUID() + "\",\"expires_in\":7200}"
					: "{\"error\":\"code and app_secret are required\"}").getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "application/json");
			exchange.sendResponseHeaders(ok ? 200 : 400, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		return server;
	}
}
