/*
 * Builds a playable source from a programme manifest. Preparing starts a Loader fetch of the
 * manifest at the media item's URI. When the load completes, each programme window becomes a
 * static single-period DASH source clipped to the window's length, with silence sources for gaps,
 * all joined into one concatenated child. The child's timeline is forwarded as this source's
 * timeline, and period creation and release are delegated to it. The fields mediaSource, loader,
 * pendingError and released are shared between prepare, the load callbacks and release, and
 * failures surface through maybeThrowSourceInfoRefreshError.
 */
package app.playback

import androidx.media3.common.C
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.Timeline
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.Period
import androidx.media3.exoplayer.source.ClippingMediaSource
import androidx.media3.exoplayer.source.CompositeMediaSource
import androidx.media3.exoplayer.source.ConcatenatingMediaSource2
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaPeriod
import androidx.media3.exoplayer.source.MediaSource
import androidx.media3.exoplayer.source.SilenceMediaSource
import androidx.media3.exoplayer.upstream.Allocator
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import androidx.media3.exoplayer.upstream.Loader
import androidx.media3.exoplayer.upstream.ParsingLoadable

import java.io.IOException

/**
 * Media source for a DASH programme schedule. The programme manifest is fetched through a
 * [Loader]; every scheduled programme then becomes a single-period DASH source clipped to
 * the programme's duration, and gaps between programmes are filled with silence.
 */
internal class DashProgramSource(
    private val mediaItem: MediaItem,
    private val dataSourceFactory: DataSource.Factory,
    private val manifestParser: DashManifestParser,
    private val policy: LoadErrorHandlingPolicy,
    private val gapGroups: GapGroups,
) : CompositeMediaSource<Unit>(),
    Loader.Callback<ParsingLoadable<DashManifest>> {
        /** Set once the composite manifest has been fetched and mapped. */
        private var mediaSource: ConcatenatingMediaSource2? = null
        /**
         * Owned by this source from prepare until release, which releases it and sets it back to
         * null; maybeThrowSourceInfoRefreshError uses it to report load errors.
         */
        private var loader: Loader? = null
        /**
         * Set when a fetched manifest cannot be mapped to sources, then thrown by
         * maybeThrowSourceInfoRefreshError; cleared on prepare and on release.
         */
        private var pendingError: IOException? = null
        /**
         * Set by release and cleared by prepare, so a load that completes after release builds
         * nothing.
         */
        private var released = false

        override fun getMediaItem(): MediaItem = mediaItem

        override fun prepareSourceInternal(mediaTransferListener: TransferListener?) {
            super.prepareSourceInternal(mediaTransferListener)
            released = false
            pendingError = null
            // A new data source is used for the manifest fetch, and the transfer listener is
            // attached so the manifest bytes are reported like any other transfer.
            val dataSource = dataSourceFactory.createDataSource()
            if (mediaTransferListener != null) {
                dataSource.addTransferListener(mediaTransferListener)
            }
            // Items without a local configuration have no URI to load, so prepare fails at once
            // with IllegalArgumentException.
            val localConfiguration = mediaItem.localConfiguration ?: throw IllegalArgumentException("Required value was null.")
            val compositeLoadable =
                ParsingLoadable(
                    dataSource,
                    localConfiguration.uri,
                    C.DATA_TYPE_MANIFEST,
                    manifestParser,
                )
            // The Loader runs the parse on its own thread and posts the callbacks below back to
            // the thread that started the load.
            val newLoader = Loader("YlDashProgram")
            newLoader.startLoading(
                compositeLoadable,
                this,
                policy.getMinimumLoadableRetryCount(C.DATA_TYPE_MANIFEST),
            )
            // Stored only after startLoading, so release and maybeThrowSourceInfoRefreshError act
            // on this load.
            loader = newLoader
        }

        override fun maybeThrowSourceInfoRefreshError() {
            // A mapping failure takes precedence over loader errors, so an unsupported programme
            // is reported even though its load itself succeeded.
            pendingError?.let { throw it }
            loader?.maybeThrowError()
            super.maybeThrowSourceInfoRefreshError()
        }

        override fun createPeriod(
            id: MediaSource.MediaPeriodId,
            allocator: Allocator,
            startPositionUs: Long,
        ): MediaPeriod {
            // Periods can only be created once onLoadCompleted has built the child; before that,
            // or after release, this throws IllegalArgumentException.
            val childMediaSource = mediaSource ?: throw IllegalArgumentException("Required value was null.")
            return childMediaSource.createPeriod(id, allocator, startPositionUs)
        }

        override fun releasePeriod(mediaPeriod: MediaPeriod) {
            val childMediaSource = mediaSource ?: throw IllegalArgumentException("Required value was null.")
            childMediaSource.releasePeriod(mediaPeriod)
        }

        /**
         * The loader is released first and released is set, so a late completion cannot prepare a
         * new child; super then releases the child prepared through prepareChildSource.
         */
        override fun releaseSourceInternal() {
            released = true
            loader?.release()
            loader = null
            super.releaseSourceInternal()
            mediaSource = null
            pendingError = null
        }

        override fun onLoadStarted(
            loadable: ParsingLoadable<DashManifest>,
            elapsedRealtimeMs: Long,
            loadDurationMs: Long,
            retryCount: Int,
        ) {
            val loadEventInfo =
                createLoadEventInfo(loadable, elapsedRealtimeMs, loadDurationMs)
            // A null period id reports the manifest load against this source as a whole rather
            // than against any period.
            createEventDispatcher(null).loadStarted(loadEventInfo, C.DATA_TYPE_MANIFEST, 0)
        }

        override fun onLoadCompleted(
            loadable: ParsingLoadable<DashManifest>,
            elapsedRealtimeMs: Long,
            loadDurationMs: Long,
        ) {
            // Returns before the policy is told the task concluded and before any event is sent.
            if (released) {
                return
            }
            val loadEventInfo =
                createLoadEventInfo(loadable, elapsedRealtimeMs, loadDurationMs)
            policy.onLoadTaskConcluded(loadable.loadTaskId)
            createEventDispatcher(null).loadCompleted(loadEventInfo, C.DATA_TYPE_MANIFEST)
            try {
                // A result that is not a ProgramManifest throws ClassCastException, a
                // RuntimeException, so it ends in the catch below rather than crashing the
                // callback.
                val programSession = loadable.result as ProgramManifest
                val mediaSourceTimeline = ConcatenatingMediaSource2.Builder().setMediaItem(mediaItem)
                // Despite its name, this holds the end of the previous programme; it starts at
                // zero, so a first programme starting later than zero gets leading silence.
                var lastStartUs = Rational.ZERO
                for ((i, period) in programSession.program.windows.withIndex()) {
                    // Silence covers the time between the previous programme's end and this start.
                    if (period.start > lastStartUs) {
                        // Both ends are rounded separately before subtracting, matching
                        // estimatedDuration below, so each gap plus the next programme's duration
                        // equals the rounded end minus the rounded previous end. Summed over all
                        // windows this carries no rounding drift. A start at or before the
                        // previous end adds no silence.
                        val gapDuration =
                            period.start.roundToLong(1_000_000L, true) - lastStartUs.roundToLong(1_000_000L, true)

                        val gapMarkerTimeline =
                            SilenceMediaSource.Factory()
                                .setDurationUs(gapDuration)
                                .createMediaSource()
                        mediaSourceTimeline.add(
                            GroupedMediaSource(
                                gapMarkerTimeline,
                                gapGroups,
                            ),
                        )
                    }
                    // The i-th window is paired with the manifest period of the same index.
                    val currentPeriod = programSession.getPeriod(i)
                    // The programme's length rounded at scale 1000 becomes the static manifest's
                    // duration; the false argument marks the manifest as not dynamic.
                    val timeInMilliseconds =
                        period.end.subtract(period.start).roundToLong(1000L, true)
                    // Static single-period manifest for this programme.
                    val programManifest =
                        DashManifest(
                            programSession.availabilityStartTimeMs,
                            timeInMilliseconds,
                            programSession.minBufferTimeMs,
                            false,
                            programSession.minUpdatePeriodMs,
                            programSession.timeShiftBufferDepthMs,
                            programSession.suggestedPresentationDelayMs,
                            programSession.publishTimeMs,
                            programSession.programInformation,
                            programSession.utcTiming,
                            programSession.serviceDescription,
                            programSession.location,
                            listOf(
                                Period(
                                    currentPeriod.id,
                                    0L,
                                    currentPeriod.adaptationSets,
                                    currentPeriod.eventStreams,
                                    currentPeriod.assetIdentifier,
                                ),
                            ),
                        )
                    // Each programme gets its own DASH source built from the ready manifest, so it
                    // loads no manifest of its own, and its segment loads use the same error
                    // policy as this source.
                    val mediaSourceBuilder =
                        DashMediaSource.Factory(dataSourceFactory).setLoadErrorHandlingPolicy(policy)
                    val dashMediaSource = mediaSourceBuilder.createMediaSource(programManifest, mediaItem)

                    val estimatedDuration = period.end.roundToLong(1_000_000L, true) -
                                    period.start.roundToLong(1_000_000L, true)

                    // Each format's value is the largest of its bitrate, average and peak
                    // bitrates, and unknown values count as 0. For example, bitrate -1, average
                    // 128000 and peak -1 give 128000; with no audio sets the result is 0.
                    val maxRepresentationValue = currentPeriod.getMaxRepresentationValue()
                    val claimingMediaSource =
                        app.playback.ClippingMediaSource(
                            dashMediaSource,
                            estimatedDuration,
                            maxRepresentationValue,
                        )
                    // The standard clipper then ends the programme at estimatedDuration, starting
                    // from position 0 of its own period.
                    val clippedMediaSource =
                        ClippingMediaSource.Builder(claimingMediaSource)
                            .setEndPositionUs(estimatedDuration)
                            .build()
                    mediaSourceTimeline.add(clippedMediaSource)
                    // The next window's gap is measured from this window's end, not its start.
                    lastStartUs = period.end
                }
                // The child is prepared under the single Unit id; its timelines arrive through
                // onChildSourceInfoRefreshed.
                val prepared = mediaSourceTimeline.build()
                prepareChildSource(Unit, prepared)
                // Assigned only after a successful build, so any failure in the loop leaves
                // mediaSource null.
                mediaSource = prepared
            } catch (e: RuntimeException) {
                // Any runtime failure while mapping, including a window without a matching period,
                // is reported as an unsupported container the next time the player checks for
                // refresh errors.
                pendingError =
                    IOException(
                        "Unsupported DASH programme.",
                        PlayerException(ErrorKind.CONTAINER_UNSUPPORTED, null),
                    )
            }
        }

        override fun onLoadCanceled(
            loadable: ParsingLoadable<DashManifest>,
            elapsedRealtimeMs: Long,
            loadDurationMs: Long,
            released: Boolean,
        ) {
            val loadEventInfo =
                createLoadEventInfo(loadable, elapsedRealtimeMs, loadDurationMs)
            // Cancelled loads also conclude the task for the policy, the same as completed loads.
            policy.onLoadTaskConcluded(loadable.loadTaskId)
            createEventDispatcher(null).loadCanceled(loadEventInfo, C.DATA_TYPE_MANIFEST)
        }

        override fun onLoadError(
            loadable: ParsingLoadable<DashManifest>,
            elapsedRealtimeMs: Long,
            loadDurationMs: Long,
            error: IOException,
            errorCount: Int,
        ): Loader.LoadErrorAction {
            val loadEventInfo =
                createLoadEventInfo(loadable, elapsedRealtimeMs, loadDurationMs)
            val retryInfo =
                LoadErrorHandlingPolicy.LoadErrorInfo(
                    loadEventInfo,
                    MediaLoadData(C.DATA_TYPE_MANIFEST),
                    error,
                    errorCount,
                )
            // C.TIME_UNSET means the policy gives up, which makes the error fatal; the Loader
            // keeps that error and maybeThrowError throws it. Any other delay retries without
            // resetting errorCount. For example, a delay of 1000 retries after one second and
            // reports isFatal as false.
            val retryDelayMs = policy.getRetryDelayMsFor(retryInfo)
            val loadErrorAction =
                if (retryDelayMs == C.TIME_UNSET) {
                    Loader.DONT_RETRY_FATAL
                } else {
                    Loader.createRetryAction(false, retryDelayMs)
                }
            val isFatal = !loadErrorAction.isRetry
            createEventDispatcher(null)
                .loadError(loadEventInfo, C.DATA_TYPE_MANIFEST, error, isFatal)
            return loadErrorAction
        }

        override fun onChildSourceInfoRefreshed(
            childSourceId: Unit,
            newSource: MediaSource,
            newTimeline: Timeline,
        ) {
            // The concatenated child's timeline is published unchanged as this source's timeline.
            refreshSourceInfo(newTimeline)
        }

        companion object {
            /**
             * Builds the event info from the loadable's task id, data spec, URI and headers, and
             * from the bytes loaded at the time of the callback.
             */
            private fun createLoadEventInfo(
                loadable: ParsingLoadable<*>,
                elapsedRealtimeMs: Long,
                loadDurationMs: Long,
            ): LoadEventInfo =
                LoadEventInfo(
                    loadable.loadTaskId,
                    loadable.dataSpec,
                    loadable.uri,
                    loadable.responseHeaders,
                    elapsedRealtimeMs,
                    loadDurationMs,
                    loadable.bytesLoaded(),
                )

            /** Largest [estimatedBitrate] over the audio representations, or 0 when there are none. */
            private fun Period.getMaxRepresentationValue(): Long =
                adaptationSets
                    .filter { it.type == C.TRACK_TYPE_AUDIO }
                    .flatMap { it.representations }
                    .maxOfOrNull { representation ->
                        representation.format.estimatedBitrate()
                    }
                    ?: 0L

        /** The format's bitrate in bits per second: the largest of the declared ones, 0 when none is known. */
        private fun Format.estimatedBitrate(): Long =
            maxOf(bitrate, averageBitrate, peakBitrate).coerceAtLeast(0).toLong()
        }
    }
