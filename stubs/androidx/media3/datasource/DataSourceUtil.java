// Stand-in for Media3's androidx.media3.datasource.DataSourceUtil.
package androidx.media3.datasource;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import java.io.IOException;
import java.util.Arrays;

public final class DataSourceUtil {
    private DataSourceUtil() {}

    /** Reads the rest of an opened source into a byte array. */
    public static byte[] readToEnd(DataSource dataSource) throws IOException {
        byte[] data = new byte[1024];
        int position = 0;
        int bytesRead = 0;
        while (bytesRead != C.RESULT_END_OF_INPUT) {
            if (position == data.length) data = Arrays.copyOf(data, data.length * 2);
            bytesRead = dataSource.read(data, position, data.length - position);
            if (bytesRead != C.RESULT_END_OF_INPUT) position += bytesRead;
        }
        return Arrays.copyOf(data, position);
    }

    public static byte[] readExactly(DataSource dataSource, int length) throws IOException {
        byte[] data = new byte[length];
        int position = 0;
        while (position < length) {
            int bytesRead = dataSource.read(data, position, data.length - position);
            if (bytesRead == C.RESULT_END_OF_INPUT) {
                throw new IllegalStateException("Not enough data could be read: " + position + " < " + length);
            }
            position += bytesRead;
        }
        return data;
    }

    public static void closeQuietly(@Nullable DataSource dataSource) {
        try {
            if (dataSource != null) dataSource.close();
        } catch (IOException e) {
            // Ignored.
        }
    }
}
