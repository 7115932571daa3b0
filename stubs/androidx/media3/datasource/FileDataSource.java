// Stand-in for Media3's androidx.media3.datasource.FileDataSource.
package androidx.media3.datasource;

import android.net.Uri;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.PlaybackException;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileDataSource extends BaseDataSource {
    /** Creates file data sources. */
    public static final class Factory implements DataSource.Factory {
        @Nullable private TransferListener listener;

        public Factory setListener(@Nullable TransferListener listener) {
            this.listener = listener;
            return this;
        }

        @Override
        public FileDataSource createDataSource() {
            FileDataSource source = new FileDataSource();
            if (listener != null) source.addTransferListener(listener);
            return source;
        }
    }

    /** A failure reading a local file. */
    public static class FileDataSourceException extends DataSourceException {
        public FileDataSourceException(@Nullable String message, @Nullable Throwable cause, int errorCode) {
            super(message, cause, errorCode);
        }
    }

    @Nullable private RandomAccessFile file;
    @Nullable private Uri uri;
    private long bytesRemaining;
    private boolean opened;

    public FileDataSource() {
        super(false);
    }

    @Override
    public long open(DataSpec dataSpec) throws FileDataSourceException {
        Uri uri = dataSpec.uri;
        this.uri = uri;
        transferInitializing(dataSpec);
        try {
            String path = uri.getPath();
            if (path == null) throw new FileNotFoundException(uri.toString());
            file = new RandomAccessFile(path, "r");
            file.seek(dataSpec.position);
            long available = file.length() - dataSpec.position;
            // This stub rejects a start past the end even when a length is given; Media3 checks
            // only the computed remainder, so with a length set it does not reject.
            if (available < 0) {
                throw new FileDataSourceException(null, null, PlaybackException.ERROR_CODE_IO_READ_POSITION_OUT_OF_RANGE);
            }
            bytesRemaining = dataSpec.length == C.LENGTH_UNSET ? available : dataSpec.length;
        } catch (FileNotFoundException e) {
            // Every FileNotFoundException maps to file-not-found here; Media3 reports a permission
            // error for access denials and a distinct error when the URI carries a query or
            // fragment.
            throw new FileDataSourceException(e.getMessage(), e, PlaybackException.ERROR_CODE_IO_FILE_NOT_FOUND);
        } catch (FileDataSourceException e) {
            throw e;
        } catch (IOException e) {
            throw new FileDataSourceException(e.getMessage(), e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED);
        }
        opened = true;
        transferStarted(dataSpec);
        return bytesRemaining;
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws FileDataSourceException {
        if (length == 0) return 0;
        if (bytesRemaining == 0) return C.RESULT_END_OF_INPUT;
        try {
            int bytesRead = file.read(buffer, offset, (int) Math.min(bytesRemaining, length));
            if (bytesRead == -1) return C.RESULT_END_OF_INPUT;
            bytesRemaining -= bytesRead;
            bytesTransferred(bytesRead);
            return bytesRead;
        } catch (IOException e) {
            throw new FileDataSourceException(e.getMessage(), e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED);
        }
    }

    @Nullable
    @Override
    public Uri getUri() { return uri; }

    @Override
    public void close() throws FileDataSourceException {
        uri = null;
        try {
            if (file != null) file.close();
        } catch (IOException e) {
            throw new FileDataSourceException(e.getMessage(), e, PlaybackException.ERROR_CODE_IO_UNSPECIFIED);
        } finally {
            file = null;
            if (opened) {
                opened = false;
                transferEnded();
            }
        }
    }
}
