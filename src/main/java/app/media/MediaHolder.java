/*
 * One final class fills several unrelated roles, chosen by the constructor used and recorded in
 * kind, and the shared fields count, holder and state take a different type and meaning in each
 * role. The roles are: an MPEG-TS timestamp seeker for Media3 binary-search seeking; a dispatcher
 * of media source load events; a nearest-key lookup over a SparseArray; a background HandlerThread
 * with its Handler; an HTTP status line; a Guava splitter; an entry array built into an
 * ImmutableMap; a concatenating media source builder; and view content sensitivity for a Flutter
 * channel. Methods cast the shared fields to the type their own role expects, so a method must
 * only be called on an instance built for its role. Some roles need a call order: start before
 * quit, putEntry or putAll before resolve, and addPlaceholder before buildMediaSource.
 */
package app.media;

import androidx.media3.exoplayer.source.MediaSourceEventListener;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.MediaMetadata;
import androidx.media3.common.Format;


import androidx.media3.common.util.TimestampAdjuster;
import androidx.media3.common.util.Util;
import androidx.media3.common.util.ParsableByteArray;

import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.MediaLoadData;
import androidx.media3.exoplayer.source.LoadEventInfo;
import androidx.media3.exoplayer.source.ConcatenatingMediaSource2;
import androidx.media3.extractor.BinarySearchSeeker;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.common.util.Consumer;
import androidx.media3.extractor.ts.TsUtil;
import android.app.Activity;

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

import com.google.common.base.CharMatcher;
import io.flutter.embedding.engine.systemchannels.SensitiveContentChannel;
import com.google.common.base.Splitter;
import java.util.Iterator;
import com.google.common.collect.ImmutableMap;

public final class MediaHolder implements BinarySearchSeeker.TimestampSeeker, SensitiveContentChannel.SensitiveContentMethodHandler {

    /**
     * Role-dependent integer: thread priority, PID, window index, view id, HTTP status code,
     * cached SparseArray index, entry count or source count.
     */
    public int count;
    /**
     * Role-dependent object: HandlerThread, TimestampAdjuster, MediaPeriodId, Activity, okhttp3
     * Protocol, SparseArray, entry array, CharMatcher or ConcatenatingMediaSource2.Builder.
     */
    public Object holder;
    /**
     * Role-dependent object: Handler, packet buffer, listener list, channel, status text,
     * Splitter, a stored duplicate-key exception, or the MediaItem for the concatenation.
     */
    public Object state;

    /**
     * Fixed at construction; toString reads it to choose its output.
     */
    public final int kind;

    /**
     * Used with start and quit for the thread role, where number becomes the thread priority and
     * text is replaced by the Handler once start runs.
     */
    public MediaHolder(Object object, int number, String text, int kind) {
        this.kind = kind;

        holder = object;
        count = number;
        state = text;
    }

    /**
     * Acts only while holder is set, so a second call does nothing; clearing state drops the
     * Handler tied to the stopped looper.
     */
    public void quit() {
        if(holder != null) {
            ((HandlerThread)holder).quit();
            holder = null;
            state = null;
        }
    }

    public void start() {
        // The second argument is the HandlerThread priority, taken from count.
        Thread thread = new HandlerThread("Sqflite", count);
        holder = thread;
        // The thread must be running before getLooper, which returns null for a thread that is not
        // alive, and a Handler cannot be built on a null looper.
        thread.start();
        state = new Handler(((HandlerThread)holder).getLooper());
    }

    /**
     * Peeks one window of bytes at the current input position into the shared buffer and scans it
     * for a PCR, leaving the real read position for the seeker to move.
     */
    @Override // BinarySearchSeeker.TimestampSeeker
    public BinarySearchSeeker.TimestampSearchResult searchForTimestamp(ExtractorInput input, long targetTimestamp) throws IOException {
        long position = input.getPosition();
        // At most 112800 bytes, exactly 600 packets of 188 bytes; the int cast is in range because
        // of the min.
        int bytesToSearch = (int) Math.min(112800L, input.getLength() - position);
        // The buffer comes from the PID constructor and is reused on every search.
        ParsableByteArray packetBuffer = (ParsableByteArray)this.state;
        packetBuffer.reset(bytesToSearch);
        input.peekFully(packetBuffer.getData(), 0, bytesToSearch);

        return readPcrFromPayload(packetBuffer, position, targetTimestamp);
    }

    /**
     * Replaces the buffer contents with an empty array so the peeked bytes are not held after
     * seeking ends.
     */
    @Override // BinarySearchSeeker.TimestampSeeker
    public void onSeekFinished() {
        ParsableByteArray packetBuffer = (ParsableByteArray)this.state;
        byte[] emptyBytes = Util.EMPTY_BYTE_ARRAY;
        // getClass() acts as a null check on the buffer.
        packetBuffer.getClass();
        packetBuffer.reset(emptyBytes, emptyBytes.length);
    }

    // Scans the buffered 188-byte TS packets (sync byte 71) for PCR values around the target time
    private BinarySearchSeeker.TimestampSearchResult readPcrFromPayload(ParsableByteArray packetBuffer, long position, long targetTimestamp) {
        byte[] data = packetBuffer.getData();
        // After reset the buffer position is 0, so offsets in data are relative to the stream
        // position passed in.
        int start = packetBuffer.getPosition();
        int limit = packetBuffer.limit();
        int lastPcrOffset = -1;
        int lastPacketEnd = -1;
        int searchStart = start;
        // C.TIME_UNSET marks "no time" here and in the dispatch methods below.
        long lastPcrTime = C.TIME_UNSET;
        // bytesLeft is measured from the buffer position, which is moved to each packet end below,
        // so it keeps pace with searchStart.
        while(packetBuffer.bytesLeft() >= 188) {
            int syncOffset = searchStart;
            // Skips to the next sync byte; if it lies too close to the limit for a whole packet,
            // the check below ends the scan.
            while (syncOffset < limit && data[syncOffset] != 71) {
                syncOffset++;
            }
            int packetEnd = syncOffset + 188;
            if (packetEnd > limit) {
                break;
            }
            // count is the PID; packets without a PCR for it yield C.TIME_UNSET and are only
            // stepped over.
            long pcrValue = TsUtil.readPcrFromPacket(packetBuffer, syncOffset, count);
            if(pcrValue != C.TIME_UNSET) {
                // The raw PCR is mapped onto the adjuster's timeline so it can be compared with
                // the target.
                long adjustedTime = ((TimestampAdjuster)this.holder).adjustTsTimestamp(pcrValue);
                if (adjustedTime > targetTimestamp) {
                    // A PCR before the target exists, so the seek lands on that earlier packet
                    // rather than one past the target.
                    if (lastPcrTime != C.TIME_UNSET) {
                        return BinarySearchSeeker.TimestampSearchResult.targetFoundResult(position + ((long)lastPcrOffset));
                    }
                    // The first PCR in the window is already past the target, so the search must
                    // move earlier in the stream.
                    return BinarySearchSeeker.TimestampSearchResult.overestimatedResult(adjustedTime, position);
                }
                // Close enough counts as found: with target 5,000,000 a PCR at 4,950,000 gives
                // 5,050,000 and stops here, while 4,800,000 is only remembered.
                if (100000 + adjustedTime > targetTimestamp) {
                    return BinarySearchSeeker.TimestampSearchResult.targetFoundResult(((long)syncOffset) + position);
                }
                lastPcrTime = adjustedTime;
                lastPcrOffset = syncOffset;
            }
            // Moves the buffer past this packet so bytesLeft and the next sync search start at the
            // following packet.
            packetBuffer.setPosition(packetEnd);
            lastPacketEnd = packetEnd;
            searchStart = lastPacketEnd;
        }
        // When no time passed the target, -2 carries the last time seen and the stream offset just
        // after the last whole packet. With no PCR at all, NO_TIMESTAMP_IN_RANGE_RESULT is returned.
        return lastPcrTime != C.TIME_UNSET ? BinarySearchSeeker.TimestampSearchResult.underestimatedResult(lastPcrTime, position + ((long)lastPacketEnd)) : BinarySearchSeeker.TimestampSearchResult.NO_TIMESTAMP_IN_RANGE_RESULT;
    }

    /**
     * For kind 8, formats an HTTP status line such as "HTTP/1.0 404 Not Found" from protocol,
     * count and state; other kinds use Object.toString.
     */
    @Override
    public String toString() {
        switch (this.kind) {
            case 8:
                StringBuilder stringBuilder = new StringBuilder();
                okhttp3.Protocol protocol = (okhttp3.Protocol) this.holder;
                // Any protocol other than HTTP_1_0 is written as HTTP/1.1.
                if (protocol == okhttp3.Protocol.HTTP_1_0) {
                    stringBuilder.append("HTTP/1.0");
                } else {
                    stringBuilder.append("HTTP/1.1");
                }
                stringBuilder.append(' ');
                stringBuilder.append(this.count);
                stringBuilder.append(' ');
                stringBuilder.append((String) this.state);
                String statusLine = stringBuilder.toString();
                // Kotlin runtime non-null check on the built string.
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(statusLine, "StringBuilder().apply(builderAction).toString()");
                return statusLine;
        }
        return super.toString();
    }

    /**
     * count holds the view id that getContentSensitivity and setContentSensitivity look up in the
     * activity.
     */
    public MediaHolder(int viewId, Activity activity, SensitiveContentChannel channel) {
        kind = 11;

        holder = activity;
        count = viewId;
        state = channel;

        // The channel keeps a reference back to this holder.
        channel.setSensitiveContentMethodHandler(this);
    }

    /**
     * state holds the Splitter used by split.
     */
    public MediaHolder(Splitter splitter) {
        kind = 9;

        state = splitter;

        holder = CharMatcher.none();
        count = Integer.MAX_VALUE;
    }

    /**
     * count starts at -1 so the first getNearestValue call begins at index 0; state keeps the
     * callback.
     */
    public MediaHolder(Consumer callback) {
        kind = 6;

        this.state = callback;
        this.holder = new SparseArray();

        count = -1;
    }

    /**
     * Kind 10 makes room for size key/value pairs in one flat array with no entries yet; any other
     * kind just records size in count.
     */
    public MediaHolder(int size, int kind) {
        this.kind = kind;
        switch (kind) {
            case 10:
                holder = new Object[size * 2];
                this.count = 0;
                return;
            default:
                this.count = size;
                return;
        }
    }

    /**
     * Kind 7 leaves holder null; any other kind starts an empty concatenation builder with count
     * 0.
     */
    public MediaHolder(int kind, byte marker) {
        this.kind = kind;
        switch (kind) {
            case 7:
                return;
            default:
                holder = new ConcatenatingMediaSource2.Builder();
                return;
        }
    }

    /**
     * Sets up the timestamp seeker role: count is the PID, holder the adjuster.
     */
    public MediaHolder(int pid, TimestampAdjuster timestampAdjuster) {
        kind = 2;

        this.count = pid;
        this.holder = timestampAdjuster;
        // pid is handed to TsUtil.readPcrFromPacket with every packet that searchForTimestamp reads.
        state = new ParsableByteArray();
    }

    /**
     * The dispatch methods pass count as the window index and holder as the period id to each
     * listener callback.
     */
    public MediaHolder(CopyOnWriteArrayList listeners, int windowIndex, MediaSource.MediaPeriodId periodId) {
        kind = 5;

        this.state = listeners;
        this.count = windowIndex;
        this.holder = periodId;
    }

    /**
     * Below API 35 no view is looked up and the result is always not sensitive.
     */
    public int getContentSensitivity() {
        int viewId = count;
        if (Build.VERSION.SDK_INT >= 35) {
            View view = ((Activity)holder).findViewById(viewId);
            if (view == null) {
                // A missing view is reported as an argument error rather than a default value.
                throw new IllegalArgumentException("FlutterView with ID " + viewId + "not found");
            }
            return view.getContentSensitivity();
        }
        return View.CONTENT_SENSITIVITY_NOT_SENSITIVE;
    }

    /**
     * holder is the last timestamp as a Long; a null timestamp is treated as expired.
     */
    public boolean isExpired(long now) {
        Long timestamp = (Long)holder;
        if(timestamp == null) {
            return true;
        }
        // Exactly 60000 counts as expired: now 160000 with timestamp 100000 returns true.
        return (now - timestamp) >= 60000; // one minute
    }

    /**
     * Requires API 35; on older devices it throws instead of silently doing nothing.
     */
    public void setContentSensitivity(int sensitivity) {
        int viewId = this.count;
        if (Build.VERSION.SDK_INT < 35) {
            throw new IllegalStateException("isSupported() should be called before attempting to set content sensitivity as it is not supported on this device.");
        }

        Activity activity = (Activity)this.holder;
        View view = activity.findViewById(viewId);
        if (view == null) {
            throw new IllegalArgumentException("FlutterView with ID " + viewId + "not found");
        }

        // An unchanged value returns early, avoiding a needless redraw.
        if(view.getContentSensitivity() == sensitivity) {
            return;
        }

        view.setContentSensitivity(sensitivity);
        // Invalidating makes the view redraw with the new setting.
        view.invalidate();
    }

    /**
     * With checkDuplicates, a duplicate-key exception stored by an earlier build or by this build
     * is thrown; without it the map keeps each key's last value.
     */
    public com.google.common.collect.ImmutableMap resolve(boolean checkDuplicates) {
        if(checkDuplicates) {
            IllegalArgumentException duplicate = (IllegalArgumentException) state;
            if(duplicate != null) throw duplicate;
        }
        com.google.common.collect.ImmutableMap result = createMap(count, (Object[]) holder, this);
        if(checkDuplicates) {
            IllegalArgumentException duplicate = (IllegalArgumentException) state;
            if(duplicate != null) throw duplicate;
        }
        return result;
    }

    // Guava's RegularImmutableMap.create through the public builder: a repeated key keeps its last
    // value, and the duplicate-key exception is left in the holder's state.
    private static com.google.common.collect.ImmutableMap createMap(int size, Object[] entries, MediaHolder owner) {
        // Entries are stored as key, value pairs: entry i sits at 2*i and 2*i+1.
        ImmutableMap.Builder map = ImmutableMap.builderWithExpectedSize(size);
        for (int i = 0; i < size; i++) {
            map.put(entries[2 * i], entries[2 * i + 1]);
        }
        try {
            // Throws IllegalArgumentException when two entries share a key.
            return map.buildOrThrow();
        } catch (IllegalArgumentException duplicate) {
            // The exception is kept so resolve can rethrow it after the fallback map is built.
            owner.state = duplicate;
            return map.buildKeepingLast();
        }
    }

    // Moves the cached index to the span that contains the given key
    public Object getNearestValue(int key) {
        // count is a cached index that persists between calls, so nearby keys are found in few
        // steps.
        SparseArray sparseArray = (SparseArray)holder;
        if(count == -1) {
            count = 0;
        }

        // Walks back while the key is below the current entry's key, stopping at index 0.
        while(count > 0 && key < sparseArray.keyAt(count)) {
            count--;
        }

        // Walks forward while the next key is at or below the key; with keys 0, 10, 20 and key 15
        // it stops at index 1 and returns the value for 10, and a key below every key returns
        // index 0.
        while(count < sparseArray.size() - 1 && key >= sparseArray.keyAt(count + 1)) {
            count++;
        }

        return sparseArray.valueAt(count);
    }

    /**
     * Fills data type -1, no format, 0, null data and unset times before delegating to the
     * detailed variant.
     */
    public void dispatchLoadCanceled(LoadEventInfo event, int selectionReason) {
        dispatchLoadCanceledDetailed(event, selectionReason, -1, null, 0, null, C.TIME_UNSET, C.TIME_UNSET);
    }
    public void dispatchLoadCanceledDetailed(LoadEventInfo event, int selectionReason, int dataType, Format trackFormat, int selectionData, Object rangeStart, long rangeEnd, long loadDurationMs) {
        // Util.usToMs converts microseconds to milliseconds and leaves C.TIME_UNSET unchanged.
        MediaLoadData loadData = new MediaLoadData(selectionReason, dataType, trackFormat, selectionData, rangeStart, Util.usToMs(rangeEnd), Util.usToMs(loadDurationMs));
        // The lambda reads count and holder when it runs, not when it is created.
        notifyListeners(listener -> listener.onLoadCanceled(count, (MediaSource.MediaPeriodId) holder, event, loadData));
    }
    public void dispatchUpdate(int selectionReason, long rangeStart, long rangeEnd) {
        MediaLoadData loadData = new MediaLoadData(1, selectionReason, null, 3, null, Util.usToMs(rangeStart), Util.usToMs(rangeEnd));
        MediaSource.MediaPeriodId periodId = (MediaSource.MediaPeriodId)this.holder;
        // getClass() null-checks the period id before the lambda captures it.
        periodId.getClass();
        notifyListeners(listener -> listener.onUpstreamDiscarded(count, periodId, loadData));
    }
    public void dispatchLoadCompleted(LoadEventInfo event, int selectionReason) {
        dispatchLoadCompletedDetailed(event, selectionReason, -1, null, 0, null, C.TIME_UNSET, C.TIME_UNSET);
    }
    public void dispatchLoadCompletedDetailed(LoadEventInfo event, int selectionReason, int dataType, Format trackFormat, int selectionData, Object rangeStart, long rangeEnd, long loadDurationMs) {
        MediaLoadData loadData = new MediaLoadData(selectionReason, dataType, trackFormat, selectionData, rangeStart, Util.usToMs(rangeEnd), Util.usToMs(loadDurationMs));
        notifyListeners(listener -> listener.onLoadCompleted(count, (MediaSource.MediaPeriodId) holder, event, loadData));
    }
    public void dispatchLoadStarted(LoadEventInfo event, int selectionData, int selectionReason) {
        dispatchLoadStartedDetailed(event, selectionData, -1, null, 0, null, C.TIME_UNSET, C.TIME_UNSET, selectionReason);
    }
    /**
     * The trailing reason is passed unchanged as the last argument of onLoadStarted.
     */
    public void dispatchLoadStartedDetailed(LoadEventInfo event, int selectionData, int dataType, Format trackFormat, int selectionReason, Object rangeStart, long rangeEnd, long loadDurationMs, int reason) {
        MediaLoadData loadData = new MediaLoadData(selectionData, dataType, trackFormat, selectionReason, rangeStart, Util.usToMs(rangeEnd), Util.usToMs(loadDurationMs));
        notifyListeners(listener -> listener.onLoadStarted(count, (MediaSource.MediaPeriodId) holder, event, loadData, reason));
    }
    public void dispatchLoadError(LoadEventInfo event, int selectionData, int dataType, Format trackFormat, int selectionReason, Object rangeStart, long rangeEnd, long loadDurationMs, IOException error, boolean wasCanceled) {
        MediaLoadData loadData = new MediaLoadData(selectionData, dataType, trackFormat, selectionReason, rangeStart, Util.usToMs(rangeEnd), Util.usToMs(loadDurationMs));
        notifyListeners(listener -> listener.onLoadError(count, (MediaSource.MediaPeriodId) holder, event, loadData, error, wasCanceled));
    }
    /**
     * Same defaults as the simple canceled and completed variants, passing the error and cancel
     * flag through.
     */
    public void dispatchLoadErrorSimple(LoadEventInfo event, int selectionData, IOException error, boolean wasCanceled) {
        dispatchLoadError(event, selectionData, -1, null, 0, null, C.TIME_UNSET, C.TIME_UNSET, error, wasCanceled);
    }

    /**
     * Builds the load data with its end time left unset and hands over an
     * onDownstreamFormatChanged call.
     */
    public void notifyLoadStarted(int selectionData, Format trackFormat, int selectionReason, Object rangeStart, long rangeEnd) {
        MediaLoadData loadData = new MediaLoadData(1, selectionData, trackFormat, selectionReason, rangeStart, Util.usToMs(rangeEnd), C.TIME_UNSET);
        notifyListeners(listener -> listener.onDownstreamFormatChanged(count, (MediaSource.MediaPeriodId) holder, loadData));
    }
    public void notifyListeners(Consumer<MediaSourceEventListener> action) {
    }

    /**
     * Each source is added with an unset placeholder duration; count tracks how many were added.
     */
    public void addPlaceholder(MediaSource request) {
        com.google.common.base.Preconditions.checkState(true, "Progressive media source must define an initial placeholder duration.");
        ConcatenatingMediaSource2.Builder sourcesBuilder = (ConcatenatingMediaSource2.Builder)this.holder;
        this.count++;
        sourcesBuilder.add(request, C.TIME_UNSET);
    }

    public ConcatenatingMediaSource2 buildMediaSource() {
        // buildMediaSource refuses to build before addPlaceholder has added a source.
        com.google.common.base.Preconditions.checkArgument(this.count > 0, "Must add at least one source to the concatenation.");
        // When no MediaItem was stored, a placeholder item with an empty URI and empty id is made
        // and kept in state for later builds.
        if (this.state == null) {
            Uri uri = Uri.EMPTY;
            MediaItem.ClippingConfiguration.Builder builderConfig = new MediaItem.ClippingConfiguration.Builder();
            MediaItem.LiveConfiguration.Builder liveConfig = new MediaItem.LiveConfiguration.Builder();
            MediaItem.RequestMetadata metadata = MediaItem.RequestMetadata.EMPTY;
            MediaItem.LocalConfiguration localConfig = uri != null ? MediaItem.fromUri(uri).localConfiguration : null;

            this.state = new MediaItem.Builder().setMediaId("").setUri(uri).setClippingConfiguration(builderConfig.build()).setLiveConfiguration(liveConfig.build()).setMediaMetadata(MediaMetadata.EMPTY).setRequestMetadata(metadata).build();
        }
        return ((ConcatenatingMediaSource2.Builder)this.holder).setMediaItem((MediaItem)state).build();
    }

    public void putEntry(Object key, Object value) {
        // Two array slots per entry, counting the new one: with count 3 the array needs 8 slots
        // and grows from 6 to exactly 8.
        int requiredLength = (this.count + 1) * 2;
        Object[] entries = (Object[])this.holder;
        if(requiredLength > entries.length) {
            this.holder = Arrays.copyOf(entries, Math.max(entries.length, requiredLength));
        }

        // ImmutableMap.of rejects a null key or value, so such an entry is never stored.
        com.google.common.collect.ImmutableMap.of(key, value);
        int index = this.count;
        Object[] updatedEntries = (Object[])this.holder;
        int offset = index * 2;
        updatedEntries[offset] = key;
        updatedEntries[offset + 1] = value;
        // count advances only after both slots are written.
        this.count = ++index;
    }

    public void putAll(Set other) {
        if(other != null) {
            // Grows the array once for the whole set so the putEntry calls below need no further
            // copies.
            int requiredLength = (other.size() + this.count) * 2;
            Object[] entries = (Object[])this.holder;
            if(requiredLength > entries.length) {
                this.holder = Arrays.copyOf(entries, Math.max(entries.length, requiredLength));
            }
        }
        for(Object item : other) {
            Map.Entry entry = (Map.Entry)item;
            putEntry(entry.getKey(), entry.getValue());
        }
    }

    public List split(CharSequence charSequence) {
        // getClass() null-checks the input and then the splitter before any splitting.
        charSequence.getClass();
        Splitter strategy = (Splitter)state;
        strategy.getClass();
        Iterator parts = strategy.split(charSequence).iterator();
        ArrayList arrayList = new ArrayList();
        while (parts.hasNext()) {
            arrayList.add((String) parts.next());
        }
        // Returns a read-only copy of the parts in split order.
        return Collections.unmodifiableList(arrayList);
    }
}
