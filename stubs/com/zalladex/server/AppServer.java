// Stand-in for the app's web server behind com.zalladex.grammarlib.net.UtilsRestClient: a small
// local HTTP server on this machine (port chosen by the system), started by runs and tests, which
// then point UtilsRestClient.setBaseAddress at getAddress(). It refuses every activation key and
// answers the health check with the server's time.
package com.zalladex.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class AppServer {
    private final HttpServer server;

    private AppServer(HttpServer server) {
        this.server = server;
    }

    public static AppServer start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/activation-key", exchange -> answer(exchange, 403, "{\"error\":\"key refused\"}"));
        server.createContext("/health", exchange -> answer(exchange, 200, "{\"status\":\"ok\",\"time\":" + System.currentTimeMillis() + "}"));
        server.start();
        return new AppServer(server);
    }

    public String getAddress() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private static void answer(HttpExchange exchange, int code, String json) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            while (in.read() >= 0) { }
        }
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
