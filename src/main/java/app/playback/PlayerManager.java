/*
 * Implements the player manager bridge. open builds a controller, a surface texture, an optional
 * DRM host API and a ChannelSession, registers the host handlers under a fresh id, and returns a
 * snapshot. releaseSession moves a session from openSessions into releaseJobs as an async release
 * job, and repeated calls return that same job. close disables the CallManager, hands its leases
 * to ReleaseEngineJob and releases every open session. forEachSession visits each controller and
 * releases any session whose visit throws. frameGate is invoked first in open and before each
 * visit.
 */
package app.playback;

import io.flutter.view.TextureRegistry;
import io.flutter.plugin.common.BinaryMessenger;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Deferred;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.scheduling.DefaultScheduler;
import kotlinx.coroutines.internal.MainDispatcherLoader;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function0;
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
import app.android.protocol.AndroidPlayerManagerApi;
import app.android.protocol.AndroidCreateRequest;
import app.android.protocol.AndroidPlayerOptionsMessage;
import app.android.protocol.BridgeException;
import app.android.protocol.ErrorScope;
import app.android.protocol.CodecOrMainThreadCheck;
import app.android.protocol.FailureMessage;
import app.android.protocol.PlayerSnapshot;
import app.tls.AmfIo;
import app.util.BoundFunctionReference;
import errors.FailureReporter;

/**
 * Tracks player sessions by string id. open() puts a session in openSessions, and releaseSession
 * later moves it to releaseJobs as its release job.
 */
public final class PlayerManager implements AndroidPlayerManagerApi {
    public final SessionRegistry drmFactory;
    public final CallManager leases;
    /**
     * A CodecOrMainThreadCheck. If it throws, open fails, and in forEachSession the visited
     * session is released.
     */
    public final Function0 frameGate;
    /**
     * Maps id to ChannelSession in insertion order; it holds only sessions that finished opening.
     */
    public final LinkedHashMap openSessions;
    /**
     * Maps id to its release Deferred while the release is pending.
     */
    public final LinkedHashMap releaseJobs;
    /**
     * Starts at 1 and rises on every open past the version check, even if that open later fails.
     * It yields ids such as "p1-<uuid>" and "p2-<uuid>".
     */
    public long sessionCounter;
    public boolean closed;
    public final CoroutineScope scope;
    public final BinaryMessenger registrar;
    public final TextureRegistry textures;
    public final ContextHolder channelState;
    public final FailureReporter failures;
    public final CoroutineDispatcher dispatcher;
    /**
     * When set, each newly opened controller starts suspended.
     */
    public boolean suspended;

    public PlayerManager(BinaryMessenger binaryMessenger, TextureRegistry textures, ContextHolder contextHolder, FailureReporter failures, SessionRegistry sessionStore) {
        DefaultScheduler defaultDispatcher = DefaultScheduler.INSTANCE;
        // The Kotlin main dispatcher, used by the scope, the lease manager and the DRM host API.
        MainCoroutineDispatcher ioDispatcher = MainDispatcherLoader.dispatcher;
        Function0 gate = new CodecOrMainThreadCheck(3);
        this.registrar = binaryMessenger;
        this.textures = textures;
        this.channelState = contextHolder;
        this.failures = failures;
        this.dispatcher = ioDispatcher;
        this.drmFactory = sessionStore;
        this.frameGate = gate;
        this.openSessions = new LinkedHashMap();
        // The supervisor job keeps one failed release job from cancelling the scope or the other
        // jobs.
        this.scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(this.dispatcher));
        this.releaseJobs = new LinkedHashMap();
        this.sessionCounter = 1L;
        this.leases = new CallManager(this.dispatcher);
    }

    /**
     * Returns the pending job for an id that is already releasing, null for an unknown id, or a
     * new release job otherwise. A new job is created LAZY, stored in releaseJobs and given its
     * completion handler before start, so the map entry exists before the job can run or finish.
     */
    public final Deferred<Throwable> releaseSession(String id, boolean ignoreErrors) {
        Deferred<Throwable> job = (Deferred<Throwable>) this.releaseJobs.get(id);
        if (job == null) {
            ChannelSession channelSession = (ChannelSession) this.openSessions.remove(id);
            if (channelSession == null) {
                return null;
            }
            TextureRegistry.SurfaceTextureEntry renderer = channelSession.renderer;
            PlayerController controller = channelSession.core;
            // closeAll detaches the session's parts before the controller and renderer are
            // released asynchronously.
            List listCloseAll = channelSession.closeAll();
            ReleaseAllCoroutine releaseAllCoroutine = new ReleaseAllCoroutine(listCloseAll, controller, renderer, ignoreErrors, this, null);
            Deferred jobSupport = BuildersKt.async(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.LAZY, releaseAllCoroutine);
            this.releaseJobs.put(id, jobSupport);
            jobSupport.invokeOnCompletion(new ErrorOrRemoveHandler(this, id, 0));
            jobSupport.start();
            return jobSupport;
        }
        return job;
    }

    @Override
    public final PlayerSnapshot open(AndroidCreateRequest request) {
        AndroidPlayerOptionsMessage options = request.options;
        long bufferSize = options.positionUpdateIntervalMs;
        Throwable failure;
        ChannelSession channelSession = null;
        PlayerController controller = null;
        TextureRegistry.SurfaceTextureEntry texture = null;
        try {
            this.frameGate.invoke();
            if (this.closed) {
                throw new PlayerException(ErrorKind.CLOSED, null);
            }
            // Only schema major version 7 is accepted.
            if (request.schemaMajor != 7L) {
                throw new PlayerException(ErrorKind.UNSUPPORTED_VERSION, null);
            }
            AmfIo.checkPolicyInRange(bufferSize, true);
            ContextHolder contextHolder = this.channelState;
            AmfIo.checkPolicyInRange(bufferSize, true);
            // The numeric session id comes from the shared ContextHolder counter and is separate
            // from sessionCounter, which only forms the string id.
            long sessionId = contextHolder.counter += 1L;
            String id = "p" + this.sessionCounter++ + "-" + UUID.randomUUID();
            texture = this.textures.createSurfaceTexture();
            VideoSurface videoSurface = new VideoSurface(texture);
            controller = new PlayerController(sessionId, options, videoSurface, new FallbackEngineFactory(contextHolder, 10, options), (CoroutineDispatcher) contextHolder.dispatcher, new StopCheckOrFocusFactory(7, contextHolder), (SessionRegistry) contextHolder.store);
            CallManager callManager = this.leases;
            // A newly built controller must have no current entry before the lease manager is
            // attached.
            if (controller.currentEntry != null) {
                throw new IllegalStateException("Check failed.");
            }
            controller.leases = callManager;
            if (this.suspended) {
                controller.suspendPlayback();
            }
            AndroidDrmSupportMessage deviceInfo = controller.drmSupport();
            PlayerDrmHostApi drmSession;
            // A DRM host API is built only when the controller reports DRM support and a session
            // registry was supplied.
            if (deviceInfo != null && this.drmFactory != null) {
                BinaryMessenger binaryMessenger = this.registrar;
                AndroidPlayerFlutterApi androidPlayerFlutterApi = new AndroidPlayerFlutterApi(binaryMessenger, id);
                long playerId = deviceInfo.playerId;
                drmSession = new PlayerDrmHostApi(playerId, this.drmFactory, new PigeonApiDispatcher(2, androidPlayerFlutterApi, AndroidPlayerFlutterApi.class, "exchangeLicense", "exchangeLicense(Ldev/beltezo/yl_player_android/pigeon/AndroidDrmLicenseRequest;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 1), new PigeonApiDispatcher(2, androidPlayerFlutterApi, AndroidPlayerFlutterApi.class, "cancelLicense", "cancelLicense(Ldev/beltezo/yl_player_android/pigeon/AndroidDrmExchangeId;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 2), new PigeonApiDispatcher(2, androidPlayerFlutterApi, AndroidPlayerFlutterApi.class, "onProtectedFrame", "onProtectedFrame(Ldev/beltezo/yl_player_android/pigeon/AndroidProtectedViewAck;Lkotlin/coroutines/Continuation;)Ljava/lang/Object;", 0, 0, 3), this.dispatcher);
                // The DRM player id must equal the controller's session id, or open fails and
                // rolls back.
                if (playerId != controller.sessionId) {
                    throw new IllegalStateException("Check failed.");
                }
                controller.drmSession = drmSession;
                // Lets the DRM API cancel a protected load on this controller.
                drmSession.onCancelLoad = new BoundFunctionReference(1, controller, PlayerController.class, "cancelProtectedLoad", "cancelProtectedLoad(Ljava/lang/String;)V", 0, 0, 16);
            } else {
                drmSession = null;
            }
            BinaryMessenger registrar = this.registrar;
            channelSession = new ChannelSession(id, texture, registrar, controller, this.failures, this.dispatcher, this.frameGate, new FlutterEventSuspend(this, id, 11), new ErrorOrRemoveHandler(this, id, 7), new ErrorOrRemoveHandler(this, id, 1), drmSession);
            PlayerSnapshot playerSnapshot = new PlayerSnapshot(7L, 2L, id, texture.id(), "yl_player_android", "0.3.0-dev.4", controller.capabilities, controller.tracker.state, deviceInfo);
            // Host handlers are registered under the id before the session enters openSessions.
            AndroidPlayerHostApiSetup.setUp(registrar, channelSession, id);
            if (drmSession != null) {
                AndroidDrmHostApiSetup.setUp(registrar, drmSession, id);
            }
            // The session becomes visible to releaseSession and forEachSession only after every
            // step above has succeeded.
            this.openSessions.put(id, channelSession);
            return playerSnapshot;
        } catch (Throwable th) {
            failure = th;
        }
        // Rollback: the session's parts are closed if it was built. A texture, once created, is
        // released with errors ignored through a job that is not recorded in releaseJobs, since
        // the id never entered openSessions. A failure before the texture existed needs no
        // release.
        List listCloseAll = channelSession != null ? channelSession.closeAll() : null;
        List sessionsToRelease = listCloseAll == null ? EmptyList.INSTANCE : listCloseAll;
        if (texture != null) {
            BuildersKt.async(this.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.LAZY, new ReleaseAllCoroutine(sessionsToRelease, controller, texture, true, this, null)).start();
        }
        // The failure is described with PLAYER scope and rethrown as a BridgeException carrying
        // its code and message.
        FailureMessage failureMessage = this.failures.describe(failure, ErrorScope.PLAYER);
        throw new BridgeException(failureMessage.code, failureMessage.message, failureMessage);
    }

    /**
     * Repeated calls return immediately. The lease manager is disabled once, with its generation
     * bumped and its jobs cancelled before participants are handed to ReleaseEngineJob.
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
            // The job keys are copied before cancelling, so the map may change while jobs are
            // cancelled.
            Iterator it = CollectionsKt.toList(linkedHashMap.keySet()).iterator();
            while (it.hasNext()) {
                ((Job) it.next()).cancel(null);
            }
            // Pending, primary, job-held, set and keyed participants are merged and de-duplicated,
            // so a lease found in several collections is released once.
            Iterable iterable = CollectionsKt.distinct(CollectionsKt.plus(CollectionsKt.plus(CollectionsKt.plus(ArraysKt.filterNotNull(new PlayerLease[]{callManager.pendingParticipant, callManager.primaryParticipant}), linkedHashMap.values()), callManager.participantSet), callManager.jobByParticipant.keySet()));
            // Only the pending participant is cleared here.
            callManager.pendingParticipant = null;
            Iterator leaseIterator = iterable.iterator();
            while (leaseIterator.hasNext()) {
                BuildersKt.launch(callManager.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new ReleaseEngineJob((PlayerLease) leaseIterator.next()));
            }
        }
        // Release is requested for every open player (openSessions); ids already released are
        // in releaseJobs with their existing job.
        Set setKeySet = this.openSessions.keySet();
        // The ids are copied first because releaseSession removes each one from openSessions
        // during the loop.
        Iterator idIterator = CollectionsKt.toList(setKeySet).iterator();
        while (idIterator.hasNext()) {
            String id = (String) idIterator.next();
            releaseSession(id, true);
        }
    }

    /**
     * Visits the controllers of a snapshot of the open sessions, so a release during the loop
     * cannot disturb it. A throw from the gate or the visitor is reported, and that session is
     * released under its suffix with errors ignored; the loop then goes on to the next session.
     */
    public final void forEachSession(Function1 visitor) {
        Collection collectionValues = this.openSessions.values();
        Iterator it = CollectionsKt.toList(collectionValues).iterator();
        while (it.hasNext()) {
            ChannelSession channelSession = (ChannelSession) it.next();
            try {
                this.frameGate.invoke();
                visitor.invoke(channelSession.core);
            } catch (Throwable error) {
                this.failures.report(error);
                releaseSession(channelSession.suffix, true);
            }
        }
    }
}
