// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.Period: a Period element, where it starts and its
// adaptation sets (the event streams and the asset identifier the app hands on to the periods that it makes).
package androidx.media3.exoplayer.dash.manifest;

import androidx.annotation.Nullable;
import java.util.Collections;
import java.util.List;

public class Period {
    @Nullable public final String id;
    public final long startMs;
    public final List<AdaptationSet> adaptationSets;
    public final List<EventStream> eventStreams;
    @Nullable public final Descriptor assetIdentifier;

    public Period(@Nullable String id, long startMs, List<AdaptationSet> adaptationSets, List<EventStream> eventStreams,
                  @Nullable Descriptor assetIdentifier) {
        this.id = id;
        this.startMs = startMs;
        this.adaptationSets = Collections.unmodifiableList(adaptationSets);
        this.eventStreams = Collections.unmodifiableList(eventStreams);
        this.assetIdentifier = assetIdentifier;
    }
}
