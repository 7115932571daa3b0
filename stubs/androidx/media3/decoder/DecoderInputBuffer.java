// Stand-in for Media3's androidx.media3.decoder.DecoderInputBuffer (data and time only).
package androidx.media3.decoder;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import java.nio.ByteBuffer;

public class DecoderInputBuffer {
    public static final int BUFFER_REPLACEMENT_MODE_DISABLED = 0;

    @Nullable public Format format;
    @Nullable public ByteBuffer data;
    public long timeUs;
    private int flags;
    private final int bufferReplacementMode;

    public DecoderInputBuffer(int bufferReplacementMode) {
        this.bufferReplacementMode = bufferReplacementMode;
    }

    /**
     * The replacement mode is ignored: this stub allocates a new heap buffer even under
     * BUFFER_REPLACEMENT_MODE_DISABLED, where Media3 throws instead.
     */
    public void ensureSpaceForWrite(int length) {
        if (data == null) {
            data = ByteBuffer.allocate(length);
        } else if (data.capacity() - data.position() < length) {
            ByteBuffer grown = ByteBuffer.allocate(data.position() + length);
            data.flip();
            grown.put(data);
            data = grown;
        }
    }

    public final boolean isEndOfStream() { return (flags & C.BUFFER_FLAG_END_OF_STREAM) != 0; }
    public final void setFlags(int flags) { this.flags = flags; }

    public void clear() {
        flags = 0;
        if (data != null) data.clear();
    }
}
