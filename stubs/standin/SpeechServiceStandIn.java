// Stands in for the app's speech recognition service (https://speech.example/speechService/) that
// bookbook/speech/SpeechServiceAsrClient.java posts audio chunks to. The app reaches it through the "flavor"
// preferences key "asr_url". Each POST carries sessionID, seqID, isEnd, voiceDataInBase64 and
// speechInfo.text; the answer to the end request is worked out from all audio of the session and that text.
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SpeechServiceStandIn extends HttpStandIn {

    static final String PATH = "/speechService/";

    private final Map<String, AudioSession> sessions = new LinkedHashMap<>();

    @Override
    public SpeechServiceStandIn start() throws java.io.IOException {
        super.start();
        return this;
    }

    /** The value for the "asr_url" setting; the app appends "?sessionID=...". */
    public String serviceUrl() {
        return url(PATH);
    }

    /** Every session so far, oldest first. */
    public List<AudioSession> sessions() {
        synchronized (sessions) {
            return new ArrayList<>(sessions.values());
        }
    }

    @Override
    protected Reply handle(Request request) throws Exception {
        if (!request.path.equals(PATH) && !request.path.equals(PATH.substring(0, PATH.length() - 1))) {
            return Reply.json(404, error(404, "no such path " + request.path).toString());
        }
        if (!"POST".equals(request.method)) {
            return Reply.json(405, error(405, "POST only").toString());
        }
        JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        String sessionId = string(body, "sessionID");
        if (sessionId == null) {
            sessionId = request.query.get("sessionID");
        }
        if (sessionId == null || !body.has("seqID")) {
            return Reply.json(400, error(400, "sessionID and seqID are required").toString());
        }
        int seq = body.get("seqID").getAsInt();
        boolean isEnd = body.has("isEnd") && body.get("isEnd").getAsInt() == 1;
        AudioSession session;
        synchronized (sessions) {
            session = sessions.computeIfAbsent(sessionId, AudioSession::new);
        }
        JsonElement info = body.get("speechInfo");
        if (info != null && info.isJsonObject()) {
            String text = string(info.getAsJsonObject(), "text");
            if (text != null) session.refText = text;
        }
        session.add(seq, AudioSession.decode(string(body, "voiceDataInBase64")), request.bodyText());

        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.addProperty("sessionID", sessionId);
        reply.addProperty("seqID", seq);
        if (!isEnd) {
            reply.addProperty("msg", "received");
            reply.addProperty("bytes", session.audio().length);
            return Reply.json(200, reply.toString());
        }
        // chunks sent before the end request may still be on their way
        boolean complete = session.awaitChunks(seq, 3000);
        byte[] audio = session.audio();
        long duration = SpeechScore.durationMs(audio.length);
        JsonObject result = new JsonObject();
        result.addProperty("refText", session.refText);
        result.addProperty("text", SpeechScore.peak(audio, audio.length) < 100 ? "" : AudioSession.heardText(session.refText, duration));
        result.addProperty("score", SpeechScore.score(audio.length, SpeechScore.peak(audio, audio.length), session.refText));
        result.addProperty("duration", duration);
        result.addProperty("bytes", audio.length);
        result.addProperty("chunks", session.chunkCount());
        result.addProperty("complete", complete);
        reply.addProperty("msg", "ok");
        reply.add("result", result);
        return Reply.json(200, reply.toString());
    }

    static JsonObject error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }
}
