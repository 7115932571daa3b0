package app.playback;

import kotlin.jvm.internal.Intrinsics;
import java.util.ArrayList;

public final class ProgramSession extends Q.c_2 {
    public final DashProgramTiming program;

    public ProgramSession(Q.c_2 base, DashProgramTiming program) {
        Intrinsics.checkNotNullParameter(program, "program");
        long startTime = base.a;
        // The program's duration is converted to milliseconds.
        long durationMs = program.duration.d(1000L, true);
        long minBufferTime = base.c;
        long updatePeriod = base.e;
        long bufferDepth = base.f;
        long presentationDelay = base.g;
        long publishTime = base.h;
        Q.j_2 details = base.k;
        A1.e_2 timingElement = base.i;
        E.B_2 descriptor = base.j;
        // Builds a new list from base.b for each index below base.l's size rather than sharing
        // base's list.
        T2.a_2 indices = F.l_2.W(0, base.l.size());
        ArrayList arrayList = new ArrayList(z2.j_2.t0(indices));
        T2.b_2 it = (T2.b_2) indices.iterator();
        while (it.m) {
            arrayList.add(base.b(it.nextInt()));
        }
        // Passes false after minBufferTime regardless of base's own value.
        super(startTime, durationMs, minBufferTime, false, updatePeriod, bufferDepth, presentationDelay, publishTime, details, timingElement, descriptor, arrayList, base.m);
        this.program = program;
    }
}
