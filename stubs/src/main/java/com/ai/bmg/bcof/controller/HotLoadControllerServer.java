package com.ai.bmg.bcof.controller;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the platform's controller server: serves POST /hotLoadController/<method>
 * with JSON bodies on 127.0.0.1, holds the flows read from a folder (one file a flow, its
 * name without extension the key, its text the code block) and each node's hot-load info,
 * which it prints after every change.
 * Usage: HotLoadControllerServer <port> <flow folder>
 */
public class HotLoadControllerServer {

	private static final ObjectMapper mapper = new ObjectMapper();

	private final Map<String, String> flows = new TreeMap<String, String>();

	// node -> hot-load info
	public final Map<String, Map<String, String>> nodes = new HashMap<String, Map<String, String>>();

	private final HttpServer server;

	public HotLoadControllerServer(int port, File flowDir) throws IOException {
		for (File file : flowDir.listFiles()) {
			String name = file.getName();
			int dot = name.lastIndexOf('.');
			flows.put(dot > 0 ? name.substring(0, dot) : name, Files.readString(file.toPath()));
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/hotLoadController/", this::handle);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		String method = exchange.getRequestURI().getPath().substring("/hotLoadController/".length());
		Map<String, String> body = mapper.readValue(exchange.getRequestBody(), Map.class);
		String node = body.remove("node");
		String answer = "1";
		String type = "text/plain; charset=UTF-8";
		int status = 200;
		if ("getAllHotLoadClassCode".equals(method)) {
			answer = mapper.writeValueAsString(flows);
			type = "application/json";
		} else if ("getHotLoadClassCode".equals(method)) {
			answer = flows.getOrDefault(body.get("key"), "");
		} else if ("deleteAllAbilityOpServerHotLoadInfo".equals(method)) {
			nodes.remove(node);
		} else if ("addAbilityOpServerHotLoadInfo".equals(method)) {
			info(node).put(body.get("inkey"), body.get("value"));
		} else if ("addAbilityOpServerHotLoadInfoMap".equals(method)) {
			info(node).putAll(body);
		} else {
			answer = "no such method: " + method;
			status = 404;
		}
		if (status == 200 && !method.startsWith("get")) {
			System.out.println("node " + node + ": " + nodes.get(node));
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Map<String, String> info(String node) {
		return nodes.computeIfAbsent(node, k -> new TreeMap<String, String>());
	}

	public static void main(String[] args) throws IOException {
		HotLoadControllerServer server = new HotLoadControllerServer(Integer.parseInt(args[0]), new File(args[1]));
		System.out.println("controller stand-in on 127.0.0.1:" + server.getPort() + ", flows " + server.flows.keySet());
	}
}
