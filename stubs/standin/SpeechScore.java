// Shared by the speech stand-ins (HivoiceStandIn, SpeechServiceStandIn, WechatAsrStandIn): works out the
// numbers they answer from the audio received and the reference text sent. Stands in for no server itself.
package standin;

final class SpeechScore {

    /** The recorder sends 16 kHz, 16-bit mono PCM: 32000 bytes a second. */
    static final int BYTES_PER_SECOND = 32000;

    private SpeechScore() {
    }

    static long durationMs(long bytes) {
        return bytes * 1000 / BYTES_PER_SECOND;
    }

    /** Words of the reference text; each CJK character counts as one word. */
    static int words(String refText) {
        if (refText == null) return 0;
        int count = 0;
        boolean inWord = false;
        for (int i = 0; i < refText.length(); i++) {
            char c = refText.charAt(i);
            if (Character.UnicodeScript.of(c) == Character.UnicodeScript.HAN) {
                count++;
                inWord = false;
            } else if (Character.isLetterOrDigit(c) || c == '\'') {
                if (!inWord) count++;
                inWord = true;
            } else {
                inWord = false;
            }
        }
        return count;
    }

    /** Time a child needs to read the reference text aloud: 400 ms a word. */
    static long expectedMs(String refText) {
        return words(refText) * 400L;
    }

    /** Largest absolute 16-bit little-endian sample. */
    static int peak(byte[] pcm, int length) {
        int peak = 0;
        for (int i = 0; i + 1 < length; i += 2) {
            int sample = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
            peak = Math.max(peak, Math.abs(sample));
        }
        return peak;
    }

    /**
     * 0-100: how near the spoken length is to the reference text's reading time. No audio, silence
     * (peak below 100) or no reference text scores 0.
     */
    static double score(long bytes, int peak, String refText) {
        long spoken = durationMs(bytes);
        long expected = expectedMs(refText);
        if (spoken <= 0 || expected <= 0 || peak < 100) return 0;
        return Math.round(1000.0 * Math.min(spoken, expected) / Math.max(spoken, expected)) / 10.0;
    }
}
