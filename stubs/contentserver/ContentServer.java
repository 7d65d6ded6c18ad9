// Stands in for the app's content server (AppConstants.BASE_URL + "/public_html/android_ads/"):
// a small HTTP server on the loopback address that serves the JSON lists (*.php) and the files
// they name from the data folder stubs/contentserver/data (resolved from the working directory).
// A list "<name>.php" is built from data/<name>.json, read on each request, which holds
// {"table_...":[rows]}; the server answers it as {"success":1,"table_...":[rows]}.
// Any other path is a file under the data folder, sent with its Content-Length; a missing one is 404.
package contentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class ContentServer {

    private static final int PORT = 8765;
    private static final String PREFIX = "/public_html/android_ads/";

    private static HttpServer server;

    private static File dataDir() {
        return new File(System.getProperty("user.dir"), "stubs/contentserver/data");
    }

    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        try {
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            s.createContext("/", ContentServer::handle);
            s.setExecutor(Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "content-server");
                t.setDaemon(true);
                return t;
            }));
            s.start();
            server = s;
        } catch (IOException e) {
            // Another process (or an earlier class loader) already serves this port.
            if (!(e instanceof java.net.BindException)) {
                throw new RuntimeException(e);
            }
        }
    }

    private static void handle(HttpExchange ex) throws IOException {
        try {
            String path = new URI(ex.getRequestURI().toString()).getPath();
            if (!path.startsWith(PREFIX)) {
                send(ex, 404, "Not Found".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            String rel = path.substring(PREFIX.length());
            File root = dataDir();
            if (rel.endsWith(".php") && !rel.contains("/")) {
                File table = new File(root, rel.substring(0, rel.length() - 4) + ".json");
                if (!table.isFile()) {
                    send(ex, 404, "Not Found".getBytes(StandardCharsets.UTF_8), "text/plain");
                    return;
                }
                String rows = new String(Files.readAllBytes(table.toPath()), StandardCharsets.UTF_8).trim();
                // The file holds one object {"table_...":[rows]}; "success" goes in front of its keys.
                String out = "{\"success\":1," + rows.substring(rows.indexOf('{') + 1);
                send(ex, 200, out.getBytes(StandardCharsets.UTF_8), "application/json");
                return;
            }
            File file = new File(root, rel);
            if (!file.isFile()) {
                send(ex, 404, "Not Found".getBytes(StandardCharsets.UTF_8), "text/plain");
                return;
            }
            send(ex, 200, Files.readAllBytes(file.toPath()), "application/octet-stream");
        } catch (Exception e) {
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        ensureStarted();
        System.out.println("Content server on http://127.0.0.1:" + PORT + PREFIX + " from " + dataDir());
        Thread.currentThread().join();
    }
}
