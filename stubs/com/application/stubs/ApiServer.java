package com.application.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the app's API server, which can't be had here. It listens on 127.0.0.1, keeps each
 * request it takes and answers {"status":"success"} to a new one and {"status":"already processed"}
 * to a repeat of the same method, path and body; anything else gets 404.
 * Run: java -cp target/classes com.application.stubs.ApiServer PORT
 */
public class ApiServer {
    private static final List<String> ROUTES = Arrays.asList(
            "POST /api/statistics", "DELETE /api/statistics", "PUT /api/notifications/read",
            "PUT /api/employee/block", "POST /api/file-statistics");

    /** Each request taken, as "METHOD path body", in the order they came. */
    public final List<String> requests = new ArrayList<>();
    private final HttpServer server;

    public ApiServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String route = exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        int code = 404;
        String reply = "{\"status\":\"not found\"}";
        if (ROUTES.contains(route)) {
            String request = route + " " + body;
            synchronized (requests) {
                code = 200;
                reply = requests.contains(request) ? "{\"status\":\"already processed\"}" : "{\"status\":\"success\"}";
                requests.add(request);
            }
            System.out.println(request + " -> " + reply);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = new ApiServer(Integer.parseInt(args[0]));
        System.out.println("API stand-in listening on http://127.0.0.1:" + server.port());
    }
}
