// Shared by the HTTP stand-ins that take audio in numbered chunks (BackendStandIn's audio upload,
// SpeechServiceStandIn, WechatAsrStandIn): one session's chunks by sequence number. Stands in for no
// server itself. The app sends chunks asynchronously, so they may arrive out of order.
package standin;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public final class AudioSession {

    public final String id;
    /** Reference text last sent with the session. */
    public volatile String refText;
    private final TreeMap<Integer, byte[]> chunks = new TreeMap<>();
    private final List<String> requests = new ArrayList<>();

    AudioSession(String id) {
        this.id = id;
    }

    /** Base64 text as the app sends it (line breaks allowed); null or "" is no audio. */
    static byte[] decode(String base64) {
        if (base64 == null || base64.isEmpty() || "null".equals(base64)) return new byte[0];
        return Base64.getMimeDecoder().decode(base64);
    }

    synchronized void add(int seq, byte[] data, String requestJson) {
        chunks.put(seq, data);
        requests.add(requestJson);
        notifyAll();
    }

    /** Waits up to timeoutMs until chunks 0..lastSeq have all arrived; false if some are still missing. */
    synchronized boolean awaitChunks(int lastSeq, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!complete(lastSeq)) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) return false;
            wait(left);
        }
        return true;
    }

    private boolean complete(int lastSeq) {
        for (int i = 0; i <= lastSeq; i++) {
            if (!chunks.containsKey(i)) return false;
        }
        return true;
    }

    /** All audio received so far, in sequence order. */
    public synchronized byte[] audio() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (Map.Entry<Integer, byte[]> c : chunks.entrySet()) {
            out.write(c.getValue(), 0, c.getValue().length);
        }
        return out.toByteArray();
    }

    public synchronized int chunkCount() {
        return chunks.size();
    }

    /** The request bodies of this session as received, oldest first. */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    /**
     * The reference text's leading words that the audio's length covers at 400 ms a word: what a
     * recogniser would hear of a child reading the text at that pace.
     */
    static String heardText(String refText, long durationMs) {
        if (refText == null) return "";
        long words = durationMs / 400;
        StringBuilder out = new StringBuilder();
        int counted = 0;
        boolean inWord = false;
        for (int i = 0; i < refText.length() && counted <= words; i++) {
            char c = refText.charAt(i);
            boolean han = Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN;
            boolean wordChar = han || Character.isLetterOrDigit(c) || c == '\'';
            if (han || (wordChar && !inWord)) counted++;
            inWord = wordChar && !han;
            if (counted > words) break;
            out.append(c);
        }
        return out.toString().trim();
    }
}
