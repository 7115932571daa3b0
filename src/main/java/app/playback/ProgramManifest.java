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

/**
 * A DASH manifest that copies base's fields and periods but takes its duration from [program].
 */
public final class ProgramManifest extends DashManifest {
    public final DashProgramTiming program;

    public ProgramManifest(DashManifest base, DashProgramTiming program) {
        // The program's duration is converted to milliseconds.
        // Passes false after minBufferTime regardless of base's own value.
        super(base.availabilityStartTimeMs, program.duration.roundToLong(1000L, true), base.minBufferTimeMs, false, base.minUpdatePeriodMs, base.timeShiftBufferDepthMs, base.suggestedPresentationDelayMs, base.publishTimeMs, base.programInformation, base.utcTiming, base.serviceDescription, base.location, periodsOf(base));
        Intrinsics.checkNotNullParameter(program, "program");
        this.program = program;
    }

    // Builds a new list of base's periods (getPeriod for each index below getPeriodCount) rather
    // than sharing base's list.
    private static ArrayList periodsOf(DashManifest base) {
        // An empty base gives an empty range, so the list is empty.
        IntRange indices = RangesKt.until(0, base.getPeriodCount());
        // IntRange is not a Collection, so the initial capacity falls back to 10; the list grows
        // past that if needed.
        ArrayList arrayList = new ArrayList(CollectionsKt.collectionSizeOrDefault(indices, 10));
        IntProgressionIterator it = (IntProgressionIterator) indices.iterator();
        while (it.hasNext()) {
            arrayList.add(base.getPeriod(it.nextInt()));
        }
        return arrayList;
    }
}
