// Stand-in for Media3's androidx.media3.decoder.CryptoConfig.
package androidx.media3.decoder;

public interface CryptoConfig {}
