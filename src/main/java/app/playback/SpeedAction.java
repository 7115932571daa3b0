package app.playback;

/** Health-check outcome of PlaybackSession.checkHealth: play a live stream at speed to close its latency. */
public final class SpeedAction {
    public final float speed;

    public SpeedAction(float speed) {
        this.speed = speed;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof SpeedAction)) {
            return false;
        }
        // Float.compare treats NaN as equal to NaN and 0.0f as different from -0.0f. This matches
        // Float.hashCode below.
        return Float.compare(this.speed, ((SpeedAction) other).speed) == 0;
    }

    @Override
    public final int hashCode() {
        return Float.hashCode(this.speed);
    }

    @Override
    public final String toString() {
        return "Speed(speed=" + this.speed + ")";
    }
}
