package app.playback;

/**
 * Receives the single KeyStatus that KeyStatusListener and DrmEventListener reduce MediaDrm's
 * callbacks to. MediaDrmSession.attach installs it; LicenseSession.onKeyStatus is its target.
 */
public interface KeyStatusHandler {
   /**
    * Called once for each reduced status.
    */
   void onKeyStatus(KeyStatus status);
}
