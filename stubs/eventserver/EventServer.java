// Stand-in for the event server, which can't be had here: answers GET /inAppLiveStreaming/<streamId> on
// loopback with the JSON of that id in a data file of "<streamId> <JSON>" lines, else 404. See README.
package eventserver;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

public class EventServer {

    public static void main(String[] args) throws IOException {
        start(Path.of(args[0]), Integer.parseInt(args[1]));
    }

    public static HttpServer start(Path dataFile, int port) throws IOException {
        Map<String, String> streams = new HashMap<>();
        for (String line : Files.readAllLines(dataFile)) {
            String[] idAndJson = line.trim().split("\\s+", 2);
            if (idAndJson.length == 2) streams.put(idAndJson[0], idAndJson[1]);
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/inAppLiveStreaming/", exchange -> {
            String json = streams.get(exchange.getRequestURI().getPath().substring("/inAppLiveStreaming/".length()));
            byte[] body = (json == null ? "unknown stream" : json).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(json == null ? 404 : 200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }
}
