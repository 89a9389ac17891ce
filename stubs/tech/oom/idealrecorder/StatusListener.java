// Stand-in for IdealRecorder's StatusListener (tech.oom.idealrecorder, github ideastudios/IdealRecorder; no registry
// serves it), as SpeechManager overrides it. Every callback arrives on the main thread; all are
// empty by default.
package tech.oom.idealrecorder;

public class StatusListener {
    /** onRecordData: little-endian 16-bit PCM bytes of one read. */
    public void onRecordData(byte[] data, int length) {
    }

    public void onStartRecording() {
    }

    public void onFileSaveSuccess(String fileUri) {
    }

    public void onStopRecording() {
    }

    public void onRecordError(int code, String errorMsg) {
    }

    public void onFileSaveFailed(String error) {
    }
}
