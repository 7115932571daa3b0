/*
 * PlayerController runs one playback session: it checks a source, opens it into a PreparedSession
 * on loadScope, publishes it as currentEntry, and sends play, pause, seek, speed and live-mode
 * commands to that entry's engine. A generation counter, advanced by prepare, suspendPlayback,
 * stop and dispose, marks work started earlier as stale, and ensureCurrentLoad enforces this
 * inside coroutines. Commands first pass requireEntry, which matches the caller's session id
 * against currentEntry. Lease-bound commands also use per-lease issued/applied counters under
 * commandLock. Playing takes audio focus from a shared coordinator, and pause, stop, dispose and
 * failed starts give it back; leases must be assigned before prepare, stop, suspendPlayback or
 * dispose use it.
 */
package app.playback

import android.content.Context
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import app.android.protocol.AndroidDecoderType
import app.android.protocol.AndroidDrmSupportMessage
import app.android.protocol.AndroidPlayerOptionsMessage
import app.android.protocol.AndroidSeekCommand
import app.android.protocol.AndroidSessionCommand
import app.android.protocol.AndroidSoftwareFallbackPolicy
import app.android.protocol.AndroidSourceKind
import app.android.protocol.AndroidSpeedCommand
import app.android.protocol.Assessment
import app.android.protocol.AssessmentOutcome
import app.android.protocol.AudioPolicy
import app.android.protocol.Capabilities
import app.android.protocol.EngineKind
import app.android.protocol.ErrorScope
import app.android.protocol.FailureMessage
import app.android.protocol.LivePlaybackModeCommand
import app.android.protocol.LivePlaybackModeReply
import app.android.protocol.AndroidAssessRequest
import app.android.protocol.PlaybackFeature
import app.android.protocol.AndroidLoadRequest
import app.android.protocol.AndroidSourceMessage
import app.android.protocol.LoadOptionsMessage
import app.android.protocol.LivePlaybackStateMessage
import app.android.protocol.LoadReply
import util.SharedHelpers
import kotlin.jvm.functions.Function0
import drm.queryDrmSupport
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import receivers.CallbackReceiver
import support.SupportChecker
import app.android.errors.ThrowableDescriber
import java.util.Locale

/**
 * audioFocusFactory is only invoked when media playback is plugin-managed and no coordinator is
 * held yet, and a null sessionStore makes drmSupport return null, so DRM sources are reported
 * unavailable.
 */
class PlayerController(
    @JvmField val sessionId: Long,
    val mediaConfig: AndroidPlayerOptionsMessage,
    @JvmField
    val surface: VideoSurface,
    @JvmField
    val callbacks: FallbackEngineFactory,
    dispatcher: CoroutineDispatcher,
    val audioFocusFactory: Function0<ParticipantGroup>?,
    val sessionStore: SessionRegistry?,
) {
    var pendingEntry: Any? = null
    /**
     * Highest live-mode request id accepted so far; setLivePlaybackMode rejects any id that is not
     * strictly greater.
     */
    var lastCallId: Long = 0

    /** Bumped on every load, suspend and dispose; work started under an older value is stale. */
    @JvmField
    var generation: Long = 0
    /**
     * Incremented by each prepare to build the session id, e.g. sessionId 7 on its third load
     * gives "a7-s3".
     */
    var nextClientSequence: Long = 0
    /**
     * Set only by dispose; from then on ensureNotReleased throws DISPOSED.
     */
    @JvmField
    var released = false
    @JvmField
    var paused = false
    /**
     * When false, suspendPlayback cancels every lease of this session.
     */
    var retainLeasesOnSuspend = false
    /**
     * Makes dispose idempotent: a second call returns this same deferred.
     */
    var disposeJob: Deferred<Unit>? = null
    var audioFocus: ParticipantGroup? = null
    @JvmField
    var playRequested = false
    @JvmField
    var focusSuspended = false
    /**
     * Bumped by play, pause, stop, dispose and releaseAudioFocus; startEngine captures it and
     * skips engine.play() if it changed meanwhile.
     */
    @JvmField var playIntentVersion: Long = 0
    @JvmField
    var suspended = false
    var suspendCount: Long = 0
    var leaseRecovery: LeaseRecovery? = null
    @JvmField
    var resumeIntent: Pair<SessionIdentity, Boolean>? = null
    @JvmField var drmSession: PlayerDrmHostApi? = null
    @JvmField
    var pendingBackendChange: BackendChangedEvent? = null
    var releasedKey: SessionIdentity? = null
    lateinit var leases: CallManager
    @JvmField
    var lease: PlayerLease? = null
    @JvmField var currentEntry: PreparedSession? = null
    /**
     * loadJob and loadingRequestId are set together by prepare and cleared together only while
     * loadJob is still that prepare's job.
     */
    var loadJob: Deferred<PreparedSession>? = null
    var loadingRequestId: String? = null
    /**
     * prepare resets this to false, so suspendPlayback cancels the load in flight unless something
     * sets it afterwards.
     */
    var loadSurvivesSuspend = false
    @JvmField
    var pendingAutoplayKey: SessionIdentity? = null
    var lastStartedKey: SessionIdentity? = null
    @JvmField
    var secondaryEngine: PlayerEngine? = null
    var trackSelection: FixedVideoState? = null
    @JvmField
    var lastError: PlayerException? = null
    @JvmField var prepared = false
    // While SessionOpener opens an engine, that engine's events for [requestedToken] are held
    // here (with lastError, pendingBackendChange and pendingRetries) instead of reaching the tracker.
    @JvmField var requestedToken: SessionIdentity? = null
    @JvmField var pendingSnapshot: EngineSnapshot? = null
    @JvmField var pendingFrame: FirstFrameEvent? = null
    /** Token and time (ms) of the last position sent to Dart; the same token is sent at most once a second. */
    @JvmField var pendingToken: SessionIdentity? = null
    @JvmField var lastPositionUpdate: Long = 0
    /** Set while an engine is being opened; first frames are not reported meanwhile. */
    @JvmField var restarting = false
    /** The player's event queue to Dart; ChannelSession sets it when it attaches. */
    @JvmField
    var events: AsyncRequestQueue? = null
    var codecFilter: app.format.FormatFilter? = null

    val deviceCodecs: CodecList = CodecListLoader.queryCodecs()
    val drmSupportProbe: () -> Pair<Int, Boolean> = ::queryDrmSupport
    /**
     * Each scope uses a SupervisorJob, so one failing child does not cancel its siblings; dispose
     * cancels loadScope but not controlScope, so engine release queued on controlScope can still
     * finish.
     */
    val loadScope = CoroutineScope(SupervisorJob() + dispatcher)
    @JvmField
    val controlScope = CoroutineScope(SupervisorJob() + dispatcher)
    @JvmField val tracker = SessionTracker(SessionTrackerClock.ELAPSED_REALTIME_CLOCK)
    val commandLock = Mutex()
    val engines = LinkedHashSet<PlayerEngine>()
    @JvmField
    val pendingRetries = ArrayList<Any>()
    /**
     * Live-mode jobs in flight, capped at 32 by setLivePlaybackMode.
     */
    val pendingCommands = LinkedHashSet<Job>()
    var userVolume = 1.0
    @JvmField
    val mediaPlaybackManaged: Boolean =
        mediaConfig.audioPolicy == AudioPolicy.PLUGIN_MANAGED_MEDIA_PLAYBACK

    /** Volume granted by the audio focus coordinator; 1.0 when not ducked. */
    @JvmField
    var duckVolume = 1.0
    val focusParticipant = AudioFocusHandler(this)
    /**
     * Starts completed; suspendPlayback swaps in an incomplete one.
     */
    var resumeSignal: CompletableDeferred<Unit> = CompletableDeferred<Unit>().also { it.complete(Unit) }

    /**
     * Advertised MIME types are hardware-decoder types, lowercased and filtered by the regex, e.g.
     * "Video/AVC" becomes "video/avc" and is kept, while "audio/mp4a-latm" is dropped; duplicates
     * go and the list is sorted.
     */
    @JvmField val capabilities: Capabilities = run {
        val engineKinds = listOf(EngineKind.MEDIA3, EngineKind.MANAGED_FALLBACK)
        // Video MIME types offered by hardware decoders on this device.
        val videoMimeTypes = (deviceCodecs.codecs as List<CodecDescriptor>)
            .filter { deviceCodecs.getDecoderType(it.name) == AndroidDecoderType.HARDWARE }
            .flatMap { it.supportedTypes }
            .map { it.lowercase(Locale.ROOT) }
            .filter { Regex("video/[a-z0-9][a-z0-9._+-]{0,121}").matches(it) }
            .distinct()
            .sorted()
        Capabilities(
            "android",
            engineKinds,
            AndroidSoftwareFallbackPolicy.HARDWARE_AND_SOFTWARE,
            null,
            null,
            null,
            videoMimeTypes,
            PlaybackFeature.entries,
        )
    }

    val supportChecker: SupportChecker = SupportChecker().also { it.evidence = deviceCodecs }

    /**
     * Runs after the property initializers above it, so capabilities is already built when handed
     * to the checker.
     */
    init {
        supportChecker.capabilities = capabilities
    }

    var presentedStateVersion: Long = Long.MIN_VALUE

    /**
     * Checks are ordered: a disposed player throws DISPOSED, a cancelled coroutine throws its
     * cancellation, and only then does a generation mismatch give LOAD_CANCELLED.
     */
    suspend fun ensureCurrentLoad(expected: Long) {
        ensureNotReleased()
        currentCoroutineContext().ensureActive()
        if (expected != generation) {
            throw PlayerException(ErrorKind.LOAD_CANCELLED, null)
        }
    }

    /**
     * Runs on controlScope so the release is not cut short when dispose cancels loadScope.
     */
    fun releaseEngineAsync(engine: PlayerEngine): Deferred<Unit> = controlScope.async {
        engine.dispose().join()
    }

    /** Runs [action] on the player of the entry keyed [key]; failures of the current entry are reported. */
    suspend fun runOnEntry(key: SessionIdentity, action: suspend (PlayerEngine) -> Unit) {
        // A command aimed at an entry that has since been replaced or stopped is dropped silently.
        val entry = currentEntry?.takeIf { it.identity == key } ?: return
        try {
            action(entry.engine)
        } catch (error: Throwable) {
            // Errors are reported only if the same entry is still current and the player not
            // disposed; anything that is not a PlayerException is reported as PLATFORM_FAILURE.
            if (currentEntry?.identity == key && !released) {
                tracker.reportError((error as? PlayerException)?.kind ?: ErrorKind.PLATFORM_FAILURE, null)
            }
        }
    }

    /**
     * Runs a lease-bound command in issue order: the sequence is taken before waiting for the
     * lock, and a command whose sequence is below counter.applied is skipped, or fails with
     * SESSION_STALE when strict. E.g. calls issue 5 and 6; if 6 applies first, applied becomes 6
     * and call 5 is dropped. On a lost lease, strict calls throw RESOURCE_EXHAUSTED and others run
     * onLost and mark their sequence applied.
     */
    suspend fun loadWithLease(
        id: String,
        counterOf: (PlayerLease) -> CommandCounter,
        beforeRun: () -> Any?,
        action: suspend (PlayerEngine) -> Unit,
        onLost: (PlayerLease) -> Any?,
        strict: Boolean,
    ) {
        val entry = requireEntry(id)
        val current = checkNotNull(lease)
        beforeRun()
        current.touch()
        val counter = counterOf(current)
        val sequence = counter.issued + 1
        counter.issued = sequence
        // Checked before taking commandLock so a lost lease answers without waiting behind other
        // commands.
        if (current.lost || current.lossReason != null) {
            if (strict) {
                throw PlayerException(ErrorKind.RESOURCE_EXHAUSTED, null)
            }
            if (counter.applied <= sequence) {
                onLost(current)
                counter.applied = sequence
            }
            return
        }
        // Captured before waiting; a load, suspend or stop while waiting turns the call into
        // SESSION_STALE.
        val expectedGeneration = generation
        commandLock.withLock {
            requireEntry(id)
            currentCoroutineContext().ensureActive()
            if (lease !== current || generation != expectedGeneration) {
                throw PlayerException(ErrorKind.SESSION_STALE, null)
            }
            // The entry, lease, loss state and counter are checked again because they may change
            // while the lock is awaited.
            beforeRun()
            current.touch()
            if (current.lost || current.lossReason != null) {
                if (strict) {
                    throw PlayerException(ErrorKind.RESOURCE_EXHAUSTED, null)
                }
                if (counter.applied <= sequence) {
                    onLost(current)
                    counter.applied = sequence
                }
                return
            }
            if (counter.applied > sequence) {
                if (strict) {
                    throw PlayerException(ErrorKind.SESSION_STALE, null)
                }
                return
            }
            // The lease's own exclusive section adds a final generation check; applied only
            // advances after action returns, so a failed action leaves it unchanged.
            current.runExclusive {
                requireEntry(id)
                ensureCurrentLoad(expectedGeneration)
                if (counter.applied > sequence) {
                    if (strict) {
                        throw PlayerException(ErrorKind.SESSION_STALE, null)
                    }
                    return@runExclusive
                }
                action(entry.engine)
                counter.applied = sequence
            }
        }
    }

    /**
     * Does nothing unless media playback is plugin-managed. Joining the shared coordinator has
     * three outcomes: already a participant is granted; with no participants, system focus is
     * requested; with others present it is granted only if the coordinator is active. Otherwise
     * RESOURCE_EXHAUSTED is thrown.
     */
    fun acquireAudioFocus() {
        if (!mediaPlaybackManaged) {
            return
        }
        val coordinator = audioFocus ?: checkNotNull(audioFocusFactory).invoke()
        val session = coordinator.host
        val handler = session.handler
        val sdkInt = session.sdkInt
        val context = session.context
        val participant = focusParticipant
        val participants = coordinator.participants
        val granted: Boolean
        if (participants.isEmpty() || coordinator.active) {
            if (participants.contains(participant)) {
                granted = true
            } else if (participants.isEmpty()) {
                // A new coordinator generation is handed to the focus-loss and noisy callbacks
                // created for this request.
                val token = coordinator.generation + 1
                coordinator.generation = token
                val onFocusLoss = FocusLossCallback(token, coordinator)
                // Throws IllegalStateException if a focus listener from an earlier request is
                // still set on the host.
                check(session.focusListener == null)
                val manager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager
                var requested = false
                if (manager != null) {
                    val listener = AudioFocusListener(session, onFocusLoss)
                    // API 26 and later use an AudioFocusRequest with media/movie attributes; older
                    // levels use the deprecated stream call, and focusRequest is then stored as
                    // null.
                    val request = if (sdkInt >= 26) {
                        AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(
                                AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                                    .build()
                            )
                            .setOnAudioFocusChangeListener(listener, handler)
                            .build()
                    } else {
                        null
                    }
                    @Suppress("DEPRECATION")
                    val result = if (request != null) {
                        manager.requestAudioFocus(request)
                    } else {
                        manager.requestAudioFocus(listener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                    }
                    if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        session.audioManager = manager
                        session.focusRequest = request
                        session.focusListener = listener
                        requested = true
                    }
                }
                // The generation advances again, so the token given to the callbacks no longer
                // equals the coordinator's current value.
                if (!requested) {
                    coordinator.generation += 1
                    granted = false
                } else {
                    try {
                        val onNoisy = NoisyCallback(token, coordinator, 0)
                        // The noisy-audio receiver is registered once per host; from API 33 the
                        // not-exported flag is passed.
                        if (session.receiver == null) {
                            val receiver = CallbackReceiver(2, onNoisy)
                            val filter = IntentFilter("android.media.AUDIO_BECOMING_NOISY")
                            if (sdkInt >= 33) {
                                context.registerReceiver(receiver, filter, null, handler, Context.RECEIVER_NOT_EXPORTED)
                            } else {
                                context.registerReceiver(receiver, filter, null, handler)
                            }
                            session.receiver = receiver
                        }
                    } catch (error: Throwable) {
                        coordinator.generation += 1
                        runCatching { session.releaseFocus() }.exceptionOrNull()?.let { releaseError ->
                            runCatching { coordinator.errorSink.invoke(releaseError) }
                        }
                        throw error
                    }
                    coordinator.active = true
                    participants.add(participant)
                    granted = true
                }
            } else {
                coordinator.active = true
                participants.add(participant)
                granted = true
            }
        } else {
            granted = false
        }
        if (!granted) {
            throw PlayerException(ErrorKind.RESOURCE_EXHAUSTED, null)
        }
        // duckVolume takes the coordinator's current rate, which effectiveVolume multiplies in.
        audioFocus = coordinator
        duckVolume = coordinator.rate
    }

    /**
     * A DRM source on a device without usable DRM gets an INCOMPATIBLE assessment carrying the
     * mapped failure instead of an exception; otherwise the request's decoder policy override wins
     * over the configured one.
     */
    fun assess(request: AndroidAssessRequest): Assessment {
        ensureNotReleased()
        val source = request.source
        if (source.drm != null) {
            val unavailable = drmUnavailableReason()
            if (unavailable != null) {
                val formatter = ThrowableDescriber(21)
                val error = PlayerException(unavailable, null)
                val mapped = ErrorMapper.describe(error)
                val failure = FailureMessage(
                    mapped.kind.category,
                    mapped.code,
                    mapped.message,
                    mapped.retryable,
                    ErrorScope.COMMAND,
                    formatter.describe(error, null),
                )
                return Assessment(AssessmentOutcome.INCOMPATIBLE, EngineKind.MEDIA3, emptyList(), emptyList(), failure)
            }
        }
        val options = request.options
        return supportChecker.assess(source, options, options.decoderPolicyOverride ?: mediaConfig.decoderPolicy)
    }

    suspend fun awaitLeaseRecovery(key: SessionIdentity, current: PlayerLease) {
        // Waits only when the recovery is for this key and for this very lease instance.
        val recovery = leaseRecovery?.takeIf { it.key == key && it.lease === current } ?: return
        recovery.job.await()
    }

    fun cancelPendingCommands() {
        // Iterates a copy, so the set may change while its jobs are cancelled.
        for (job in pendingCommands.toList()) {
            job.cancel()
        }
    }

    fun ensureNotReleased() {
        if (released) {
            throw PlayerException(ErrorKind.DISPOSED, null)
        }
    }

    /**
     * The flags are set synchronously so calls made right after dispose fail at once; engine and
     * focus release run on controlScope, and the lease is released only after that job.
     */
    fun dispose(): Deferred<Unit> {
        disposeJob?.let { return it }
        released = true
        playRequested = false
        playIntentVersion += 1
        generation += 1
        loadJob?.cancel()
        loadScope.cancel()
        leases.cancelAll(sessionId.toString())
        val current = lease
        val recovery = leaseRecovery
        val job = controlScope.async {
            recovery?.job?.cancel()
            currentEntry?.engine?.let { releaseEngineAsync(it).await() }
            releaseAudioFocus()
        }
        disposeJob = job
        if (current != null) {
            leases.releaseAfter(current, job)
            return job
        }
        return job
    }

    /** Validate [id] against the published entry. */
    fun requireEntry(id: String): PreparedSession {
        ensureNotReleased()
        if (id.length <= 0) {
            throw PlayerException(ErrorKind.INVALID_ARGUMENT, null)
        }
        val entry = currentEntry
        if (entry != null && entry.identity.sessionId == id) {
            return entry
        }
        throw PlayerException(ErrorKind.SESSION_STALE, null)
    }

    /**
     * DRM needs both a sessionStore and a drmSession; with them, an androidApi below 29 gives
     * DRM_VERSION_UNSUPPORTED, an available scheme gives null, and anything else DRM_UNAVAILABLE.
     */
    fun drmUnavailableReason(): ErrorKind? {
        if (sessionStore != null && drmSession != null) {
            if ((drmSupport()?.androidApi ?: 0L) < 29L) {
                return ErrorKind.DRM_VERSION_UNSUPPORTED
            }
            if (drmSupport()?.schemeAvailable == true) {
                return null
            }
            return ErrorKind.DRM_UNAVAILABLE
        }
        return ErrorKind.DRM_UNAVAILABLE
    }

    /**
     * E.g. user volume 0.8 ducked to 0.5 gives 0.4.
     */
    fun effectiveVolume(): Double = userVolume * duckVolume

    /** Engine events (setListener); routed by PigeonApiDispatcher's kind 4, which holds the body. */
    fun onEngineEvent(key: SessionIdentity, event: Any) {
        PigeonApiDispatcher(2, this, PlayerController::class.java, "onEngineEvent", "onEngineEvent(Lapp/playback/SessionIdentity;Ljava/lang/Object;)V", 0, 0, 4).invoke(key, event)
    }

    /** The speed the current lease keeps (1.0 without a lease). */
    fun effectiveRate(): Double = lease?.speed ?: 1.0

    /**
     * Runs the device probe on each call and wraps its level and support flag.
     */
    fun drmSupport(): AndroidDrmSupportMessage? {
        if (sessionStore != null) {
            val (level, supported) = drmSupportProbe()
            return AndroidDrmSupportMessage(1L, sessionId, level.toLong(), supported)
        }
        return null
    }

    /**
     * Checks run in order (disposed, empty request id, DRM, support assessment) before any state
     * changes. A load then gets a new key and generation, cancels the previous load and leases,
     * and opens the session on loadScope.
     */
    suspend fun prepare(message: AndroidLoadRequest): LoadReply {
        ensureNotReleased()
        val requestId = message.loadRequestId
        var code = ErrorKind.INVALID_ARGUMENT
        if (requestId.length <= 0) {
            throw PlayerException(code, null)
        }
        val source = message.source
        val options = message.options
        if (source.drm != null) {
            val unavailable = drmUnavailableReason()
            if (unavailable != null) {
                throw PlayerException(unavailable, null)
            }
        }
        // The assessment runs the source's own checks too (AmfIo.checkSourceOptions): a bad option
        // fails the load with its own error kind, mapped back from the wire code below.
        val failure = supportChecker.assess(source, options, options.decoderPolicyOverride ?: mediaConfig.decoderPolicy).failure
        if (failure != null) {
            val wireCode = failure.code
            // Four wire codes map explicitly; any other is matched against ErrorKind wire codes,
            // e.g. an unknown code keeps INVALID_ARGUMENT.
            code = when (wireCode) {
                "decoder.unavailable" -> ErrorKind.DECODER_UNAVAILABLE
                "network.protocol_unsupported" -> ErrorKind.NETWORK_PROTOCOL_UNSUPPORTED
                "container.unsupported" -> ErrorKind.CONTAINER_UNSUPPORTED
                "policy.unsupported" -> ErrorKind.UNSUPPORTED
                else -> ErrorKind.entries.firstOrNull { it.wireCode == wireCode } ?: code
            }
            throw PlayerException(code, null)
        }
        prepared = false
        loadSurvivesSuspend = false
        val sequence = ++nextClientSequence
        val key = SessionIdentity("a$sessionId-s$sequence", requestId)
        cancelPendingCommands()
        val loadGeneration = ++generation
        loadJob?.cancel()
        leases.cancelAll(sessionId.toString())
        // The opened entry is published only if no load, suspend, stop or dispose advanced the
        // generation meanwhile.
        val job = loadScope.async {
            val entry = openPreparedSession(key, message, this@PlayerController)
            // A newer load, suspend or dispose during open makes this result stale, so it is never
            // published as [currentEntry].
            ensureCurrentLoad(loadGeneration)
            currentEntry = entry
            prepared = true
            entry
        }
        loadJob = job
        loadingRequestId = requestId
        // If the caller is cancelled the open is cancelled too; loadJob is cleared only if a newer
        // prepare has not already replaced it.
        try {
            return job.await().let { LoadReply(it.identity.loadRequestId, it.identity.sessionId, it.engine.drmSession?.let { info -> SharedHelpers.toPlayerRecord(info) }) }
        } finally {
            if (!job.isCompleted) {
                job.cancel()
            }
            if (loadJob === job) {
                loadJob = null
                loadingRequestId = null
            }
        }
    }

    /**
     * Current and secondary engines, without duplicates, each get their own coroutine; nothing
     * happens after dispose.
     */
    fun forEachEngine(action: suspend (PlayerEngine) -> Unit) {
        if (released) {
            return
        }
        for (engine in listOfNotNull(currentEntry?.engine, secondaryEngine).distinct()) {
            loadScope.launch { action(engine) }
        }
    }

    /**
     * Repeated calls do nothing while suspended. The resume intent survives only if it names the
     * current entry; otherwise a pending autoplay for that entry becomes a play intent.
     */
    fun suspendPlayback() {
        if (released || suspended) {
            return
        }
        cancelPendingCommands()
        suspended = true
        suspendCount += 1
        resumeSignal = CompletableDeferred()
        var intent = resumeIntent?.takeIf { it.first == currentEntry?.identity }
        if (intent == null) {
            intent = pendingAutoplayKey?.takeIf { it == currentEntry?.identity }?.let { Pair(it, true) }
        }
        resumeIntent = intent
        generation += 1
        if (!loadSurvivesSuspend) {
            loadJob?.cancel()
        }
        if (!retainLeasesOnSuspend) {
            leases.cancelAll(sessionId.toString())
        }
        // Without a current entry, or a lease for it, no recovery is started.
        val entry = currentEntry ?: return
        val key = entry.identity
        val current = lease?.takeIf { it.spec.identity == key } ?: return
        val recovery = leaseRecovery
        if (recovery == null || recovery.key != key || recovery.lease !== current || recovery.job.isCompleted) {
            val leaseJob = current.job()
            // Started lazily so leaseRecovery and its completion handler are in place first; the
            // handler clears leaseRecovery only if no newer recovery replaced it.
            val job = controlScope.async(start = CoroutineStart.LAZY) {
                leaseJob.join()
                if (currentEntry === entry && lease === current) {
                    current.touch()
                }
            }
            val started = LeaseRecovery(key, current, job)
            leaseRecovery = started
            job.invokeOnCompletion {
                if (leaseRecovery === started) {
                    leaseRecovery = null
                }
            }
            job.start()
        }
    }

    /**
     * Intent changes apply at once, while engine pause and focus release run later on loadScope;
     * while suspended, the resume intent becomes "do not play".
     */
    fun pause(message: AndroidSessionCommand) {
        val id = message.sessionId
        val key = requireEntry(id).identity
        lease?.playWhenReady = false
        playRequested = false
        playIntentVersion += 1
        if (pendingAutoplayKey == key) {
            pendingAutoplayKey = null
        }
        if (suspended) {
            resumeIntent = Pair(key, false)
        }
        val pauseAction: suspend (PlayerEngine) -> Unit = { engine ->
            engine.pause()
            releaseAudioFocus()
        }
        val currentKey = requireEntry(id).identity
        loadScope.launch { runOnEntry(currentKey, pauseAction) }
    }

    /**
     * The intent is recorded before taking the lock; while suspended only resumeIntent is set.
     * Inside the lock it waits for lease recovery, revalidates the entry, rechecks suspension and
     * renews a lost lease before starting the engine.
     */
    suspend fun play(message: AndroidSessionCommand) {
        val key = requireEntry(message.sessionId).identity
        lease?.touch()
        lease?.playWhenReady = true
        playRequested = true
        playIntentVersion += 1
        if (pendingAutoplayKey == key) {
            pendingAutoplayKey = null
        }
        if (suspended) {
            resumeIntent = Pair(key, true)
            return
        }
        commandLock.withLock {
            val entry = requireEntry(message.sessionId)
            val current = lease
            if (current != null) {
                awaitLeaseRecovery(entry.identity, current)
            }
            requireEntry(message.sessionId)
            if (suspended) {
                resumeIntent = Pair(entry.identity, true)
                return
            }
            if (current != null) {
                val lostLease = if (!current.lost && current.lossReason == null) null else current
                if (lostLease != null) {
                    leases.renew(lostLease, null) { renewed: PlayerLease -> renewed.touch() }
                }
            }
            current?.touch()
            startEngine(entry.engine)
        }
    }

    /**
     * Focus is acquired first and throws if denied. After volume is set, the engine does not play
     * if suspended, if the play intent changed, if the lease is lost or if focus is suspended;
     * playWhenReady is then kept when play was requested. Any failure releases focus.
     */
    suspend fun startEngine(engine: PlayerEngine) {
        val key = currentEntry?.takeIf { it.engine === engine }?.identity ?: return
        val intentVersion = playIntentVersion
        acquireAudioFocus()
        try {
            engine.setVolume(effectiveVolume())
            val current = lease
            if (released) {
                return
            }
            if (currentEntry?.identity != key) {
                return
            }
            val wasSuspended = suspended
            if (wasSuspended || intentVersion != playIntentVersion || current != null && current.lost ||
                current?.lossReason != null || focusSuspended
            ) {
                if (playRequested) {
                    current?.playWhenReady = true
                    if (wasSuspended) {
                        resumeIntent = Pair(key, true)
                        return
                    }
                }
                return
            }
            engine.play()
        } catch (error: Throwable) {
            releaseAudioFocus()
            throw error
        }
    }

    /**
     * The coordinator is torn down only when this was its last participant; bumping
     * playIntentVersion stops a startEngine in progress from playing.
     */
    fun releaseAudioFocus() {
        val coordinator = audioFocus
        if (coordinator != null) {
            val participants = coordinator.participants
            if (participants.remove(focusParticipant) && participants.isEmpty()) {
                coordinator.teardown()
            }
        }
        audioFocus = null
        focusSuspended = false
        duckVolume = 1.0
        playIntentVersion += 1
    }

    fun seekTo(message: AndroidSeekCommand) {
        val entry = requireEntry(message.sessionId)
        val positionMs = message.positionMs
        if (positionMs < 0L) {
            throw PlayerException(ErrorKind.INVALID_ARGUMENT, null)
        }
        val source = entry.source
        if (source.kind == AndroidSourceKind.NETWORK) {
            val scheme = source.locator.substringBefore(':').lowercase(Locale.ROOT)
            if (setOf("rtmp", "rtmps").contains(scheme)) {
                throw PlayerException(ErrorKind.UNSUPPORTED, null)
            }
        }
        val current = checkNotNull(lease)
        val counter = current.seekCounter
        val sequence = counter.issued + 1
        counter.issued = sequence
        // The lease's position changes at once and it stops counting as ended, before the engine
        // has seeked.
        if (counter.applied <= sequence) {
            current.positionMs = positionMs
            current.ended = false
            counter.applied = sequence
        }
        val seek = PendingSeek(sequence, positionMs)
        current.pendingSeek = seek
        loadScope.launch {
            runOnEntry(entry.identity) { engine -> engine.seekToPosition(message.positionMs) }
            // Cleared only if no newer seek replaced it meanwhile.
            if (current.pendingSeek === seek) {
                current.pendingSeek = null
            }
        }
    }

    /**
     * Request ids must be positive and strictly increasing, e.g. with lastCallId 5 an id of 5
     * gives STALE_REQUEST; the id is taken before the 32-job cap check.
     */
    suspend fun setLivePlaybackMode(message: LivePlaybackModeCommand): LivePlaybackModeReply {
        val entry = requireEntry(message.sessionId)
        val callId = message.requestId
        if (callId <= lastCallId || callId <= 0L) {
            throw PlayerException(ErrorKind.STALE_REQUEST, null)
        }
        lastCallId = callId
        if (pendingCommands.size >= 32) {
            throw PlayerException(ErrorKind.RESOURCE_EXHAUSTED, null)
        }
        val current = checkNotNull(lease)
        val loadGeneration = generation
        // Started lazily so it is in pendingCommands before it runs; a null engine result becomes
        // UNSUPPORTED.
        val job = loadScope.async(start = CoroutineStart.LAZY) {
            ensureCurrentLoad(loadGeneration)
            current.touch()
            entry.engine.setLivePlaybackMode(message.mode, message.requestId)
        }
        pendingCommands.add(job)
        job.start()
        try {
            return LivePlaybackModeReply(callId, tracker.updateSessionValue(job.await() as LivePlaybackStateMessage? ?: throw PlayerException(ErrorKind.UNSUPPORTED, null)), message.sessionId)
        } finally {
            pendingCommands.remove(job)
        }
    }

    /** Applies the user volume, scaled by any ducking, to the session's engines. */
    fun applyVolume() {
        forEachEngine { engine -> engine.setVolume(effectiveVolume()) }
    }

    /** Cancels the load in flight for [loadRequestId] (DRM's cancelProtectedLoad); any other load is left alone. */
    fun cancelProtectedLoad(loadRequestId: String) {
        if (loadingRequestId == loadRequestId) {
            loadJob?.cancel()
        }
    }

    /** Moves the current entry to its live edge; the lease no longer counts it as ended. */
    suspend fun seekToLiveEdge(message: AndroidSessionCommand) {
        val entry = requireEntry(message.sessionId)
        lease?.touch()
        lease?.ended = false
        runOnEntry(entry.identity) { engine -> engine.seekToLiveEdge() }
    }

    /**
     * Unloads the current entry: loads and commands in flight are cancelled, the play intent is
     * dropped and the engine released. The session stays open for another load.
     */
    suspend fun stop() {
        ensureNotReleased()
        cancelPendingCommands()
        generation += 1
        loadJob?.cancel()
        leases.cancelAll(sessionId.toString())
        playRequested = false
        playIntentVersion += 1
        pendingAutoplayKey = null
        resumeIntent = null
        // Without an entry only the cancellations above happen and no state is published.
        val entry = currentEntry ?: return
        currentEntry = null
        prepared = false
        // Dart is sent the inactive state, as a close sends it.
        tracker.publishState(tracker.createInitialState())
        // The engine is fully released before audio focus is given back.
        releaseEngineAsync(entry.engine).await()
        releaseAudioFocus()
    }

    fun setSpeed(message: AndroidSpeedCommand) {
        val id = message.sessionId
        requireEntry(id)
        val speed = message.speed
        // NaN, infinities and values outside 0.25..4.0 inclusive are rejected, e.g. 4.0 passes and
        // 4.01 gives UNSUPPORTED; the lease keeps the speed at once for effectiveRate.
        if (!speed.isFinite() || speed !in 0.25..4.0) {
            throw PlayerException(ErrorKind.UNSUPPORTED, null)
        }
        lease?.speed = speed
        val speedAction: suspend (PlayerEngine) -> Unit = { engine -> engine.setPlaybackSpeed(message.speed) }
        val key = requireEntry(id).identity
        loadScope.launch { runOnEntry(key, speedAction) }
    }

    /** Holds static-form helpers that live beside their callers (SessionReopenTask's openSession). */
    companion object
}
