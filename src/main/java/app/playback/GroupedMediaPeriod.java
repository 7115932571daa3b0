/*
 * Wraps a media period and passes each call here straight to the wrapped delegate, apart from the
 * null checks Kotlin's Intrinsics add. The one exception is prepare, where the delegate receives a
 * PeriodCallbackRelay built from the player's callback and this wrapper, so preparation callbacks
 * go through the relay. The wrapper also carries the shared GapGroups registry and a pendingGroups
 * list. GroupedMediaSource creates one wrapper per period and, on release, reads that list to
 * lower counts in the registry before releasing the delegate.
 */
package app.playback;

import androidx.media3.exoplayer.LoadingInfo;
import androidx.media3.exoplayer.SeekParameters;
import kotlin.jvm.internal.Intrinsics;
import androidx.media3.exoplayer.source.TrackGroupArray;
import androidx.media3.exoplayer.source.MediaPeriod;
import androidx.media3.exoplayer.source.SampleStream;
import app.playback.GapGroups;
import app.playback.PeriodCallbackRelay;
import java.io.IOException;
import androidx.media3.exoplayer.trackselection.ExoTrackSelection;
import kotlin.collections.EmptyList;

public final class GroupedMediaPeriod implements MediaPeriod {
    public final MediaPeriod delegate;
    public final GapGroups groups;
    /**
     * Declared as Object, but GroupedMediaSource.releasePeriod reads it as an Iterable of
     * TrackGroup, so anything stored here must be iterable and hold only TrackGroup elements. On
     * release, each element lowers that group's count in groups by one, so a group listed twice is
     * lowered twice.
     */
    public Object pendingGroups;
    public GroupedMediaPeriod(MediaPeriod delegate, GapGroups groups) {
        Intrinsics.checkNotNullParameter(groups, "groups");
        this.delegate = delegate;
        this.groups = groups;
        // Starts with an empty group list; GroupedMediaSource.releasePeriod iterates this list when releasing.
        this.pendingGroups = EmptyList.INSTANCE;
    }
    @Override
    public final long getAdjustedSeekPositionUs(long positionUs, SeekParameters seekParameters) {
        // A null seekParameters throws here before the delegate is reached; positionUs is passed
        // through unchanged.
        Intrinsics.checkNotNullParameter(seekParameters, "p1");
        return this.delegate.getAdjustedSeekPositionUs(positionUs, seekParameters);
    }
    @Override
    public final boolean isLoading() {
        return this.delegate.isLoading();
    }
    @Override
    public final long selectTracks(ExoTrackSelection[] selections, boolean[] retainStreams, SampleStream[] currentStreams, boolean[] streamResetFlags, long positionUs) {
        // Only selections, retainStreams and currentStreams are checked; streamResetFlags goes to
        // the delegate unchecked. The delegate fills currentStreams and the flags in place, and
        // its returned position is passed back as is.
        Intrinsics.checkNotNullParameter(selections, "p0");
        Intrinsics.checkNotNullParameter(retainStreams, "p1");
        Intrinsics.checkNotNullParameter(currentStreams, "p2");
        return this.delegate.selectTracks(selections, retainStreams, currentStreams, streamResetFlags, positionUs);
    }
    @Override
    public final long getBufferedPositionUs() {
        return this.delegate.getBufferedPositionUs();
    }
    @Override
    public final long getNextLoadPositionUs() {
        return this.delegate.getNextLoadPositionUs();
    }
    @Override
    public final TrackGroupArray getTrackGroups() {
        // The delegate's result is checked so that a null track group array throws here instead of
        // reaching the player.
        TrackGroupArray trackGroups = this.delegate.getTrackGroups();
        Intrinsics.checkNotNullExpressionValue(trackGroups, "getTrackGroups(...)");
        return trackGroups;
    }
    @Override
    public final long readDiscontinuity() {
        return this.delegate.readDiscontinuity();
    }
    @Override
    public final boolean continueLoading(LoadingInfo loadingInfo) {
        return this.delegate.continueLoading(loadingInfo);
    }
    @Override
    public final void maybeThrowPrepareError() throws IOException {
        this.delegate.maybeThrowPrepareError();
    }
    @Override
    public final void discardBuffer(long positionUs, boolean fromKeyframes) {
        this.delegate.discardBuffer(positionUs, fromKeyframes);
    }
    @Override
    public final long seekToUs(long positionUs) {
        return this.delegate.seekToUs(positionUs);
    }
    @Override
    public final void prepare(MediaPeriod.Callback callback, long positionUs) {
        // This is the only method that does not hand its arguments straight through: the delegate
        // never sees the player's callback itself, only a relay holding that callback and this
        // wrapper.
        this.delegate.prepare(new PeriodCallbackRelay(callback, this), positionUs);
    }
    @Override
    public final void reevaluateBuffer(long positionUs) {
        this.delegate.reevaluateBuffer(positionUs);
    }
}
