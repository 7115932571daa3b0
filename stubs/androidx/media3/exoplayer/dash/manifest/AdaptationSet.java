// Stand-in for Media3's androidx.media3.exoplayer.dash.manifest.AdaptationSet: an AdaptationSet element, its @id,
// its track type and its representations.
package androidx.media3.exoplayer.dash.manifest;

import java.util.Collections;
import java.util.List;

public class AdaptationSet {
    public static final long ID_UNSET = -1;

    public final long id;
    public final int type;
    /**
     * Media3's AdaptationSet also carries accessibility, essential and supplemental property
     * lists, which this stub lacks.
     */
    public final List<Representation> representations;

    AdaptationSet(long id, int type, List<Representation> representations) {
        this.id = id;
        this.type = type;
        this.representations = Collections.unmodifiableList(representations);
    }
}
