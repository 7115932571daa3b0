// Stand-in for Media3's androidx.media3.common.TrackSelectionParameters (+ Builder).
package androidx.media3.common;

import android.content.Context;
import androidx.annotation.Nullable;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Objects;

public class TrackSelectionParameters {
    public static final TrackSelectionParameters DEFAULT = new Builder().build();

    /** Builds track selection parameters. */
    public static class Builder {
        private int maxVideoWidth = Integer.MAX_VALUE;
        private int maxVideoHeight = Integer.MAX_VALUE;
        private int maxVideoFrameRate = Integer.MAX_VALUE;
        private int maxVideoBitrate = Integer.MAX_VALUE;
        private int minVideoWidth;
        private int minVideoHeight;
        private int minVideoFrameRate;
        private int minVideoBitrate;
        private int viewportWidth = Integer.MAX_VALUE;
        private int viewportHeight = Integer.MAX_VALUE;
        private boolean viewportOrientationMayChange = true;
        private ImmutableList<String> preferredVideoMimeTypes = ImmutableList.of();
        private ImmutableList<String> preferredAudioLanguages = ImmutableList.of();
        private int preferredAudioRoleFlags;
        private int maxAudioChannelCount = Integer.MAX_VALUE;
        private int maxAudioBitrate = Integer.MAX_VALUE;
        private ImmutableList<String> preferredAudioMimeTypes = ImmutableList.of();
        private ImmutableList<String> preferredTextLanguages = ImmutableList.of();
        private int preferredTextRoleFlags;
        private int ignoredTextSelectionFlags;
        private boolean selectUndeterminedTextLanguage;
        private boolean forceLowestBitrate;
        private boolean forceHighestSupportedBitrate;
        private HashMap<TrackGroup, TrackSelectionOverride> overrides = new HashMap<>();
        private HashSet<Integer> disabledTrackTypes = new HashSet<>();

        @Deprecated
        public Builder() {}

        public Builder(Context context) {
            // The context is ignored here, so the viewport stays unbounded and no text language or
            // role flags are taken from the device, unlike Media3, which sets the viewport to the
            // physical display size and the text preferences from the system captioning settings.
            this();
        }

        protected Builder(TrackSelectionParameters p) {
            maxVideoWidth = p.maxVideoWidth;
            maxVideoHeight = p.maxVideoHeight;
            maxVideoFrameRate = p.maxVideoFrameRate;
            maxVideoBitrate = p.maxVideoBitrate;
            minVideoWidth = p.minVideoWidth;
            minVideoHeight = p.minVideoHeight;
            minVideoFrameRate = p.minVideoFrameRate;
            minVideoBitrate = p.minVideoBitrate;
            viewportWidth = p.viewportWidth;
            viewportHeight = p.viewportHeight;
            viewportOrientationMayChange = p.viewportOrientationMayChange;
            preferredVideoMimeTypes = p.preferredVideoMimeTypes;
            preferredAudioLanguages = p.preferredAudioLanguages;
            preferredAudioRoleFlags = p.preferredAudioRoleFlags;
            maxAudioChannelCount = p.maxAudioChannelCount;
            maxAudioBitrate = p.maxAudioBitrate;
            preferredAudioMimeTypes = p.preferredAudioMimeTypes;
            preferredTextLanguages = p.preferredTextLanguages;
            preferredTextRoleFlags = p.preferredTextRoleFlags;
            ignoredTextSelectionFlags = p.ignoredTextSelectionFlags;
            selectUndeterminedTextLanguage = p.selectUndeterminedTextLanguage;
            forceLowestBitrate = p.forceLowestBitrate;
            forceHighestSupportedBitrate = p.forceHighestSupportedBitrate;
            overrides = new HashMap<>(p.overrides);
            disabledTrackTypes = new HashSet<>(p.disabledTrackTypes);
        }

        public Builder setMaxVideoSizeSd() { return setMaxVideoSize(1279, 719); }
        public Builder clearVideoSizeConstraints() { return setMaxVideoSize(Integer.MAX_VALUE, Integer.MAX_VALUE); }
        public Builder setMaxVideoSize(int maxVideoWidth, int maxVideoHeight) { this.maxVideoWidth = maxVideoWidth; this.maxVideoHeight = maxVideoHeight; return this; }
        public Builder setMaxVideoFrameRate(int maxVideoFrameRate) { this.maxVideoFrameRate = maxVideoFrameRate; return this; }
        public Builder setMaxVideoBitrate(int maxVideoBitrate) { this.maxVideoBitrate = maxVideoBitrate; return this; }
        public Builder setMinVideoSize(int minVideoWidth, int minVideoHeight) { this.minVideoWidth = minVideoWidth; this.minVideoHeight = minVideoHeight; return this; }
        public Builder setMinVideoFrameRate(int minVideoFrameRate) { this.minVideoFrameRate = minVideoFrameRate; return this; }
        public Builder setMinVideoBitrate(int minVideoBitrate) { this.minVideoBitrate = minVideoBitrate; return this; }
        public Builder setViewportSize(int viewportWidth, int viewportHeight, boolean viewportOrientationMayChange) {
            this.viewportWidth = viewportWidth;
            this.viewportHeight = viewportHeight;
            this.viewportOrientationMayChange = viewportOrientationMayChange;
            return this;
        }
        public Builder clearViewportSizeConstraints() { return setViewportSize(Integer.MAX_VALUE, Integer.MAX_VALUE, true); }
        public Builder setPreferredVideoMimeType(@Nullable String mimeType) { return mimeType == null ? setPreferredVideoMimeTypes() : setPreferredVideoMimeTypes(mimeType); }
        public Builder setPreferredVideoMimeTypes(String... mimeTypes) { preferredVideoMimeTypes = ImmutableList.copyOf(mimeTypes); return this; }
        public Builder setPreferredAudioLanguage(@Nullable String language) { return language == null ? setPreferredAudioLanguages() : setPreferredAudioLanguages(language); }
        public Builder setPreferredAudioLanguages(String... languages) { preferredAudioLanguages = ImmutableList.copyOf(languages); return this; }
        public Builder setPreferredAudioRoleFlags(int roleFlags) { preferredAudioRoleFlags = roleFlags; return this; }
        public Builder setMaxAudioChannelCount(int count) { maxAudioChannelCount = count; return this; }
        public Builder setMaxAudioBitrate(int bitrate) { maxAudioBitrate = bitrate; return this; }
        public Builder setPreferredAudioMimeType(@Nullable String mimeType) { preferredAudioMimeTypes = mimeType == null ? ImmutableList.of() : ImmutableList.of(mimeType); return this; }
        public Builder setPreferredAudioMimeTypes(String... mimeTypes) { preferredAudioMimeTypes = ImmutableList.copyOf(mimeTypes); return this; }
        public Builder setPreferredTextLanguage(@Nullable String language) { return language == null ? setPreferredTextLanguages() : setPreferredTextLanguages(language); }
        public Builder setPreferredTextLanguages(String... languages) { preferredTextLanguages = ImmutableList.copyOf(languages); return this; }
        public Builder setPreferredTextRoleFlags(int roleFlags) { preferredTextRoleFlags = roleFlags; return this; }
        public Builder setIgnoredTextSelectionFlags(int flags) { ignoredTextSelectionFlags = flags; return this; }
        public Builder setSelectUndeterminedTextLanguage(boolean select) { selectUndeterminedTextLanguage = select; return this; }
        public Builder setForceLowestBitrate(boolean force) { forceLowestBitrate = force; return this; }
        public Builder setForceHighestSupportedBitrate(boolean force) { forceHighestSupportedBitrate = force; return this; }

        public Builder addOverride(TrackSelectionOverride override) {
            overrides.put(override.mediaTrackGroup, override);
            return this;
        }

        public Builder setOverrideForType(TrackSelectionOverride override) {
            clearOverridesOfType(override.getType());
            overrides.put(override.mediaTrackGroup, override);
            return this;
        }

        public Builder clearOverride(TrackGroup mediaTrackGroup) {
            overrides.remove(mediaTrackGroup);
            return this;
        }

        public Builder clearOverridesOfType(int trackType) {
            Iterator<TrackSelectionOverride> it = overrides.values().iterator();
            while (it.hasNext()) {
                if (it.next().getType() == trackType) it.remove();
            }
            return this;
        }

        public Builder clearOverrides() {
            overrides.clear();
            return this;
        }

        public Builder setTrackTypeDisabled(int trackType, boolean disabled) {
            if (disabled) disabledTrackTypes.add(trackType); else disabledTrackTypes.remove(trackType);
            return this;
        }

        public TrackSelectionParameters build() {
            return new TrackSelectionParameters(this);
        }
    }

    public final int maxVideoWidth;
    public final int maxVideoHeight;
    public final int maxVideoFrameRate;
    public final int maxVideoBitrate;
    public final int minVideoWidth;
    public final int minVideoHeight;
    public final int minVideoFrameRate;
    public final int minVideoBitrate;
    public final int viewportWidth;
    public final int viewportHeight;
    public final boolean viewportOrientationMayChange;
    public final ImmutableList<String> preferredVideoMimeTypes;
    public final ImmutableList<String> preferredAudioLanguages;
    public final int preferredAudioRoleFlags;
    public final int maxAudioChannelCount;
    public final int maxAudioBitrate;
    public final ImmutableList<String> preferredAudioMimeTypes;
    public final ImmutableList<String> preferredTextLanguages;
    public final int preferredTextRoleFlags;
    public final int ignoredTextSelectionFlags;
    public final boolean selectUndeterminedTextLanguage;
    public final boolean forceLowestBitrate;
    public final boolean forceHighestSupportedBitrate;
    public final ImmutableMap<TrackGroup, TrackSelectionOverride> overrides;
    public final ImmutableSet<Integer> disabledTrackTypes;

    protected TrackSelectionParameters(Builder b) {
        maxVideoWidth = b.maxVideoWidth;
        maxVideoHeight = b.maxVideoHeight;
        maxVideoFrameRate = b.maxVideoFrameRate;
        maxVideoBitrate = b.maxVideoBitrate;
        minVideoWidth = b.minVideoWidth;
        minVideoHeight = b.minVideoHeight;
        minVideoFrameRate = b.minVideoFrameRate;
        minVideoBitrate = b.minVideoBitrate;
        viewportWidth = b.viewportWidth;
        viewportHeight = b.viewportHeight;
        viewportOrientationMayChange = b.viewportOrientationMayChange;
        preferredVideoMimeTypes = b.preferredVideoMimeTypes;
        preferredAudioLanguages = b.preferredAudioLanguages;
        preferredAudioRoleFlags = b.preferredAudioRoleFlags;
        maxAudioChannelCount = b.maxAudioChannelCount;
        maxAudioBitrate = b.maxAudioBitrate;
        preferredAudioMimeTypes = b.preferredAudioMimeTypes;
        preferredTextLanguages = b.preferredTextLanguages;
        preferredTextRoleFlags = b.preferredTextRoleFlags;
        ignoredTextSelectionFlags = b.ignoredTextSelectionFlags;
        selectUndeterminedTextLanguage = b.selectUndeterminedTextLanguage;
        forceLowestBitrate = b.forceLowestBitrate;
        forceHighestSupportedBitrate = b.forceHighestSupportedBitrate;
        overrides = ImmutableMap.copyOf(b.overrides);
        disabledTrackTypes = ImmutableSet.copyOf(b.disabledTrackTypes);
    }

    public static TrackSelectionParameters getDefaults(Context context) {
        return new Builder(context).build();
    }

    public Builder buildUpon() {
        return new Builder(this);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;
        TrackSelectionParameters o = (TrackSelectionParameters) obj;
        return maxVideoWidth == o.maxVideoWidth && maxVideoHeight == o.maxVideoHeight && maxVideoFrameRate == o.maxVideoFrameRate
                && maxVideoBitrate == o.maxVideoBitrate && minVideoWidth == o.minVideoWidth && minVideoHeight == o.minVideoHeight
                && minVideoFrameRate == o.minVideoFrameRate && minVideoBitrate == o.minVideoBitrate
                && viewportWidth == o.viewportWidth && viewportHeight == o.viewportHeight
                && viewportOrientationMayChange == o.viewportOrientationMayChange
                && preferredVideoMimeTypes.equals(o.preferredVideoMimeTypes) && preferredAudioLanguages.equals(o.preferredAudioLanguages)
                && preferredAudioRoleFlags == o.preferredAudioRoleFlags && maxAudioChannelCount == o.maxAudioChannelCount
                && maxAudioBitrate == o.maxAudioBitrate && preferredAudioMimeTypes.equals(o.preferredAudioMimeTypes)
                && preferredTextLanguages.equals(o.preferredTextLanguages) && preferredTextRoleFlags == o.preferredTextRoleFlags
                && ignoredTextSelectionFlags == o.ignoredTextSelectionFlags
                && selectUndeterminedTextLanguage == o.selectUndeterminedTextLanguage
                && forceLowestBitrate == o.forceLowestBitrate && forceHighestSupportedBitrate == o.forceHighestSupportedBitrate
                && overrides.equals(o.overrides) && disabledTrackTypes.equals(o.disabledTrackTypes);
    }

    @Override
    public int hashCode() {
        // The hash leaves out minVideoFrameRate, minVideoBitrate, preferredAudioMimeTypes,
        // preferredTextRoleFlags, ignoredTextSelectionFlags and selectUndeterminedTextLanguage.
        // Parameters that differ only in those fields hash alike here, while Media3 hashes every
        // field it compares.
        return Objects.hash(maxVideoWidth, maxVideoHeight, maxVideoFrameRate, maxVideoBitrate, minVideoWidth, minVideoHeight,
                viewportWidth, viewportHeight, viewportOrientationMayChange, preferredVideoMimeTypes, preferredAudioLanguages,
                preferredAudioRoleFlags, maxAudioChannelCount, maxAudioBitrate, preferredTextLanguages, forceLowestBitrate,
                forceHighestSupportedBitrate, overrides, disabledTrackTypes);
    }
}
