/*
 * Drives one DRM license exchange for a key session on a coroutine scope bound to the given
 * handler dispatcher. The constructor validates the configuration. requestLicense obtains a key
 * request, checks its size, wraps it in a DrmKeyRequest and launches a timeout coroutine and a
 * KeyRequestCoroutine. onKeyStatus moves the session between AWAITING_KEYS and USABLE and starts
 * renewals from status reports, while fail and teardown cancel jobs, zero buffers and close the
 * key session. Each launched coroutine receives the current generation and a fresh requestId, and
 * teardown increments generation; ready completes once keys are usable with no renewal pending,
 * fails in fail and is cancelled in dispose.
 */
package app.playback;

import java.util.Arrays;
import kotlin.NoWhenBranchMatchedException;
import kotlin.Unit;
import kotlin.collections.SetsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.CoroutineScopeKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.SupervisorKt;
import kotlinx.coroutines.android.HandlerDispatcher;
import kotlinx.coroutines.sync.Mutex;
import kotlinx.coroutines.sync.MutexKt;

public final class LicenseSession {
    public final Function1 errorCallback;
    public final long durationMs;
    public long generation;
    public final byte[] initData;
    public final Mutex disposeLock;
    public Job licenseJob;
    public final String mimeType;
    public long requestId;
    public final CoroutineScope scope;
    public final Function0<? extends DrmKeySession> keySessionFactory;
    public final SessionInfo drmConfig;
    public final LicenseTransport licenseTransport;
    public DrmKeySession keySession;
    public CompletableDeferred<Unit> ready;
    public boolean renewalPending;
    public Job renewalJob;
    public DrmKeyRequest license;
    public LicenseState state;
    public final Function1 stateCallback;

    // Reacts to a key status reported for the open key session.
    public static final void onKeyStatus(LicenseSession session, KeyStatus keyStatus) {
        // Reports that arrive after teardown, which nulls keySession, are ignored.
        if (session.keySession == null) {
            return;
        }
        // Branches on the status ordinal; ordinals 3 to 6 each end the session through fail with a
        // fixed error kind.
        switch (keyStatus.ordinal()) {
            case 0:
                // While a request is in flight no second one starts; the flag makes the next
                // switch to USABLE issue it instead.
                if (session.state == LicenseState.REQUESTING) {
                    session.renewalPending = true;
                } else {
                    try {
                        // Asks for a new key request without init data; an exception from it ends
                        // the session with the code chosen by errorCodeOf.
                        session.requestLicense(false);
                    } catch (Exception e) {
                        session.fail(errorCodeOf(e));
                    }
                }
                break;
            case 1:
                // Only a session awaiting keys becomes usable; the same report in any other state
                // is dropped.
                if (session.state != LicenseState.AWAITING_KEYS) {
                    return;
                }
                Job renewalJob = session.renewalJob;
                if (renewalJob != null) {
                    renewalJob.cancel(null);
                }
                session.renewalJob = null;
                session.setState(LicenseState.USABLE);
                // A renewal deferred in ordinal 0 is issued now instead of completing ready.
                if (session.renewalPending) {
                    session.renewalPending = false;
                    try {
                        session.requestLicense(false);
                    } catch (Exception e2) {
                        session.fail(errorCodeOf(e2));
                    }
                } else {
                    session.ready.complete(Unit.INSTANCE);
                }
                break;
            case 2:
                if (session.state != LicenseState.USABLE) {
                    return;
                }
                // Leaves USABLE and starts a timeout coroutine stamped with the current generation
                // and a newly incremented requestId, so any coroutine launched earlier carries a
                // smaller id.
                session.setState(LicenseState.AWAITING_KEYS);
                long generation = session.generation;
                long requestId = ++session.requestId;
                session.renewalJob = BuildersKt.launch(session.scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new LicenseTimeoutCoroutine(session, generation, requestId, null));
                return;
            case 3:
                session.fail(ErrorKind.DRM_LICENSE_EXPIRED);
                return;
            case 4:
                session.fail(ErrorKind.DRM_KEY_DENIED);
                return;
            case 5:
                session.fail(ErrorKind.DRM_KEY_INVALID);
                return;
            case 6:
                session.fail(ErrorKind.DRM_INTERNAL_ERROR);
                return;
            default:
                throw new NoWhenBranchMatchedException();
        }
    }

    /**
     * Keeps the error code carried by PlayerException. Anything else, or a null code, maps to
     * DRM_INTERNAL_ERROR.
     */
    public static ErrorKind errorCodeOf(Exception e) {
        PlayerException playerException = e instanceof PlayerException ? (PlayerException) e : null;
        if (playerException != null) {
            ErrorKind kind = playerException.kind;
            if (kind != null) {
                return kind;
            }
        }
        return ErrorKind.DRM_INTERNAL_ERROR;
    }

    public LicenseSession(SessionInfo drmConfig, byte[] initData, String mimeType, HandlerDispatcher context, long durationMs, Function0<? extends DrmKeySession> keySessionFactory, LicenseTransport licenseTransport, Function1 errorCallback, Function1 stateCallback) {
        this.drmConfig = drmConfig;
        this.mimeType = mimeType;
        this.durationMs = durationMs;
        this.keySessionFactory = keySessionFactory;
        this.licenseTransport = licenseTransport;
        this.errorCallback = errorCallback;
        this.stateCallback = stateCallback;
        // Unlocked mutex used only by dispose to detect a nested call.
        this.disposeLock = MutexKt.Mutex(false);
        // A SupervisorJob parent keeps one failed child coroutine from cancelling the other
        // children or the scope.
        this.scope = CoroutineScopeKt.CoroutineScope(SupervisorKt.SupervisorJob(null).plus(context));
        // Keeps a private copy of initData so later changes to the caller's array have no effect;
        // dispose zero-fills this copy.
        this.initData = Arrays.copyOf(initData, initData.length);
        // Has no parent job; it is settled in onKeyStatus, fail and dispose.
        this.ready = CompletableDeferredKt.CompletableDeferred((Job) null);
        this.state = LicenseState.IDLE;
        // Rejects empty init data or data over 1 MiB, other MIME types, durations outside 1..60000
        // ms, a negative player, surface or generation, and an empty session id.
        if (initData.length == 0 || initData.length > 1048576 || !SetsKt.setOf(new String[]{"video/mp4", "audio/mp4"}).contains(mimeType) || 1 > durationMs || durationMs >= 60001 || drmConfig.playerId < 0 || drmConfig.surfaceId < 0 || drmConfig.generation < 0 || drmConfig.sessionId.length() == 0) {
            throw new PlayerException(ErrorKind.DRM_CONFIG_INVALID, null);
        }
    }

    /**
     * Each state change is reported synchronously to stateCallback on the calling thread, after
     * the field is updated.
     */
    public final void setState(LicenseState state) {
        this.state = state;
        this.stateCallback.invoke(state);
    }

    public final void fail(ErrorKind errorCode) {
        // Teardown runs first, so stateCallback sees FAILED before ready fails or errorCallback
        // runs.
        teardown(LicenseState.FAILED);
        // Has no effect if ready already completed, for example when keys became usable earlier.
        this.ready.completeExceptionally(new PlayerException(errorCode, null));
        try {
            // An exception from errorCallback is swallowed so fail returns normally.
            this.errorCallback.invoke(errorCode);
        } catch (Exception ignored) {
        }
    }

    public final void teardown(LicenseState state) {
        // Bumping generation before anything else makes the value held by every coroutine launched
        // so far outdated.
        this.generation++;
        setState(state);
        Job renewalJob = this.renewalJob;
        if (renewalJob != null) {
            renewalJob.cancel(null);
        }
        this.renewalJob = null;
        Job licenseJob = this.licenseJob;
        if (licenseJob != null) {
            licenseJob.cancel(null);
        }
        this.licenseJob = null;
        DrmKeyRequest drmKeyRequest = this.license;
        if (drmKeyRequest != null) {
            // License bytes are zero-filled before the reference is dropped.
            Arrays.fill(drmKeyRequest.data, (byte) 0);
        }
        this.license = null;
        this.renewalPending = false;
        // The field is cleared before close, so a status report or request made during close finds
        // no key session; a failing close is ignored.
        DrmKeySession keySession = this.keySession;
        this.keySession = null;
        if (keySession != null) {
            try {
                keySession.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Needs a key session; without one it returns without changing state.
     */
    public final void requestLicense(boolean includeInitData) {
        byte[] initDataCopy;
        DrmKeySession keySession = this.keySession;
        if (keySession == null) {
            return;
        }
        // State becomes REQUESTING before the key request is built, and requestId is consumed even
        // if building it throws.
        setState(LicenseState.REQUESTING);
        long generation = this.generation;
        long requestId = this.requestId + 1;
        this.requestId = requestId;
        // With includeInitData the key session gets a copy of initData; otherwise it gets null.
        if (includeInitData) {
            byte[] data = this.initData;
            initDataCopy = Arrays.copyOf(data, data.length);
        } else {
            initDataCopy = null;
        }
        byte[] keyRequest = keySession.getKeyRequest(this.mimeType, initDataCopy);
        // An empty request fails with DRM_LICENSE_EMPTY and one longer than 1048576 bytes with
        // DRM_LICENSE_TOO_LARGE; both propagate to the caller, and the returned array is
        // zero-filled in either case.
        try {
            if (keyRequest.length == 0) {
                throw new PlayerException(ErrorKind.DRM_LICENSE_EMPTY, null);
            }
            if (keyRequest.length > 1048576) {
                throw new PlayerException(ErrorKind.DRM_LICENSE_TOO_LARGE, null);
            }
            this.license = new DrmKeyRequest(this.drmConfig, generation, requestId, keyRequest);
        } finally {
            Arrays.fill(keyRequest, (byte) 0);
        }
        DrmKeyRequest drmKeyRequest = this.license;
        if (drmKeyRequest == null) {
            throw new IllegalStateException("Required value was null.");
        }
        // Any earlier timeout coroutine is cancelled before the new pair is launched.
        Job renewalJob = this.renewalJob;
        if (renewalJob != null) {
            renewalJob.cancel(null);
        }
        // Both coroutines receive the same generation and requestId, tying the timeout to this
        // request.
        LicenseTimeoutCoroutine renewalCoroutine = new LicenseTimeoutCoroutine(this, generation, requestId, null);
        CoroutineScope scope = this.scope;
        this.renewalJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, renewalCoroutine);
        this.licenseJob = BuildersKt.launch(scope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new KeyRequestCoroutine(this, drmKeyRequest, generation, requestId, keySession, null));
    }

    public final void dispose() {
        Mutex lock = this.disposeLock;
        // tryLock does not suspend; a nested call made while disposal runs, such as from a
        // callback, throws instead of waiting on the non-reentrant mutex.
        if (!lock.tryLock(null)) {
            throw new IllegalStateException("Reentrant DRM disposal");
        }
        try {
            // A second dispose after DISPOSED does nothing; otherwise teardown runs first, then
            // ready is cancelled, initData zero-filled and the scope with all its children
            // cancelled.
            if (this.state != LicenseState.DISPOSED) {
                teardown(LicenseState.DISPOSED);
                this.ready.cancel(null);
                Arrays.fill(this.initData, (byte) 0);
                CoroutineScopeKt.cancel(this.scope, null);
            }
        } finally {
            lock.unlock(null);
        }
    }
}
