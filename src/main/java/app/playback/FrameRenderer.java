package app.playback;

import java.util.ArrayDeque;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Queue of software-decoded video frames, known by their presentation times: packets go in through
 * the decode action, and each frame is shown through the render action when the clock reaches it.
 */
public final class FrameRenderer {
    /** Decodes one packet; a Long result is the time of a frame now waiting to be shown. */
    public final Function1 decode;
    /** Shows the next decoded frame, given its time; returns whether a frame was drawn. */
    public final Function1 render;
    /** Ends the stream for the decoder, after the last packet. */
    public final Function0 endOfStream;
    /**
     * Presentation times in decode order. position() treats the head as the earliest due frame.
     */
    public final ArrayDeque<Long> pendingTimestamps = new ArrayDeque<>();

    public FrameRenderer(Function1 decode, Function1 render, Function0 endOfStream) {
        this.decode = decode;
        this.render = render;
        this.endOfStream = endOfStream;
    }

    public final void onPacket(Packet packet) {
        Object frame = decode.invoke(packet);
        // A non-Long result means no frame is waiting, and nothing is queued.
        if (frame instanceof Long) {
            pendingTimestamps.addLast((Long) frame);
        }
    }

    public final void onEnd() {
        endOfStream.invoke();
    }

    /** Shows the frame at the head of the queue; false when none is waiting or none was drawn. */
    public final boolean releaseNextFrame() {
        Long ptsUs = pendingTimestamps.pollFirst();
        // The head is removed even when render returns false, so that frame is dropped rather than
        // tried again.
        return ptsUs != null && Boolean.TRUE.equals(render.invoke(ptsUs));
    }

    /** Shows every frame due at positionUs; returns how many were drawn. */
    public final int position(long positionUs) {
        int drawn = 0;
        // Each pass removes the head, so the loop ends. For example, a queue of 0, 33000 and 66000
        // at position 40000 releases two frames.
        while (!pendingTimestamps.isEmpty() && pendingTimestamps.peekFirst() <= positionUs) {
            if (releaseNextFrame()) {
                drawn++;
            }
        }
        return drawn;
    }
}
