/*
 * Stand-in for the payment SDK's plugin update server, which can't be had here.
 * Run: java stubs/PaymentServer.java PORT VERSION PLUGIN_FILE
 * GET /payapi/api/sdk/isupdate?channelCode=..&versionCode=.. answers in JSON whether VERSION is
 * newer than the client's versionCode, with VERSION and the download URL; a request without a
 * channel code gets 400. GET /payapi/api/sdk/download serves PLUGIN_FILE's bytes.
 * Clients reach it through http.proxyHost/http.proxyPort, so it answers any host's request line.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PaymentServer {

    /** the request URIs that isupdate got, as the client wrote them */
    public final List<URI> requests = Collections.synchronizedList(new ArrayList<>());
    public final HttpServer server;

    public PaymentServer(int port, long version, Path plugin) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/payapi/api/sdk/isupdate", exchange -> {
            requests.add(exchange.getRequestURI());
            Map<String, String> query = query(exchange.getRequestURI());
            String channelCode = query.get("channelCode");
            if (channelCode == null || channelCode.isBlank()) {
                send(exchange, 400, "text/plain", "channelCode missing".getBytes(StandardCharsets.UTF_8));
                return;
            }
            long clientVersion = Long.parseLong(query.getOrDefault("versionCode", "0"));
            String downloadUrl = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/payapi/api/sdk/download";
            String json = "{\"isUpdate\":" + (version > clientVersion) + ",\"versionCode\":" + version
                    + ",\"downloadUrl\":\"" + downloadUrl + "\"}";
            send(exchange, 200, "application/json", json.getBytes(StandardCharsets.UTF_8));
        });
        server.createContext("/payapi/api/sdk/download",
                exchange -> send(exchange, 200, "application/java-archive", Files.readAllBytes(plugin)));
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private static Map<String, String> query(URI uri) {
        Map<String, String> map = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    public static void main(String[] args) throws IOException {
        PaymentServer stub = new PaymentServer(Integer.parseInt(args[0]), Long.parseLong(args[1]), Path.of(args[2]));
        System.out.println("PaymentServer on 127.0.0.1:" + stub.port() + ", plugin version " + args[1]);
    }
}
