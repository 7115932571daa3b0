/*
 * Holds a player's restorable state in final fields: position, live-edge and play intent, chosen
 * audio and video tracks, speed, volume, optional width, height and bitrate caps, a video
 * selection and a DASH video family. equals and hashCode cover all twelve fields. copy$default
 * builds a new point, taking each field from the receiver or the argument according to a bit mask.
 */
package app.playback;

import kotlin.jvm.internal.Intrinsics;
import java.util.List;

public final class RestorePoint {
    public final boolean liveEdge;
    public final Long maxBitrate;
    public final Long maxHeight;
    public final Long maxWidth;
    public final boolean playbackIntended;
    public final long positionMs;
    public final String selectedAudioTrack;
    public final List<String> selectedVideoTracks;
    public final double speed;
    public final double volume;
    public final FixedVideoState videoSelection;
    /**
     * Not among copy$default's parameters, so every copy keeps the receiver's value.
     */
    public final String dashVideoFamily;

    /**
     * A null track list or selection fails Kotlin's null check; the list is stored as given, not
     * copied.
     */
    public RestorePoint(long positionMs, boolean liveEdge, boolean playbackIntended, String selectedAudioTrack, List list, double speed, double volume, Long maxWidth, Long maxHeight, Long maxBitrate, FixedVideoState videoSelection, String dashVideoFamily) {
        Intrinsics.checkNotNullParameter(list, "selectedVideoTracks");
        Intrinsics.checkNotNullParameter(videoSelection, "videoSelection");
        this.positionMs = positionMs;
        this.liveEdge = liveEdge;
        this.playbackIntended = playbackIntended;
        this.selectedAudioTrack = selectedAudioTrack;
        this.selectedVideoTracks = list;
        this.speed = speed;
        this.volume = volume;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.maxBitrate = maxBitrate;
        this.videoSelection = videoSelection;
        this.dashVideoFamily = dashVideoFamily;
    }

    /**
     * Each set bit in mask keeps the receiver's field instead of the argument: 1 position, 2
     * liveEdge, 4 playbackIntended, 8 audio track, 16 video tracks, 32 speed, 64 volume, 128
     * maxWidth, 256 maxHeight, 512 maxBitrate, 1024 videoSelection.
     */
    public static RestorePoint copy$default(RestorePoint restorePoint, long positionMs, boolean liveEdge, boolean playbackIntended, String selectedAudioTrack, List list, double speed, double volume, Long maxWidth, Long maxHeight, Long maxBitrate, FixedVideoState selection, int mask) {
        long newPositionMs = (mask & 1) != 0 ? restorePoint.positionMs : positionMs;
        boolean newLiveEdge = (mask & 2) != 0 ? restorePoint.liveEdge : liveEdge;
        boolean newPlaybackIntended = (mask & 4) != 0 ? restorePoint.playbackIntended : playbackIntended;
        String newAudioTrack = (mask & 8) != 0 ? restorePoint.selectedAudioTrack : selectedAudioTrack;
        List newVideoTracks = (mask & 16) != 0 ? restorePoint.selectedVideoTracks : list;
        double newSpeed = (mask & 32) != 0 ? restorePoint.speed : speed;
        double newVolume = (mask & 64) != 0 ? restorePoint.volume : volume;
        Long newMaxWidth = (mask & 128) != 0 ? restorePoint.maxWidth : maxWidth;
        Long newMaxHeight = (mask & 256) != 0 ? restorePoint.maxHeight : maxHeight;
        Long newMaxBitrate = (mask & 512) != 0 ? restorePoint.maxBitrate : maxBitrate;
        FixedVideoState videoSelection = (mask & 1024) != 0 ? restorePoint.videoSelection : selection;
        String dashVideoFamily = restorePoint.dashVideoFamily;
        // Throws NullPointerException here if restorePoint is null.
        restorePoint.getClass();
        Intrinsics.checkNotNullParameter(newVideoTracks, "selectedVideoTracks");
        Intrinsics.checkNotNullParameter(videoSelection, "videoSelection");
        return new RestorePoint(newPositionMs, newLiveEdge, newPlaybackIntended, newAudioTrack, newVideoTracks, newSpeed, newVolume, newMaxWidth, newMaxHeight, newMaxBitrate, videoSelection, dashVideoFamily);
    }

    /** The same restore point with another video selection (Kotlin's copy(videoSelection = ...)). */
    public final RestorePoint copy(FixedVideoState videoSelection) {
        // Mask 1023 sets bits 1 through 512, so the ten placeholder arguments are ignored; only
        // videoSelection, bit 1024, comes from the argument.
        return copy$default(this, 0L, false, false, null, null, 0.0, 0.0, null, null, null, videoSelection, 1023);
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RestorePoint)) {
            return false;
        }
        RestorePoint restorePoint = (RestorePoint) obj;
        // Doubles compare through Double.compare, so NaN equals NaN and 0.0 differs from -0.0,
        // which matches Double.hashCode below.
        if (this.positionMs != restorePoint.positionMs || this.liveEdge != restorePoint.liveEdge || this.playbackIntended != restorePoint.playbackIntended || !Intrinsics.areEqual(this.selectedAudioTrack, restorePoint.selectedAudioTrack) || !Intrinsics.areEqual(this.selectedVideoTracks, restorePoint.selectedVideoTracks) || Double.compare(this.speed, restorePoint.speed) != 0 || Double.compare(this.volume, restorePoint.volume) != 0 || !Intrinsics.areEqual(this.maxWidth, restorePoint.maxWidth) || !Intrinsics.areEqual(this.maxHeight, restorePoint.maxHeight) || !Intrinsics.areEqual(this.maxBitrate, restorePoint.maxBitrate) || !Intrinsics.areEqual(this.videoSelection, restorePoint.videoSelection) || !Intrinsics.areEqual(this.dashVideoFamily, restorePoint.dashVideoFamily)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Folds fields in constructor order with multiplier 31; each null field adds 0.
        int hash = ((((Long.hashCode(this.positionMs) * 31) + Boolean.hashCode(this.liveEdge)) * 31) + Boolean.hashCode(this.playbackIntended)) * 31;
        String str = this.selectedAudioTrack;
        int hashWithVolume = (((((((hash + (str == null ? 0 : str.hashCode())) * 31) + this.selectedVideoTracks.hashCode()) * 31) + Double.hashCode(this.speed)) * 31) + Double.hashCode(this.volume)) * 31;
        Long width = this.maxWidth;
        int hashWithWidth = (hashWithVolume + (width == null ? 0 : width.hashCode())) * 31;
        Long height = this.maxHeight;
        int hashWithHeight = (hashWithWidth + (height == null ? 0 : height.hashCode())) * 31;
        Long bitrate = this.maxBitrate;
        int hashWithSelection = (((hashWithHeight + (bitrate == null ? 0 : bitrate.hashCode())) * 31) + this.videoSelection.hashCode()) * 31;
        String family = this.dashVideoFamily;
        return hashWithSelection + (family != null ? family.hashCode() : 0);
    }

    @Override
    public final String toString() {
        // The printed class name is YlEngineRestorePoint, followed by the fields in constructor
        // order.
        return "YlEngineRestorePoint(positionMs=" + this.positionMs + ", liveEdge=" + this.liveEdge + ", playbackIntended=" + this.playbackIntended + ", selectedAudioTrack=" + this.selectedAudioTrack + ", selectedVideoTracks=" + this.selectedVideoTracks + ", speed=" + this.speed + ", volume=" + this.volume + ", maxWidth=" + this.maxWidth + ", maxHeight=" + this.maxHeight + ", maxBitrate=" + this.maxBitrate + ", videoSelection=" + this.videoSelection + ", dashVideoFamily=" + this.dashVideoFamily + ")";
    }
}
