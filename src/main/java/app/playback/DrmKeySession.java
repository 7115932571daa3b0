package app.playback;

/**
 * A DRM key session: attach opens it and reports key status changes to the handler,
 * getKeyRequest builds a license request for a MIME type and init data (null for a renewal),
 * provideKeyResponse hands it the license, close ends it.
 */
public  interface DrmKeySession {
   public byte[] getKeyRequest(String mimeType, byte[] initData);

   void provideKeyResponse(byte[] response);

   void close();

   /**
    * attach opens the session, so it comes before getKeyRequest and provideKeyResponse.
    */
   void attach(KeyStatusHandler keyStatusHandler);
}
