/*
 * MediaDrm listener that turns a batch of per-key statuses into one KeyStatus and forwards it to a
 * handler. Callbacks are acted on only when the session is still open, belongs to the same
 * MediaDrm instance and has the same session id. The handler then receives one summarised status
 * per accepted callback.
 */
package app.playback;

import android.media.MediaDrm;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class KeyStatusListener implements MediaDrm.OnKeyStatusChangeListener {
   /**
    * Receives at most one summarised status per accepted callback.
    */
   public final KeyStatusHandler listener;
   public final MediaDrmSession session;
   public final MediaDrm drm;

   public KeyStatusListener(KeyStatusHandler listener, MediaDrmSession session, MediaDrm drm) {
      this.listener = listener;
      this.session = session;
      this.drm = drm;
   }

   @Override
   public final void onKeyStatusChange(MediaDrm mediaDrm, byte[] sessionId, List statuses, boolean hasNewUsableKey) {
      Intrinsics.checkNotNullParameter(mediaDrm, "<unused var>");
      Intrinsics.checkNotNullParameter(sessionId, "value");
      Intrinsics.checkNotNullParameter(statuses, "statuses");
      MediaDrmSession session = this.session;
      // Drops late callbacks that arrive after the session was released or after the session moved
      // to a different MediaDrm instance.
      if (!session.released && session.drm == this.drm) {
         byte[] currentSessionId = session.sessionId;
         // Session ids are compared by content, since arrays have identity equality; a session
         // without an id yet ignores every callback.
         if (currentSessionId != null && Arrays.equals(currentSessionId, sessionId)) {
            // The most severe key status wins; all-usable keys report USABLE, anything else PENDING.
            KeyStatus status;
            // The four scans run in a fixed priority order. For example, [USABLE, EXPIRED] yields
            // EXPIRED, while [EXPIRED, OUTPUT_NOT_ALLOWED] yields OUTPUT_RESTRICTED because that
            // scan runs first.
            resolved: {
               noRestricted: {
                  if (!statuses.isEmpty()) {
                     Iterator iterator = statuses.iterator();
                     do {
                        if (!iterator.hasNext()) {
                           break noRestricted;
                        }
                     } while (((MediaDrm.KeyStatus)iterator.next()).getStatusCode() != MediaDrm.KeyStatus.STATUS_OUTPUT_NOT_ALLOWED);
                     status = KeyStatus.OUTPUT_RESTRICTED;
                     break resolved;
                  }
               }
               noExpired: {
                  if (!statuses.isEmpty()) {
                     Iterator iterator = statuses.iterator();
                     do {
                        if (!iterator.hasNext()) {
                           break noExpired;
                        }
                     } while (((MediaDrm.KeyStatus)iterator.next()).getStatusCode() != MediaDrm.KeyStatus.STATUS_EXPIRED);
                     status = KeyStatus.EXPIRED;
                     break resolved;
                  }
               }
               noFailed: {
                  if (!statuses.isEmpty()) {
                     Iterator iterator = statuses.iterator();
                     do {
                        if (!iterator.hasNext()) {
                           break noFailed;
                        }
                     } while (((MediaDrm.KeyStatus)iterator.next()).getStatusCode() != MediaDrm.KeyStatus.STATUS_INTERNAL_ERROR);
                     status = KeyStatus.FAILED;
                     break resolved;
                  }
               }
               // One key in any other state, such as [USABLE, STATUS_PENDING], leaves the label
               // and falls to PENDING. An empty list skips all four scans and also ends as
               // PENDING.
               notAllUsable: {
                  if (!statuses.isEmpty()) {
                     Iterator iterator = statuses.iterator();
                     while (iterator.hasNext()) {
                        if (((MediaDrm.KeyStatus)iterator.next()).getStatusCode() != MediaDrm.KeyStatus.STATUS_USABLE) {
                           break notAllUsable;
                        }
                     }
                     status = KeyStatus.USABLE;
                     break resolved;
                  }
               }
               status = KeyStatus.PENDING;
            }

            // Called on the thread that MediaDrm uses for the listener, with no hand-off here.
            this.listener.onKeyStatus(status);
         }
      }
   }
}
