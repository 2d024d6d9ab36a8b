package com.lorlezo.stubs;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in server base (not a real service): an HTTP server on the loopback address, on a free
 * port, that hands each form-encoded POST under its path to answer() and sends back the text.
 */
public abstract class LoopbackServer {
	private final HttpServer server;

	protected LoopbackServer(final String path) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext(path, exchange -> {
			String name = exchange.getRequestURI().getPath().substring(path.length());
			String reply = answer(name, parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			byte[] data = (reply == null ? "no such call: " + name : reply).getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(reply == null ? 404 : 200, data.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(data);
			}
		});
		server.start();
	}

	/** The base address, for the setting that points the client here. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The reply to one call, or null for a call this server does not know. */
	protected abstract String answer(String call, Map<String, List<String>> form);

	protected static String value(Map<String, List<String>> form, String key) {
		List<String> values = form.get(key);
		return values == null ? "" : values.get(0);
	}

	private static Map<String, List<String>> parse(String body) {
		Map<String, List<String>> form = new HashMap<>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
			String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
			form.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
		}
		return form;
	}
}
