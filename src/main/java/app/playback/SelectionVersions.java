/*
 * Two long counters, track and timeline, compared as a pair, so a change in either one makes two
 * instances unequal.
 */
package app.playback;

public final class SelectionVersions {
    public final long track;
    public final long timeline;

    public SelectionVersions(long track, long timeline) {
        this.track = track;
        this.timeline = timeline;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SelectionVersions)) return false;
        SelectionVersions other = (SelectionVersions) obj;
        return this.track == other.track && this.timeline == other.timeline;
    }

    @Override
    public final int hashCode() {
        // E.g. track 1 and timeline 3 hash to 1 * 31 + 3 = 34, while track 3 and timeline 1 give
        // 94, so the fields are not interchangeable.
        return Long.hashCode(this.timeline) + Long.hashCode(this.track) * 31;
    }

    public final String toString() {
        StringBuilder sb = new StringBuilder("YlSelectionVersions(track=");
        sb.append(this.track);
        sb.append(", timeline=");
        sb.append(this.timeline);
        sb.append(")");
        return sb.toString();
    }
}
