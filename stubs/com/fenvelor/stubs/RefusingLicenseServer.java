package com.fenvelor.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the licence server, for the tests only: the real server cannot be had here.
 * An HTTP server on loopback (a free port) that takes the POSTs HttpLicenseApi sends to
 * {base}/license/activate and {base}/license/validate, reads each request body and always
 * refuses it with 403 and a JSON message. It grants nothing and returns no licence.
 */
public final class RefusingLicenseServer implements AutoCloseable {

    private final HttpServer server;
    private volatile String lastPath;
    private volatile String lastBody;
    private volatile int requestCount;

    public RefusingLicenseServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::refuse);
        server.start();
    }

    /** The base URL to hand to HttpLicenseApi. */
    public String baseUrl() {
        return "http://localhost:" + server.getAddress().getPort() + "/api/v1";
    }

    public String lastPath() {
        return lastPath;
    }

    /** The JSON body of the last request, as the app sent it. */
    public String lastBody() {
        return lastBody;
    }

    public int requestCount() {
        return requestCount;
    }

    private void refuse(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            lastBody = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        lastPath = exchange.getRequestURI().getPath();
        requestCount++;
        byte[] reply = "{\"authorized\":false,\"message\":\"Refused by the licence server stand-in.\"}"
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(403, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
