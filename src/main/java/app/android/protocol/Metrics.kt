package app.android.protocol

/**
 * Playback metrics of a session; a field stays null until it has been measured. The names follow
 * the readers and writers: PlaybackSession's copy masks put decoder resets at 5, reconnects at 10,
 * the period position at 11 and the byte counter at 12, which the FFmpeg engine and its position
 * reporter fill by name (bytesRead). The names at 6 and 9 are a guess.
 */
data class Metrics(
    @JvmField val timeToReadyMs: Long? = null,
    @JvmField val timeToFirstFrameMs: Long? = null,
    @JvmField val rebufferCount: Long? = null,
    @JvmField val rebufferDurationMs: Long? = null,
    @JvmField val droppedFrames: Long? = null,
    @JvmField val decoderResets: Long? = null,
    @JvmField val bitrateBps: Long? = null,
    @JvmField val bufferedAheadMs: Long? = null,
    @JvmField val liveOffsetMs: Long? = null,
    @JvmField val liveLatencyMs: Long? = null,
    @JvmField val reconnectCount: Long? = null,
    @JvmField val positionMs: Long? = null,
    @JvmField val bytesRead: Long? = null,
) {
    /**
     * The Java form of the all-defaults call: each set bit of mask leaves its field null, and the
     * fields after the fourth are always null.
     */
    constructor(timeToReadyMs: Long?, timeToFirstFrameMs: Long?, rebufferCount: Long?, rebufferDurationMs: Long?, mask: Int) : this(
        if (mask and 1 != 0) null else timeToReadyMs,
        if (mask and 2 != 0) null else timeToFirstFrameMs,
        if (mask and 4 != 0) null else rebufferCount,
        if (mask and 8 != 0) null else rebufferDurationMs,
    )

    /**
     * Thirteen elements in declaration order. fromList reads the same indexes, so inserting a
     * field shifts every later index on both sides of the channel.
     */
    fun toList(): List<Any?> = listOf(timeToReadyMs, timeToFirstFrameMs, rebufferCount, rebufferDurationMs, droppedFrames, decoderResets, bitrateBps, bufferedAheadMs, liveOffsetMs, liveLatencyMs, reconnectCount, positionMs, bytesRead)

    /**
     * For example, copy with mask 4096 keeps bytesRead from source and takes the other twelve
     * values as passed. Mask 0 takes every passed value, and mask 8191 keeps source whole.
     */
    companion object {
        // Every element goes through toNullableLong, because a number read from the channel may
        // arrive as an Integer. A null element stays null.
        @JvmStatic
        fun fromList(list: List<Any?>): Metrics = Metrics(PigeonCodec.toNullableLong(list[0]), PigeonCodec.toNullableLong(list[1]), PigeonCodec.toNullableLong(list[2]), PigeonCodec.toNullableLong(list[3]), PigeonCodec.toNullableLong(list[4]), PigeonCodec.toNullableLong(list[5]), PigeonCodec.toNullableLong(list[6]), PigeonCodec.toNullableLong(list[7]), PigeonCodec.toNullableLong(list[8]), PigeonCodec.toNullableLong(list[9]), PigeonCodec.toNullableLong(list[10]), PigeonCodec.toNullableLong(list[11]), PigeonCodec.toNullableLong(list[12]))

        /**
         * Kotlin copy with defaults, as Java calls it: a set bit k of mask keeps field k of source.
         */
        @JvmStatic
        fun copy(source: Metrics, timeToReadyMs: Long?, timeToFirstFrameMs: Long?, rebufferCount: Long?, rebufferDurationMs: Long?, droppedFrames: Long?, decoderResets: Long?, bitrateBps: Long?, bufferedAheadMs: Long?, liveOffsetMs: Long?, liveLatencyMs: Long?, reconnectCount: Long?, positionMs: Long?, bytesRead: Long?, mask: Int): Metrics = Metrics(
            if (mask and 1 != 0) source.timeToReadyMs else timeToReadyMs,
            if (mask and 2 != 0) source.timeToFirstFrameMs else timeToFirstFrameMs,
            if (mask and 4 != 0) source.rebufferCount else rebufferCount,
            if (mask and 8 != 0) source.rebufferDurationMs else rebufferDurationMs,
            if (mask and 16 != 0) source.droppedFrames else droppedFrames,
            if (mask and 32 != 0) source.decoderResets else decoderResets,
            if (mask and 64 != 0) source.bitrateBps else bitrateBps,
            if (mask and 128 != 0) source.bufferedAheadMs else bufferedAheadMs,
            if (mask and 256 != 0) source.liveOffsetMs else liveOffsetMs,
            if (mask and 512 != 0) source.liveLatencyMs else liveLatencyMs,
            if (mask and 1024 != 0) source.reconnectCount else reconnectCount,
            if (mask and 2048 != 0) source.positionMs else positionMs,
            if (mask and 4096 != 0) source.bytesRead else bytesRead,
        )

        /**
         * The form PlaybackSession calls: its 12 values leave out field 9 (liveLatencyMs), so the
         * values after the ninth fill fields 10-12. Field 9 is kept or, where its bit is clear, null.
         */
        @JvmStatic
        fun copy(source: Metrics, timeToReadyMs: Long?, timeToFirstFrameMs: Long?, rebufferCount: Long?, rebufferDurationMs: Long?, droppedFrames: Long?, decoderResets: Long?, bitrateBps: Long?, bufferedAheadMs: Long?, liveOffsetMs: Long?, reconnectCount: Long?, positionMs: Long?, bytesRead: Long?, mask: Int): Metrics =
            copy(source, timeToReadyMs, timeToFirstFrameMs, rebufferCount, rebufferDurationMs, droppedFrames, decoderResets, bitrateBps, bufferedAheadMs, liveOffsetMs, null, reconnectCount, positionMs, bytesRead, mask)
    }
}
