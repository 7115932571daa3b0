package app.playback;

/**
 * Byte cache backed by a session; attach supplies that session.
 */
public  interface CacheStore {
   public byte[] load(String key, byte[] data);

   void write(byte[] data);

   void close();

   void attach(KeyStatusHandler session);
}
