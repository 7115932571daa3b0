package app.media;

import D1.z_2;

import E.A_2;
import E.B_2;
import E.C_2;
import E.G_2;
import E.v_2;

import H.J_2;
import H.M_2;
import H.x_2;

import a0.C0_2;
import a0.I_2;
import a0.O_2;
import a0.P_2;
import a0.Q_2;
import a0.S_2;
import a0.T_2;
import a0.t_2;
import a0.u_2;

import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.SparseArray;
import android.view.View;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import o1.D_2;
import o1.E_2;
import o1.H_2;
import o1.X_2;
import o1.c0_2;

/**
 * Each constructor fixes kind, and what count, holder and state hold depends on it. Methods cast
 * holder and state to the types their kind stores, so calling a method meant for another kind
 * throws ClassCastException.
 */
public final class MediaHolder implements j0.h_2, S1.h_2 {

    public int count;
    public Object holder;
    public Object state;

    public final int kind;

    public MediaHolder(Object object, int number, String text, int kind) {
        this.kind = kind;

        holder = object;
        count = number;
        state = text;
    }

    @Override // S1.h_2
    public void a() {
        // Clearing both fields makes a second call a no-op.
        if(holder != null) {
            ((HandlerThread)holder).quit();
            holder = null;
            state = null;
        }
    }

    @Override // S1.h_2
    public void b(S1.f_2 task) {
        ((Handler)state).post(task.b);
    }

    @Override // S1.h_2
    public void start() {
        // The HandlerThread constructor takes count as the thread priority.
        Thread thread = new HandlerThread("Sqflite", count);
        holder = thread;
        thread.start();
        // getLooper returns null for a thread that has not started, so this must follow
        // thread.start().
        state = new Handler(((HandlerThread)holder).getLooper());
    }

    @Override // j0.h_2
    public j0.g_2 F(j0.p_2 input, long targetTimestamp) {
        long position = input.getPosition();
        // At most 112800 bytes (600 packets of 188 bytes), and never past the end of the input.
        int bytesToSearch = (int) Math.min(112800L, input.getLength() - position);
        x_2 packetBuffer = (x_2)this.state;
        packetBuffer.J(bytesToSearch);
        // Bytes land at buffer index 0, so a buffer offset plus position gives the stream offset.
        input.z(packetBuffer.a_3, 0, bytesToSearch);

        return readPcrFromPayload(packetBuffer, position, targetTimestamp);
    }

    @Override // j0.h_2
    public void G() {
        x_2 packetBuffer = (x_2)this.state;
        byte[] emptyBytes = M_2.b;
        packetBuffer.getClass();
        packetBuffer.K(emptyBytes.length, emptyBytes);
    }

    // Scans the buffered 188-byte TS packets (sync byte 71) for PCR values around the target time
    private j0.g_2 readPcrFromPayload(x_2 packetBuffer, long position, long targetTimestamp) {
        byte[] data = packetBuffer.a_3;
        int start = packetBuffer.b;
        int limit = packetBuffer.c;
        int lastPcrOffset = -1;
        int lastPacketEnd = -1;
        int searchStart = start;
        // Long.MIN_VALUE + 1 marks "no time" here and in the dispatch methods below.
        long lastPcrTime = -9223372036854775807L;
        while(packetBuffer.a() >= 188) {
            int syncOffset = searchStart;
            while (syncOffset < limit && data[syncOffset] != 71) {
                syncOffset++;
            }
            int packetEnd = syncOffset + 188;
            // A packet cut off by the end of the window is not parsed.
            if (packetEnd > limit) {
                break;
            }
            long pcrValue = o3.d_2.T(packetBuffer, syncOffset, count);
            if(pcrValue != -9223372036854775807L) {
                long adjustedTime = ((J_2)this.holder).b(pcrValue);
                // The first time past the target ends the search. If an earlier PCR was seen, the
                // result points at that earlier packet; otherwise it is -1 with this time and the
                // window start.
                if (adjustedTime > targetTimestamp) {
                    if (lastPcrTime != -9223372036854775807L) {
                        return new j0.g_2(0, -9223372036854775807L, position + ((long)lastPcrOffset));
                    }
                    return new j0.g_2(-1, adjustedTime, position);
                }
                // A time less than 100000 before the target is close enough to return this
                // packet's own offset; e.g. target 5,000,000 and time 4,950,000 gives 5,050,000 >
                // target.
                if (100000 + adjustedTime > targetTimestamp) {
                    return new j0.g_2(0, -9223372036854775807L, ((long)syncOffset) + position);
                }
                lastPcrTime = adjustedTime;
                lastPcrOffset = syncOffset;
            }
            // Consumes the whole packet, so the loop condition sees only the bytes left.
            packetBuffer.M(packetEnd);
            lastPacketEnd = packetEnd;
            searchStart = lastPacketEnd;
        }
        // When no time passed the target, -2 carries the last time seen and the stream offset just
        // after the last whole packet. With no PCR at all, j0.g_2.d is returned.
        return lastPcrTime != -9223372036854775807L ? new j0.g_2(-2, lastPcrTime, position + ((long)lastPacketEnd)) : j0.g_2.d;
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 8:
                StringBuilder stringBuilder = new StringBuilder();
                g3.t_2 protocol = (g3.t_2) this.holder;
                // Any protocol other than HTTP_1_0 is written as HTTP/1.1.
                if (protocol == g3.t_2.HTTP_1_0) {
                    stringBuilder.append("HTTP/1.0");
                } else {
                    stringBuilder.append("HTTP/1.1");
                }
                stringBuilder.append(' ');
                stringBuilder.append(this.count);
                stringBuilder.append(' ');
                stringBuilder.append((String) this.state);
                String statusLine = stringBuilder.toString();
                N2.j_2.d("StringBuilder().apply(builderAction).toString()", statusLine);
                return statusLine;
        }
        return super.toString();
    }

    public MediaHolder(int viewId, x.u_2 flutterView, i2.b_2 timerHandler) {
        kind = 11;

        holder = flutterView;
        count = viewId;
        state = timerHandler;

        // The timer handler keeps a reference back to this holder.
        timerHandler.l = this;
    }

    public MediaHolder(i2.b_2 timerHandler) {
        kind = 9;

        state = timerHandler;

        holder = n1.c_2.l;
        count = Integer.MAX_VALUE;
    }

    public MediaHolder(Q0.d_2 callback) {
        kind = 6;

        this.state = callback;
        this.holder = new SparseArray();

        count = -1;
    }

    public MediaHolder(int size, int kind) {
        this.kind = kind;
        switch (kind) {
            case 10:
                // Two slots per entry: a key followed by its value.
                holder = new Object[size * 2];
                this.count = 0;
                return;
            default:
                this.count = size;
                return;
        }
    }

    public MediaHolder(int kind, byte marker) {
        this.kind = kind;
        switch (kind) {
            case 7:
                return;
            default:
                holder = o1.G_2.j();
                return;
        }
    }

    public MediaHolder(int pid, J_2 timestampAdjuster) {
        kind = 2;

        this.count = pid;
        this.holder = timestampAdjuster;
        // pid is handed to o3.d_2.T with every packet that F reads.
        state = new x_2();
    }

    public MediaHolder(J.g_2 owner) {
        kind = 1;

        b0.d_2 config = new b0.d_2();
        config.a = new A.a_2(4);
        config.c = 3;
        state = config;
        this.holder = owner;
        count = 1;
    }

    public MediaHolder(CopyOnWriteArrayList listeners, int windowIndex, a0.M_2 periodId) {
        kind = 5;

        this.state = listeners;
        this.count = windowIndex;
        this.holder = periodId;
    }

    public int getContentSensitivity() {
        int viewId = count;
        // View content sensitivity exists only from API 35. Older devices get the constant below
        // without any view lookup.
        if (Build.VERSION.SDK_INT >= 35) {
            View view = ((x.u_2)holder).findViewById(viewId);
            if (view == null) {
                throw new IllegalArgumentException(k.g_2.g(viewId, "FlutterView with ID ", "not found"));
            }
            return view.getContentSensitivity();
        }
        // View.CONTENT_SENSITIVITY_NOT_SENSITIVE
        return 2;
    }

    public boolean isExpired(long now) {
        Long timestamp = (Long)holder;
        // A missing timestamp counts as expired, and so does an age of exactly 60000.
        if(timestamp == null) {
            return true;
        }
        return (now - timestamp) >= 60000; // one minute
    }

    public void setContentSensitivity(int sensitivity) {
        int viewId = this.count;
        if (Build.VERSION.SDK_INT < 35) {
            throw new IllegalStateException("isSupported() should be called before attempting to set content sensitivity as it is not supported on this device.");
        }

        x.u_2 flutterView = (x.u_2)this.holder;
        View view = flutterView.findViewById(viewId);
        if (view == null) {
            throw new IllegalArgumentException(k.g_2.g(viewId, "FlutterView with ID ", "not found"));
        }

        // Avoids an invalidate when the value is already set.
        if(view.getContentSensitivity() == sensitivity) {
            return;
        }

        view.setContentSensitivity(sensitivity);
        view.invalidate();
    }

    public c0_2 resolve(boolean checkDuplicates) {
        if(checkDuplicates) {
            H_2 duplicate = (H_2) state;
            if(duplicate != null) throw duplicate.a();
        }
        // this is passed into the call, so the duplicate in state is checked again once it
        // returns.
        c0_2 result = c0_2.b(count, (Object[]) holder, this);
        if(checkDuplicates) {
            H_2 duplicate = (H_2) state;
            if(duplicate != null) throw duplicate.a();
        }
        return result;
    }

    // Moves the cached index to the span that contains the given key
    public Object getNearestValue(int key) {
        SparseArray sparseArray = (SparseArray)holder;
        // -1 marks a cursor that has not been placed yet.
        if(count == -1) {
            count = 0;
        }

        // The cursor moves from where the last lookup left it, so nearby keys cost few steps. It
        // stops on the largest key not above the given key, or on index 0 when the key is below
        // all keys. E.g. keys 0, 10, 20 and key 15 give index 1.
        while(count > 0 && key < sparseArray.keyAt(count)) {
            count--;
        }

        while(count < sparseArray.size() - 1 && key >= sparseArray.keyAt(count + 1)) {
            count++;
        }

        return sparseArray.valueAt(count);
    }

    public void dispatchLoadStarted(a0.D_2 event, int selectionReason) {
        dispatchLoadStartedDetailed(event, selectionReason, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L);
    }
    public void dispatchLoadStartedDetailed(a0.D_2 event, int selectionReason, int dataType, v_2 trackFormat, int selectionData, Object rangeStart, long rangeEnd, long loadDurationMs) {
        I_2 loadData = new I_2(selectionReason, dataType, trackFormat, selectionData, rangeStart, M_2.b0(rangeEnd), M_2.b0(loadDurationMs));
        notifyListeners(new Q_2(this, event, loadData, 1));
    }
    public void dispatchUpdate(int selectionReason, long rangeStart, long rangeEnd) {
        I_2 loadData = new I_2(1, selectionReason, null, 3, null, M_2.b0(rangeStart), M_2.b0(rangeEnd));
        a0.M_2 periodId = (a0.M_2)this.holder;
        periodId.getClass();
        notifyListeners(new O_2(this, periodId, loadData));
    }
    public void dispatchLoadCompleted(a0.D_2 event, int selectionReason) {
        dispatchLoadCompletedDetailed(event, selectionReason, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L);
    }
    public void dispatchLoadCompletedDetailed(a0.D_2 event, int selectionReason, int dataType, v_2 trackFormat, int selectionData, Object rangeStart, long rangeEnd, long loadDurationMs) {
        I_2 loadData = new I_2(selectionReason, dataType, trackFormat, selectionData, rangeStart, M_2.b0(rangeEnd), M_2.b0(loadDurationMs));
        notifyListeners(new Q_2(this, event, loadData, 0));
    }
    public void dispatchLoadCanceled(a0.D_2 event, int selectionData, int selectionReason) {
        dispatchLoadCanceledDetailed(event, selectionData, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L, selectionReason);
    }
    public void dispatchLoadCanceledDetailed(a0.D_2 event, int selectionData, int dataType, v_2 trackFormat, int selectionReason, Object rangeStart, long rangeEnd, long loadDurationMs, int reason) {
        I_2 loadData = new I_2(selectionData, dataType, trackFormat, selectionReason, rangeStart, M_2.b0(rangeEnd), M_2.b0(loadDurationMs));
        notifyListeners(new P_2(this, event, loadData, reason));
    }
    public void dispatchLoadError(a0.D_2 event, int selectionData, int dataType, v_2 trackFormat, int selectionReason, Object rangeStart, long rangeEnd, long loadDurationMs, IOException error, boolean wasCanceled) {
        I_2 loadData = new I_2(selectionData, dataType, trackFormat, selectionReason, rangeStart, M_2.b0(rangeEnd), M_2.b0(loadDurationMs));
        notifyListeners(new S_2(this, event, loadData, error, wasCanceled));
    }
    public void dispatchLoadErrorSimple(a0.D_2 event, int selectionData, IOException error, boolean wasCanceled) {
        dispatchLoadError(event, selectionData, -1, null, 0, null, -9223372036854775807L, -9223372036854775807L, error, wasCanceled);
    }

    public void notifyLoadStarted(int selectionData, v_2 trackFormat, int selectionReason, Object rangeStart, long rangeEnd) {
        I_2 loadData = new I_2(1, selectionData, trackFormat, selectionReason, rangeStart, M_2.b0(rangeEnd), -9223372036854775807L);
        notifyListeners(new z_2(this, 7, loadData));
    }
    public void notifyListeners(H.i_2 renderer) {
        // A CopyOnWriteArrayList iterator walks a snapshot, so listeners added or removed during
        // dispatch do not disturb this loop.
        for(T_2 listenerAndHandler : (CopyOnWriteArrayList<T_2>)this.state) {
            Object listener = listenerAndHandler.b;
            M_2.T(listenerAndHandler.a, new F.k_2(renderer, 28, listener));
        }
    }

    public void addPlaceholder(C0_2 request) {
        a.a_2.t("Progressive media source must define an initial placeholder duration.", true);
        D_2 sourcesBuilder = (D_2)this.holder;
        // count numbers the sources in the order they are added; buildMediaSource needs at least
        // one.
        t_2 placeholder = new t_2(request, this.count++, M_2.O(-9223372036854775807L));
        sourcesBuilder.b(placeholder);
    }

    public u_2 buildMediaSource() {
        a.a_2.i("Must add at least one source to the concatenation.", this.count > 0);
        // The default item is built only once and kept in state for later calls.
        if (((G_2)this.state) == null) {
            Uri uri = Uri.EMPTY;
            int itemConstant = G_2.g;
            D0.b_2 builderConfig = new D0.b_2(1);
            E_2 emptyIterator = o1.G_2.l;
            X_2 emptyList = X_2.o;
            List list = Collections.EMPTY_LIST;
            X_2 emptyEntries = X_2.o;
            B_2 liveConfig = new B_2();
            E.E_2 metadata = E.E_2.a;
            // uri is Uri.EMPTY, which is not null, so localConfig is always built.
            E.D_2 localConfig = uri != null ? new E.D_2(uri, null, null, list, emptyEntries, null, -9223372036854775807L) : null;

            this.state = new G_2("", new A_2(builderConfig), localConfig, new C_2(liveConfig), E.J_2.C, metadata);
        }
        return new u_2((G_2)state, ((D_2)this.holder).f());
    }

    public void putEntry(Object key, Object value) {
        // Key i sits at index 2i and its value at 2i + 1. E.g. with count 3 and an array of length
        // 6, 8 slots are needed, so the array grows.
        int requiredLength = (this.count + 1) * 2;
        Object[] entries = (Object[])this.holder;
        if(requiredLength > entries.length) {
            this.holder = Arrays.copyOf(entries, o1.A_2.e(entries.length, requiredLength));
        }

        // Runs before anything is stored, so if it throws, count and the stored pairs stay as they
        // were.
        o1.q_2.c(key, value);
        int index = this.count;
        Object[] updatedEntries = (Object[])this.holder;
        int offset = index * 2;
        updatedEntries[offset] = key;
        updatedEntries[offset + 1] = value;
        this.count = ++index;
    }

    public void putAll(Set other) {
        if(other != null) {
            // Sizes the array once for all incoming entries, so putEntry does not grow it entry by
            // entry.
            int requiredLength = (other.size() + this.count) * 2;
            Object[] entries = (Object[])this.holder;
            if(requiredLength > entries.length) {
                this.holder = Arrays.copyOf(entries, o1.A_2.e(entries.length, requiredLength));
            }
        }
        for(Object obj : other) {
            Map.Entry entry = (Map.Entry)obj;
            putEntry(entry.getKey(), entry.getValue());
        }
    }

    public List split(CharSequence charSequence) {
        // A null sequence throws NullPointerException here, before any splitting.
        charSequence.getClass();
        i2.b_2 strategy = (i2.b_2)state;
        strategy.getClass();
        n1.l_2 parts = new n1.l_2(strategy, this, charSequence);
        ArrayList arrayList = new ArrayList();
        while (parts.hasNext()) {
            arrayList.add((String) parts.next());
        }
        // Callers get a read-only list.
        return Collections.unmodifiableList(arrayList);
    }
}
