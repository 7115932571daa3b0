/*
 * Provides one class that plays one of several unrelated roles, picked by the constructor and
 * recorded in kind, with the six Object fields reused as each role's storage. Kind 0 tracks media
 * period ids and keeps a map from period id to Timeline, rebuilt by updateState through
 * applyPosition. Kind 2 holds HTTP request parts that newBuilder copies into an OkHttp builder and
 * toString prints. Kind 3 keeps listener sets for permission results. The no-argument instance is
 * filled by the size setters and turned into AES-CTR-HMAC AEAD parameters by build. Kinds 1 and 4
 * only store what their constructors receive, and every method casts fields to its own role's
 * types.
 */
package app.media;

import androidx.media3.common.Timeline;
import androidx.media3.common.Format;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;

import com.google.common.collect.ImmutableMap;

import androidx.media3.exoplayer.source.MediaSource;

import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.os.Build;
import android.media.LoudnessCodecController;
import android.util.Log;
import android.view.Surface;

import androidx.lifecycle.Lifecycle;

import util.SharedHelpers;

import kotlin.jvm.internal.Intrinsics;

import androidx.media3.common.util.Util;

import okhttp3.RequestBody;

import android.app.Activity;

import kotlin.collections.CollectionsKt;

import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import com.google.crypto.tink.aead.AesCtrHmacAeadParameters;
import com.google.common.collect.ImmutableList;
import okhttp3.internal.concurrent.TaskRunner;
import okhttp3.internal.http2.Http2Connection;

import io.flutter.plugin.common.PluginRegistry;

public final class PermissionsHelper {

    // Selects which role this instance plays; the fields below are shared between the roles.
    public final int kind;
    /**
     * Holds the request URL (kind 2), Activity (3), Timeline.Period (0), TaskRunner (4),
     * MediaCodecInfo (1), or the AES key size for build.
     */
    public Object url;
    /**
     * Holds the HTTP method (2), the permission listener set (3), the queue of period ids (0), the
     * MediaFormat (1), or the HMAC key size.
     */
    public Object method;
    /**
     * Holds the request Headers (2), a HashSet (3), the period-id-to-Timeline map (0), the Format
     * (1), or the IV size.
     */
    public Object headers;
    /**
     * Holds the RequestBody (2), a HashSet (3), a period id that updateState adds to the map (0),
     * the Surface (1), or the tag size.
     */
    public Object body;
    /**
     * Holds the tag map (2), a HashSet (3), a period id (0), the MediaCrypto (1), or the hash
     * type.
     */
    public Object tags;
    public Object variant;

    /**
     * Leaves every shared field null, so build rejects the instance until each size, the hash type
     * and the variant are set.
     */
    public PermissionsHelper() {
        this.kind = 5;
    }

    public PermissionsHelper(okhttp3.HttpUrl url, java.lang.String method, okhttp3.Headers headers, RequestBody body, java.util.Map tags) {
        this.kind = 2;
        Intrinsics.checkNotNullParameter(url, "url");
        Intrinsics.checkNotNullParameter(method, "method");
        this.url = url;
        this.method = method;
        this.headers = headers;
        this.body = body;
        this.tags = tags;
    }

    /**
     * Needs the kind 3 layout, since method is cast to the listener set; every listener gets the
     * result, and the return is true when at least one of them returned true.
     */
    public boolean handlePermissionResult(int requestCode, java.lang.String[] permissions, int[] grantResults) {
        boolean handled = false;
        for (PluginRegistry.RequestPermissionsResultListener manager : (HashSet<PluginRegistry.RequestPermissionsResultListener>) this.method) {
            // A true result breaks out to set handled; a false result keeps the current value, so
            // once handled is true it stays true for the remaining listeners.
            processed: {
                if (manager.onRequestPermissionsResult(requestCode, permissions, grantResults)) {
                    break processed;
                }
                if (!handled) {
                    handled = false;
                    continue;
                }
            }
            handled = true;
        }
        return handled;
    }

    public PermissionsHelper(Activity activity, Lifecycle lifecycle) {
        this.kind = 3;
        this.method = new HashSet<>();
        this.headers = new HashSet<>();
        this.body = new HashSet<>();
        this.tags = new HashSet<>();
        new HashSet<>();
        this.variant = new HashSet<>();
        this.url = activity;
        new HiddenLifecycleReference(lifecycle);
    }

    /**
     * Starts the kind 0 tracker with an empty period queue and an empty timeline map; the period
     * is kept in url.
     */
    public PermissionsHelper(Timeline.Period period) {
        this.kind = 0;
        this.url = period;
        this.method = ImmutableList.of();
        this.headers = ImmutableMap.of();
    }

    public PermissionsHelper(TaskRunner taskRunner) {
        this.kind = 4;
        Intrinsics.checkNotNullParameter(taskRunner, "taskRunner");
        this.url = taskRunner;
        this.variant = Http2Connection.Listener.REFUSE_INCOMING_STREAMS;
    }

    /**
     * Picks the period id the player is on now: the first queue entry that matches, or the
     * separately passed playing id only when the queue is empty, else null.
     */
    public static MediaSource.MediaPeriodId findMatchingPeriodId(Player playback, ImmutableList queue, MediaSource.MediaPeriodId playingPeriodId, Timeline.Period period) {
        Timeline timeline = playback.getCurrentTimeline();
        int periodIndex = playback.getCurrentPeriodIndex();
        Object periodUid;
        if (timeline.isEmpty()) {
            periodUid = null;
        } else {
            // An empty timeline yields a null uid, which no period id can equal in matches.
            periodUid = timeline.getUidOfPeriod(periodIndex);
        }
        // The next ad group is only looked up for content playback on a non-empty timeline;
        // otherwise it is -1. The lookup position is the player position (ms) passed through
        // msToUs, minus the window offset.
        int nextAdGroupIndex = !playback.isPlayingAd() && !timeline.isEmpty() ? timeline.getPeriod(periodIndex, period, false).getAdGroupIndexAfterPositionUs(Util.msToUs(playback.getCurrentPosition()) - period.positionInWindowUs) : -1;
        // Java evaluates getPeriod before its argument, so positionInWindowUs is read from the
        // period it just filled; at 5000 ms with a zero offset the lookup uses 5,000,000 us.
        for (int index = 0; index < queue.size(); ++index) {
            MediaSource.MediaPeriodId candidate = (MediaSource.MediaPeriodId) queue.get(index);
            if (PermissionsHelper.matches(candidate, periodUid, playback.isPlayingAd(), playback.getCurrentAdGroupIndex(), playback.getCurrentAdIndexInAdGroup(), nextAdGroupIndex)) {
                return candidate;
            }
        }
        if (queue.isEmpty() && playingPeriodId != null && PermissionsHelper.matches(playingPeriodId, periodUid, playback.isPlayingAd(), playback.getCurrentAdGroupIndex(), playback.getCurrentAdIndexInAdGroup(), nextAdGroupIndex)) {
            return playingPeriodId;
        }
        return null;
    }

    /**
     * A period id matches when its uid is equal and, during an ad, its ad group and ad index equal
     * the player's; during content it must have no ad group (-1) and the same next ad group index,
     * e.g. -1 and 2 versus a computed 2.
     */
    public static boolean matches(MediaSource.MediaPeriodId periodId, Object periodUid, boolean isPlayingAd, int adGroupIndex, int adIndex, int nextAdGroupIndex) {
        Object uid = periodId.periodUid;
        int idGroupIndex = periodId.adGroupIndex;
        if (!uid.equals(periodUid)) {
            return false;
        }
        return isPlayingAd && idGroupIndex == adGroupIndex && periodId.adIndexInAdGroup == adIndex || !isPlayingAd && idGroupIndex == -1 && periodId.nextAdGroupIndex == nextAdGroupIndex;
    }

    /**
     * Checks the fields in a fixed order, so the first unset value is the one reported; the tag
     * size must also fit within the chosen digest length.
     */
    public AesCtrHmacAeadParameters build() throws GeneralSecurityException {
        if (this.url == null) {
            throw new GeneralSecurityException("AES key size is not set");
        }
        if (this.method == null) {
            throw new GeneralSecurityException("HMAC key size is not set");
        }
        if (this.headers == null) {
            throw new GeneralSecurityException("iv size is not set");
        }
        Integer tagSize = (Integer) this.body;
        if (tagSize == null) {
            throw new GeneralSecurityException("tag size is not set");
        }
        if (this.tags == null) {
            throw new GeneralSecurityException("hash type is not set");
        }
        if (this.variant == null) {
            throw new GeneralSecurityException("variant is not set");
        }
        int tagBytes = tagSize;
        AesCtrHmacAeadParameters.HashType hashType = (AesCtrHmacAeadParameters.HashType) this.tags;
        // Upper tag limits are the digest sizes in bytes: 20, 28, 32, 48 and 64; for example a
        // 32-byte tag with SHA1 is refused while SHA256 allows it.
        if (hashType == AesCtrHmacAeadParameters.HashType.SHA1) {
            if (tagBytes > 20) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 20 bytes for SHA1", tagSize));
            }
        } else if (hashType == AesCtrHmacAeadParameters.HashType.SHA224) {
            if (tagBytes > 28) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 28 bytes for SHA224", tagSize));
            }
        } else if (hashType == AesCtrHmacAeadParameters.HashType.SHA256) {
            if (tagBytes > 32) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 32 bytes for SHA256", tagSize));
            }
        } else if (hashType == AesCtrHmacAeadParameters.HashType.SHA384) {
            if (tagBytes > 48) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 48 bytes for SHA384", tagSize));
            }
        } else {
            if (hashType != AesCtrHmacAeadParameters.HashType.SHA512) {
                throw new GeneralSecurityException("unknown hash type; must be SHA1, SHA224, SHA256, SHA384 or SHA512");
            }
            if (tagBytes > 64) {
                throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; can be at most 64 bytes for SHA512", tagSize));
            }
        }
        // The casts expect the Integer, HashType and Variant values stored by the setters; the
        // library builder may apply its own checks as well.
        return AesCtrHmacAeadParameters.builder().setAesKeySizeBytes((Integer) this.url).setHmacKeySizeBytes((Integer) this.method).setIvSizeBytes((Integer) this.headers).setTagSizeBytes((Integer) this.body).setVariant((AesCtrHmacAeadParameters.Variant) this.variant).setHashType((AesCtrHmacAeadParameters.HashType) this.tags).build();
    }

    /**
     * Copies the kind 2 request parts into a fresh OkHttp builder; each tag map entry is re-added
     * under its class key, and the stored Headers replace any set earlier.
     */
    public okhttp3.Request.Builder newBuilder() {
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.tag(Object.class, null);
        requestBuilder.url((okhttp3.HttpUrl) this.url);
        String requestMethod = (String) this.method;
        requestBuilder.method(requestMethod, (RequestBody) this.body);
        Map tagMap = (Map) this.tags;
        for (Object tagEntry : tagMap.entrySet()) requestBuilder.tag((Class) ((Map.Entry) tagEntry).getKey(), ((Map.Entry) tagEntry).getValue());
        requestBuilder.headers((okhttp3.Headers) this.headers);
        return requestBuilder;
    }

    @Override
    public String toString() {
        // Only the request role gets a custom form, such as Request{method=GET, url=…,
        // headers=[Accept:text/plain], tags={…}}; the headers and tags parts are left out when
        // empty, and every other kind uses Object.toString.
        switch (this.kind) {
            case 2: {
                Map tagMap = (Map) this.tags;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Request{method=");
                stringBuilder.append(((String) this.method));
                stringBuilder.append(", url=");
                stringBuilder.append((okhttp3.HttpUrl) this.url);
                okhttp3.Headers headerList = (okhttp3.Headers) this.headers;
                if (headerList.size() != 0) {
                    stringBuilder.append(", headers=[");
                    Iterator iterator = headerList.iterator();
                    int position = 0;
                    while (iterator.hasNext()) {
                        Object entry = iterator.next();
                        int nextPosition = position + 1;
                        // The counter only goes negative after an int overflow, so a count that
                        // large is reported as an error rather than silently wrapping.
                        if (position < 0) {
                            CollectionsKt.throwCountOverflow();
                            throw null;
                        }
                        kotlin.Pair pair = (kotlin.Pair) entry;
                        String name = (String) pair.getFirst();
                        String value = (String) pair.getSecond();
                        // Separators go before every entry except the first, so no trailing comma
                        // is printed.
                        if (position > 0) {
                            stringBuilder.append(", ");
                        }
                        stringBuilder.append(name);
                        stringBuilder.append(':');
                        stringBuilder.append(value);
                        position = nextPosition;
                    }
                    stringBuilder.append(']');
                }
                if (!tagMap.isEmpty()) {
                    stringBuilder.append(", tags=");
                    stringBuilder.append(tagMap);
                }
                String s = stringBuilder.append('}').toString();
                Intrinsics.checkNotNullExpressionValue(s, "StringBuilder().apply(builderAction).toString()");
                return s;
            }
            default: {
                return super.toString();
            }
        }
    }

    /**
     * Stores the codec setup pieces as given; no other method reads them back for this kind.
     */
    public PermissionsHelper(MediaCodecInfo codecInfo, MediaFormat mediaFormat, Format format, Surface surface, MediaCrypto mediaCrypto, LoudnessCodecController loudnessController) {
        this.kind = 1;
        this.url = codecInfo;
        this.method = mediaFormat;
        this.headers = format;
        this.body = surface;
        this.tags = mediaCrypto;
        this.variant = loudnessController;
    }

    /**
     * Maps the id to the new timeline when that timeline still contains its period uid; otherwise
     * it keeps the timeline stored in the previous map, and an id found in neither is dropped, as
     * is a null id.
     */
    public void applyPosition(ImmutableMap.Builder builder, MediaSource.MediaPeriodId periodId, Timeline timeline) {
        if (periodId != null) {
            int periodIndex = timeline.getIndexOfPeriod(periodId.periodUid);
            if (periodIndex != -1) {
                builder.put(periodId, timeline);
                return;
            }
            Timeline cached = (Timeline) ((ImmutableMap) this.headers).get(periodId);
            if (cached != null) {
                builder.put(periodId, cached);
            }
        }
    }

    public void setAesKeySize(int size) throws InvalidAlgorithmParameterException {
        // Only 16, 24 or 32 bytes are accepted, the AES-128, AES-192 and AES-256 key lengths.
        if (size != 16 && size != 24 && size != 32) {
            throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", size));
        }
        this.url = size;
    }

    public void setHmacKeySize(int size) throws InvalidAlgorithmParameterException {
        // Sets a lower bound only; any HMAC key size of 16 or more is stored.
        if (size < 16) {
            throw new InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; HMAC key must be at least 16 bytes", size));
        }
        this.method = size;
    }

    public void setIvSize(int size) throws GeneralSecurityException {
        // The range is inclusive, so 12 and 16 pass while 11 and 17 are refused.
        if (size < 12 || size > 16) {
            throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; IV size must be between 12 and 16 bytes", size));
        }
        this.headers = size;
    }

    public void setTagSize(int size) throws GeneralSecurityException {
        // Only the lower bound is checked here; build enforces the upper bound once the hash type
        // is known, giving a range of 10 up to the digest length.
        if (size < 10) {
            throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes", size));
        }
        this.body = size;
    }

    /**
     * Rebuilds the timeline map from scratch, so ids that are no longer tracked leave the map;
     * applyPosition still reads the old map in headers until the final assignment.
     */
    public void updateState(Timeline timeline) {
        ImmutableMap.Builder builder = ImmutableMap.builderWithExpectedSize(4);
        if (((ImmutableList) this.method).isEmpty()) {
            this.applyPosition(builder, (MediaSource.MediaPeriodId) this.tags, timeline);
            // buildOrThrow throws on a duplicate key, so each id is added only when it differs
            // from the ids already added.
            if (!Objects.equals(this.variant, this.tags)) {
                this.applyPosition(builder, (MediaSource.MediaPeriodId) this.variant, timeline);
            }
            if (!Objects.equals(this.body, this.tags) && !Objects.equals(this.body, this.variant)) {
                this.applyPosition(builder, (MediaSource.MediaPeriodId) this.body, timeline);
            }
        } else {
            for (int index = 0; index < ((ImmutableList) this.method).size(); ++index) {
                this.applyPosition(builder, ((MediaSource.MediaPeriodId) ((ImmutableList) this.method).get(index)), timeline);
            }
            // The body id is skipped when the queue already contains it, again to avoid a
            // duplicate key; duplicates inside the queue itself are not filtered.
            if (!((ImmutableList) this.method).contains(this.body)) {
                this.applyPosition(builder, (MediaSource.MediaPeriodId) this.body, timeline);
            }
        }
        this.headers = builder.buildOrThrow();
    }
}
