// Stand-in for Media3's androidx.media3.exoplayer.upstream.Loader: runs loadables on a background thread and
// reports back on the looper of the thread that started the load.
package androidx.media3.exoplayer.upstream;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.annotation.Nullable;
import androidx.media3.common.C;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class Loader implements LoaderErrorThrower {
    /** A task that can be loaded (on the loader's thread) and canceled. */
    public interface Loadable {
        void cancelLoad();

        void load() throws IOException;
    }

    /** Receives the outcome of loads, on the thread that started them. */
    public interface Callback<T extends Loadable> {
        default void onLoadStarted(T loadable, long elapsedRealtimeMs, long loadDurationMs, int retryCount) {}

        void onLoadCompleted(T loadable, long elapsedRealtimeMs, long loadDurationMs);

        void onLoadCanceled(T loadable, long elapsedRealtimeMs, long loadDurationMs, boolean released);

        LoadErrorAction onLoadError(T loadable, long elapsedRealtimeMs, long loadDurationMs, IOException error, int errorCount);
    }

    /** Told when the loader has been released. */
    public interface ReleaseCallback {
        void onLoaderReleased();
    }

    /** An error other than an IOException thrown by a loadable. */
    public static final class UnexpectedLoaderException extends IOException {
        public UnexpectedLoaderException(Throwable cause) {
            super("Unexpected " + cause.getClass().getSimpleName() + ": " + cause.getMessage(), cause);
        }
    }

    /** What to do after a failed load. */
    public static final class LoadErrorAction {
        private final int type;
        private final long retryDelayMillis;

        private LoadErrorAction(int type, long retryDelayMillis) {
            this.type = type;
            this.retryDelayMillis = retryDelayMillis;
        }

        public boolean isRetry() {
            return type == ACTION_TYPE_RETRY || type == ACTION_TYPE_RETRY_AND_RESET_ERROR_COUNT;
        }
    }

    private static final int ACTION_TYPE_RETRY = 0;
    private static final int ACTION_TYPE_RETRY_AND_RESET_ERROR_COUNT = 1;
    private static final int ACTION_TYPE_DONT_RETRY = 2;
    private static final int ACTION_TYPE_DONT_RETRY_FATAL = 3;

    /**
     * Media3 also offers public RETRY, RETRY_RESET_ERROR_COUNT and DONT_RETRY actions; this stub
     * exposes only this one and createRetryAction.
     */
    public static final LoadErrorAction DONT_RETRY_FATAL = new LoadErrorAction(ACTION_TYPE_DONT_RETRY_FATAL, C.TIME_UNSET);

    public static LoadErrorAction createRetryAction(boolean resetErrorCount, long retryDelayMillis) {
        return new LoadErrorAction(resetErrorCount ? ACTION_TYPE_RETRY_AND_RESET_ERROR_COUNT : ACTION_TYPE_RETRY, retryDelayMillis);
    }

    private final ExecutorService downloadExecutorService;
    @Nullable private LoadTask<? extends Loadable> currentTask;
    @Nullable private IOException fatalError;

    public Loader(String threadNameSuffix) {
        String name = "ExoPlayer:Loader:" + threadNameSuffix;
        this.downloadExecutorService = Executors.newSingleThreadExecutor(r -> {
            Thread thread = new Thread(r, name);
            // Unlike Media3's loader thread, this one is a daemon thread.
            thread.setDaemon(true);
            return thread;
        });
    }

    public boolean isLoading() { return currentTask != null; }

    /** Starts a load; must be called from a thread with a Looper. Returns the start time. */
    public <T extends Loadable> long startLoading(T loadable, Callback<T> callback, int defaultMinRetryCount) {
        Looper looper = Looper.myLooper();
        if (looper == null) throw new IllegalStateException();
        fatalError = null;
        long startTimeMs = SystemClock.elapsedRealtime();
        new LoadTask<>(looper, loadable, callback, defaultMinRetryCount, startTimeMs).start(0);
        return startTimeMs;
    }

    public void cancelLoading() {
        LoadTask<? extends Loadable> task = currentTask;
        if (task == null) throw new IllegalStateException();
        task.cancel(false);
    }

    public void release() {
        release(null);
    }

    public void release(@Nullable ReleaseCallback callback) {
        if (currentTask != null) currentTask.cancel(true);
        if (callback != null) downloadExecutorService.execute(callback::onLoaderReleased);
        downloadExecutorService.shutdown();
    }

    @Override
    public void maybeThrowError() throws IOException {
        maybeThrowError(Integer.MIN_VALUE);
    }

    @Override
    public void maybeThrowError(int minRetryCount) throws IOException {
        if (fatalError != null) throw fatalError;
        if (currentTask != null) {
            currentTask.maybeThrowError(minRetryCount == Integer.MIN_VALUE ? currentTask.defaultMinRetryCount : minRetryCount);
        }
    }

    private final class LoadTask<T extends Loadable> implements Runnable {
        private final Handler handler;
        private final T loadable;
        private final Callback<T> callback;
        final int defaultMinRetryCount;
        private final long startTimeMs;
        @Nullable private IOException currentError;
        private int errorCount;
        private volatile boolean canceled;
        private boolean released;
        private volatile boolean finished;

        LoadTask(Looper looper, T loadable, Callback<T> callback, int defaultMinRetryCount, long startTimeMs) {
            this.handler = new Handler(looper);
            this.loadable = loadable;
            this.callback = callback;
            this.defaultMinRetryCount = defaultMinRetryCount;
            this.startTimeMs = startTimeMs;
        }

        void maybeThrowError(int minRetryCount) throws IOException {
            if (currentError != null && errorCount > minRetryCount) throw currentError;
        }

        void start(long delayMillis) {
            if (currentTask != null && currentTask != this) throw new IllegalStateException();
            currentTask = this;
            if (delayMillis > 0) {
                handler.postDelayed(this::execute, delayMillis);
            } else {
                execute();
            }
        }

        private void execute() {
            if (canceled) return;
            long nowMs = SystemClock.elapsedRealtime();
            callback.onLoadStarted(loadable, nowMs, nowMs - startTimeMs, errorCount);
            currentError = null;
            downloadExecutorService.execute(this);
        }

        void cancel(boolean released) {
            this.released = released;
            currentError = null;
            canceled = true;
            loadable.cancelLoad();
            handler.removeCallbacksAndMessages(null);
            // Media3 interrupts the loading thread and reports a plain cancel later, with released
            // false, once that thread returns; this stub interrupts nothing and reports it at once
            // with released true.
            if (!finished || released) {
                finish();
                long nowMs = SystemClock.elapsedRealtime();
                callback.onLoadCanceled(loadable, nowMs, nowMs - startTimeMs, true);
            }
        }

        @Override
        public void run() {
            Throwable error = null;
            try {
                if (!canceled) loadable.load();
            } catch (Throwable e) {
                error = e;
            }
            final Throwable result = error;
            handler.post(() -> onLoadFinished(result));
        }

        private void onLoadFinished(@Nullable Throwable error) {
            if (released || finished) return;
            long nowMs = SystemClock.elapsedRealtime();
            long durationMs = nowMs - startTimeMs;
            if (canceled) {
                finish();
                callback.onLoadCanceled(loadable, nowMs, durationMs, false);
                return;
            }
            if (error == null) {
                finish();
                try {
                    callback.onLoadCompleted(loadable, nowMs, durationMs);
                } catch (RuntimeException e) {
                    fatalError = new UnexpectedLoaderException(e);
                }
                return;
            }
            IOException ioError = error instanceof IOException ? (IOException) error : new UnexpectedLoaderException(error);
            currentError = ioError;
            errorCount++;
            LoadErrorAction action = callback.onLoadError(loadable, nowMs, durationMs, ioError, errorCount);
            if (action.type == ACTION_TYPE_DONT_RETRY_FATAL) {
                fatalError = ioError;
                finish();
            } else if (action.type != ACTION_TYPE_DONT_RETRY) {
                if (action.type == ACTION_TYPE_RETRY_AND_RESET_ERROR_COUNT) errorCount = 1;
                long delay = action.retryDelayMillis != C.TIME_UNSET ? action.retryDelayMillis : Math.min((errorCount - 1) * 1000L, 5000L);
                start(delay);
            } else {
                finish();
            }
        }

        private void finish() {
            finished = true;
            if (currentTask == this) currentTask = null;
        }
    }
}
