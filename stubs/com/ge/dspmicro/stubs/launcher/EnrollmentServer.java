// Stand-in for the cloud enrollment service: a JDK HTTP server on 127.0.0.1 that enrolls a device
// for the bearer token it was started with. Arguments: PORT TOKEN [LICENSE_KEY_FILE].
package com.ge.dspmicro.stubs.launcher;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class EnrollmentServer implements HttpHandler {

    /** The client secret issued to each client id. */
    public final Map<String, String> clients = new ConcurrentHashMap<>();
    public final HttpServer          server;
    private final String             token;
    private final byte[]             licenseKey;

    public EnrollmentServer(int port, String token, byte[] licenseKey) throws IOException {
        this.token = token;
        this.licenseKey = licenseKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/enroll", this);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        byte[] licenseKey = args.length > 2 ? Files.readAllBytes(Paths.get(args[2])) : null;
        System.out.println("Enrollment service at " + new EnrollmentServer(Integer.parseInt(args[0]), args[1], licenseKey).url("/enroll"));
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        // The form is one line, or no line where the request has no body.
        String form = new BufferedReader(new InputStreamReader(exchange.getRequestBody(), StandardCharsets.ISO_8859_1)).readLine();
        String deviceId = null;
        for (String field : (form == null ? "" : form).split("&")) {
            if (field.startsWith("deviceId=")) {
                deviceId = URLDecoder.decode(field.substring("deviceId=".length()), "ISO-8859-1");
            }
        }
        int status = 200;
        String body;
        if (!("Bearer " + token).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            status = 401;
            body = "{\"message\":\"The access token is not valid.\"}";
        }
        else {
            // A request without a device id gets a client id of its own.
            String clientId = "device-" + (deviceId == null ? UUID.randomUUID() : deviceId);
            String clientSecret = UUID.randomUUID().toString();
            clients.put(clientId, clientSecret);
            body = "{\"clientId\":" + json(clientId) + ",\"clientSecret\":" + json(clientSecret)
                    + ",\"bootstrapInfo\":" + json(url("/bootstrap/" + clientId))
                    + ",\"repositoryUrl\":" + json(url("/repository")) + ",\"verificationUrl\":" + json(url("/verification"))
                    + (licenseKey == null ? "" : ",\"licenseKey\":" + json(Base64.getEncoder().encodeToString(licenseKey))) + "}";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String json(String text) {
        StringBuilder quoted = new StringBuilder("\"");
        for (char c : text.toCharArray()) {
            quoted.append(c < 0x20 || c == '"' || c == '\\' ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        }
        return quoted.append('"').toString();
    }
}
