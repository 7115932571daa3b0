package app.playback;

import java.util.Arrays;

public final class DrmSession3 {
    public final X2.c0_2 errorCallback;
    public final long durationMs;
    public long generation;
    public final byte[] initData;
    public final f3.c_2 disposeLock;
    public X2.o0_2 licenseJob;
    public final String mimeType;
    public long requestId;
    public final c3.c_2 scope;
    public final V2.l_2 scheduler;
    public final SessionInfo drmConfig;
    public final EventDispatcher eventListener;
    public CacheStore keySession;
    public X2.r_2 ready;
    public boolean renewalPending;
    public X2.o0_2 renewalJob;
    public DrmKeyRequest license;
    public DrmState state;
    public final X2.c0_2 stateCallback;

    // Reacts to a key status reported for the open key session.
    public static final void onKeyStatus(DrmSession3 session, KeyStatus keyStatus) {
        if (session.keySession == null) {
            return;
        }
        switch (keyStatus.ordinal()) {
            case 0:
                // A license request is already in flight, so the renewal is remembered and sent
                // once keys become usable.
                if (session.state == DrmState.REQUESTING) {
                    session.renewalPending = true;
                } else {
                    try {
                        session.requestLicense(false);
                    } catch (Exception e) {
                        session.fail(errorCodeOf(e));
                    }
                }
                break;
            case 1:
                // Acts only when leaving AWAITING_KEYS. The timeout job is cancelled before the
                // state changes.
                if (session.state != DrmState.AWAITING_KEYS) {
                    return;
                }
                X2.h0_2 renewalJob = session.renewalJob;
                if (renewalJob != null) {
                    renewalJob.c(null);
                }
                session.renewalJob = null;
                session.setState(DrmState.USABLE);
                // A renewal deferred during REQUESTING is sent now, so ready is not completed yet.
                if (session.renewalPending) {
                    session.renewalPending = false;
                    try {
                        session.requestLicense(false);
                    } catch (Exception e2) {
                        session.fail(errorCodeOf(e2));
                    }
                } else {
                    session.ready.L(y2.h_2.a);
                }
                break;
            case 2:
                if (session.state != DrmState.USABLE) {
                    return;
                }
                // Starts a timeout job tagged with the current generation and a fresh requestId,
                // so a later teardown or request makes it stale.
                session.setState(DrmState.AWAITING_KEYS);
                long generation = session.generation;
                long requestId = ++session.requestId;
                session.renewalJob = X2.z_2.n(session.scope, new LicenseTimeoutCoroutine(session, generation, requestId, null));
                return;
            case 3:
                session.fail(RtmpErrorCode.DRM_LICENSE_EXPIRED);
                return;
            case 4:
                session.fail(RtmpErrorCode.DRM_KEY_DENIED);
                return;
            case 5:
                session.fail(RtmpErrorCode.DRM_KEY_INVALID);
                return;
            case 6:
                session.fail(RtmpErrorCode.DRM_INTERNAL_ERROR);
                return;
            default:
                throw new D1.M_2();
        }
    }

    /**
     * Keeps the error code carried by AudioDecodeException. Anything else, or a null code, maps to
     * DRM_INTERNAL_ERROR.
     */
    public static RtmpErrorCode errorCodeOf(Exception e) {
        AudioDecodeException decodeException = e instanceof AudioDecodeException ? (AudioDecodeException) e : null;
        if (decodeException != null) {
            RtmpErrorCode kind = decodeException.kind;
            if (kind != null) {
                return kind;
            }
        }
        return RtmpErrorCode.DRM_INTERNAL_ERROR;
    }

    public DrmSession3(SessionInfo drmConfig, byte[] initData, String mimeType, Y2.e_2 context, long durationMs, V2.l_2 scheduler, EventDispatcher eventListener, X2.c0_2 errorCallback, X2.c0_2 stateCallback) {
        this.drmConfig = drmConfig;
        this.mimeType = mimeType;
        this.durationMs = durationMs;
        this.scheduler = scheduler;
        this.eventListener = eventListener;
        this.errorCallback = errorCallback;
        this.stateCallback = stateCallback;
        this.disposeLock = new f3.c_2();
        this.scope = X2.z_2.a(o3.d_2.P(new X2.p0_2(), context));
        // Holds its own copy, so later changes to the caller's array have no effect.
        this.initData = Arrays.copyOf(initData, initData.length);
        this.ready = new X2.r_2();
        this.state = DrmState.IDLE;
        // Rejects empty init data or data over 1 MiB, other MIME types, durations outside 1..60000
        // ms, negative timeouts or delay, and an empty license URL.
        if (initData.length == 0 || initData.length > 1048576 || !o3.l_2.X(new String[]{"video/mp4", "audio/mp4"}).contains(mimeType) || 1 > durationMs || durationMs >= 60001 || drmConfig.connectTimeoutMs < 0 || drmConfig.readTimeoutMs < 0 || drmConfig.retryDelayMs < 0 || drmConfig.licenseUrl.length() == 0) {
            throw new AudioDecodeException(RtmpErrorCode.DRM_CONFIG_INVALID, null);
        }
    }

    public final void setState(DrmState state) {
        this.state = state;
        this.stateCallback.b(state);
    }

    /**
     * Tears down first so state is FAILED and generation has moved on before ready fails. An
     * exception from the error callback is swallowed.
     */
    public final void fail(RtmpErrorCode errorCode) {
        teardown(DrmState.FAILED);
        X2.h0_2 ready = this.ready;
        AudioDecodeException audioDecodeException = new AudioDecodeException(errorCode, null);
        ready.getClass();
        ready.L(new X2.t_2(audioDecodeException, false));
        try {
            this.errorCallback.b(errorCode);
        } catch (Exception ignored) {
        }
    }

    public final void teardown(DrmState state) {
        // Bumped before anything else so generation values captured by earlier jobs no longer
        // match.
        this.generation++;
        setState(state);
        X2.h0_2 renewalJob = this.renewalJob;
        if (renewalJob != null) {
            renewalJob.c(null);
        }
        this.renewalJob = null;
        X2.h0_2 licenseJob = this.licenseJob;
        if (licenseJob != null) {
            licenseJob.c(null);
        }
        this.licenseJob = null;
        DrmKeyRequest drmKeyRequest = this.license;
        if (drmKeyRequest != null) {
            z2.g_2.x0(drmKeyRequest.requestBytes);
        }
        this.license = null;
        this.renewalPending = false;
        CacheStore cacheStore = this.keySession;
        // Cleared before close, so a throwing close cannot leave it set and later status callbacks
        // return early.
        this.keySession = null;
        if (cacheStore != null) {
            try {
                cacheStore.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Does nothing without an open key session. Init data is sent only when requested, and
     * renewals pass null.
     */
    public final void requestLicense(boolean includeInitData) {
        byte[] initDataCopy;
        CacheStore cacheStore = this.keySession;
        if (cacheStore == null) {
            return;
        }
        setState(DrmState.REQUESTING);
        long generation = this.generation;
        long requestId = this.requestId + 1;
        this.requestId = requestId;
        if (includeInitData) {
            byte[] data = this.initData;
            initDataCopy = Arrays.copyOf(data, data.length);
        } else {
            initDataCopy = null;
        }
        byte[] keyRequest = cacheStore.getKeyRequest(this.mimeType, initDataCopy);
        try {
            if (keyRequest.length == 0) {
                throw new AudioDecodeException(RtmpErrorCode.DRM_LICENSE_EMPTY, null);
            }
            // Uses the same 1 MiB cap as the init data.
            if (keyRequest.length > 1048576) {
                throw new AudioDecodeException(RtmpErrorCode.DRM_LICENSE_TOO_LARGE, null);
            }
            this.license = new DrmKeyRequest(this.drmConfig, generation, requestId, keyRequest);
        } finally {
            z2.g_2.x0(keyRequest);
        }
        DrmKeyRequest drmKeyRequest = this.license;
        if (drmKeyRequest == null) {
            throw new IllegalStateException("Required value was null.");
        }
        // Any earlier renewal job is cancelled so only the one for this requestId runs.
        X2.h0_2 renewalJob = this.renewalJob;
        if (renewalJob != null) {
            renewalJob.c(null);
        }
        RenewalCoroutine renewalCoroutine = new RenewalCoroutine(this, generation, requestId, null);
        c3.c_2 scope = this.scope;
        this.renewalJob = X2.z_2.n(scope, renewalCoroutine);
        this.licenseJob = X2.z_2.n(scope, new KeyRequestCoroutine(this, drmKeyRequest, generation, requestId, cacheStore, null));
    }

    public final void dispose() {
        f3.c_2 lock = this.disposeLock;
        // Disposal throws when the lock check fails instead of proceeding. Calls after DISPOSED do
        // nothing.
        if (!lock.d()) {
            throw new IllegalStateException("Reentrant DRM disposal");
        }
        try {
            if (this.state != DrmState.DISPOSED) {
                teardown(DrmState.DISPOSED);
                // Ready is finished before the scope is cancelled.
                this.ready.c(null);
                z2.g_2.x0(this.initData);
                X2.z_2.d(this.scope);
            }
        } finally {
            lock.e(null);
        }
    }
}
