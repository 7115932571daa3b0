// Stand-in for Media3's androidx.media3.datasource.BaseDataSource: transfer-listener bookkeeping.
package androidx.media3.datasource;

import androidx.annotation.Nullable;
import java.util.ArrayList;

public abstract class BaseDataSource implements DataSource {
    private final boolean isNetwork;
    private final ArrayList<TransferListener> listeners;
    @Nullable private DataSpec dataSpec;

    protected BaseDataSource(boolean isNetwork) {
        this.isNetwork = isNetwork;
        this.listeners = new ArrayList<>(1);
    }

    @Override
    public final void addTransferListener(TransferListener transferListener) {
        if (transferListener == null) throw new NullPointerException();
        if (!listeners.contains(transferListener)) listeners.add(transferListener);
    }

    protected final void transferInitializing(DataSpec dataSpec) {
        for (TransferListener l : listeners) l.onTransferInitializing(this, dataSpec, isNetwork);
    }

    protected final void transferStarted(DataSpec dataSpec) {
        this.dataSpec = dataSpec;
        for (TransferListener l : listeners) l.onTransferStart(this, dataSpec, isNetwork);
    }

    protected final void bytesTransferred(int bytesTransferred) {
        DataSpec spec = dataSpec;
        // Here, and in transferEnded, calls made before transferStarted notify nobody; Media3's
        // class has no such guard.
        if (spec == null) return;
        for (TransferListener l : listeners) l.onBytesTransferred(this, spec, isNetwork, bytesTransferred);
    }

    protected final void transferEnded() {
        DataSpec spec = dataSpec;
        if (spec == null) return;
        for (TransferListener l : listeners) l.onTransferEnd(this, spec, isNetwork);
        dataSpec = null;
    }
}
