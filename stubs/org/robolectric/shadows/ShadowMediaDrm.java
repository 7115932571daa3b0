// Stand-in for the device's DRM module behind android.media.MediaDrm, which Robolectric does not
// shadow: a device with Widevine at the highest security level. It opens sessions, answers a key
// request with a challenge built from the init data it is given, and takes any license response,
// after which the session's keys are reported usable. It computes no keys and decrypts nothing.
package org.robolectric.shadows;

import android.media.MediaDrm;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

@Implements(MediaDrm.class)
public class ShadowMediaDrm {
    private static final UUID WIDEVINE = UUID.fromString("edef8ba9-79d6-4ace-a3c8-27dcd51d21ed");
    private static int sessions;

    @RealObject
    private MediaDrm realDrm;
    private final List<String> open = new ArrayList<>();
    private MediaDrm.OnKeyStatusChangeListener keyStatusListener;
    private Handler keyStatusHandler;
    private boolean released;

    @Implementation
    protected static boolean isCryptoSchemeSupported(UUID uuid) {
        return WIDEVINE.equals(uuid);
    }

    @Implementation
    protected byte[] openSession() {
        if (released) {
            throw new IllegalStateException("MediaDrm released");
        }
        byte[] id = ("session-" + ++sessions).getBytes(StandardCharsets.UTF_8);
        open.add(new String(id, StandardCharsets.UTF_8));
        return id;
    }

    /** SECURITY_LEVEL_HW_SECURE_ALL for each open session. */
    @Implementation
    protected int getSecurityLevel(byte[] sessionId) {
        checkOpen(sessionId);
        return 5;
    }

    /** The challenge names the session and carries the init data (a renewal, without init data, only the session). */
    @Implementation
    protected MediaDrm.KeyRequest getKeyRequest(byte[] scope, byte[] init, String mimeType, int keyType, HashMap<String, String> optional) {
        checkOpen(scope);
        byte[] head = ("challenge:" + new String(scope, StandardCharsets.UTF_8) + ":" + mimeType + ":").getBytes(StandardCharsets.UTF_8);
        byte[] data = new byte[head.length + (init != null ? init.length : 0)];
        System.arraycopy(head, 0, data, 0, head.length);
        if (init != null) {
            System.arraycopy(init, 0, data, head.length, init.length);
        }
        MediaDrm.KeyRequest request = ReflectionHelpers.callConstructor(MediaDrm.KeyRequest.class);
        ReflectionHelpers.setField(request, "mData", data);
        ReflectionHelpers.setField(request, "mDefaultUrl", "");
        ReflectionHelpers.setField(request, "mRequestType", init != null ? 0 : 1);
        return request;
    }

    /** Takes the response as the session's license: the keys become usable, and a key-set id is returned. */
    @Implementation
    protected byte[] provideKeyResponse(byte[] scope, byte[] response) {
        checkOpen(scope);
        if (response == null || response.length == 0) {
            throw new IllegalArgumentException("empty response");
        }
        byte[] session = scope.clone();
        MediaDrm.OnKeyStatusChangeListener listener = keyStatusListener;
        if (listener != null) {
            // One fixed key id is reported whatever the license holds; a real module reports the
            // keys the license names.
            MediaDrm.KeyStatus usable = ReflectionHelpers.callConstructor(MediaDrm.KeyStatus.class,
                    ClassParameter.from(byte[].class, "key-1".getBytes(StandardCharsets.UTF_8)), ClassParameter.from(int.class, 0));
            Runnable change = () -> listener.onKeyStatusChange(realDrm, session, Collections.singletonList(usable), true);
            (keyStatusHandler != null ? keyStatusHandler : new Handler(Looper.getMainLooper())).post(change);
        }
        // Every response gets a key-set id; MediaDrm returns one only for an offline license, and
        // an empty array otherwise.
        return ("keyset-" + new String(session, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
    }

    @Implementation
    protected void setOnKeyStatusChangeListener(MediaDrm.OnKeyStatusChangeListener listener, Handler handler) {
        keyStatusListener = listener;
        keyStatusHandler = handler;
    }

    /** This module raises no events (provisioning, expiry), so the listener is only accepted. */
    @Implementation
    protected void setOnEventListener(MediaDrm.OnEventListener listener) {
    }

    @Implementation
    protected void closeSession(byte[] sessionId) {
        open.remove(new String(sessionId, StandardCharsets.UTF_8));
    }

    @Implementation
    protected void release() {
        released = true;
        open.clear();
        keyStatusListener = null;
    }

    private void checkOpen(byte[] sessionId) {
        if (released || sessionId == null || !open.contains(new String(sessionId, StandardCharsets.UTF_8))) {
            throw new IllegalStateException("session not open");
        }
    }
}
