package app.playback

/**
 * The tracks the Media3 loop reports for one check: each entry carries its id and whether the
 * player has it selected.
 */
internal class TrackSnapshot(
    val audioTracks: List<TrackEntry>,
    val videoTracks: List<TrackEntry>,
) {
    /**
     * Fields are read-only; a change in selection needs a new entry.
     */
    class TrackEntry(val id: String, val selected: Boolean)
}
