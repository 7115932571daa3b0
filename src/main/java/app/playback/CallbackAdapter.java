package app.playback;

import android.os.Build;
import android.os.PowerManager;
import android.view.View;

import app.android.protocol.AndroidProtectedViewAck;
import app.android.protocol.TrackCommand;
import app.android.protocol.VideoConstraintsCommand;

import java.io.ByteArrayOutputStream;
import java.util.LinkedHashSet;

public final class CallbackAdapter implements M2.l_2 {
    public final int kind;
    public final Object target;

    public CallbackAdapter(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object b(Object obj) {
        switch (this.kind) {
            // Completes the deferred with the value on success, or with a wrapped failure when the
            // result holds an exception.
            case 0: {
                X2.h0_2 deferred = (X2.r_2) this.target;
                Object outcome = ((y2.d_2) obj).k;
                Throwable failure = y2.d_2.a(outcome);
                if (failure == null) {
                    deferred.L(outcome);
                } else {
                    deferred.L(new X2.t_2(failure, false));
                }
                return y2.h_2.a;
            }
            case 1: {
                DrmSession2 drmSession2 = (DrmSession2) this.target;
                AndroidProtectedViewAck androidProtectedViewAck = (AndroidProtectedViewAck) obj;
                N2.j_2.e("value", androidProtectedViewAck);
                X2.z_2.n(drmSession2.scope, new RetryFetch(drmSession2, androidProtectedViewAck, null));
                return y2.h_2.a;
            }
            case 2: {
                RetryingPlaybackSession retryingPlaybackSession = (RetryingPlaybackSession) this.target;
                Throwable cause = (Throwable) obj;
                // The cause is ignored, and any failure cancels the whole session scope.
                X2.z_2.d(retryingPlaybackSession.scope);
                return y2.h_2.a;
            }
            case 3: {
                PlaybackSession playbackSession = (PlaybackSession) this.target;
                M2.a_2 work = (M2.a_2) obj;
                N2.j_2.e("work", work);
                // The work is posted to the main handler, so it always runs on that thread, never
                // inline.
                playbackSession.mainHandler.post(new CallbackRunnable(work, 0));
                return y2.h_2.a;
            }
            case 4: {
                PlaybackSession3 playbackSession3 = (PlaybackSession3) this.target;
                ErrorKind errorKind = (ErrorKind) obj;
                N2.j_2.e("kind", errorKind);
                // Failures after close are dropped, so the callback does not fire for a closed
                // session.
                if (!playbackSession3.isClosed) {
                    M2.p_2 callback = playbackSession3.callback;
                    if (callback != null) {
                        callback.e(playbackSession3.id, new Failure(errorKind, null));
                    }
                }
                return y2.h_2.a;
            }
            case 5: {
                View view = (View) this.target;
                N2.j_2.e("it", (PresenceTarget) obj);
                // 4 is View.INVISIBLE: the view keeps its layout space.
                view.setVisibility(4);
                return y2.h_2.a;
            }
            case 6: {
                SessionHandle sessionHandle = (SessionHandle) this.target;
                RtmpConnection rtmpConnection = (RtmpConnection) obj;
                N2.j_2.e("transport", rtmpConnection);
                // Synchronized on the handle, so removal cannot race other changes to the
                // transports set.
                synchronized (sessionHandle) {
                    ((LinkedHashSet) sessionHandle.transports).remove(rtmpConnection);
                }
                return y2.h_2.a;
            }
            case 7: {
                RtmpConnection rtmpConnection2 = (RtmpConnection) this.target;
                ByteArrayOutputStream byteArrayOutputStream = (ByteArrayOutputStream) obj;
                N2.j_2.e("$this$control", byteArrayOutputStream);
                // Control payload: the two bytes 0 and 3, then the stream id, then 1000.
                byteArrayOutputStream.write(0);
                byteArrayOutputStream.write(3);
                o3.l_2.f0(byteArrayOutputStream, rtmpConnection2.streamId);
                o3.l_2.f0(byteArrayOutputStream, 1000L);
                return y2.h_2.a;
            }
            case 8: {
                VideoConstraintsCommand videoConstraintsCommand = (VideoConstraintsCommand) this.target;
                CommandState commandState = (CommandState) obj;
                N2.j_2.e("$this$acceptedCommand", commandState);
                commandState.videoConstraints = videoConstraintsCommand.constraints;
                return y2.h_2.a;
            }
            case 9: {
                TrackCommand trackCommand = (TrackCommand) this.target;
                CommandState commandState2 = (CommandState) obj;
                N2.j_2.e("$this$acceptedCommand", commandState2);
                commandState2.selectedTrackId = trackCommand.trackId;
                return y2.h_2.a;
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
                f3.c_2 executionHandle = (f3.c_2) this.target;
                Throwable cause = (Throwable) obj;
                executionHandle.e(null);
                return y2.h_2.a;
            }
            default:
                // A collection that contains itself is printed as "(this Collection)" instead of
                // recursing.
                return obj == (z2.c_2) this.target ? "(this Collection)" : String.valueOf(obj);
        }
    }

    public CallbackAdapter(f3.c_2 executionHandle, f3.b_2 owner) {
        this.kind = 11;
        this.target = executionHandle;
    }
}
