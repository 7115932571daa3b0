// Stand-in for io.flutter.embedding.engine.systemchannels.SensitiveContentChannel (Flutter
// embedding): holds the handler that serves the framework's content-sensitivity calls.
package io.flutter.embedding.engine.systemchannels;

public class SensitiveContentChannel {
    private SensitiveContentMethodHandler sensitiveContentMethodHandler;

    /**
     * Flutter's channel calls the handler; this one only stores it.
     */
    public SensitiveContentChannel() {
    }

    public void setSensitiveContentMethodHandler(SensitiveContentMethodHandler handler) {
        this.sensitiveContentMethodHandler = handler;
    }

    public interface SensitiveContentMethodHandler {
        void setContentSensitivity(int requestedContentSensitivity);

        int getContentSensitivity();
    }
}
