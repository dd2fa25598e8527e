package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's backend (the real one cannot be had): answers each path with the JSON it
 * was given (answer / answerWhen, or a data file when run on its own), 404 for a path without an
 * answer. The purchase path "api/vip/pay" always answers unpaid. Listens on 127.0.0.1 only.
 */
public final class BackendServer {
    public static final String PAY_PATH = "api/vip/pay";

    private final HttpServer server;
    private boolean stopped;
    private final Map<String, String> answers = new HashMap<>();
    private final Map<String, List<Map.Entry<Map<String, String>, String>>> conditional = new HashMap<>();
    private final Map<String, List<Map<String, String>>> requests = new HashMap<>();

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the server on the port (0 = any free port). */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the app's requests (system property "backend.url") at this server. */
    public BackendServer useAsBackend() {
        System.setProperty("backend.url", url());
        return this;
    }

    public synchronized void stop() {
        if (stopped) return;
        stopped = true;
        server.stop(0);
    }

    private static String key(String path) {
        return path.startsWith("/") ? path.substring(1) : path;
    }

    private static void checkPath(String path) {
        if (key(path).equals(PAY_PATH)) throw new IllegalArgumentException("the purchase stand-in always answers unpaid");
    }

    /** The JSON answer of a path. */
    public synchronized BackendServer answer(String path, String json) {
        checkPath(path);
        answers.put(key(path), json);
        return this;
    }

    /** The JSON answer of a path when every given parameter has the given value (checked first). */
    public synchronized BackendServer answerWhen(String path, Map<String, String> params, String json) {
        checkPath(path);
        conditional.computeIfAbsent(key(path), k -> new ArrayList<>())
                .add(new java.util.AbstractMap.SimpleEntry<>(new HashMap<>(params), json));
        return this;
    }

    /** The parameters (query and form) of each request to the path so far, in order. */
    public synchronized List<Map<String, String>> requests(String path) {
        List<Map<String, String>> list = requests.get(key(path));
        return list == null ? Collections.emptyList() : new ArrayList<>(list);
    }

    private static void parse(String encoded, Map<String, String> into) throws IOException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = key(exchange.getRequestURI().getPath());
        Map<String, String> params = new LinkedHashMap<>();
        parse(exchange.getRequestURI().getRawQuery(), params);
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        if (contentType != null && contentType.startsWith("application/x-www-form-urlencoded")) parse(body, params);
        String answer = null;
        synchronized (this) {
            requests.computeIfAbsent(path, k -> new ArrayList<>()).add(params);
            if (path.equals(PAY_PATH)) {
                JsonObject user = new JsonObject();
                user.addProperty("id", params.getOrDefault("userId", ""));
                user.addProperty("isVip", 0);
                JsonObject unpaid = new JsonObject();
                unpaid.addProperty("code", 200);
                unpaid.addProperty("msg", "未支付");
                unpaid.add("obj", user);
                answer = unpaid.toString();
            }
            for (Map.Entry<Map<String, String>, String> e : conditional.getOrDefault(path, Collections.emptyList())) {
                if (answer == null && params.entrySet().containsAll(e.getKey().entrySet())) answer = e.getValue();
            }
            if (answer == null) answer = answers.get(path);
        }
        byte[] out = (answer == null ? "{\"code\":404,\"msg\":\"no answer for " + path + "\"}" : answer)
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(answer == null ? 404 : 200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    /** Standalone: [--port 8470] [--data answers.json] where the file maps each path to its answer. */
    public static void main(String[] args) throws IOException {
        int port = 8470;
        String data = null;
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("--port")) port = Integer.parseInt(args[i + 1]);
            else if (args[i].equals("--data")) data = args[i + 1];
        }
        BackendServer server = start(port);
        if (data != null) {
            try (Reader reader = Files.newBufferedReader(Paths.get(data), StandardCharsets.UTF_8)) {
                JsonObject all = JsonParser.parseReader(reader).getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : all.entrySet()) {
                    server.answer(e.getKey(), new Gson().toJson(e.getValue()));
                }
            }
        }
        System.out.println("backend stand-in listening on " + server.url());
    }
}
