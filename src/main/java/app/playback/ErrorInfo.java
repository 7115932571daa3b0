package app.playback;

/** A playback failure as the watchdog and live-latency checks report it: category, code, message. */
public final class ErrorInfo {
    public final String category;
    public final String code;
    public final String message;

    public ErrorInfo(String category, String code, String message) {
        this.category = category;
        this.code = code;
        this.message = message;
    }

    @Override
    public final String toString() {
        return "ErrorInfo(category=" + this.category + ", code=" + this.code + ", message=" + this.message + ")";
    }
}
