// Stands in for the WeChat voice recognition API (https://api.pr.weixin.qq.com/cgi-bin/wxvoicereco?cmd=19)
// that bookbook/speech/WechatAsrClient.java posts to. The app reaches it through the "flavor" preferences
// key "wechat_asr_url". Requests: mode "init_stream" (opens a session), then "transmit_stream" with seq,
// is_end and user_voice_form_data (base64 audio); the answer to is_end=1 is worked out from all audio of the
// session and its ref_text.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class WechatAsrStandIn extends HttpStandIn {

    static final String PATH = "/cgi-bin/wxvoicereco";

    private final Map<String, AudioSession> sessions = new LinkedHashMap<>();

    @Override
    public WechatAsrStandIn start() throws java.io.IOException {
        super.start();
        return this;
    }

    /** The value for the "wechat_asr_url" setting. */
    public String apiUrl() {
        return url(PATH) + "?cmd=19";
    }

    /** Every session that sent audio so far, oldest first. */
    public List<AudioSession> sessions() {
        synchronized (sessions) {
            return new ArrayList<>(sessions.values());
        }
    }

    @Override
    protected Reply handle(Request request) throws Exception {
        if (!request.path.equals(PATH)) {
            return Reply.json(404, error(404, "no such path " + request.path));
        }
        if (!"19".equals(request.query.get("cmd"))) {
            return Reply.json(200, error(40035, "invalid cmd " + request.query.get("cmd")));
        }
        JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
        String sessionId = SpeechServiceStandIn.string(body, "session_id");
        String mode = SpeechServiceStandIn.string(body, "mode");
        if (sessionId == null || mode == null) {
            return Reply.json(200, error(41001, "session_id and mode are required"));
        }
        AudioSession session;
        synchronized (sessions) {
            session = sessions.computeIfAbsent(sessionId, AudioSession::new);
        }
        String refText = SpeechServiceStandIn.string(body, "ref_text");
        if (refText != null) session.refText = refText;

        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", 0);
        reply.addProperty("errmsg", "ok");
        reply.addProperty("session_id", sessionId);
        if ("init_stream".equals(mode)) {
            return Reply.json(200, reply.toString());
        }
        if (!"transmit_stream".equals(mode) || !body.has("seq")) {
            return Reply.json(200, error(41002, "unknown mode " + mode + " or no seq"));
        }
        int seq = body.get("seq").getAsInt();
        boolean isEnd = body.has("is_end") && body.get("is_end").getAsInt() == 1;
        session.add(seq, AudioSession.decode(SpeechServiceStandIn.string(body, "user_voice_form_data")), request.bodyText());
        reply.addProperty("seq", seq);
        if (!isEnd) {
            return Reply.json(200, reply.toString());
        }
        // transmit requests sent before the end request may still be on their way
        session.awaitChunks(seq, 3000);
        byte[] audio = session.audio();
        int peak = SpeechScore.peak(audio, audio.length);
        long duration = SpeechScore.durationMs(audio.length);
        double score = SpeechScore.score(audio.length, peak, session.refText);
        String heard = peak < 100 ? "" : AudioSession.heardText(session.refText, duration);
        JsonArray words = new JsonArray();
        for (String w : heard.split("\\s+")) {
            if (!w.isEmpty()) words.add(w);
        }
        JsonObject result = new JsonObject();
        result.addProperty("ref_text", session.refText);
        result.addProperty("result", heard);
        result.addProperty("total_score", score);
        result.addProperty("voice_duration", duration);
        result.addProperty("voice_bytes", audio.length);
        result.add("words", words);
        reply.add("result", result);
        return Reply.json(200, reply.toString());
    }

    private static String error(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", msg);
        return o.toString();
    }
}
