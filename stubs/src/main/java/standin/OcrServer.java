/*
 * Runs a loopback HTTP server whose /ocr handler decodes the base64 image from the JSON body,
 * writes it to a temporary file, runs the tesseract command on it and replies with JSON. Every
 * reply uses HTTP status 200; failures carry code 500 only in the body. Handler threads are
 * daemons, so they do not keep the JVM alive, and useAsOcr points ocr.url at the bound port.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.concurrent.Executors;

/**
 * Stand-in for the OCR service behind util/ocr/OcrClient: POST /ocr with {"image": base64}
 * runs Debian's tesseract (chi_sim+eng) on the image and answers {"code":200,"text":...} or
 * {"code":500,"msg":...}. Listens on 127.0.0.1 only.
 */
public final class OcrServer {
    private final HttpServer server;

    private OcrServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/ocr", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "ocr-standin");
            t.setDaemon(true);
            return t;
        }));
        server.start();
    }

    /** Starts the server on the port (0 = any free port). */
    public static OcrServer start(int port) throws IOException {
        return new OcrServer(port);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** Points the app's OcrClient (system property "ocr.url") at this server. */
    public OcrServer useAsOcr() {
        System.setProperty("ocr.url", url());
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The text tesseract reads in the image file. */
    static String recognize(byte[] image) throws IOException, InterruptedException {
        Path file = Files.createTempFile("ocr", ".img");
        try {
            Files.write(file, image);
            ProcessBuilder pb = new ProcessBuilder("tesseract", file.toString(), "-", "-l", "chi_sim+eng");
            pb.environment().put("OMP_THREAD_LIMIT", "1");
            Process p = pb.start();
            byte[] out = BackendServer.readAll(p.getInputStream());
            byte[] err = BackendServer.readAll(p.getErrorStream());
            if (p.waitFor() != 0) {
                throw new IOException("tesseract: " + new String(err, StandardCharsets.UTF_8).trim());
            }
            // Chinese has no spaces between characters; tesseract's chi_sim puts some in.
            return new String(out, StandardCharsets.UTF_8).trim()
                    .replaceAll("(?<=[\\u4e00-\\u9fff]) +(?=[\\u4e00-\\u9fff])", "");
        } finally {
            Files.deleteIfExists(file);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        JsonObject answer = new JsonObject();
        try {
            String body = new String(BackendServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            String image = JsonParser.parseString(body).getAsJsonObject().get("image").getAsString();
            String text = recognize(Base64.getDecoder().decode(image));
            answer.addProperty("code", 200);
            answer.addProperty("text", text);
        } catch (Exception e) {
            answer.addProperty("code", 500);
            answer.addProperty("msg", "识别失败：" + e.getMessage());
        }
        byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    /** Standalone: [--port 8471]. */
    public static void main(String[] args) throws IOException {
        int port = args.length == 2 && args[0].equals("--port") ? Integer.parseInt(args[1]) : 8471;
        System.out.println("OCR stand-in listening on " + start(port).url());
    }
}
