/*
 * A MediaCodecVideoRenderer that feeds stream and frame state into a PlaybackObserver. Stream
 * changes register the stream's position, offset and period uid with the observer. Position resets
 * report the current output stream, and disabling reports all nulls. onOutputFormatChanged derives
 * the DASH coverage, the video geometry and, when a formatListener exists, a copy of the format
 * carrying a resolved color transfer. renderOutputBuffer reads those observer fields on each
 * rendered frame and queues a GuardedSurfaceTask whenever the key, geometry or coverage changes.
 * With a formatListener, Dolby Vision formats may only use decoders that declare the Dolby Vision
 * mime type.
 */
package app.playback;

import android.media.MediaFormat;

import app.android.protocol.AndroidSizeMessage;
import app.android.protocol.VideoGeometryMessage;
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter;
import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil.DecoderQueryException;
import androidx.media3.exoplayer.ExoPlaybackException;
import kotlin.Triple;
import app.format.FormatFilter;
import androidx.media3.common.ColorInfo;
import androidx.media3.common.Format;
import androidx.media3.common.Metadata;
import observers.PlaybackObserver;
import androidx.media3.exoplayer.source.MediaSource.MediaPeriodId;
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicLong;

public final class DolbyVisionVideoRenderer extends MediaCodecVideoRenderer {
   public final PlaybackObserver observer;

   public DolbyVisionVideoRenderer(MediaCodecVideoRenderer.Builder config, PlaybackObserver observer) {
      super(config);
      this.observer = observer;
   }

   @Override
   public final void onDisabled() {
      // The observer is cleared before the parent's disable logic runs.
      this.observer.reportOutputStream((Long)null, (Long)null, (Object)null);
      super.onDisabled();
   }

   @Override
   public final void onPositionReset(long timeUs, boolean joining, boolean keyFrameReset) throws ExoPlaybackException {
      // The parent handles the reset first, so the output stream values read below reflect the
      // state after the reset.
      super.onPositionReset(timeUs, joining, keyFrameReset);
      Long startPositionUs = this.getOutputStreamStartPositionUs();
      Long streamOffsetUs = this.getOutputStreamOffsetUs();
      MediaPeriodId periodId = this.getMediaPeriodId();
      Object periodUid;
      if (periodId != null) {
         periodUid = periodId.periodUid;
      } else {
         periodUid = null;
      }

      this.observer.reportOutputStream(startPositionUs, streamOffsetUs, periodUid);
   }

   @Override
   public final void onStreamChanged(Format[] formats, long positionUs, long offsetUs, MediaPeriodId mediaPeriodId) throws ExoPlaybackException {
      Object periodUid = mediaPeriodId.periodUid;
      // The observer learns about the new stream before the parent records it and before any of
      // its buffers reach renderOutputBuffer.
      this.observer.registerStream(positionUs, offsetUs, periodUid);
      super.onStreamChanged(formats, positionUs, offsetUs, mediaPeriodId);
   }

   @Override
   public final void renderOutputBuffer(MediaCodecAdapter codec, int index, long presentationTimeUs, long releaseTimeNs) {
      // The frame is handed to the surface first; the observer bookkeeping below runs only
      // afterwards.
      super.renderOutputBuffer(codec, index, presentationTimeUs, releaseTimeNs);
      long startPositionUs = this.getOutputStreamStartPositionUs();
      long streamOffsetUs = this.getOutputStreamOffsetUs();
      PlaybackObserver observer = this.observer;
      // The key is looked up by the value pair of start position and offset. A pair that has no
      // entry in streamKeys queues nothing for this frame.
      UidGenerationKey key = (UidGenerationKey)((LinkedHashMap)observer.streamKeys).get(new StreamOffset(startPositionUs, streamOffsetUs));
      if (key != null) {
         VideoGeometryMessage geometry = (VideoGeometryMessage)observer.videoGeometry;
         // Nothing is queued until a geometry is known, and never for a key whose generation
         // differs from the current video load generation.
         if (geometry != null && key.generation == ((AtomicLong)observer.videoLoadGeneration).get()) {
            // nothing to do when the same key, geometry and coverage were already attached
            Triple firstSnapshot = (Triple)observer.surfaceAttachedSnapshot;
            if (Objects.equals(firstSnapshot != null ? (UidGenerationKey)firstSnapshot.getFirst() : null, key)) {
               Triple secondSnapshot = (Triple)observer.surfaceAttachedSnapshot;
               if (Objects.equals(secondSnapshot != null ? (VideoGeometryMessage)secondSnapshot.getSecond() : null, geometry)) {
                  Triple thirdSnapshot = (Triple)observer.surfaceAttachedSnapshot;
                  if (Objects.equals(thirdSnapshot != null ? (VideoCoverage)thirdSnapshot.getThird() : null, (VideoCoverage)observer.dashCoverage)) {
                     return;
                  }
               }
            }

            VideoCoverage coverage = (VideoCoverage)observer.dashCoverage;
            // The snapshot is stored before the task is queued, so the next frame with the same
            // three values returns early. This yields one task per change, for example one after a
            // format change alters the geometry.
            observer.surfaceAttachedSnapshot = new Triple(key, geometry, coverage);
            ((kotlin.jvm.functions.Function1)observer.taskQueue).invoke(new GuardedSurfaceTask(key, observer, geometry, coverage, 1));
         }
      }
   }

   @Override
   public final List getDecoderInfos(MediaCodecSelector mediaCodecSelector, Format format, boolean requiresSecureDecoder) throws DecoderQueryException {
      List infos = super.getDecoderInfos(mediaCodecSelector, format, requiresSecureDecoder);
      // The filter applies only with a formatListener and a Dolby Vision sample mime type. It
      // keeps only decoders listed under that exact mime type, so entries registered under another
      // mime type are dropped, and the result can be empty.
      if (this.observer.formatListener != null && Objects.equals(format.sampleMimeType, "video/dolby-vision")) {
         ArrayList dolbyVisionInfos = new ArrayList();
         Iterator iterator = infos.iterator();

         while(iterator.hasNext()) {
            Object info = iterator.next();
            if (Objects.equals(((MediaCodecInfo)info).mimeType, "video/dolby-vision")) {
               dolbyVisionInfos.add(info);
            }
         }

         return dolbyVisionInfos;
      } else {
         return infos;
      }
   }

   @Override
   public final void onOutputFormatChanged(Format format, MediaFormat mediaFormat) {
      Format sizedFormat = format;
      MediaFormat colorFormat = mediaFormat;
      super.onOutputFormatChanged(format, mediaFormat);
      PlaybackObserver observer = this.observer;
      int height = format.height;
      int width = format.width;
      Metadata metadata = format.metadata;
      VideoCoverage coverage;
      // Every VideoCoverage entry in the metadata is collected, and a LinkedHashSet merges entries
      // that are equal. Two equal entries give one coverage; two different entries throw; none
      // gives null.
      if (metadata != null) {
         ArrayList coverages = new ArrayList();

         for (int index = 0; index < metadata.length(); index++) {
            Metadata.Entry entry = metadata.get(index);
            VideoCoverage candidate;
            if (entry instanceof VideoCoverage) {
               candidate = (VideoCoverage)entry;
            } else {
               candidate = null;
            }

            if (candidate != null) {
               coverages.add(candidate);
            }
         }

         List distinct = new ArrayList(new LinkedHashSet(coverages));
         if (distinct.size() > 1) {
            throw new IllegalStateException("Conflicting DASH video coverage");
         }

         coverage = distinct.size() == 1 ? (VideoCoverage)distinct.get(0) : null;
      } else {
         coverage = null;
      }

      // The field is written on every format change, so a format without coverage clears the
      // previous value.
      observer.dashCoverage = coverage;
      FormatFilter listener = (FormatFilter)observer.formatListener;
      if (listener != null) {
         Integer transfer;
         if (mediaFormat != null) {
            // colorFormat is set to null when the key is absent, so getInteger is never called for
            // a missing key.
            if (!mediaFormat.containsKey("color-transfer")) {
               colorFormat = null;
            }

            if (colorFormat != null) {
               transfer = colorFormat.getInteger("color-transfer");
            } else {
               transfer = null;
            }
         } else {
            transfer = null;
         }

         ColorInfo colorInfo = format.colorInfo;
         // the decoder's transfer wins, then the format's, then 3 as the default
         int colorTransfer;
         // -1 counts as unset in both sources, so a decoder value of -1 falls through to the
         // format's color info.
         if (transfer != null && transfer != -1) {
            colorTransfer = transfer;
         } else if (colorInfo != null && colorInfo.colorTransfer != -1) {
            colorTransfer = colorInfo.colorTransfer;
         } else {
            colorTransfer = 3;
         }

         Format.Builder builder = format.buildUpon();
         ColorInfo.Builder colorBuilder;
         if (colorInfo != null) {
            colorBuilder = colorInfo.buildUpon();
         } else {
            // With no color info, every field starts at -1, the same unset marker as above, and
            // only the transfer is filled in below.
            colorBuilder = new ColorInfo.Builder();
            colorBuilder.setColorSpace(-1);
            colorBuilder.setColorRange(-1);
            colorBuilder.setColorTransfer(-1);
            colorBuilder.setLumaBitdepth(-1);
            colorBuilder.setChromaBitdepth(-1);
         }

         colorBuilder.setColorTransfer(colorTransfer);
         builder.setColorInfo(colorBuilder.build());
         // The listener receives a rebuilt copy; the format the renderer itself uses keeps its
         // original color info.
         listener.onFormat(builder.build());
      }

      int cropWidth;
      int cropHeight;
      if (mediaFormat != null) {
         // The crop is used only when all four keys exist. Crop bounds are inclusive, so crop-left
         // 0 and crop-right 1919 give a width of 1920. Without them, the width and height keys are
         // read instead.
         List<String> cropKeys = Arrays.asList(new String[]{"crop-left", "crop-right", "crop-top", "crop-bottom"});
         boolean hasCrop = true;
         for (String cropKey : cropKeys) {
            if (!mediaFormat.containsKey(cropKey)) {
               hasCrop = false;
               break;
            }
         }

         if (hasCrop) {
            cropWidth = mediaFormat.getInteger("crop-right") - mediaFormat.getInteger("crop-left") + 1;
         } else {
            cropWidth = mediaFormat.getInteger("width");
         }

         if (hasCrop) {
            cropHeight = mediaFormat.getInteger("crop-bottom") - mediaFormat.getInteger("crop-top") + 1;
         } else {
            cropHeight = mediaFormat.getInteger("height");
         }
      } else {
         // Without a MediaFormat, the Format's own dimensions stand in for the cropped size.
         cropHeight = height;
         cropWidth = width;
      }

      float pixelRatio = format.pixelWidthHeightRatio;
      int rotation = format.rotationDegrees;
      // unless rotated, the two values are exchanged so that (cropHeight, cropWidth) below reads as (width, height)
      if (rotation != 90 && rotation != 270) {
         int swapped = cropWidth;
         cropWidth = cropHeight;
         cropHeight = swapped;
      } else {
         // For 90 or 270 degrees the pair keeps the opposite orientation, so the pixel ratio is
         // inverted to match; a ratio of 2.0 becomes 0.5.
         pixelRatio = (float)1.0F / pixelRatio;
      }

      VideoGeometryMessage geometry;
      // A zero or negative size yields null geometry, which renderOutputBuffer treats as "nothing
      // to attach".
      if (cropHeight > 0 && cropWidth > 0) {
         AndroidSizeMessage displaySize = new AndroidSizeMessage((double)cropHeight, (double)cropWidth);
         // The coded size comes from the Format only if both of its dimensions are positive;
         // otherwise the display size is used. The coded size is never swapped for rotation.
         if (width <= 0 || height <= 0) {
            sizedFormat = null;
         }

         AndroidSizeMessage codedSize;
         if (sizedFormat != null) {
            double codedWidth = sizedFormat.width;
            double codedHeight = sizedFormat.height;
            codedSize = new AndroidSizeMessage(codedWidth, codedHeight);
         } else {
            codedSize = displaySize;
         }

         double ratio = (double)pixelRatio;
         Double validRatio = ratio;
         // NaN, an infinite value and any ratio at or below zero all fail this test and fall back
         // to 1.0. Math.abs of NaN is not <= MAX_VALUE.
         if (!(Math.abs(ratio) <= Double.MAX_VALUE) || !(ratio > 0.0)) {
            validRatio = null;
         }

         double aspect = validRatio != null ? validRatio : 1.0;
         geometry = new VideoGeometryMessage(codedSize, displaySize, aspect, 0);
      } else {
         geometry = null;
      }

      // renderOutputBuffer compares this value against the last attached snapshot.
      observer.videoGeometry = geometry;
   }
}
