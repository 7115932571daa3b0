// Stand-in for Media3's androidx.media3.common.MediaItem and its configurations.
package androidx.media3.common;

import android.net.Uri;
import android.os.Bundle;
import androidx.annotation.Nullable;
import com.google.common.collect.ImmutableList;
import java.util.List;
import java.util.Objects;

public final class MediaItem {
    public static final String DEFAULT_MEDIA_ID = "";
    public static final MediaItem EMPTY = new Builder().build();

    public static MediaItem fromUri(String uri) {
        return new Builder().setUri(uri).build();
    }

    public static MediaItem fromUri(Uri uri) {
        return new Builder().setUri(uri).build();
    }

    /** Builds media items. */
    public static final class Builder {
        @Nullable private String mediaId;
        @Nullable private Uri uri;
        @Nullable private String mimeType;
        private ClippingConfiguration.Builder clippingConfiguration = new ClippingConfiguration.Builder();
        @Nullable private DrmConfiguration drmConfiguration;
        private List<StreamKey> streamKeys = ImmutableList.of();
        @Nullable private String customCacheKey;
        private List<SubtitleConfiguration> subtitleConfigurations = ImmutableList.of();
        @Nullable private Object tag;
        private long imageDurationMs = C.TIME_UNSET;
        @Nullable private MediaMetadata mediaMetadata;
        private LiveConfiguration.Builder liveConfiguration = new LiveConfiguration.Builder();
        private RequestMetadata requestMetadata = RequestMetadata.EMPTY;

        public Builder() {}

        private Builder(MediaItem item) {
            mediaId = item.mediaId;
            clippingConfiguration = item.clippingConfiguration.buildUpon();
            mediaMetadata = item.mediaMetadata;
            liveConfiguration = item.liveConfiguration.buildUpon();
            requestMetadata = item.requestMetadata;
            LocalConfiguration local = item.localConfiguration;
            if (local != null) {
                uri = local.uri;
                mimeType = local.mimeType;
                drmConfiguration = local.drmConfiguration;
                streamKeys = local.streamKeys;
                customCacheKey = local.customCacheKey;
                subtitleConfigurations = local.subtitleConfigurations;
                tag = local.tag;
                imageDurationMs = local.imageDurationMs;
            }
        }

        /**
         * Media3 rejects a null media ID here with checkNotNull; this stub stores it, and build
         * then falls back to DEFAULT_MEDIA_ID.
         */
        public Builder setMediaId(String mediaId) { this.mediaId = mediaId; return this; }
        public Builder setUri(@Nullable String uri) { return setUri(uri == null ? null : Uri.parse(uri)); }
        public Builder setUri(@Nullable Uri uri) { this.uri = uri; return this; }
        public Builder setMimeType(@Nullable String mimeType) { this.mimeType = mimeType; return this; }
        public Builder setClippingConfiguration(ClippingConfiguration clipping) { this.clippingConfiguration = clipping.buildUpon(); return this; }
        public Builder setDrmConfiguration(@Nullable DrmConfiguration drm) { this.drmConfiguration = drm; return this; }
        public Builder setStreamKeys(@Nullable List<StreamKey> keys) { this.streamKeys = keys == null ? ImmutableList.of() : ImmutableList.copyOf(keys); return this; }
        public Builder setSubtitleConfigurations(List<SubtitleConfiguration> subs) { this.subtitleConfigurations = ImmutableList.copyOf(subs); return this; }
        public Builder setTag(@Nullable Object tag) { this.tag = tag; return this; }
        public Builder setImageDurationMs(long imageDurationMs) { this.imageDurationMs = imageDurationMs; return this; }
        public Builder setLiveConfiguration(LiveConfiguration live) { this.liveConfiguration = live.buildUpon(); return this; }
        public Builder setMediaMetadata(MediaMetadata mediaMetadata) { this.mediaMetadata = mediaMetadata; return this; }
        public Builder setRequestMetadata(RequestMetadata requestMetadata) { this.requestMetadata = requestMetadata; return this; }

        public MediaItem build() {
            LocalConfiguration local = null;
            if (uri != null) {
                local = new LocalConfiguration(uri, mimeType, drmConfiguration, streamKeys, customCacheKey,
                        subtitleConfigurations, tag, imageDurationMs);
            }
            return new MediaItem(mediaId != null ? mediaId : DEFAULT_MEDIA_ID, clippingConfiguration.buildClippingProperties(),
                    local, liveConfiguration.build(), mediaMetadata != null ? mediaMetadata : MediaMetadata.EMPTY,
                    requestMetadata);
        }
    }

    /** DRM configuration of a media item. */
    public static final class DrmConfiguration {
        public final java.util.UUID scheme;
        @Nullable public final Uri licenseUri;

        /**
         * Media3 creates a DrmConfiguration only through its Builder and gives it more fields;
         * this stub has a public constructor that holds only the scheme and the license URI.
         */
        public DrmConfiguration(java.util.UUID scheme, @Nullable Uri licenseUri) {
            this.scheme = scheme;
            this.licenseUri = licenseUri;
        }
    }

    /** A side-loaded subtitle. */
    public static final class SubtitleConfiguration {
        public final Uri uri;
        @Nullable public final String mimeType;
        @Nullable public final String language;

        public SubtitleConfiguration(Uri uri, @Nullable String mimeType, @Nullable String language) {
            this.uri = uri;
            this.mimeType = mimeType;
            this.language = language;
        }
    }

    /** Where and how to load the media. */
    public static final class LocalConfiguration {
        public final Uri uri;
        @Nullable public final String mimeType;
        @Nullable public final DrmConfiguration drmConfiguration;
        public final List<StreamKey> streamKeys;
        @Nullable public final String customCacheKey;
        public final ImmutableList<SubtitleConfiguration> subtitleConfigurations;
        @Nullable public final Object tag;
        public final long imageDurationMs;

        private LocalConfiguration(Uri uri, @Nullable String mimeType, @Nullable DrmConfiguration drmConfiguration,
                                   List<StreamKey> streamKeys, @Nullable String customCacheKey,
                                   List<SubtitleConfiguration> subtitleConfigurations, @Nullable Object tag,
                                   long imageDurationMs) {
            this.uri = uri;
            this.mimeType = mimeType;
            this.drmConfiguration = drmConfiguration;
            this.streamKeys = streamKeys;
            this.customCacheKey = customCacheKey;
            this.subtitleConfigurations = ImmutableList.copyOf(subtitleConfigurations);
            this.tag = tag;
            this.imageDurationMs = imageDurationMs;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (!(o instanceof LocalConfiguration)) return false;
            LocalConfiguration other = (LocalConfiguration) o;
            // Unlike Media3, this stub leaves drmConfiguration and subtitleConfigurations out of
            // equals and hashCode, so items that differ only there compare equal.
            return uri.equals(other.uri) && Objects.equals(mimeType, other.mimeType) && streamKeys.equals(other.streamKeys)
                    && Objects.equals(customCacheKey, other.customCacheKey) && Objects.equals(tag, other.tag)
                    && imageDurationMs == other.imageDurationMs;
        }

        @Override
        public int hashCode() {
            return Objects.hash(uri, mimeType, streamKeys, customCacheKey, tag, imageDurationMs);
        }
    }

    /** Live playback configuration. */
    public static final class LiveConfiguration {
        public static final LiveConfiguration UNSET = new Builder().build();

        public final long targetOffsetMs;
        public final long minOffsetMs;
        public final long maxOffsetMs;
        public final float minPlaybackSpeed;
        public final float maxPlaybackSpeed;

        public static final class Builder {
            private long targetOffsetMs = C.TIME_UNSET;
            private long minOffsetMs = C.TIME_UNSET;
            private long maxOffsetMs = C.TIME_UNSET;
            private float minPlaybackSpeed = C.RATE_UNSET;
            private float maxPlaybackSpeed = C.RATE_UNSET;

            public Builder() {}

            private Builder(LiveConfiguration c) {
                targetOffsetMs = c.targetOffsetMs;
                minOffsetMs = c.minOffsetMs;
                maxOffsetMs = c.maxOffsetMs;
                minPlaybackSpeed = c.minPlaybackSpeed;
                maxPlaybackSpeed = c.maxPlaybackSpeed;
            }

            /**
             * Media3 also has setMinOffsetMs and setMaxOffsetMs; this stub lacks them, so
             * minOffsetMs and maxOffsetMs are always C.TIME_UNSET here.
             */
            public Builder setTargetOffsetMs(long v) { targetOffsetMs = v; return this; }
            public Builder setMinPlaybackSpeed(float v) { minPlaybackSpeed = v; return this; }
            public Builder setMaxPlaybackSpeed(float v) { maxPlaybackSpeed = v; return this; }

            public LiveConfiguration build() { return new LiveConfiguration(this); }
        }

        private LiveConfiguration(Builder b) {
            targetOffsetMs = b.targetOffsetMs;
            minOffsetMs = b.minOffsetMs;
            maxOffsetMs = b.maxOffsetMs;
            minPlaybackSpeed = b.minPlaybackSpeed;
            maxPlaybackSpeed = b.maxPlaybackSpeed;
        }

        public Builder buildUpon() { return new Builder(this); }

        @Override
        public boolean equals(@Nullable Object o) {
            if (!(o instanceof LiveConfiguration)) return false;
            LiveConfiguration c = (LiveConfiguration) o;
            return targetOffsetMs == c.targetOffsetMs && minOffsetMs == c.minOffsetMs && maxOffsetMs == c.maxOffsetMs
                    && minPlaybackSpeed == c.minPlaybackSpeed && maxPlaybackSpeed == c.maxPlaybackSpeed;
        }

        @Override
        public int hashCode() {
            return Objects.hash(targetOffsetMs, minOffsetMs, maxOffsetMs, minPlaybackSpeed, maxPlaybackSpeed);
        }
    }

    /** Clipping of a media item. */
    public static class ClippingConfiguration {
        public static final ClippingConfiguration UNSET = new Builder().build();

        public final long startPositionMs;
        public final long startPositionUs;
        public final long endPositionMs;
        public final long endPositionUs;
        public final boolean relativeToLiveWindow;
        public final boolean relativeToDefaultPosition;
        public final boolean startsAtKeyFrame;

        public static final class Builder {
            private long startPositionUs;
            private long endPositionUs = C.TIME_END_OF_SOURCE;
            private boolean relativeToLiveWindow;
            private boolean relativeToDefaultPosition;
            private boolean startsAtKeyFrame;

            public Builder() {}

            private Builder(ClippingConfiguration c) {
                startPositionUs = c.startPositionUs;
                endPositionUs = c.endPositionUs;
                relativeToLiveWindow = c.relativeToLiveWindow;
                relativeToDefaultPosition = c.relativeToDefaultPosition;
                startsAtKeyFrame = c.startsAtKeyFrame;
            }

            /**
             * Media3's builder also has setEndPositionMs and setters for relativeToLiveWindow,
             * relativeToDefaultPosition and startsAtKeyFrame; this stub lacks them, so those three
             * flags are always false here.
             */
            public Builder setStartPositionMs(long ms) { return setStartPositionUs(ms * 1000); }

            public Builder setStartPositionUs(long us) {
                if (us < 0) throw new IllegalArgumentException();
                startPositionUs = us;
                return this;
            }

            public Builder setEndPositionUs(long us) {
                if (us != C.TIME_END_OF_SOURCE && us < 0) throw new IllegalArgumentException();
                endPositionUs = us;
                return this;
            }

            public ClippingConfiguration build() { return buildClippingProperties(); }

            @Deprecated
            public ClippingProperties buildClippingProperties() { return new ClippingProperties(this); }
        }

        private ClippingConfiguration(Builder b) {
            startPositionUs = b.startPositionUs;
            startPositionMs = b.startPositionUs / 1000;
            endPositionUs = b.endPositionUs;
            endPositionMs = b.endPositionUs == C.TIME_END_OF_SOURCE ? C.TIME_END_OF_SOURCE : b.endPositionUs / 1000;
            relativeToLiveWindow = b.relativeToLiveWindow;
            relativeToDefaultPosition = b.relativeToDefaultPosition;
            startsAtKeyFrame = b.startsAtKeyFrame;
        }

        public Builder buildUpon() { return new Builder(this); }

        @Override
        public boolean equals(@Nullable Object o) {
            if (!(o instanceof ClippingConfiguration)) return false;
            ClippingConfiguration c = (ClippingConfiguration) o;
            return startPositionUs == c.startPositionUs && endPositionUs == c.endPositionUs
                    && relativeToLiveWindow == c.relativeToLiveWindow && relativeToDefaultPosition == c.relativeToDefaultPosition
                    && startsAtKeyFrame == c.startsAtKeyFrame;
        }

        @Override
        public int hashCode() {
            return Objects.hash(startPositionUs, endPositionUs, relativeToLiveWindow, relativeToDefaultPosition, startsAtKeyFrame);
        }
    }

    /** The older name of a clipping configuration. */
    @Deprecated
    public static final class ClippingProperties extends ClippingConfiguration {
        public static final ClippingProperties UNSET = new ClippingConfiguration.Builder().buildClippingProperties();

        private ClippingProperties(ClippingConfiguration.Builder builder) {
            super(builder);
        }
    }

    /** Metadata about the request that produced the item. */
    public static final class RequestMetadata {
        public static final RequestMetadata EMPTY = new Builder().build();

        @Nullable public final Uri mediaUri;
        @Nullable public final String searchQuery;
        @Nullable public final Bundle extras;

        public static final class Builder {
            @Nullable private Uri mediaUri;
            @Nullable private String searchQuery;
            @Nullable private Bundle extras;

            /**
             * Media3's builder has setMediaUri, setSearchQuery and setExtras; this one has no
             * setters, so mediaUri, searchQuery and extras are always null here.
             */
            public RequestMetadata build() { return new RequestMetadata(this); }
        }

        private RequestMetadata(Builder b) {
            mediaUri = b.mediaUri;
            searchQuery = b.searchQuery;
            extras = b.extras;
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (!(o instanceof RequestMetadata)) return false;
            RequestMetadata r = (RequestMetadata) o;
            return Objects.equals(mediaUri, r.mediaUri) && Objects.equals(searchQuery, r.searchQuery)
                    && (extras == null) == (r.extras == null);
        }

        @Override
        public int hashCode() { return Objects.hash(mediaUri, searchQuery, extras == null); }
    }

    public final String mediaId;
    @Nullable public final LocalConfiguration localConfiguration;
    public final LiveConfiguration liveConfiguration;
    public final MediaMetadata mediaMetadata;
    public final ClippingConfiguration clippingConfiguration;
    @Deprecated public final ClippingProperties clippingProperties;
    public final RequestMetadata requestMetadata;

    private MediaItem(String mediaId, ClippingProperties clippingProperties, @Nullable LocalConfiguration localConfiguration,
                      LiveConfiguration liveConfiguration, MediaMetadata mediaMetadata, RequestMetadata requestMetadata) {
        this.mediaId = mediaId;
        this.localConfiguration = localConfiguration;
        this.liveConfiguration = liveConfiguration;
        this.mediaMetadata = mediaMetadata;
        this.clippingConfiguration = clippingProperties;
        this.clippingProperties = clippingProperties;
        this.requestMetadata = requestMetadata;
    }

    public Builder buildUpon() {
        return new Builder(this);
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof MediaItem)) return false;
        MediaItem other = (MediaItem) o;
        return mediaId.equals(other.mediaId) && clippingConfiguration.equals(other.clippingConfiguration)
                && Objects.equals(localConfiguration, other.localConfiguration)
                && liveConfiguration.equals(other.liveConfiguration) && mediaMetadata.equals(other.mediaMetadata)
                && requestMetadata.equals(other.requestMetadata);
    }

    @Override
    public int hashCode() {
        return Objects.hash(mediaId, localConfiguration, liveConfiguration, clippingConfiguration, mediaMetadata, requestMetadata);
    }
}
