// Stand-in for Media3's androidx.media3.common.DrmInitData.
package androidx.media3.common;

import androidx.annotation.Nullable;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

/**
 * Media3 rejects a null uuid or mimeType with checkNotNull; this stub stores whatever it is given.
 */
public final class DrmInitData {
    /** Scheme initialization data. */
    public static final class SchemeData {
        public final UUID uuid;
        @Nullable public final String licenseServerUrl;
        public final String mimeType;
        @Nullable public final byte[] data;

        public SchemeData(UUID uuid, String mimeType, @Nullable byte[] data) {
            this(uuid, null, mimeType, data);
        }

        public SchemeData(UUID uuid, @Nullable String licenseServerUrl, String mimeType, @Nullable byte[] data) {
            this.uuid = uuid;
            this.licenseServerUrl = licenseServerUrl;
            this.mimeType = mimeType;
            this.data = data;
        }

        public boolean matches(UUID schemeUuid) {
            return C.UUID_NIL.equals(uuid) || schemeUuid.equals(uuid);
        }

        @Override
        public boolean equals(@Nullable Object o) {
            if (this == o) return true;
            if (!(o instanceof SchemeData)) return false;
            SchemeData other = (SchemeData) o;
            return Objects.equals(licenseServerUrl, other.licenseServerUrl) && Objects.equals(mimeType, other.mimeType)
                    && Objects.equals(uuid, other.uuid) && Arrays.equals(data, other.data);
        }

        @Override
        public int hashCode() {
            return Objects.hash(uuid, licenseServerUrl, mimeType, Arrays.hashCode(data));
        }
    }

    private final SchemeData[] schemeDatas;
    @Nullable public final String schemeType;
    public final int schemeDataCount;

    public DrmInitData(List<SchemeData> schemeDatas) {
        this(null, schemeDatas.toArray(new SchemeData[0]));
    }

    public DrmInitData(@Nullable String schemeType, List<SchemeData> schemeDatas) {
        this(schemeType, schemeDatas.toArray(new SchemeData[0]));
    }

    public DrmInitData(SchemeData... schemeDatas) {
        this(null, schemeDatas);
    }

    public DrmInitData(@Nullable String schemeType, SchemeData... schemeDatas) {
        this.schemeType = schemeType;
        // Media3 also sorts the copy by UUID here, with nil UUIDs last; this stub keeps the given
        // order, so equals and hashCode depend on it.
        this.schemeDatas = schemeDatas.clone();
        this.schemeDataCount = schemeDatas.length;
    }

    public SchemeData get(int index) {
        return schemeDatas[index];
    }

    @Override
    public boolean equals(@Nullable Object o) {
        if (this == o) return true;
        if (!(o instanceof DrmInitData)) return false;
        DrmInitData other = (DrmInitData) o;
        return Objects.equals(schemeType, other.schemeType) && Arrays.equals(schemeDatas, other.schemeDatas);
    }

    @Override
    public int hashCode() {
        return 31 * Objects.hashCode(schemeType) + Arrays.hashCode(schemeDatas);
    }
}
