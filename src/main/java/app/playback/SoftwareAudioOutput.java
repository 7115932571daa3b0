/*
 * Plays audio decoded in software through the native bridge into an Android AudioTrack.
 * decodeNextChunk decodes one packet, trims frames that lie before startPosition, builds the track
 * from the first kept chunk, and parks the PCM in pcmBuffer. writePcm then feeds that data to the
 * track, and decodeNextChunk must not be called again while hasPendingPcm is true. resetToPosition
 * flushes the track for a new position and clears the clock state, and close releases the track.
 * positionUs derives the clock from startTimeUs and the track's head position.
 */
package app.playback;

import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.PlaybackParams;

import dev.beltezo.yl_player_android.YlFfmpegBridge;
import app.playback.Rational;

import java.util.Arrays;

public final class SoftwareAudioOutput implements AutoCloseable {
   public final NativeMediaExtractor source;
   public final StreamInfo stream;
   public final PendingBytes pcmBuffer;
   public long startTimeUs;
   public long startPosition;
   public int channels;
   public AudioTrack track;
   public boolean playing;
   public boolean playbackParamsApplied;
   public long playedFrames;
   public long headPosition;
   public long headTimeNs;
   public float volume;
   public float speed;

   public SoftwareAudioOutput(NativeMediaExtractor source, StreamInfo stream) {
      this.source = source;
      this.stream = stream;
      this.pcmBuffer = new PendingBytes();
      // Long.MIN_VALUE means no chunk time is known yet; positionUs returns null while it holds.
      this.startTimeUs = Long.MIN_VALUE;
      this.volume = (float)1.0F;
      this.speed = (float)1.0F;
      int index = stream.index;
      // Construction fails with DECODER_UNSUPPORTED when the native side refuses this stream
      // index.
      if (!YlFfmpegBridge.INSTANCE.nativeConfigureSoftwareAudio(source.handle, index)) {
         throw new PlayerException(ErrorKind.DECODER_UNSUPPORTED, (Throwable)null);
      }
   }

   public final void applyParams(AudioTrack track) {
      track.setVolume(this.volume);
      float speed = this.speed;
      // Parameters are pushed only if the speed is not 1.0 or parameters were already applied. A
      // fresh track at normal speed is left untouched, while a return to 1.0 after a change is
      // still applied.
      if (this.playbackParamsApplied || speed != (float)1.0F) {
         try {
            track.setPlaybackParams((new PlaybackParams()).setSpeed(this.speed).setPitch((float)1.0F).setAudioFallbackMode(0));
            this.playbackParamsApplied = true;
         } catch (Throwable ignored) {
            // the track keeps its previous parameters
         }
      }
   }

   public final void decodeNextChunk(Packet packet) {
      PendingBytes pcmBuffer = this.pcmBuffer;
      if (pcmBuffer.data != null) {
         throw new IllegalStateException("Check failed.");
      }

      YlFfmpegBridge bridge = YlFfmpegBridge.INSTANCE;
      NativeMediaExtractor source = this.source;
      long[] out = bridge.nativeDecodeSoftwareAudio(source.handle, packet.data, packet.presentationTimeUs);
      NativePcmChunk chunk;
      if (out == null) {
         chunk = null;
      } else {
         byte[] decoded = bridge.nativeTakePcmData(source.handle);
         // The native result holds sample rate, channel count and presentation time in that order.
         // A null result means no output for this packet, and the method returns quietly.
         int sampleRate = (int)out[0];
         int channelCount = (int)out[1];
         long presentationTimeUs = out[2];
         chunk = new NativePcmChunk(presentationTimeUs, decoded, sampleRate, channelCount);
      }

      if (chunk != null) {
         long startPosition = this.startPosition;
         byte[] data = chunk.data;
         long presentationTimeUs = chunk.presentationTimeUs;
         int sampleRate = chunk.sampleRate;
         ErrorKind unsupported = ErrorKind.DECODER_UNSUPPORTED;
         if (sampleRate > 0) {
            int channelCount = chunk.channelCount;
            // Only mono or stereo with a positive rate, a known time and a non-negative start
            // position are accepted; anything else ends in DECODER_UNSUPPORTED below.
            if (1 <= channelCount && channelCount < 3 && presentationTimeUs != Long.MIN_VALUE && startPosition >= 0L) {
               int frameSize = channelCount * 2;
               // Samples are 2 bytes per channel, so the data must hold whole frames.
               if (data.length % frameSize != 0) {
                  throw new PlayerException(unsupported, (Throwable)null);
               }

               // drop the frames that lie before the start position
               if (presentationTimeUs < startPosition) {
                  // With start 1,000,000 us, chunk time 990,000 us and 48,000 Hz, the chunk is 10
                  // ms late, so 480 frames are skipped. For stereo that cuts 1,920 bytes, and the
                  // new time is 990,000 + 10,000 = 1,000,000 us.
                  Rational lateBy = Rational.Companion.of(startPosition, 1000000L).subtract(Rational.Companion.of(presentationTimeUs, 1000000L));
                  long rate = sampleRate;
                  long framesToSkip = lateBy.roundToLong(rate, true);
                  // A chunk that lies entirely before the start position is dropped.
                  if (framesToSkip >= data.length / frameSize) {
                     chunk = null;
                  } else {
                     long trimmedTimeUs = Rational.Companion.of(framesToSkip, rate).roundToLong(1000000L, true) + presentationTimeUs;
                     byte[] trimmed = Arrays.copyOfRange(data, (int)framesToSkip * frameSize, data.length);
                     chunk = new NativePcmChunk(trimmedTimeUs, trimmed, chunk.sampleRate, chunk.channelCount);
                  }
               }

               if (chunk == null) {
                  return;
               }

               int chunkChannels = chunk.channelCount;
               if (this.startTimeUs == Long.MIN_VALUE) {
                  long chunkTimeUs = chunk.presentationTimeUs;
                  // The first kept chunk anchors the clock, clamped at zero.
                  this.startTimeUs = chunkTimeUs < 0L ? 0L : chunkTimeUs;
               }

               // The channel count is refreshed on each chunk; writePcm uses it to turn bytes into
               // frames.
               this.channels = chunkChannels < 1 ? 1 : chunkChannels;
               // The track is built once, from the first kept chunk; later chunks reuse it even if
               // their rate or channel count differs.
               if (this.track == null) {
                  int chunkSampleRate = chunk.sampleRate;
                  int channelMask;
                  if (chunkChannels == 1) {
                     channelMask = 4;
                  } else {
                     channelMask = 12;
                  }

                  int minBufferSize = AudioTrack.getMinBufferSize(chunkSampleRate, channelMask, 2);
                  // The buffer is at least half a second of 16-bit audio, for example 48,000 Hz
                  // stereo gives 96,000 bytes, or the platform minimum if that is larger.
                  AudioTrack track = (new AudioTrack.Builder()).setAudioAttributes((new AudioAttributes.Builder()).setUsage(1).setContentType(3).build()).setAudioFormat((new AudioFormat.Builder()).setEncoding(2).setSampleRate(chunkSampleRate).setChannelMask(channelMask).build()).setTransferMode(1).setBufferSizeInBytes(Math.max(minBufferSize, chunkSampleRate * chunkChannels * 2 / 2)).build();
                  this.applyParams(track);
                  // If playback was already requested, the new track starts at once and its head
                  // position is recorded.
                  if (this.playing) {
                     track.play();
                     this.captureHeadPosition(track);
                  }

                  this.track = track;
               }

               byte[] pcm = chunk.data;
               if (pcmBuffer.data != null) {
                  throw new IllegalStateException("Previous PCM data has not been written");
               }

               // Empty PCM leaves the slot free, so the next packet can be decoded right away.
               if (pcm.length == 0) {
                  return;
               }

               pcmBuffer.data = pcm;
               return;
            }
         }

         throw new PlayerException(unsupported, (Throwable)null);
      }
   }

   @Override
   public final void close() {
      PendingBytes pcmBuffer = this.pcmBuffer;
      pcmBuffer.data = null;
      pcmBuffer.offset = 0;
      AudioTrack track = this.track;
      if (track != null) {
         try {
            track.stop();
         } catch (Throwable ignored) {
            // the track is released even when stopping fails
         }

         track.release();
      }

      // With the track gone, the next decoded chunk builds a new one. startTimeUs and playedFrames
      // are kept.
      this.track = null;
      this.playbackParamsApplied = false;
      this.headPosition = 0L;
      this.headTimeNs = 0L;
   }

   public final int writePcm() {
      AudioTrack track = this.track;
      int written = 0;
      if (track == null) {
         return 0;
      }

      PendingBytes pcmBuffer = this.pcmBuffer;
      byte[] data = (byte[])pcmBuffer.data;
      if (data != null) {
         int offset = pcmBuffer.offset;
         int remaining = data.length - offset;
         // A short write keeps the rest; the offset advances, and the remainder goes out on a
         // later call.
         written = track.write(data, offset, remaining, 1);
         if (written < 0) {
            throw new PlayerException(ErrorKind.PLATFORM_FAILURE, (Throwable)null);
         }

         if (written < 0 || written > remaining) {
            throw new IllegalArgumentException("PCM writer returned an invalid byte count");
         }

         if ((pcmBuffer.offset += written) == data.length) {
            pcmBuffer.data = null;
            pcmBuffer.offset = 0;
         }
      }

      long playedFrames = this.playedFrames;
      // Counts frames at 2 bytes per sample per channel. Example: 4000 bytes stereo is 1000
      // frames. With nothing written (channels is 0 after a reset) the count stays.
      if (written > 0) {
         this.playedFrames = written / (this.channels * 2L) + playedFrames;
      }
      return written;
   }

   /**
    * Pausing and flushing drops the queued audio. Clearing startTimeUs lets the next kept chunk
    * set a new clock, and startPosition now governs trimming.
    */
   public final void resetToPosition(long position) {
      this.startPosition = position;
      AudioTrack track = this.track;
      if (track != null) {
         track.pause();
         track.flush();
         if (this.playing) {
            track.play();
            this.captureHeadPosition(track);
         }
      }

      PendingBytes pcmBuffer = this.pcmBuffer;
      pcmBuffer.data = null;
      pcmBuffer.offset = 0;
      this.startTimeUs = Long.MIN_VALUE;
      this.playedFrames = 0L;
      this.channels = 0;
      this.headPosition = 0L;
      this.headTimeNs = 0L;
   }

   /** Whether decoded PCM is still waiting for writePcm. */
   public final boolean hasPendingPcm() {
      return this.pcmBuffer.data != null;
   }

   /**
    * The playback clock: the time of the first kept chunk plus the frames the track has played,
    * or null while no track or no chunk time is known.
    */
   public final Long positionUs() {
      AudioTrack track = this.track;
      if (track == null || this.startTimeUs == Long.MIN_VALUE) {
         return null;
      }
      long playedFrames = (long)track.getPlaybackHeadPosition() & 4294967295L;
      // With startTimeUs 1,000,000 us and a head of 24,000 frames at 48,000 Hz, the result is
      // 1,500,000 us. playedFrames is not used here.
      return this.startTimeUs + playedFrames * 1000000L / track.getSampleRate();
   }

   public final void captureHeadPosition(AudioTrack track) {
      // the head position is an unsigned 32-bit counter
      this.headPosition = (long)track.getPlaybackHeadPosition() & 4294967295L;
      this.headTimeNs = System.nanoTime();
   }
}
