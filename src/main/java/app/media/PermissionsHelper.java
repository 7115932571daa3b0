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

import contract.Marker;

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

import com.baseflow.permissionhandler.PermissionManager;

public final class PermissionsHelper implements Marker {

    // Selects which role this instance plays; the fields below are shared between the roles.
    public final int kind;
    public Object url;
    public Object method;
    public Object headers;
    public Object body;
    public Object tags;
    public Object variant;

    /**
     * Kind 5 leaves every field null; the crypto setters fill them and build checks that all six
     * are set.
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

    public boolean handlePermissionResult(int requestCode, java.lang.String[] permissions, int[] grantResults) {
        boolean handled = false;
        // Each registered manager sees every callback. Only request code 24 with a non-null
        // results map is processed; any other code resets that manager's pending count.
        for (PermissionManager manager : (HashSet<PermissionManager>) this.method) {
            Integer locationKey = 5;
            Integer audioAliasKey = 14;
            Integer phoneKey = 8;
            Integer microphoneKey = 7;
            Integer backgroundLocationKey = 4;
            // Leaving this block through "break processed" marks the result as handled. Every
            // other path falls to the check below. Once any manager has handled a result, later
            // managers that skip it still keep the return value true.
            processed: {
                if (requestCode != 24) {
                    manager.pendingRequestCount = 0;
                } else if (manager.requestResults != null) {
                    // Both arrays empty means the system delivered no results, so the pending
                    // count is reset and a warning is logged instead of a callback.
                    if (permissions.length != 0 || grantResults.length != 0) {
                        List permissionList = Arrays.asList(permissions);
                        // Calendar results are resolved before the general loop, which skips both
                        // calendar strings. Key 36 holds the write status alone. Keys 37 and 0 get
                        // the combined status, and only when the read permission is also present.
                        int writeIndex = permissionList.indexOf("android.permission.WRITE_CALENDAR");
                        if (writeIndex >= 0) {
                            int writeResult = grantResults[writeIndex];
                            int writeStatus = SharedHelpers.getPermissionStatusFor(manager.activity, "android.permission.WRITE_CALENDAR", writeResult);
                            manager.requestResults.put(36, writeStatus);
                            int readIndex = permissionList.indexOf("android.permission.READ_CALENDAR");
                            if (readIndex >= 0) {
                                int readResult = grantResults[readIndex];
                                int readStatus = SharedHelpers.getPermissionStatusFor(manager.activity, "android.permission.READ_CALENDAR", readResult);
                                Integer writeValue = writeStatus;
                                Integer readValue = readStatus;
                                HashSet statuses = new HashSet<>();
                                statuses.add(writeValue);
                                statuses.add(readValue);
                                Integer calendarStatus = SharedHelpers.pickPreferredValue(statuses);
                                manager.requestResults.put(37, calendarStatus);
                                manager.requestResults.put(0, calendarStatus);
                            }
                        }
                        for (int index = 0; index < permissions.length; index++) {
                            String s = permissions[index];
                            if (!s.equals("android.permission.WRITE_CALENDAR")
                                    && !s.equals("android.permission.READ_CALENDAR")) {
                                int group;
                                switch (s) {
                                    case "android.permission.READ_SMS":
                                    case "android.permission.RECEIVE_WAP_PUSH":
                                    case "android.permission.RECEIVE_MMS":
                                    case "android.permission.RECEIVE_SMS":
                                    case "android.permission.SEND_SMS":
                                        group = 13;
                                        break;
                                    case "android.permission.READ_CALENDAR":
                                    case "android.permission.WRITE_CALENDAR":
                                        group = 0;
                                        break;
                                    case "android.permission.POST_NOTIFICATIONS":
                                        group = 17;
                                        break;
                                    case "android.permission.READ_CALL_LOG":
                                    case "android.permission.READ_PHONE_NUMBERS":
                                    case "android.permission.READ_PHONE_STATE":
                                    case "android.permission.CALL_PHONE":
                                    case "android.permission.WRITE_CALL_LOG":
                                    case "android.permission.USE_SIP":
                                    case "com.android.voicemail.permission.ADD_VOICEMAIL":
                                        group = 8;
                                        break;
                                    case "android.permission.ACCESS_FINE_LOCATION":
                                    case "android.permission.ACCESS_COARSE_LOCATION":
                                        group = 3;
                                        break;
                                    case "android.permission.MANAGE_EXTERNAL_STORAGE":
                                        group = 22;
                                        break;
                                    case "android.permission.ACCESS_NOTIFICATION_POLICY":
                                        group = 27;
                                        break;
                                    case "android.permission.SYSTEM_ALERT_WINDOW":
                                        group = 23;
                                        break;
                                    case "android.permission.BODY_SENSORS":
                                        group = 12;
                                        break;
                                    case "android.permission.NEARBY_WIFI_DEVICES":
                                        group = 31;
                                        break;
                                    case "android.permission.BLUETOOTH_CONNECT":
                                        group = 30;
                                        break;
                                    case "android.permission.READ_EXTERNAL_STORAGE":
                                    case "android.permission.WRITE_EXTERNAL_STORAGE":
                                        group = 15;
                                        break;
                                    case "android.permission.READ_MEDIA_IMAGES":
                                        group = 9;
                                        break;
                                    case "android.permission.WRITE_CONTACTS":
                                    case "android.permission.GET_ACCOUNTS":
                                    case "android.permission.READ_CONTACTS":
                                        group = 2;
                                        break;
                                    case "android.permission.BODY_SENSORS_BACKGROUND":
                                        group = 35;
                                        break;
                                    case "android.permission.CAMERA":
                                        group = 1;
                                        break;
                                    case "android.permission.READ_MEDIA_AUDIO":
                                        group = 33;
                                        break;
                                    case "android.permission.READ_MEDIA_VIDEO":
                                        group = 32;
                                        break;
                                    case "android.permission.SCHEDULE_EXACT_ALARM":
                                        group = 34;
                                        break;
                                    case "android.permission.BLUETOOTH_ADVERTISE":
                                        group = 29;
                                        break;
                                    case "android.permission.REQUEST_INSTALL_PACKAGES":
                                        group = 24;
                                        break;
                                    case "android.permission.ACTIVITY_RECOGNITION":
                                        group = 19;
                                        break;
                                    case "android.permission.RECORD_AUDIO":
                                        group = 7;
                                        break;
                                    case "android.permission.ACCESS_BACKGROUND_LOCATION":
                                        group = 4;
                                        break;
                                    case "android.permission.BLUETOOTH_SCAN":
                                        group = 28;
                                        break;
                                    case "android.permission.ACCESS_MEDIA_LOCATION":
                                        group = 18;
                                        break;
                                    default:
                                        group = 20;
                                        break;
                                }
                                // 20 is the default group, so permissions not listed above are
                                // ignored.
                                if (group != 20) {
                                    int grantResult = grantResults[index];
                                    // Several phone permissions share key 8, so each new status is
                                    // merged with the stored one. The stored value may be null on
                                    // the first merge.
                                    if (group == 8) {
                                        Integer previous = (Integer) manager.requestResults.get(phoneKey);
                                        Integer current = SharedHelpers.getPermissionStatusFor(manager.activity, s, grantResult);
                                        HashSet statuses = new HashSet<>();
                                        statuses.add(previous);
                                        statuses.add(current);
                                        Integer combined = SharedHelpers.pickPreferredValue(statuses);
                                        manager.requestResults.put(phoneKey, combined);
                                    } else if (group == 7) {
                                        if (!manager.requestResults.containsKey(microphoneKey)) {
                                            manager.requestResults.put(microphoneKey, SharedHelpers.getPermissionStatusFor(manager.activity, s, grantResult));
                                        }
                                        if (!manager.requestResults.containsKey(audioAliasKey)) {
                                            manager.requestResults.put(audioAliasKey, SharedHelpers.getPermissionStatusFor(manager.activity, s, grantResult));
                                        }
                                    } else if (group == 4) {
                                        int status = SharedHelpers.getPermissionStatusFor(manager.activity, s, grantResult);
                                        if (!manager.requestResults.containsKey(backgroundLocationKey)) {
                                            manager.requestResults.put(backgroundLocationKey, status);
                                        }
                                    } else if (group == 3) {
                                        int status = SharedHelpers.getPermissionStatusFor(manager.activity, s, grantResult);
                                        // ACCESS_BACKGROUND_LOCATION only exists from API 29.
                                        // Below that, the foreground location result also stands
                                        // in for the background key, unless that key is already
                                        // set.
                                        if (Build.VERSION.SDK_INT < 29 && !manager.requestResults.containsKey(backgroundLocationKey)) {
                                            manager.requestResults.put(backgroundLocationKey, status);
                                        }
                                        if (!manager.requestResults.containsKey(locationKey)) {
                                            manager.requestResults.put(locationKey, status);
                                        }
                                        // Unlike the keys above, group 3 is overwritten on every
                                        // location result, so the last of fine or coarse wins.
                                        manager.requestResults.put(group, status);
                                    } else if (group != 9 && group != 32) {
                                        if (!manager.requestResults.containsKey(group)) {
                                            manager.requestResults.put(group, SharedHelpers.getPermissionStatusFor(manager.activity, s, grantResult));
                                        }
                                    } else {
                                        manager.requestResults.put(group, manager.determinePermissionStatus(group));
                                    }
                                }
                            }
                        }
                        // Each callback batch lowers the outstanding count by the number of
                        // results it carries. The callback fires only when the count lands exactly
                        // on zero, so it fires once, after the last batch.
                        int remaining = manager.pendingRequestCount -= grantResults.length;
                        PermissionManager.RequestPermissionsSuccessCallback resultHolder = manager.successCallback;
                        if (resultHolder != null && remaining == 0) {
                            HashMap results = manager.requestResults;
                            resultHolder.onSuccess(results);
                        }
                        break processed;
                    }
                    manager.pendingRequestCount = 0;
                    Log.w("permissions_handler", "onRequestPermissionsResult is called without results. This is probably caused by interfering request codes. If you see this error, please file an issue in flutter-permission-handler, including a list of plugins used by this application: https://github.com/Baseflow/flutter-permission-handler/issues");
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

    /**
     * Kind 3: method holds the PermissionManager set that handlePermissionResult iterates.
     */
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
     * Kind 0: headers starts as the shared ActivateRef instance that applyPosition uses as its
     * fallback cache.
     */
    public PermissionsHelper(Timeline.Period period) {
        this.kind = 0;
        this.url = period;
        ImmutableList defaultCode = ImmutableList.of();
        this.method = ImmutableList.of();
        this.headers = ImmutableMap.of();
    }

    public PermissionsHelper(TaskRunner taskRunner) {
        this.kind = 4;
        Intrinsics.checkNotNullParameter(taskRunner, "taskRunner");
        this.url = taskRunner;
        this.variant = Http2Connection.Listener.REFUSE_INCOMING_STREAMS;
    }

    public static MediaSource.MediaPeriodId findMatchingPeriodId(Player player, ImmutableList queue, MediaSource.MediaPeriodId playingPeriodId, Timeline.Period period) {
        Player playback = (Player) player;
        Timeline timeline = playback.getCurrentTimeline();
        int windowIndex = playback.getCurrentPeriodIndex();
        Object periodUid;
        if (timeline.isEmpty()) {
            periodUid = null;
        } else {
            periodUid = timeline.getUidOfPeriod(windowIndex);
        }
        // The next ad group is only looked up for content playback on a non-empty timeline;
        // otherwise it is -1. The lookup position is the player position passed through usToMs,
        // minus the window offset.
        int nextAdGroupIndex = !playback.isPlayingAd() && !timeline.isEmpty() ? timeline.getPeriod(windowIndex, period, false).getAdGroupIndexAfterPositionUs(Util.usToMs(playback.getCurrentPosition()) - period.positionInWindowUs) : -1;
        // The queue is searched in order and the first match wins. The currently playing id is
        // tried only when the queue is empty.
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
     * periodId.periodUid must not be null. A null periodUid argument never matches.
     */
    public static boolean matches(MediaSource.MediaPeriodId periodId, Object periodUid, boolean isPlayingAd, int adGroupIndex, int adIndex, int nextAdGroupIndex) {
        Object uid = periodId.periodUid;
        int idGroupIndex = periodId.adGroupIndex;
        if (!uid.equals(periodUid)) {
            return false;
        }
        // During an ad, both the ad group and the ad index must match. During content, the id must
        // carry no ad group (-1), and its next ad group must equal the one computed from the
        // position.
        return isPlayingAd && idGroupIndex == adGroupIndex && periodId.adIndexInAdGroup == adIndex || !isPlayingAd && idGroupIndex == -1 && periodId.nextAdGroupIndex == nextAdGroupIndex;
    }

    /**
     * All six values must be set first; each missing one throws its own GeneralSecurityException.
     */
    public AesCtrHmacAeadParameters build() throws GeneralSecurityException {
        if (((Integer) this.url) == null) {
            throw new GeneralSecurityException("AES key size is not set");
        }
        if (((Integer) this.method) == null) {
            throw new GeneralSecurityException("HMAC key size is not set");
        }
        if (((Integer) this.headers) == null) {
            throw new GeneralSecurityException("iv size is not set");
        }
        Integer tagSize = (Integer) this.body;
        if (tagSize == null) {
            throw new GeneralSecurityException("tag size is not set");
        }
        if (((AesCtrHmacAeadParameters.HashType) this.tags) == null) {
            throw new GeneralSecurityException("hash type is not set");
        }
        if (((AesCtrHmacAeadParameters.Variant) this.variant) == null) {
            throw new GeneralSecurityException("variant is not set");
        }
        // The tag cannot exceed the digest length of the chosen hash: 20, 28, 32, 48 or 64 bytes
        // for SHA1 to SHA512. For example, a 40-byte tag is accepted with SHA384 but rejected with
        // SHA256.
        int tagBytes = tagSize;
        AesCtrHmacAeadParameters.HashType hashType = (AesCtrHmacAeadParameters.HashType) this.tags;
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
        // Argument order is AES key size, HMAC key size, IV size, tag size, then the variant
        // field, then the hash type that was checked against the tag size.
        return AesCtrHmacAeadParameters.builder().setAesKeySizeBytes((Integer) this.url).setHmacKeySizeBytes((Integer) this.method).setIvSizeBytes((Integer) this.headers).setTagSizeBytes((Integer) this.body).setVariant((AesCtrHmacAeadParameters.Variant) this.variant).setHashType((AesCtrHmacAeadParameters.HashType) this.tags).build();
    }

    /**
     * The builder gets its own tag map and header builder, so changes to it do not reach this
     * request.
     */
    public okhttp3.Request.Builder newBuilder() {
        okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
        requestBuilder.tag(Object.class, null);
        requestBuilder.url((okhttp3.HttpUrl) this.url);
        String requestMethod = (String) this.method;
        requestBuilder.method(requestMethod, (RequestBody) this.body);
        Map tagMap = (Map) this.tags;
        // An empty tag map becomes a fresh empty map rather than a copy; either way the builder
        // never shares this map.
        for (Object tagEntry : tagMap.entrySet()) requestBuilder.tag((Class) ((Map.Entry) tagEntry).getKey(), ((Map.Entry) tagEntry).getValue());
        requestBuilder.headers((okhttp3.Headers) this.headers);
        return requestBuilder;
    }

    @Override
    public String toString() {
        // Only the request role (kind 2) has a custom format. Every other role falls back to
        // Object.toString.
        switch (this.kind) {
            case 2: {
                Map tagMap = (Map) this.tags;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Request{method=");
                stringBuilder.append(((String) this.method));
                stringBuilder.append(", url=");
                stringBuilder.append((okhttp3.HttpUrl) this.url);
                okhttp3.Headers headerList = (okhttp3.Headers) this.headers;
                // Headers and tags are each omitted when empty. Example: "Request{method=GET,
                // url=..., headers=[a:1, b:2], tags={...}}".
                if (headerList.size() != 0) {
                    stringBuilder.append(", headers=[");
                    Iterator iterator = headerList.iterator();
                    int position = 0;
                    while (iterator.hasNext()) {
                        Object entry = iterator.next();
                        int nextPosition = position + 1;
                        // The counter only goes negative after an int overflow, which is reported
                        // instead of producing a wrong separator.
                        if (position < 0) {
                            CollectionsKt.throwCountOverflow();
                            throw null;
                        }
                        kotlin.Pair pair = (kotlin.Pair) entry;
                        String name = (String) pair.getFirst();
                        String value = (String) pair.getSecond();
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

    public PermissionsHelper(MediaCodecInfo codecHolder, MediaFormat mediaFormat, Format format, Surface surface, MediaCrypto mediaCrypto, LoudnessCodecController sessionRequest) {
        this.kind = 1;
        this.url = codecHolder;
        this.method = mediaFormat;
        this.headers = format;
        this.body = surface;
        this.tags = mediaCrypto;
        this.variant = sessionRequest;
    }

    /**
     * A null id adds nothing. The live timeline wins whenever it still contains the period's uid.
     * Otherwise the timeline cached in the current map is used, and if none is cached nothing is
     * added.
     */
    public void applyPosition(ImmutableMap.Builder mediaHolder, MediaSource.MediaPeriodId periodId, Timeline timeline) {
        if (periodId != null) {
            int periodIndex = timeline.getIndexOfPeriod(periodId.periodUid);
            if (periodIndex != -1) {
                mediaHolder.put(periodId, timeline);
                return;
            }
            Timeline cached = (Timeline) ((ImmutableMap) this.headers).get(periodId);
            if (cached != null) {
                mediaHolder.put(periodId, cached);
            }
        }
    }

    /**
     * Only the three AES key lengths are accepted: 16, 24 or 32 bytes.
     */
    public void setAesKeySize(int size) throws InvalidAlgorithmParameterException {
        if (size != 16 && size != 24 && size != 32) {
            throw new InvalidAlgorithmParameterException(String.format("Invalid key size %d; only 16-byte, 24-byte and 32-byte AES keys are supported", size));
        }
        this.url = size;
    }

    public void setHmacKeySize(int size) throws InvalidAlgorithmParameterException {
        if (size < 16) {
            throw new InvalidAlgorithmParameterException(String.format("Invalid key size in bytes %d; HMAC key must be at least 16 bytes", size));
        }
        this.method = size;
    }

    /**
     * Inclusive range: 12 and 16 are both accepted.
     */
    public void setIvSize(int size) throws GeneralSecurityException {
        if (size < 12 || size > 16) {
            throw new GeneralSecurityException(String.format("Invalid IV size in bytes %d; IV size must be between 12 and 16 bytes", size));
        }
        this.headers = size;
    }

    /**
     * Only a lower bound is enforced here. The upper bound depends on the hash type and is checked
     * in build, so the two setters can be called in either order.
     */
    public void setTagSize(int size) throws GeneralSecurityException {
        if (size < 10) {
            throw new GeneralSecurityException(String.format("Invalid tag size in bytes %d; must be at least 10 bytes", size));
        }
        this.body = size;
    }

    /**
     * Rebuilds the period-to-timeline map from scratch. Every applyPosition call must run before
     * the final assignment, because the fallback lookup reads the map being replaced.
     */
    public void updateState(Timeline timeline) {
        ImmutableMap.Builder mediaHolder = ImmutableMap.builderWithExpectedSize(4);
        // With an empty queue, the ids in tags, variant and body are each added once; duplicates
        // are skipped by comparing with the ones already added.
        if (((ImmutableList) this.method).isEmpty()) {
            this.applyPosition(mediaHolder, ((MediaSource.MediaPeriodId) this.tags), timeline);
            if (!Objects.equals(((MediaSource.MediaPeriodId) this.variant), ((MediaSource.MediaPeriodId) this.tags))) {
                this.applyPosition(mediaHolder, ((MediaSource.MediaPeriodId) this.variant), timeline);
            }
            if (!Objects.equals(((MediaSource.MediaPeriodId) this.body), ((MediaSource.MediaPeriodId) this.tags)) && !Objects.equals(((MediaSource.MediaPeriodId) this.body), ((MediaSource.MediaPeriodId) this.variant))) {
                this.applyPosition(mediaHolder, ((MediaSource.MediaPeriodId) this.body), timeline);
            }
        } else {
            // With a non-empty queue, every queued id is added, plus body when it is not already
            // queued.
            for (int index = 0; index < ((ImmutableList) this.method).size(); ++index) {
                this.applyPosition(mediaHolder, ((MediaSource.MediaPeriodId) ((ImmutableList) this.method).get(index)), timeline);
            }
            if (!((ImmutableList) this.method).contains(((MediaSource.MediaPeriodId) this.body))) {
                this.applyPosition(mediaHolder, ((MediaSource.MediaPeriodId) this.body), timeline);
            }
        }
        // Overwrites the cache that applyPosition consulted, so the map now holds only the periods
        // visited in this pass.
        this.headers = mediaHolder.buildOrThrow();
    }
}
