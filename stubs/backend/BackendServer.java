/*
 * Stand-in for the app's backend at Constants.MainUrl, which can't be had here: a JDK-only HTTP
 * server on 127.0.0.1 doing the work of the two endpoints the app calls.
 * - Application/GetApplication answers the settings of the posted package_name from a properties
 *   file whose keys are "<package name>.<field>"; an unknown package gets flag false.
 * - Impression/impression_view adds one credit to the posting device (mob_imei, else
 *   advertising_id) and answers its total.
 * Run: java -cp target/classes backend.BackendServer [port] [settings file]
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

public class BackendServer {
    private static final String[] LISTS = {"banner", "fullscreen"};
    private static final String[] FIELDS = {"min_ad_second", "max_ad_second", "impression_second", "userstatus",
            "key1", "key2", "key3", "key4"};

    private final HttpServer server;
    private final Path settings;
    private final Map<String, Integer> credits = new ConcurrentHashMap<>();

    public BackendServer(int port, Path settings) throws IOException {
        this.settings = settings;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/Application/GetApplication", exchange -> answer(exchange, application(form(exchange))));
        server.createContext("/Impression/impression_view", exchange -> answer(exchange, impression(form(exchange))));
        server.start();
    }

    public static void main(String[] args) throws IOException {
        BackendServer server = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                Paths.get(args.length > 1 ? args[1] : "stubs/backend/settings.properties"));
        System.out.println("Backend at " + server.url());
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public int credits(String device) {
        return credits.getOrDefault(device, 0);
    }

    public void stop() {
        server.stop(0);
    }

    private String application(Map<String, String> form) throws IOException {
        Properties properties = new Properties();
        try (Reader reader = Files.newBufferedReader(settings)) {
            properties.load(reader);
        }
        String prefix = form.get("package_name") + ".";
        if (properties.stringPropertyNames().stream().noneMatch(name -> name.startsWith(prefix))) {
            return "{\"flag\":false,\"message\":\"Unknown application\"}";
        }
        List<String> data = new ArrayList<>();
        for (String list : LISTS) {
            data.add(quote(list) + ":[" + Arrays.stream(properties.getProperty(prefix + list, "").split(","))
                    .map(String::trim).filter(key -> !key.isEmpty()).map(BackendServer::quote)
                    .collect(Collectors.joining(",")) + "]");
        }
        for (String field : FIELDS) {
            data.add(quote(field) + ":" + quote(properties.getProperty(prefix + field, "")));
        }
        return "{\"flag\":true,\"message\":\"OK\",\"data\":{" + String.join(",", data) + "}}";
    }

    private String impression(Map<String, String> form) {
        String device = form.getOrDefault("mob_imei", "");
        if (device.isEmpty()) {
            device = form.getOrDefault("advertising_id", "");
        }
        int total = credits.merge(device, 1, Integer::sum);
        return "{\"flag\":true,\"message\":\"Impression credited\",\"data\":{\"total\":" + total + "}}";
    }

    private static Map<String, String> form(HttpExchange exchange) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            String[] nameValue = pair.split("=", 2);
            if (nameValue.length == 2) {
                form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8), URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void answer(HttpExchange exchange, String json) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
