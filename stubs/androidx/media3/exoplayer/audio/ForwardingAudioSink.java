// Stand-in for Media3's androidx.media3.exoplayer.audio.ForwardingAudioSink.
package androidx.media3.exoplayer.audio;

import android.media.AudioDeviceInfo;
import androidx.annotation.Nullable;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.AuxEffectInfo;
import androidx.media3.common.Format;
import androidx.media3.common.PlaybackParameters;
import androidx.media3.common.util.Clock;
import androidx.media3.exoplayer.analytics.PlayerId;
import java.nio.ByteBuffer;

public class ForwardingAudioSink implements AudioSink {
    private final AudioSink sink;

    public ForwardingAudioSink(AudioSink sink) {
        this.sink = sink;
    }

    @Override public void setListener(Listener listener) { sink.setListener(listener); }
    @Override public void setPlayerId(@Nullable PlayerId playerId) { sink.setPlayerId(playerId); }
    @Override public void setClock(Clock clock) { sink.setClock(clock); }
    @Override public boolean supportsFormat(Format format) { return sink.supportsFormat(format); }
    @Override public int getFormatSupport(Format format) { return sink.getFormatSupport(format); }
    @Override public AudioOffloadSupport getFormatOffloadSupport(Format format) { return sink.getFormatOffloadSupport(format); }
    @Override public long getCurrentPositionUs(boolean sourceEnded) { return sink.getCurrentPositionUs(sourceEnded); }
    @Override public void configure(AudioSinkConfig config) throws ConfigurationException { sink.configure(config); }
    @Override public void play() { sink.play(); }
    @Override public void handleDiscontinuity() { sink.handleDiscontinuity(); }

    @Override
    public boolean handleBuffer(ByteBuffer buffer, long presentationTimeUs, int encodedAccessUnitCount)
            throws InitializationException, WriteException {
        return sink.handleBuffer(buffer, presentationTimeUs, encodedAccessUnitCount);
    }

    @Override public void playToEndOfStream() throws WriteException { sink.playToEndOfStream(); }
    @Override public boolean isEnded() { return sink.isEnded(); }
    @Override public boolean hasPendingData() { return sink.hasPendingData(); }
    @Override public void setPlaybackParameters(PlaybackParameters p) { sink.setPlaybackParameters(p); }
    @Override public PlaybackParameters getPlaybackParameters() { return sink.getPlaybackParameters(); }
    @Override public void setSkipSilenceEnabled(boolean skip) { sink.setSkipSilenceEnabled(skip); }
    @Override public boolean getSkipSilenceEnabled() { return sink.getSkipSilenceEnabled(); }
    @Override public void setAudioAttributes(AudioAttributes a) { sink.setAudioAttributes(a); }
    @Nullable @Override public AudioAttributes getAudioAttributes() { return sink.getAudioAttributes(); }
    @Override public void setAudioSessionId(int id) { sink.setAudioSessionId(id); }
    @Override public void setAuxEffectInfo(AuxEffectInfo info) { sink.setAuxEffectInfo(info); }
    @Override public void setPreferredDevice(@Nullable AudioDeviceInfo device) { sink.setPreferredDevice(device); }
    @Override public void setOutputStreamOffsetUs(long offsetUs) { sink.setOutputStreamOffsetUs(offsetUs); }
    @Override public long getAudioTrackBufferSizeUs() { return sink.getAudioTrackBufferSizeUs(); }
    @Override public void enableTunnelingV21() { sink.enableTunnelingV21(); }
    @Override public void disableTunneling() { sink.disableTunneling(); }
    @Override public void setOffloadMode(int mode) { sink.setOffloadMode(mode); }
    @Override public void setOffloadDelayPadding(int delay, int padding) { sink.setOffloadDelayPadding(delay, padding); }
    @Override public void setVolume(float volume) { sink.setVolume(volume); }
    @Override public void pause() { sink.pause(); }
    @Override public void flush() { sink.flush(); }
    @Override public void reset() { sink.reset(); }
    @Override public void release() { sink.release(); }
}
