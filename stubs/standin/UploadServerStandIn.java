// A stand-in for the maker's upload server: an HTTP server on the loopback address that answers
// every request with 200 and records its path and query. A run points GlobalVariable.uploadBaseUrl
// at baseUrl() so the uploads (VisibleAngleUploader) reach this machine.
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UploadServerStandIn {
    // Each request as sent: raw path and query, e.g. "/AngleCam/VisibleAngle.php?ID=...".
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    // Starts at once on a free port of 127.0.0.1.
    public UploadServerStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().toString());
            byte[] body = "OK".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    // The base the upload names are appended to, e.g. "http://127.0.0.1:PORT/AngleCam/".
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/AngleCam/";
    }

    public void stop() {
        server.stop(0);
    }
}
