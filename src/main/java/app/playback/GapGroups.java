package app.playback;

import java.util.IdentityHashMap;

/**
 * Registry of the track groups of the silent gap sources between DASH programmes, counted by
 * identity per live period; synchronize on the registry to read or change groupCounts.
 * MediaSourceBuilder.isDashGapGroup asks it whether a track group is such a gap.
 */
public final class GapGroups {
    /**
     * Keys compare by identity: two equal but distinct track groups are counted apart.
     */
    public final IdentityHashMap groupCounts = new IdentityHashMap();
}
