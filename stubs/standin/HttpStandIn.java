// Shared plumbing of the local HTTP stand-ins (BackendStandIn, SpeechServiceStandIn, WechatAsrStandIn):
// a JDK HttpServer on 127.0.0.1 with a free port. It stands in for no server by itself.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HttpStandIn {

    /** One request as received. */
    public static final class Request {
        public final String method;
        /** Path without the query, e.g. "/api/config". */
        public final String path;
        public final Map<String, String> query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Request(String method, String path, Map<String, String> query, Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** One answer: status, headers and body bytes. */
    public static final class Reply {
        final int code;
        final Map<String, String> headers = new LinkedHashMap<>();
        final byte[] body;

        public Reply(int code, String contentType, byte[] body) {
            this.code = code;
            this.body = body == null ? new byte[0] : body;
            if (contentType != null) headers.put("Content-Type", contentType);
        }

        public static Reply json(int code, String json) {
            return new Reply(code, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
        }

        public Reply header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }

    static final Gson GSON = new Gson();

    private HttpServer server;
    private ExecutorService executor;

    protected abstract Reply handle(Request request) throws Exception;

    /** Binds 127.0.0.1 on a free port and starts serving; returns this. */
    public synchronized HttpStandIn start() throws IOException {
        if (server != null) return this;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, getClass().getSimpleName());
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server == null) return;
        server.stop(0);
        executor.shutdownNow();
        server = null;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port/" */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** url() + path (a leading "/" is dropped). */
    public String url(String path) {
        return url() + (path.startsWith("/") ? path.substring(1) : path);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath(),
                    parseQuery(exchange.getRequestURI().getRawQuery()), exchange.getRequestHeaders(),
                    readAll(exchange.getRequestBody()));
            reply = handle(request);
        } catch (Exception e) {
            reply = Reply.json(500, "{\"code\":500,\"msg\":" + GSON.toJson(String.valueOf(e)) + "}");
        }
        for (Map.Entry<String, String> h : reply.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        boolean noBody = "HEAD".equals(exchange.getRequestMethod()) || reply.body.length == 0;
        exchange.sendResponseHeaders(reply.code, noBody ? -1 : reply.body.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply.body);
            }
        }
        exchange.close();
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return map;
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }
}
