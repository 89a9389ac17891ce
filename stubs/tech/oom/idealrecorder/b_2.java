// Stand-in for IdealRecorder's StatusListener (tech.oom.idealrecorder, github ideastudios/IdealRecorder; no registry
// serves it) under the ProGuard names SpeechManager overrides. Every callback arrives on the main thread; all are
// empty by default.
package tech.oom.idealrecorder;

public class b_2 {
    /** onRecordData: little-endian 16-bit PCM bytes of one read. */
    public void a(byte[] data, int length) {
    }

    /** onStartRecording */
    public void a() {
    }

    /** onFileSaveSuccess */
    public void b(String fileUri) {
    }

    /** onStopRecording */
    public void b() {
    }

    /** onRecordError */
    public void a(int code, String errorMsg) {
    }

    /** onFileSaveFailed */
    public void a(String error) {
    }
}
