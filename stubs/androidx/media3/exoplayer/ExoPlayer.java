// Stand-in for Media3's androidx.media3.exoplayer.ExoPlayer (+ Builder).
package androidx.media3.exoplayer;

import android.content.Context;
import android.os.Looper;
import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.common.util.Clock;
import androidx.media3.common.util.Util;
import androidx.media3.exoplayer.analytics.AnalyticsCollector;
import androidx.media3.exoplayer.analytics.DefaultAnalyticsCollector;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.trackselection.DefaultTrackSelector;
import androidx.media3.exoplayer.trackselection.TrackSelector;
import androidx.media3.exoplayer.upstream.BandwidthMeter;
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter;
import java.util.List;

public interface ExoPlayer extends Player {
    /** Builds players; each setter may be called only before build(). */
    final class Builder {
        final Context context;
        RenderersFactory renderersFactory;
        @Nullable MediaSource.Factory mediaSourceFactory;
        TrackSelector trackSelector;
        LoadControl loadControl;
        BandwidthMeter bandwidthMeter;
        @Nullable AnalyticsCollector analyticsCollector;
        Looper looper;
        Clock clock = Clock.DEFAULT;
        AudioAttributes audioAttributes = AudioAttributes.DEFAULT;
        boolean handleAudioFocus;
        boolean handleAudioBecomingNoisy;
        int wakeMode = C.WAKE_MODE_NONE;
        SeekParameters seekParameters = SeekParameters.DEFAULT;
        boolean buildCalled;

        public Builder(Context context) {
            // With no MediaSource.Factory given, this stub leaves the factory null, so setting
            // MediaItems later throws; Media3 builds a DefaultMediaSourceFactory by default.
            this(context, new DefaultRenderersFactory(context), null);
        }

        public Builder(Context context, RenderersFactory renderersFactory) {
            this(context, renderersFactory, null);
        }

        public Builder(Context context, MediaSource.Factory mediaSourceFactory) {
            this(context, new DefaultRenderersFactory(context), mediaSourceFactory);
        }

        public Builder(Context context, RenderersFactory renderersFactory, @Nullable MediaSource.Factory mediaSourceFactory) {
            this.context = context;
            this.renderersFactory = renderersFactory;
            this.mediaSourceFactory = mediaSourceFactory;
            // The track selector, load control and a new bandwidth meter are built eagerly here,
            // while Media3 creates them lazily through suppliers at build time and uses the
            // singleton DefaultBandwidthMeter.
            this.trackSelector = new DefaultTrackSelector(context);
            this.loadControl = new DefaultLoadControl();
            this.bandwidthMeter = new DefaultBandwidthMeter.Builder(context).build();
            this.looper = Util.getCurrentOrMainLooper();
        }

        private void checkNotBuilt() {
            if (buildCalled) throw new IllegalStateException();
        }

        public Builder setTrackSelector(TrackSelector s) { checkNotBuilt(); trackSelector = s; return this; }
        public Builder setLoadControl(LoadControl c) { checkNotBuilt(); loadControl = c; return this; }
        public Builder setLooper(Looper l) { checkNotBuilt(); looper = l; return this; }
        public Builder setClock(Clock c) { checkNotBuilt(); clock = c; return this; }
        public Builder setAudioAttributes(AudioAttributes a, boolean handleAudioFocus) { checkNotBuilt(); audioAttributes = a; this.handleAudioFocus = handleAudioFocus; return this; }
        public Builder setHandleAudioBecomingNoisy(boolean h) { checkNotBuilt(); handleAudioBecomingNoisy = h; return this; }
        public Builder setWakeMode(int w) { checkNotBuilt(); wakeMode = w; return this; }

        public ExoPlayer build() {
            checkNotBuilt();
            buildCalled = true;
            if (analyticsCollector == null) analyticsCollector = new DefaultAnalyticsCollector(clock);
            return new ExoPlayerImpl(this);
        }
    }

    void setMediaSource(MediaSource mediaSource);

    void setMediaSource(MediaSource mediaSource, long startPositionMs);

    void setMediaSource(MediaSource mediaSource, boolean resetPosition);

    void setMediaSources(List<MediaSource> mediaSources);

    void setMediaSources(List<MediaSource> mediaSources, boolean resetPosition);

    void setMediaSources(List<MediaSource> mediaSources, int startMediaItemIndex, long startPositionMs);

    AnalyticsCollector getAnalyticsCollector();

    int getRendererCount();

    int getRendererType(int index);

    Renderer getRenderer(int index);

    Looper getPlaybackLooper();

    Clock getClock();

    void setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus);

    void setHandleAudioBecomingNoisy(boolean handleAudioBecomingNoisy);

    void setWakeMode(int wakeMode);

    @Nullable
    @Override
    ExoPlaybackException getPlayerError();

    @Nullable
    Format getVideoFormat();

    @Nullable
    Format getAudioFormat();

    boolean isReleased();
}
