/*
 * Packs twelve one-argument callbacks into a single Function1 class. The kind chosen at
 * construction selects the branch that invoke runs, and target holds the object that branch acts
 * on, cast to the type it expects. Most branches return Unit. Kind 10 returns a
 * SoftwareDecodeObservation, and any unknown kind falls to a default that renders a collection
 * element as a string. Branches share no state beyond the target.
 */
package app.playback;

import android.os.Build;
import android.os.PowerManager;
import android.view.View;

import app.android.protocol.AndroidProtectedViewAck;
import app.android.protocol.TrackCommand;
import app.android.protocol.VideoConstraintsCommand;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashSet;

import kotlin.Result;
import kotlin.Unit;
import kotlin.collections.AbstractCollection;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CancellableContinuation;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.sync.Mutex;

public final class CallbackAdapter implements Function1 {
    /**
     * Selects the branch in invoke: 0 through 11 have their own cases, and any other value reaches
     * the default.
     */
    public final int kind;
    /**
     * The object the selected branch works on; its runtime type must match that branch's cast, or
     * invoke throws ClassCastException.
     */
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0: {
                CompletableDeferred deferred = (CompletableDeferred) this.target;
                // A boxed kotlin.Result carries a failure as Result.Failure; any other value is
                // the success value itself and completes the deferred as is.
                Throwable failure = obj instanceof Result.Failure ? ((Result.Failure) obj).exception : null;
                if (failure == null) {
                    deferred.complete(obj);
                } else {
                    deferred.completeExceptionally(failure);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                PlayerDrmHostApi drmHostApi = (PlayerDrmHostApi) this.target;
                AndroidProtectedViewAck androidProtectedViewAck = (AndroidProtectedViewAck) obj;
                Intrinsics.checkNotNullParameter(androidProtectedViewAck, "value");
                // The fetch runs in a new coroutine on the host API's scope, so invoke returns
                // without waiting for it to finish.
                BuildersKt.launch(drmHostApi.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RetryFetch(drmHostApi, androidProtectedViewAck, null));
                return Unit.INSTANCE;
            }
            case 2: {
                RetryingPlaybackSession retryingPlaybackSession = (RetryingPlaybackSession) this.target;
                Throwable cause = (Throwable) obj;
                // Whatever cause arrives, including null, the whole session scope is cancelled
                // with no cancellation cause.
                CoroutineScopeKt.cancel(retryingPlaybackSession.scope, null);
                return Unit.INSTANCE;
            }
            case 3: {
                PlaybackSession playbackSession = (PlaybackSession) this.target;
                Function0 work = (Function0) obj;
                Intrinsics.checkNotNullParameter(work, "work");
                // The work is posted rather than run, so it executes later on the main handler's
                // thread even when invoke is already on that thread.
                playbackSession.mainHandler.post(new CallbackRunnable(work, 0));
                return Unit.INSTANCE;
            }
            case 4: {
                Media3Engine session = (Media3Engine) this.target;
                ErrorKind errorKind = (ErrorKind) obj;
                Intrinsics.checkNotNullParameter(errorKind, "kind");
                // Errors are dropped after release, and also when no listener is set; otherwise
                // the listener gets the session identity and a Failure of this kind.
                if (!session.released) {
                    Function2 callback = session.listener;
                    if (callback != null) {
                        callback.invoke(session.identity, new Failure(errorKind, null));
                    }
                }
                return Unit.INSTANCE;
            }
            case 5: {
                View view = (View) this.target;
                Intrinsics.checkNotNullParameter((OutputToken) obj, "it");
                // INVISIBLE: the view keeps its layout space.
                view.setVisibility(View.INVISIBLE);
                return Unit.INSTANCE;
            }
            case 6: {
                ResourceRegistry registry = (ResourceRegistry) this.target;
                RtmpConnection connection = (RtmpConnection) obj;
                Intrinsics.checkNotNullParameter(connection, "transport");
                // Synchronized on the registry, so removal cannot race other changes to the
                // transports set.
                synchronized (registry) {
                    ((LinkedHashSet) registry.trackedResources).remove(connection);
                }
                return Unit.INSTANCE;
            }
            case 7: {
                RtmpConnection connection = (RtmpConnection) this.target;
                ByteArrayOutputStream stream = (ByteArrayOutputStream) obj;
                Intrinsics.checkNotNullParameter(stream, "$this$control");
                // Appends bytes 0 and 3, then the connection's stream id and the value 1000
                // through writeUInt32, after whatever the stream already holds.
                stream.write(0);
                stream.write(3);
                ProtocolChecks.writeUInt32(stream, connection.streamId);
                ProtocolChecks.writeUInt32(stream, 1000L);
                return Unit.INSTANCE;
            }
            case 8: {
                VideoConstraintsCommand videoConstraintsCommand = (VideoConstraintsCommand) this.target;
                PlayerLease lease = (PlayerLease) obj;
                Intrinsics.checkNotNullParameter(lease, "$this$acceptedCommand");
                // Only this field of the lease changes; kind 9 does the same for the selected
                // track id.
                lease.videoConstraints = videoConstraintsCommand.constraints;
                return Unit.INSTANCE;
            }
            case 9: {
                TrackCommand trackCommand = (TrackCommand) this.target;
                PlayerLease lease = (PlayerLease) obj;
                Intrinsics.checkNotNullParameter(lease, "$this$acceptedCommand");
                lease.selectedTrackId = trackCommand.trackId;
                return Unit.INSTANCE;
            }
            case 10: {
                PowerManager powerManager = (PowerManager) this.target;
                long longValue = (Long) obj;
                // nanoTime is in nanoseconds and getElapsedCpuTime in milliseconds, so CPU time is
                // scaled by 1,000,000 to match; 42 ms becomes 42,000,000. The thermal flag is true
                // only for THERMAL_STATUS_NONE, and null below API 29, where
                // getCurrentThermalStatus does not exist.
                return new SoftwareDecodeObservation(System.nanoTime(), android.os.Process.getElapsedCpuTime() * 1000000, longValue,
                        Build.VERSION.SDK_INT >= 29 ? Boolean.valueOf(powerManager.getCurrentThermalStatus() == PowerManager.THERMAL_STATUS_NONE) : null);
            }
            case 11: {
                Mutex mutex = (Mutex) this.target;
                Throwable cause = (Throwable) obj;
                // unlock with a null owner skips the owner check, but kotlinx throws
                // IllegalStateException if the mutex is not locked, so this must run at most once
                // per lock.
                mutex.unlock(null);
                return Unit.INSTANCE;
            }
            default:
                // Kotlin's AbstractCollection.toString renders each element through this; a
                // collection that contains itself prints as (this Collection) instead of recursing
                // without end.
                return obj == (AbstractCollection) this.target ? "(this Collection)" : String.valueOf(obj);
        }
    }

    /**
     * Fixes kind 11, so invoke unlocks executionHandle.
     */
    public CallbackAdapter(Mutex executionHandle, CancellableContinuation owner) {
        this.kind = 11;
        this.target = executionHandle;
    }
}
