/*
 * A suspend lambda that opens an FfmpegPlayer's source and prepares it for playback. It builds a
 * byte source from a file path, a content URI or an HTTP URL, then opens a native extractor on it
 * while a PositionReporter coroutine runs. It chooses the video and audio streams and a decoder,
 * stores them on the player and publishes LOADING. Any throwable from any step leaves
 * invokeSuspend unchanged, checked ones included.
 */
package app.playback;

import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;

import app.android.protocol.AndroidDecoderPolicy;
import app.android.protocol.AndroidPlayerOptionsMessage;
import app.android.protocol.AndroidSourceKind;
import app.android.protocol.AndroidSourceMessage;
import app.android.protocol.AudioPolicy;
import app.android.protocol.HttpRequestMessage;
import app.android.protocol.LoadOptionsMessage;
import app.android.protocol.ContainerFormat;
import app.android.protocol.NetworkPolicy;
import app.android.protocol.NetworkPolicyKind;
import app.android.protocol.PlaybackStatus;
import app.android.protocol.VideoConstraintsMessage;
import app.playback.DecoderSelector;
import dev.beltezo.yl_player_android.YlNativeByteSource;
import app.playback.EngineFactory;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import okhttp3.HttpUrl;
import kotlin.collections.MapsKt;
import kotlin.text.StringsKt;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;

public final class SourceLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final FfmpegPlayer player;

    public SourceLoader(FfmpegPlayer audioPlayer, Continuation continuation) {
        super(2, continuation);
        this.player = audioPlayer;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        CoroutineScope scope = (CoroutineScope) obj;
        SourceLoader sourceLoader = (SourceLoader) create(scope, (Continuation) obj2);
        // invokeSuspend has no suspension points, so when invoke returns the load has finished or
        // thrown, and its result is discarded.
        sourceLoader.invokeSuspend(Unit.INSTANCE);
        return Unit.INSTANCE;
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SourceLoader(this.player, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        try {
            ResultKt.throwOnFailure(obj);
            // elapsedRealtime is monotonic and keeps counting during deep sleep, so durations
            // measured from loadStartedAtMs are not affected by wall-clock changes.
            long elapsedRealtime = SystemClock.elapsedRealtime();
            FfmpegPlayer player = this.player;
            player.loadStartedAtMs = elapsedRealtime;
            Context context = player.appContext;
            AndroidSourceMessage androidSourceMessage = player.playbackConfig;
            LoadOptionsMessage loadOptionsMessage = player.mediaItem;
            ByteCounter bytesCounter = player.chunkWriter;
            BodyResumeReporter progressCallback = new BodyResumeReporter(1, player);
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(androidSourceMessage, "source");
            ContainerFormat format = androidSourceMessage.format;
            String str = androidSourceMessage.locator;
            Intrinsics.checkNotNullParameter(loadOptionsMessage, "options");
            AndroidSourceKind androidSourceKind = androidSourceMessage.kind;
            YlNativeByteSource byteSource;
            if (androidSourceKind == AndroidSourceKind.FILE) {
                String path = Uri.parse(str).getPath();
                String filePath = path != null ? path : str;
                File file = new File(filePath);
                FileChannel channel = new FileInputStream(file).getChannel();
                Intrinsics.checkNotNullExpressionValue(channel, "getChannel(...)");
                byteSource = new FileByteSource(channel, null);
            } else if (androidSourceKind == AndroidSourceKind.CONTENT) {
                ParcelFileDescriptor descriptor = context.getContentResolver().openFileDescriptor(Uri.parse(str), "r");
                // openFileDescriptor can return null when the provider has crashed; that case
                // becomes an IOException, which the catch below passes on.
                if (descriptor == null) {
                    throw new IOException("Content source is unavailable");
                }
                FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
                FileChannel channel = new FileInputStream(fileDescriptor).getChannel();
                Intrinsics.checkNotNullExpressionValue(channel, "getChannel(...)");
                // The ParcelFileDescriptor goes into the byte source along with its channel; the
                // file branch passes null there.
                byteSource = new FileByteSource(channel, descriptor);
            } else {
                HttpUrl.Builder urlBuilder = new HttpUrl.Builder();
                // The locator is parsed as an absolute URL, with no base URL to resolve against.
                urlBuilder.parse$okhttp(null, str);
                HttpUrl url = urlBuilder.build();
                Object specCompanion = RequestConfig.Companion;
                HttpRequestMessage httpRequestMessage = androidSourceMessage.request;
                Map headers = httpRequestMessage != null ? httpRequestMessage.headers : null;
                // A missing request, missing headers and missing credentials each become an empty
                // map, so RequestConfig never receives a null map.
                Map emptyMap = MapsKt.emptyMap();
                if (headers == null) {
                    headers = emptyMap;
                }
                Map credentials = httpRequestMessage != null ? httpRequestMessage.credentials : null;
                if (credentials == null) {
                    credentials = emptyMap;
                }
                boolean isHls;
                // HLS comes from the declared format or, failing that, from an encoded path ending
                // in .m3u8 in any letter case. /live/Index.M3U8 counts, but .m3u8 inside the query
                // string does not.
                if (format != ContainerFormat.HLS) {
                    String lowerPath = url.encodedPath().toLowerCase(Locale.ROOT);
                    Intrinsics.checkNotNullExpressionValue(lowerPath, "toLowerCase(...)");
                    isHls = StringsKt.endsWith(lowerPath, ".m3u8", false);
                } else {
                    isHls = true;
                }
                RequestConfig httpSpec = new RequestConfig(url, headers, credentials, isHls);
                NetworkPolicy networkPolicy = androidSourceMessage.networkPolicy;
                NetworkConfiguration network;
                // A network configuration is built only for a MANAGED policy, using fixed player
                // options; any other policy, or none, leaves it null.
                if (networkPolicy != null && networkPolicy.kind == NetworkPolicyKind.MANAGED) {
                    network = EngineFactory.create(androidSourceMessage, loadOptionsMessage,
                            new AndroidPlayerOptionsMessage(AndroidDecoderPolicy.HARDWARE_PREFERRED, AudioPolicy.APP_MANAGED, 250L)).network;
                } else {
                    network = null;
                }
                MediaHttpClient fetcher = new MediaHttpClient(httpSpec, network, progressCallback, null, bytesCounter, 180);
                HttpStream stream;
                // Both branches share the fetcher and spec; only the final HttpStream argument
                // depends on isHls.
                if (!isHls) {
                    stream = new HttpStream(str, fetcher, httpSpec, 1);
                } else {
                    stream = new HttpStream(str, fetcher, httpSpec, 0);
                }
                byteSource = new StreamByteSource(stream);
            }
            // The reporter is started before the open and cancelled in the finally, so it is
            // cancelled whether open returns or throws.
            Job reporterJob = BuildersKt.launch(player.mainScope, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, new PositionReporter(player, null));
            NativeMediaExtractor extractor;
            try {
                extractor = NativeMediaExtractor.open(byteSource);
            } finally {
                reporterJob.cancel(null);
            }
            // The extractor is stored before stream selection, so the player keeps it even if a
            // later check throws.
            player.session = extractor;
            MediaTracks tracks = extractor.tracks;
            ArrayList streams = tracks.streams;
            VideoConstraintsMessage videoConstraintsMessage = loadOptionsMessage.videoConstraints;
            // Video streams pass through the caps in turn: width, then height, then bitrate. A
            // null cap lets every stream through, and a stream whose bitrate is zero or negative
            // always passes the bitrate cap.
            ArrayList videoTracks = new ArrayList<>();
            for (Object track : streams) {
                if (((StreamInfo) track).kind == StreamKind.VIDEO) {
                    videoTracks.add(track);
                }
            }
            ArrayList withinWidth = new ArrayList<>();
            for (Object track : videoTracks) {
                Long maxWidth = videoConstraintsMessage.maxWidth;
                if (maxWidth == null || ((StreamInfo) track).width <= maxWidth) {
                    withinWidth.add(track);
                }
            }
            ArrayList withinHeight = new ArrayList<>();
            for (Object track : withinWidth) {
                Long maxHeight = videoConstraintsMessage.maxHeight;
                if (maxHeight == null || ((StreamInfo) track).height <= maxHeight) {
                    withinHeight.add(track);
                }
            }
            ArrayList withinBitrate = new ArrayList<>();
            for (Object track : withinHeight) {
                Long maxBitrate = videoConstraintsMessage.maxBitrate;
                if (maxBitrate == null || ((StreamInfo) track).bitrate <= 0 || ((StreamInfo) track).bitrate <= maxBitrate) {
                    withinBitrate.add(track);
                }
            }
            // Pick the allowed video track with the largest pixel area.
            Iterator iterator = withinBitrate.iterator();
            Object best;
            if (!iterator.hasNext()) {
                best = null;
            } else {
                best = iterator.next();
                if (iterator.hasNext()) {
                    StreamInfo bestTrack = (StreamInfo) best;
                    // Areas are computed as long because 65536 by 65536 would wrap to 0 as an int.
                    // The strict comparison keeps the earlier stream on ties.
                    long bestArea = (long) bestTrack.width * bestTrack.height;
                    do {
                        Object next = iterator.next();
                        StreamInfo candidate = (StreamInfo) next;
                        long area = (long) candidate.width * candidate.height;
                        if (bestArea < area) {
                            best = next;
                            bestArea = area;
                        }
                    } while (iterator.hasNext());
                }
            }
            StreamInfo videoTrack = (StreamInfo) best;
            // If the caps reject every video stream, the first video stream in extractor order is
            // used, so the caps never remove video while any video stream exists.
            if (videoTrack == null) {
                for (Object track : streams) {
                    if (((StreamInfo) track).kind == StreamKind.VIDEO) {
                        videoTrack = (StreamInfo) track;
                        break;
                    }
                }
            }
            player.videoFormat = videoTrack;
            // Audio is the first audio stream whose codec is in supportedCodecs. If the audio uses
            // only unsupported codecs, the source gets no audio track and selectedAudioId is set
            // to -1.
            StreamInfo audioTrack = null;
            for (Object track : tracks.streams) {
                StreamInfo candidate = (StreamInfo) track;
                if (candidate.kind == StreamKind.AUDIO && FfmpegPlayer.supportedCodecs.contains(candidate.codec)) {
                    audioTrack = candidate;
                    break;
                }
            }
            player.audioFormat = audioTrack;
            player.selectedAudioId = audioTrack != null ? audioTrack.index : -1;
            StreamInfo selectedVideo = player.videoFormat;
            if (selectedVideo != null) {
                // The decoder name comes from the player's finder. DecoderSelector then classifies
                // support, using the config factory's isAdmitted check together with a
                // RendererAction bound to this player.
                player.videoDecoderName = (String) player.videoDecoderFinder.invoke(selectedVideo);
                Object selectorCompanion = DecoderSelector.Companion;
                DecoderConfigFactory decoderConfigFactory = (DecoderConfigFactory) player.lazyStateFlow.getValue();
                app.util.BoundFunctionReference admission = new app.util.BoundFunctionReference(1, decoderConfigFactory, DecoderConfigFactory.class, "isAdmitted",
                        "isAdmitted(Ldev/beltezo/yl_player_android/YlNativeStreamInfo;)Z", 0, 0, 15);
                RendererAction rendererAction = new RendererAction(player, 2);
                CodecSupport codecSupport = new DecoderSelector(admission, rendererAction).select(selectedVideo);
                player.codecSupport = codecSupport;
                // HARDWARE_REQUIRED rejects anything but hardware support, and UNSUPPORTED fails
                // under any policy; both raise DECODER_UNAVAILABLE.
                if (player.decoderPolicy == AndroidDecoderPolicy.HARDWARE_REQUIRED && codecSupport != CodecSupport.HARDWARE) {
                    throw new PlayerException(ErrorKind.DECODER_UNAVAILABLE, null);
                }
                if (codecSupport == CodecSupport.UNSUPPORTED) {
                    throw new PlayerException(ErrorKind.DECODER_UNAVAILABLE, null);
                }
            }
            // Runs after the video checks, so a video stream without a decoder has already failed
            // as DECODER_UNAVAILABLE. This check catches sources that have no video and no
            // supported audio.
            if (player.videoFormat == null && player.audioFormat == null) {
                throw new PlayerException(ErrorKind.DECODER_UNSUPPORTED, null);
            }
            StreamInfo selectedAudio = player.audioFormat;
            if (selectedAudio != null) {
                // An audio output is created only when an audio stream was chosen; for video-only
                // sources audioSink is left as it was.
                player.audioSink = new SoftwareAudioOutput(extractor, selectedAudio);
            }
            FfmpegPlayer.publishStatus(player, PlaybackStatus.LOADING, false);
            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            // rethrow never returns; the throw statement only lets the method end without a return
            // value.
            throw rethrow(thrown);
        }
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site, and erasure removes the cast at run
        // time, so the original throwable is thrown unchanged.
        throw (T) thrown;
    }
}
