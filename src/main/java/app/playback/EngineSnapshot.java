/*
 * Value object holding one moment of engine state: status, timeline, geometry, track lists,
 * decoder mode and identity, metrics, readiness, live state and video selection. Equality and
 * hashing cover every field, so two snapshots built from the same inputs are equal.
 * SnapshotHandler copies an incoming snapshot field by field to swap in the controller's video
 * selection before forwarding it. The constructor rejects a null status, track list, decoder mode
 * or video selection; timeline, geometry, decoderIdentity, metrics and livePlayback may be null.
 */
package app.playback;

import app.android.protocol.AndroidDecoderType;
import app.android.protocol.LivePlaybackStateMessage;
import app.android.protocol.Metrics;
import app.android.protocol.PlaybackStatus;
import app.android.protocol.TimelineMessage;
import app.android.protocol.VideoGeometryMessage;
import app.android.protocol.VideoSelectionMessage;
import java.util.List;
import kotlin.jvm.internal.Intrinsics;

/** Immutable engine state published to the active session listener. */
public final class EngineSnapshot {
  public final PlaybackStatus status;
  public final TimelineMessage timeline;
  public final VideoGeometryMessage geometry;
  /**
   * Both track lists are stored as given, without copying, so later changes to a passed list show
   * through this snapshot.
   */
  public final List audioTracks;
  public final List videoTracks;
  public final AndroidDecoderType decoderMode;
  public final String decoderIdentity;
  public final Metrics metrics;
  /**
   * Part of equality and hashing, so a change in readiness alone makes two snapshots unequal.
   */
  public final boolean reachedReady;
  public final LivePlaybackStateMessage livePlayback;
  public final VideoSelectionMessage videoSelection;

  public EngineSnapshot(PlaybackStatus status, TimelineMessage timeline, VideoGeometryMessage geometry,
      List audioTracks, List videoTracks, AndroidDecoderType decoderMode, String decoderIdentity,
      Metrics metrics, boolean reachedReady, LivePlaybackStateMessage livePlayback,
      VideoSelectionMessage videoSelection) {
    Intrinsics.checkNotNullParameter(status, "status");
    Intrinsics.checkNotNullParameter(audioTracks, "audioTracks");
    Intrinsics.checkNotNullParameter(videoTracks, "videoTracks");
    Intrinsics.checkNotNullParameter(decoderMode, "decoderMode");
    Intrinsics.checkNotNullParameter(videoSelection, "videoSelection");
    this.status = status;
    this.timeline = timeline;
    this.geometry = geometry;
    this.audioTracks = audioTracks;
    this.videoTracks = videoTracks;
    this.decoderMode = decoderMode;
    this.decoderIdentity = decoderIdentity;
    this.metrics = metrics;
    this.reachedReady = reachedReady;
    this.livePlayback = livePlayback;
    this.videoSelection = videoSelection;
  }

  /**
   * Compares fields in declaration order and stops at the first difference; status and decoderMode
   * are compared by identity, the rest through Intrinsics.areEqual, which treats two nulls as
   * equal.
   */
  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof EngineSnapshot)) {
      return false;
    }
    EngineSnapshot that = (EngineSnapshot) other;
    if (status != that.status) {
      return false;
    }
    if (!Intrinsics.areEqual(timeline, that.timeline)) {
      return false;
    }
    if (!Intrinsics.areEqual(geometry, that.geometry)) {
      return false;
    }
    if (!Intrinsics.areEqual(audioTracks, that.audioTracks)) {
      return false;
    }
    if (!Intrinsics.areEqual(videoTracks, that.videoTracks)) {
      return false;
    }
    if (decoderMode != that.decoderMode) {
      return false;
    }
    if (!Intrinsics.areEqual(decoderIdentity, that.decoderIdentity)) {
      return false;
    }
    if (!Intrinsics.areEqual(metrics, that.metrics)) {
      return false;
    }
    if (reachedReady != that.reachedReady) {
      return false;
    }
    if (!Intrinsics.areEqual(livePlayback, that.livePlayback)) {
      return false;
    }
    if (!Intrinsics.areEqual(videoSelection, that.videoSelection)) {
      return false;
    }
    return true;
  }

  /**
   * Folds fields in the same order as equals into a multiply-by-31 hash, roughly ((status * 31 +
   * timeline) * 31 + geometry) * 31 and so on, ending with videoSelection added unmultiplied; int
   * overflow simply wraps.
   */
  @Override
  public final int hashCode() {
    // timeline, geometry, decoderIdentity, metrics and livePlayback may be null and hash to 0; the
    // other fields are null-checked in the constructor.
    int result = status.hashCode() * 31;
    TimelineMessage timeline = this.timeline;
    result = (result + (timeline == null ? 0 : timeline.hashCode())) * 31;
    VideoGeometryMessage geometry = this.geometry;
    result = (result + (geometry == null ? 0 : geometry.hashCode())) * 31;
    result = (audioTracks.hashCode() + result) * 31;
    result = (videoTracks.hashCode() + result) * 31;
    result = (decoderMode.hashCode() + result) * 31;
    String decoderIdentity = this.decoderIdentity;
    result = (result + (decoderIdentity == null ? 0 : decoderIdentity.hashCode())) * 31;
    Metrics metrics = this.metrics;
    result = (result + (metrics == null ? 0 : metrics.hashCode())) * 31;
    // Boolean.hashCode gives 1231 for true and 1237 for false.
    result = (Boolean.hashCode(this.reachedReady) + result) * 31;
    LivePlaybackStateMessage livePlayback = this.livePlayback;
    result = (result + (livePlayback != null ? livePlayback.hashCode() : 0)) * 31;
    return videoSelection.hashCode() + result;
  }

  @Override
  public final String toString() {
    // Lists every field in declaration order inside the fixed label shown, for logging.
    return "YlEngineSnapshot(status=" + status + ", timeline=" + timeline + ", geometry=" + geometry
        + ", audioTracks=" + audioTracks + ", videoTracks=" + videoTracks + ", decoderMode=" + decoderMode
        + ", decoderIdentity=" + decoderIdentity + ", metrics=" + metrics + ", reachedReady=" + reachedReady
        + ", livePlayback=" + livePlayback + ", videoSelection=" + videoSelection + ")";
  }
}
