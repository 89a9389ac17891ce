// Stands in for the hivoice pronunciation evaluation WebSocket (ws://ws-edu.hivoice.cn:8081/ws/eval/) that
// bookbook/speech/SpeechEvaluator.kt talks to through SpeechWebSocketClient. The app reaches it through the
// "flavor" preferences key "hivoice_url". A session: the config JSON as a text frame, the audio as binary
// frames, then a text frame that is not JSON (the session id) asks for the result, which is worked out from
// the audio received and the reference text of the config.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class HivoiceStandIn {

    /** What one connection sent and what it was answered. */
    public static final class Evaluation {
        public volatile String config;
        public volatile String refText;
        public volatile String evalType;
        public volatile String sessionId;
        public volatile String endMarker;
        public volatile String result;
        final ByteArrayOutputStream audio = new ByteArrayOutputStream();
        volatile int peak;

        public synchronized byte[] audio() {
            return audio.toByteArray();
        }
    }

    private final List<Evaluation> evaluations = new ArrayList<>();
    private Server server;

    public synchronized HivoiceStandIn start() throws Exception {
        if (server != null) return this;
        server = new Server();
        server.setReuseAddr(true);
        server.setDaemon(true);
        server.start();
        if (!server.started.await(10, TimeUnit.SECONDS)) {
            throw new IllegalStateException("hivoice stand-in did not start");
        }
        return this;
    }

    public synchronized void stop() throws InterruptedException {
        if (server == null) return;
        server.stop(1000);
        server = null;
    }

    public int port() {
        return server.getPort();
    }

    /** The value for the "hivoice_url" setting. */
    public String url() {
        return "ws://127.0.0.1:" + port() + "/ws/eval/";
    }

    /** Every connection so far, oldest first. */
    public List<Evaluation> evaluations() {
        synchronized (evaluations) {
            return new ArrayList<>(evaluations);
        }
    }

    private String answer(Evaluation e) {
        JsonObject reply = new JsonObject();
        byte[] audio = e.audio();
        if (e.config == null) {
            reply.addProperty("errcode", "1");
            reply.addProperty("errmsg", "no config before the end of the session");
            return reply.toString();
        }
        if (e.sessionId != null && !e.sessionId.equals(e.endMarker)) {
            reply.addProperty("errcode", "3");
            reply.addProperty("errmsg", "end marker " + e.endMarker + " is not the session id " + e.sessionId);
            return reply.toString();
        }
        if (audio.length == 0) {
            reply.addProperty("errcode", "2");
            reply.addProperty("errmsg", "no audio received");
            return reply.toString();
        }
        double score = SpeechScore.score(audio.length, e.peak, e.refText);
        JsonObject line = new JsonObject();
        line.addProperty("sample", e.refText);
        line.addProperty("score", score);
        line.addProperty("words", SpeechScore.words(e.refText));
        line.addProperty("begin", 0);
        line.addProperty("end", SpeechScore.durationMs(audio.length));
        JsonArray lines = new JsonArray();
        lines.add(line);
        JsonObject result = new JsonObject();
        result.addProperty("version", "standin-hivoice");
        result.addProperty("standardScore", (float) score);
        result.addProperty("score", score);
        result.addProperty("EvalType", e.evalType);
        result.add("lines", lines);
        reply.addProperty("errcode", "0");
        reply.addProperty("errmsg", "ok");
        reply.add("result", result);
        return reply.toString();
    }

    /** From the config: the first string member whose name holds "text" (reference text), sessionId and mode. */
    private static void readConfig(Evaluation e, JsonObject config) {
        for (Map.Entry<String, JsonElement> m : config.entrySet()) {
            String key = m.getKey().toLowerCase();
            if (!m.getValue().isJsonPrimitive()) continue;
            if (e.refText == null && key.contains("text")) {
                e.refText = m.getValue().getAsString();
            } else if (e.sessionId == null && key.equals("sessionid")) {
                e.sessionId = m.getValue().getAsString();
            } else if (e.evalType == null && (key.contains("evaltype") || key.equals("mode") || key.equals("subscription"))) {
                e.evalType = m.getValue().getAsString();
            }
        }
    }

    private final class Server extends WebSocketServer {
        final CountDownLatch started = new CountDownLatch(1);

        Server() throws Exception {
            super(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0));
        }

        @Override
        public void onOpen(WebSocket conn, ClientHandshake handshake) {
            Evaluation e = new Evaluation();
            conn.setAttachment(e);
            synchronized (evaluations) {
                evaluations.add(e);
            }
        }

        @Override
        public void onMessage(WebSocket conn, String message) {
            Evaluation e = conn.getAttachment();
            JsonElement parsed = null;
            try {
                parsed = JsonParser.parseString(message);
            } catch (Exception ignored) {
                // not JSON: the end marker
            }
            if (parsed != null && parsed.isJsonObject()) {
                e.config = message;
                readConfig(e, parsed.getAsJsonObject());
            } else {
                e.endMarker = message;
                e.result = answer(e);
                conn.send(e.result);
            }
        }

        @Override
        public void onMessage(WebSocket conn, ByteBuffer bytes) {
            Evaluation e = conn.getAttachment();
            byte[] chunk = new byte[bytes.remaining()];
            bytes.get(chunk);
            synchronized (e) {
                e.audio.write(chunk, 0, chunk.length);
                e.peak = Math.max(e.peak, SpeechScore.peak(chunk, chunk.length));
            }
        }

        @Override
        public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        }

        @Override
        public void onError(WebSocket conn, Exception ex) {
            ex.printStackTrace();
        }

        @Override
        public void onStart() {
            started.countDown();
        }
    }
}
