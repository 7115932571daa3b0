// Stand-in for Media3's androidx.media3.exoplayer.upstream.LoaderErrorThrower.
package androidx.media3.exoplayer.upstream;

import java.io.IOException;

public interface LoaderErrorThrower {
    void maybeThrowError() throws IOException;

    void maybeThrowError(int minRetryCount) throws IOException;
}
