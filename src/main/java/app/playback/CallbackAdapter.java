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
    public final int kind;
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            // Completes the deferred with the value on success, or with a wrapped failure when the
            // result holds an exception.
            case 0: {
                CompletableDeferred deferred = (CompletableDeferred) this.target;
                Object outcome = obj;
                Throwable failure = outcome instanceof Result.Failure ? ((Result.Failure) outcome).exception : null;
                if (failure == null) {
                    deferred.complete(outcome);
                } else {
                    deferred.completeExceptionally(failure);
                }
                return Unit.INSTANCE;
            }
            case 1: {
                DrmSession2 drmSession2 = (DrmSession2) this.target;
                AndroidProtectedViewAck androidProtectedViewAck = (AndroidProtectedViewAck) obj;
                Intrinsics.checkNotNullParameter(androidProtectedViewAck, "value");
                BuildersKt.launch(drmSession2.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new RetryFetch(drmSession2, androidProtectedViewAck, null));
                return Unit.INSTANCE;
            }
            case 2: {
                RetryingPlaybackSession retryingPlaybackSession = (RetryingPlaybackSession) this.target;
                Throwable cause = (Throwable) obj;
                // The cause is ignored, and any failure cancels the whole session scope.
                CoroutineScopeKt.cancel(retryingPlaybackSession.scope, null);
                return Unit.INSTANCE;
            }
            case 3: {
                PlaybackSession playbackSession = (PlaybackSession) this.target;
                Function0 work = (Function0) obj;
                Intrinsics.checkNotNullParameter(work, "work");
                // The work is posted to the main handler, so it always runs on that thread, never
                // inline.
                playbackSession.mainHandler.post(new CallbackRunnable(work, 0));
                return Unit.INSTANCE;
            }
            case 4: {
                Media3Engine playbackSession3 = (Media3Engine) this.target;
                ErrorKind errorKind = (ErrorKind) obj;
                Intrinsics.checkNotNullParameter(errorKind, "kind");
                // Failures after close are dropped, so the callback does not fire for a closed
                // session.
                if (!playbackSession3.released) {
                    Function2 callback = playbackSession3.listener;
                    if (callback != null) {
                        callback.invoke(playbackSession3.identity, new Failure(errorKind, null));
                    }
                }
                return Unit.INSTANCE;
            }
            case 5: {
                View view = (View) this.target;
                Intrinsics.checkNotNullParameter((OutputToken) obj, "it");
                // 4 is View.INVISIBLE: the view keeps its layout space.
                view.setVisibility(4);
                return Unit.INSTANCE;
            }
            case 6: {
                ResourceRegistry sessionHandle = (ResourceRegistry) this.target;
                RtmpConnection rtmpConnection = (RtmpConnection) obj;
                Intrinsics.checkNotNullParameter(rtmpConnection, "transport");
                // Synchronized on the handle, so removal cannot race other changes to the
                // transports set.
                synchronized (sessionHandle) {
                    ((LinkedHashSet) sessionHandle.trackedResources).remove(rtmpConnection);
                }
                return Unit.INSTANCE;
            }
            case 7: {
                RtmpConnection rtmpConnection2 = (RtmpConnection) this.target;
                ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) obj;
                Intrinsics.checkNotNullParameter(byteArrayOutputStream, "$this$control");
                // Control payload: the two bytes 0 and 3, then the stream id, then 1000.
                byteArrayOutputStream.write(0);
                byteArrayOutputStream.write(3);
                ProtocolChecks.writeUInt32(byteArrayOutputStream, rtmpConnection2.streamId);
                ProtocolChecks.writeUInt32(byteArrayOutputStream, 1000L);
                return Unit.INSTANCE;
            }
            case 8: {
                VideoConstraintsCommand videoConstraintsCommand = (VideoConstraintsCommand) this.target;
                KeyRequestState commandState = (KeyRequestState) obj;
                Intrinsics.checkNotNullParameter(commandState, "$this$acceptedCommand");
                commandState.videoConstraints = videoConstraintsCommand.constraints;
                return Unit.INSTANCE;
            }
            case 9: {
                TrackCommand trackCommand = (TrackCommand) this.target;
                KeyRequestState commandState2 = (KeyRequestState) obj;
                Intrinsics.checkNotNullParameter(commandState2, "$this$acceptedCommand");
                commandState2.selectedTrackId = trackCommand.trackId;
                return Unit.INSTANCE;
            }
            case 10: {
                PowerManager powerManager = (PowerManager) this.target;
                long longValue = (Long) obj;
                // Process CPU time is in milliseconds; multiplying by 1,000,000 gives nanoseconds,
                // matching System.nanoTime(). Thermal status exists only from API 29, so on older
                // devices the flag is null.
                return new SoftwareDecodeObservation(System.nanoTime(), android.os.Process.getElapsedCpuTime() * 1000000, longValue,
                        Build.VERSION.SDK_INT >= 29 ? Boolean.valueOf(powerManager.getCurrentThermalStatus() == 0) : null);
            }
            case 11: {
                Mutex executionHandle = (Mutex) this.target;
                Throwable cause = (Throwable) obj;
                executionHandle.unlock(null);
                return Unit.INSTANCE;
            }
            default:
                // A collection that contains itself is printed as "(this Collection)" instead of
                // recursing.
                return obj == (AbstractCollection) this.target ? "(this Collection)" : String.valueOf(obj);
        }
    }

    public CallbackAdapter(Mutex executionHandle, CancellableContinuation owner) {
        this.kind = 11;
        this.target = executionHandle;
    }
}
