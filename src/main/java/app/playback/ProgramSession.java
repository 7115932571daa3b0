package app.playback;

import androidx.media3.exoplayer.dash.manifest.DashManifest;
import androidx.media3.exoplayer.dash.manifest.ProgramInformation;
import androidx.media3.exoplayer.dash.manifest.ServiceDescriptionElement;
import androidx.media3.exoplayer.dash.manifest.UtcTimingElement;
import kotlin.collections.CollectionsKt;
import kotlin.ranges.IntRange;
import kotlin.ranges.IntProgressionIterator;
import kotlin.ranges.RangesKt;
import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;

public final class ProgramSession extends DashManifest {
    public final DashProgramTiming program;

    public ProgramSession(DashManifest base, DashProgramTiming program) {
        Intrinsics.checkNotNullParameter(program, "program");
        long startTime = base.availabilityStartTimeMs;
        // The program's duration is converted to milliseconds.
        long durationMs = program.duration.d(1000L, true);
        long minBufferTime = base.minBufferTimeMs;
        long updatePeriod = base.minUpdatePeriodMs;
        long bufferDepth = base.timeShiftBufferDepthMs;
        long presentationDelay = base.suggestedPresentationDelayMs;
        long publishTime = base.publishTimeMs;
        ProgramInformation details = base.programInformation;
        UtcTimingElement timingElement = base.utcTiming;
        ServiceDescriptionElement descriptor = base.serviceDescription;
        // Builds a new list from base.b for each index below base.l's size rather than sharing
        // base's list.
        IntRange indices = RangesKt.until(0, base.getPeriodCount());
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
        IntProgressionIterator it = (IntProgressionIterator) indices.iterator();
        while (it.hasNext()) {
            arrayList.add(base.getPeriod(it.nextInt()));
        }
        // Passes false after minBufferTime regardless of base's own value.
        super(startTime, durationMs, minBufferTime, false, updatePeriod, bufferDepth, presentationDelay, publishTime, details, timingElement, descriptor, base.location, arrayList);
        this.program = program;
    }
}
