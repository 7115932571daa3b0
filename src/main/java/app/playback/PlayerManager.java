package app.playback;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import app.android.protocol.AndroidDrmHostApiSetup;
import app.android.protocol.AndroidDrmSupportMessage;
import app.android.protocol.AndroidPlayerFlutterApi;
import app.android.protocol.AndroidPlayerHostApiSetup;
import pigeon.AndroidPlayerManagerApi;
import pigeon.AndroidPlayerOpenRequest;
import pigeon.AndroidPlayerOptions;
import app.android.protocol.BridgeException;
import app.android.protocol.ErrorScope;
import app.android.protocol.FailureMessage;
import app.android.protocol.PlayerSnapshot;

/**
 * Tracks player sessions by string id. open() puts a session in pendingSessions, and obtainSession
 * later moves it to activeSessions as a release job.
 */
public final class PlayerManager implements AndroidPlayerManagerApi {
    public final SessionStore drmFactory;
    public final CallManager leases;
    public final M2.a_2 frameGate;
    public final LinkedHashMap pendingSessions;
    public final LinkedHashMap activeSessions;
    public long sessionCounter;
    public boolean closed;
    public final c3.c_2 scope;
    public final r2.f_2 registrar;
    public final io.flutter.embedding.engine.renderer.i_2 textures;
    public final ContextHolder channelState;
    public final T0.d_2 failures;
    public final X2.v_2 dispatcher;
    public boolean suspended;

    public PlayerManager(r2.f_2 binaryMessenger, io.flutter.embedding.engine.renderer.i_2 textures, ContextHolder contextHolder, T0.d_2 failures, SessionStore sessionStore) {
        e3.e_2 defaultDispatcher = X2.H_2.a;
        Y2.e_2 ioDispatcher = c3.n_2.a;
        M2.a_2 gate = new U1.c_2(3);
        this.registrar = binaryMessenger;
        this.textures = textures;
        this.channelState = contextHolder;
        this.failures = failures;
        this.dispatcher = ioDispatcher;
        this.drmFactory = sessionStore;
        this.frameGate = gate;
        this.pendingSessions = new LinkedHashMap();
        this.scope = X2.z_2.a(o3.d_2.P(new X2.p0_2(), this.dispatcher));
        this.activeSessions = new LinkedHashMap();
        this.sessionCounter = 1L;
        this.leases = new CallManager(this.dispatcher);
    }

    /**
     * Returns the existing release job for the id, or starts one from the pending session. Returns
     * null when the id is in neither map, so a release starts at most once per id.
     */
    public final X2.C_2 obtainSession(String str, boolean z10) {
        LinkedHashMap linkedHashMap = this.activeSessions;
        X2.C_2 job = (X2.C_2) linkedHashMap.get(str);
        if (job == null) {
            ChannelSession channelSession = (ChannelSession) this.pendingSessions.remove(str);
            if (channelSession == null) {
                return null;
            }
            io.flutter.embedding.engine.renderer.g_2 renderer = channelSession.renderer;
            PlaybackSession2 playbackSession2 = channelSession.core;
            // closeAll runs synchronously before the release coroutine exists, and its returned
            // list is handed to that coroutine.
            List listCloseAll = channelSession.closeAll();
            ReleaseAllCoroutine releaseAllCoroutine = new ReleaseAllCoroutine(listCloseAll, playbackSession2, renderer, z10, this, null);
            X2.D_2 jobSupport = X2.z_2.b(this.scope, null, releaseAllCoroutine, 1);
            // The job is stored and given its completion handler before start(), so a reentrant
            // call for the same id finds it and the handler cannot miss completion.
            linkedHashMap.put(str, jobSupport);
            jobSupport.I(true, new X2.K_2(1, new ErrorOrRemoveHandler(this, str, 0)));
            jobSupport.start();
            return jobSupport;
        }
        return job;
    }

    /**
     * Any failure releases whatever was allocated so far and is rethrown as a BridgeException with
     * ErrorScope.PLAYER, including the CLOSED and UNSUPPORTED_VERSION cases.
     */
    @Override
    public final PlayerSnapshot open(AndroidPlayerOpenRequest request) {
        AndroidPlayerOptions options = request.options;
        long bufferSize = options.bufferSize;
        Throwable failure;
        ChannelSession channelSession = null;
        PlaybackSession2 playbackSession2 = null;
        io.flutter.embedding.engine.renderer.g_2 texture = null;
        try {
            this.frameGate.a();
            if (this.closed) {
                throw new AudioDecodeException(RtmpErrorCode.CLOSED, null);
            }
            // Only protocol version 7 is accepted, and the returned snapshot reports 7 as well.
            if (request.protocolVersion != 7L) {
                throw new AudioDecodeException(RtmpErrorCode.UNSUPPORTED_VERSION, null);
            }
            o3.d_2.Q(bufferSize, true);
            ContextHolder contextHolder = this.channelState;
            o3.d_2.Q(bufferSize, true);
            // The numeric id comes from the shared ContextHolder counter. The string id joins this
            // manager's counter with a random UUID, so the first id is "p1-" followed by a UUID.
            long sessionId = contextHolder.counter += 1L;
            String str = "p" + this.sessionCounter++ + "-" + UUID.randomUUID();
            texture = this.textures.e();
            VideoSurface videoSurface = new VideoSurface(texture);
            playbackSession2 = new PlaybackSession2(sessionId, options, videoSurface, new a3.f_2(contextHolder, 10, options), (X2.v_2) contextHolder.dispatcher, new V2.l_2(7, contextHolder), (SessionStore) contextHolder.store);
            CallManager callManager = this.leases;
            // Leases may be attached only while the session has no current entry.
            if (playbackSession2.currentEntry != null) {
                throw new IllegalStateException("Check failed.");
            }
            playbackSession2.leases = callManager;
            // Sessions opened while the manager is suspended start out reset.
            if (this.suspended) {
                playbackSession2.reset();
            }
            AndroidDrmSupportMessage deviceInfo = playbackSession2.getDeviceInfo();
            DrmSession2 drmSession2;
            // A DRM session is created only when the session reports DRM support and a
            // SessionStore exists. Its player id must equal the session id, or open fails.
            if (deviceInfo != null && this.drmFactory != null) {
                r2.f_2 binaryMessenger = this.registrar;
                AndroidPlayerFlutterApi androidPlayerFlutterApi = new AndroidPlayerFlutterApi(binaryMessenger, str);
                long playerId = deviceInfo.playerId;
                drmSession2 = new DrmSession2(playerId, this.drmFactory, new PigeonApiDispatcher(2, androidPlayerFlutterApi, AndroidPlayerFlutterApi.class, "exchangeLicense", "exchangeLicense(Ldev/beltezo/yl_player_android/pigeon/AndroidDrmLicenseRequest;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 1), new PigeonApiDispatcher(2, androidPlayerFlutterApi, AndroidPlayerFlutterApi.class, "cancelLicense", "cancelLicense(Ldev/beltezo/yl_player_android/pigeon/AndroidDrmExchangeId;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 2), new PigeonApiDispatcher(2, androidPlayerFlutterApi, AndroidPlayerFlutterApi.class, "onProtectedFrame", "onProtectedFrame(Ldev/beltezo/yl_player_android/pigeon/AndroidProtectedViewAck;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 3), this.dispatcher);
                if (playerId != playbackSession2.id) {
                    throw new IllegalStateException("Check failed.");
                }
                playbackSession2.drmSession = drmSession2;
                drmSession2.onCancelLoad = new X2.c0_2(1, playbackSession2, PlaybackSession2.class, "cancelProtectedLoad", "cancelProtectedLoad(Ljava/lang/String;)V", 0, 0, 16);
            } else {
                drmSession2 = null;
            }
            r2.f_2 registrar = this.registrar;
            channelSession = new ChannelSession(str, texture, registrar, playbackSession2, this.failures, this.dispatcher, this.frameGate, new FlutterEventSuspend(this, str, null, 11), new W2.f_2(this, 7, str), new ErrorOrRemoveHandler(this, str, 1), drmSession2);
            PlayerSnapshot playerSnapshot = new PlayerSnapshot(7L, 2L, str, texture.a, "yl_player_android", "0.3.0-dev.4", playbackSession2.capabilities, playbackSession2.status.playbackState, deviceInfo);
            // Host handlers are registered under the id before the session enters pendingSessions.
            AndroidPlayerHostApiSetup.setUp(registrar, channelSession, str);
            if (drmSession2 != null) {
                AndroidDrmHostApiSetup.setUp(registrar, drmSession2, str);
            }
            // The session becomes visible to obtainSession and forEachSession only after every
            // step above has succeeded.
            this.pendingSessions.put(str, channelSession);
            return playerSnapshot;
        } catch (Throwable th) {
            failure = th;
        }
        // If the failure came before the ChannelSession existed, the release list is empty.
        // Release runs only if a texture was obtained.
        List listCloseAll = channelSession != null ? channelSession.closeAll() : null;
        List sessionsToRelease = listCloseAll == null ? z2.p_2.k_3 : listCloseAll;
        if (texture != null) {
            X2.z_2.b(this.scope, null, new ReleaseAllCoroutine(sessionsToRelease, playbackSession2, texture, true, this, null), 1).start();
        }
        FailureMessage failureMessage = this.failures.F(failure, ErrorScope.PLAYER);
        throw new BridgeException(failureMessage.code, failureMessage.message, failureMessage);
    }

    /**
     * Repeated calls return immediately. The lease manager is disabled once, with its generation
     * bumped and its jobs cancelled before participants are handed to PrepareLicenseJob.
     */
    public final void close() {
        if (this.closed) {
            return;
        }
        this.closed = true;
        CallManager callManager = this.leases;
        LinkedHashMap linkedHashMap = callManager.participantByJob;
        if (callManager.enabled) {
            callManager.enabled = false;
            callManager.generation += 1L;
            Iterator it = z2.h_2.L0(linkedHashMap.keySet()).iterator();
            while (it.hasNext()) {
                ((X2.h0_2) it.next()).c(null);
            }
            Iterable iterable = z2.h_2.w0(z2.h_2.H0(z2.h_2.H0(z2.h_2.H0(z2.g_2.y0(new KeyRequestState[]{callManager.pendingParticipant, callManager.primaryParticipant}), linkedHashMap.values()), callManager.participantSet), callManager.jobByParticipant.keySet()));
            callManager.pendingParticipant = null;
            Iterator it2 = iterable.iterator();
            while (it2.hasNext()) {
                X2.z_2.n(callManager.scope, new PrepareLicenseJob((KeyRequestState) it2.next(), null));
            }
        }
        // Release is requested for every id in activeSessions, and ids already there just return
        // their existing job.
        Set setKeySet = this.activeSessions.keySet();
        Iterator it3 = z2.h_2.L0(setKeySet).iterator();
        while (it3.hasNext()) {
            String str = (String) it3.next();
            obtainSession(str, true);
        }
    }

    /**
     * Visits each pending session's core after passing frameGate. If the gate or the visitor
     * throws, the error is reported and only that session is released, and the remaining sessions
     * are still visited.
     */
    public final void forEachSession(M2.l_2 visitor) {
        Collection collectionValues = this.pendingSessions.values();
        Iterator it = z2.h_2.L0(collectionValues).iterator();
        while (it.hasNext()) {
            ChannelSession channelSession = (ChannelSession) it.next();
            try {
                this.frameGate.a();
                visitor.b(channelSession.core);
            } catch (Throwable th2) {
                this.failures.z(th2);
                obtainSession(channelSession.suffix, true);
            }
        }
    }
}
