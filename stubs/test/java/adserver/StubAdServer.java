package adserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Stand-in for the ad services this SDK talks to (the ad gateway, the image CDN, the tracking
 * endpoints and the file host), for runs and tests only. It listens on 127.0.0.1 on a free port
 * and computes every answer from the request:
 * <ul>
 * <li>/echo/...: a GET answers "GET " and the path and query; a POST answers the body it received.</li>
 * <li>/files/NAME: {@link #fileBytes(String)} of the path.</li>
 * <li>/images/NAME.png: a small solid-colour PNG.</li>
 * <li>/track/...: an empty 200; every request is counted, see {@link #hits(String)}.</li>
 * <li>/gateway: reads the JSON body and answers an ad for its placementId, whose image, click and
 * show URLs point at this server; a placement id that is not all digits has no ad.</li>
 * </ul>
 * A "delay=MS" query parameter holds any answer back that long. Any other path gets a 404.
 */
public class StubAdServer {
    private final HttpServer server;
    private final List<String> received = Collections.synchronizedList(new ArrayList<String>());

    public StubAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", this::handle);
        server.start();
    }

    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /** Number of requests received for this path, whatever their query. */
    public int hits(String path) {
        int count = 0;
        synchronized (received) {
            for (String uri : received) {
                if (uri.equals(path) || uri.startsWith(path + "?")) {
                    count++;
                }
            }
        }
        return count;
    }

    /** Path and query of every request received, in order. */
    public List<String> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** The bytes served for a file path: 4 KiB derived from the path. */
    public static byte[] fileBytes(String path) {
        byte[] bytes = new byte[4096];
        int seed = path.hashCode();
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (seed + i * 31);
        }
        return bytes;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        received.add(query == null ? path : path + "?" + query);
        byte[] body = readAll(exchange.getRequestBody());
        try {
            if (query != null && query.matches("(.*&)?delay=\\d+(&.*)?")) {
                Thread.sleep(Long.parseLong(query.replaceAll("(.*&)?delay=(\\d+).*", "$2")));
            }
            if (path.startsWith("/echo/")) {
                boolean post = "POST".equals(exchange.getRequestMethod());
                String uri = query == null ? path : path + "?" + query;
                send(exchange, 200, "text/plain", post ? body : ("GET " + uri).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/files/")) {
                send(exchange, 200, "application/octet-stream", fileBytes(path));
            } else if (path.startsWith("/images/") && path.endsWith(".png")) {
                try (InputStream in = StubAdServer.class.getResourceAsStream("ad.png")) {
                    send(exchange, 200, "image/png", readAll(in));
                }
            } else if (path.startsWith("/track/")) {
                send(exchange, 200, "text/plain", new byte[0]);
            } else if (path.equals("/gateway")) {
                send(exchange, 200, "application/json", gatewayAnswer(body).getBytes(StandardCharsets.UTF_8));
            } else {
                send(exchange, 404, "text/plain", ("no such path " + path).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private String gatewayAnswer(byte[] body) throws Exception {
        JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
        String placementId = request.getString("placementId");
        JSONArray units = new JSONArray();
        if (placementId.matches("\\d+")) {
            JSONObject creative = new JSONObject()
                    .put("clickUrls", new JSONArray().put(url("/track/click/" + placementId)))
                    .put("exposureUrls", new JSONArray().put(url("/track/show/" + placementId)))
                    .put("images", new JSONArray().put(new JSONObject().put("url", url("/images/" + placementId + ".png"))));
            units.put(new JSONObject().put("content", new JSONObject().put("creatives", new JSONArray().put(creative))));
        }
        return new JSONObject()
                .put("requestId", request.optString("requestId"))
                .put("placementId", placementId)
                .put("response", new JSONObject().put("units", units))
                .toString();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
