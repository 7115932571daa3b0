/*
 * Snapshots a session's restore point. The constructor reads the request's HTTP headers and
 * credentials and keeps a RestorePoint copy built with an unmodifiable copy of the selected video
 * tracks.
 */
package app.playback;

import app.android.protocol.AndroidSourceMessage;
import app.android.protocol.HttpRequestMessage;
import app.android.protocol.LoadOptionsMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public final class SessionSnapshot {
    public final RestorePoint runtime;

    public SessionSnapshot(SessionIdentity sessionIdentity, AndroidSourceMessage request, LoadOptionsMessage options, RestorePoint runtime, OutputToken effectiveDecoderProfile) {

        // request must be non-null; its inner request may be null, and then headers and
        // credentials are not read.
        HttpRequestMessage httpRequest = request.request;
        if (httpRequest != null) {
            // the copies are taken but not kept
            Collections.unmodifiableMap(new HashMap<>(httpRequest.headers));
            Collections.unmodifiableMap(new HashMap<>(httpRequest.credentials));
        }

        // The new ArrayList detaches the list from runtime's own, and the wrapper rejects changes.
        List copyOf = Collections.unmodifiableList(new ArrayList<>(runtime.selectedVideoTracks));
        this.runtime = RestorePoint.copy$default(runtime, 0L, false, false, null, copyOf, 0.0, 0.0, null, null, null, null, 4079);
    }
}
