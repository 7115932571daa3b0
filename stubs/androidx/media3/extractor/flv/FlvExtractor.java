// Stand-in for Media3's androidx.media3.extractor.flv.FlvExtractor: reads FLV tags, outputs one audio (AAC, MP3)
// and one video (AVC, HEVC) track with their samples, and the duration and size from onMetaData (or, for AVC,
// the picture size from the sequence header's SPS).
package androidx.media3.extractor.flv;

import androidx.annotation.Nullable;
import androidx.media3.common.C;
import androidx.media3.common.Format;
import androidx.media3.common.MimeTypes;
import androidx.media3.common.util.ParsableBitArray;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;
import java.io.IOException;

public final class FlvExtractor implements Extractor {
    public static final androidx.media3.extractor.ExtractorsFactory FACTORY = () -> new Extractor[] {new FlvExtractor()};

    private static final int STATE_READING_FLV_HEADER = 1;
    private static final int STATE_SKIPPING_TO_TAG_HEADER = 2;
    private static final int STATE_READING_TAG_HEADER = 3;
    private static final int STATE_READING_TAG_DATA = 4;
    private static final int FLV_HEADER_SIZE = 9;
    private static final int FLV_TAG_HEADER_SIZE = 11;
    private static final int FLV_TAG = 0x00464c56;
    private static final int TAG_TYPE_AUDIO = 8;
    private static final int TAG_TYPE_VIDEO = 9;
    private static final int TAG_TYPE_SCRIPT_DATA = 18;
    private static final int[] AAC_SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000,
            11025, 8000, 7350};

    private final ParsableByteArray scratch = new ParsableByteArray(4);
    private final ParsableByteArray headerBuffer = new ParsableByteArray(FLV_HEADER_SIZE);
    private final ParsableByteArray tagHeaderBuffer = new ParsableByteArray(FLV_TAG_HEADER_SIZE);
    private ExtractorOutput extractorOutput;
    private int state = STATE_READING_FLV_HEADER;
    private int bytesToNextTagHeader;
    private int tagType;
    private int tagDataSize;
    private long tagTimestampUs;
    private boolean expectAudio;
    private boolean expectVideo;
    @Nullable private TrackOutput audioOutput;
    @Nullable private TrackOutput videoOutput;
    private boolean tracksEnded;
    private boolean outputSeekMap;
    private long durationUs = C.TIME_UNSET;
    private int metadataWidth = Format.NO_VALUE;
    private int metadataHeight = Format.NO_VALUE;
    private float metadataFrameRate = Format.NO_VALUE;

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        input.peekFully(scratch.getData(), 0, 3);
        scratch.setPosition(0);
        if (scratch.readUnsignedInt24() != FLV_TAG) return false;
        input.peekFully(scratch.getData(), 0, 2);
        scratch.setPosition(0);
        if ((scratch.readUnsignedShort() & 0xFA) != 0) return false;
        input.peekFully(scratch.getData(), 0, 4);
        scratch.setPosition(0);
        int dataOffset = scratch.readInt();
        input.resetPeekPosition();
        input.advancePeekPosition(dataOffset);
        input.peekFully(scratch.getData(), 0, 4);
        scratch.setPosition(0);
        return scratch.readInt() == 0;
    }

    @Override
    public void init(ExtractorOutput output) {
        this.extractorOutput = output;
    }

    @Override
    public void seek(long position, long timeUs) {
        state = position == 0 ? STATE_READING_FLV_HEADER : STATE_READING_TAG_HEADER;
    }

    @Override
    public void release() {}

    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        while (true) {
            switch (state) {
                case STATE_READING_FLV_HEADER:
                    if (!input.readFully(headerBuffer.getData(), 0, FLV_HEADER_SIZE, true)) return RESULT_END_OF_INPUT;
                    headerBuffer.setPosition(4);
                    int flags = headerBuffer.readUnsignedByte();
                    expectAudio = (flags & 0x04) != 0;
                    expectVideo = (flags & 0x01) != 0;
                    bytesToNextTagHeader = headerBuffer.readInt() - FLV_HEADER_SIZE + 4;
                    state = STATE_SKIPPING_TO_TAG_HEADER;
                    break;
                case STATE_SKIPPING_TO_TAG_HEADER:
                    input.skipFully(bytesToNextTagHeader);
                    bytesToNextTagHeader = 0;
                    state = STATE_READING_TAG_HEADER;
                    break;
                case STATE_READING_TAG_HEADER:
                    if (!input.readFully(tagHeaderBuffer.getData(), 0, FLV_TAG_HEADER_SIZE, true)) {
                        ensureTracksEnded();
                        return RESULT_END_OF_INPUT;
                    }
                    tagHeaderBuffer.setPosition(0);
                    tagType = tagHeaderBuffer.readUnsignedByte();
                    tagDataSize = tagHeaderBuffer.readUnsignedInt24();
                    long timestampMs = tagHeaderBuffer.readUnsignedInt24();
                    timestampMs |= ((long) tagHeaderBuffer.readUnsignedByte()) << 24;
                    tagTimestampUs = timestampMs * 1000;
                    tagHeaderBuffer.skipBytes(3);
                    state = STATE_READING_TAG_DATA;
                    break;
                case STATE_READING_TAG_DATA:
                    readTagData(input);
                    bytesToNextTagHeader = 4;
                    state = STATE_SKIPPING_TO_TAG_HEADER;
                    return RESULT_CONTINUE;
                default:
                    throw new IllegalStateException();
            }
        }
    }

    private void readTagData(ExtractorInput input) throws IOException {
        if (tagType == TAG_TYPE_SCRIPT_DATA && !outputSeekMap) {
            byte[] data = new byte[tagDataSize];
            input.readFully(data, 0, tagDataSize);
            parseScriptData(new ParsableByteArray(data));
            maybeOutputSeekMap();
            return;
        }
        if (tagType == TAG_TYPE_AUDIO && tagDataSize > 0) {
            byte[] data = new byte[tagDataSize];
            input.readFully(data, 0, tagDataSize);
            handleAudioTag(new ParsableByteArray(data));
            return;
        }
        if (tagType == TAG_TYPE_VIDEO && tagDataSize > 0) {
            byte[] data = new byte[tagDataSize];
            input.readFully(data, 0, tagDataSize);
            handleVideoTag(new ParsableByteArray(data));
            return;
        }
        input.skipFully(tagDataSize);
    }

    private void handleAudioTag(ParsableByteArray data) {
        int header = data.readUnsignedByte();
        int soundFormat = (header >> 4) & 0x0F;
        if (audioOutput == null) {
            Format.Builder format = new Format.Builder().setContainerMimeType(MimeTypes.VIDEO_FLV);
            if (soundFormat == 10) {
                if (data.bytesLeft() < 3 || data.readUnsignedByte() != 0) return;
                int b0 = data.readUnsignedByte();
                int b1 = data.readUnsignedByte();
                int objectType = b0 >> 3;
                int frequencyIndex = ((b0 & 0x07) << 1) | (b1 >> 7);
                int channelConfig = (b1 >> 3) & 0x0F;
                format.setSampleMimeType(MimeTypes.AUDIO_AAC).setCodecs("mp4a.40." + objectType)
                        .setSampleRate(frequencyIndex < AAC_SAMPLE_RATES.length ? AAC_SAMPLE_RATES[frequencyIndex] : Format.NO_VALUE)
                        .setChannelCount(channelConfig == 7 ? 8 : channelConfig);
            } else if (soundFormat == 2) {
                format.setSampleMimeType(MimeTypes.AUDIO_MPEG).setChannelCount((header & 0x01) + 1);
            } else if (soundFormat == 7 || soundFormat == 8) {
                format.setSampleMimeType(soundFormat == 7 ? "audio/g711-alaw" : "audio/g711-mlaw").setChannelCount((header & 0x01) + 1)
                        .setSampleRate(8000);
            } else {
                return;
            }
            audioOutput = extractorOutput.track(TAG_TYPE_AUDIO, C.TRACK_TYPE_AUDIO);
            audioOutput.format(format.build());
            maybeEndTracks();
            return;
        }
        int size = data.bytesLeft();
        audioOutput.sampleData(data, size);
        audioOutput.sampleMetadata(tagTimestampUs, C.BUFFER_FLAG_KEY_FRAME, size, 0, null);
    }

    private void handleVideoTag(ParsableByteArray data) {
        int header = data.readUnsignedByte();
        int frameType = (header >> 4) & 0x0F;
        int codecId = header & 0x0F;
        if (codecId != 7 && codecId != 12) return;
        if (data.bytesLeft() < 4) return;
        int packetType = data.readUnsignedByte();
        int compositionTimeMs = data.readInt24();
        if (videoOutput == null) {
            if (packetType != 0) return;
            String mimeType = codecId == 7 ? MimeTypes.VIDEO_H264 : MimeTypes.VIDEO_H265;
            String codecs = null;
            int[] size = {metadataWidth, metadataHeight};
            if (codecId == 7 && data.bytesLeft() >= 4) {
                data.skipBytes(1);
                codecs = String.format("avc1.%02X%02X%02X", data.readUnsignedByte(), data.readUnsignedByte(), data.readUnsignedByte());
                // As Media3's AVC config parse: the picture size from the first SPS.
                if (data.bytesLeft() >= 4) data.skipBytes(1); // the NAL length size
                if (data.bytesLeft() >= 3 && (data.readUnsignedByte() & 0x1f) > 0) {
                    byte[] sps = new byte[Math.min(data.readUnsignedShort(), data.bytesLeft())];
                    data.readBytes(sps, 0, sps.length);
                    if (size[0] == Format.NO_VALUE) size = spsSize(sps);
                }
            }
            videoOutput = extractorOutput.track(TAG_TYPE_VIDEO, C.TRACK_TYPE_VIDEO);
            videoOutput.format(new Format.Builder().setContainerMimeType(MimeTypes.VIDEO_FLV).setSampleMimeType(mimeType)
                    .setCodecs(codecs).setWidth(size[0]).setHeight(size[1]).setFrameRate(metadataFrameRate).build());
            maybeEndTracks();
            return;
        }
        if (packetType != 1) return;
        int size = data.bytesLeft();
        videoOutput.sampleData(data, size);
        videoOutput.sampleMetadata(tagTimestampUs + compositionTimeMs * 1000L, frameType == 1 ? C.BUFFER_FLAG_KEY_FRAME : 0,
                size, 0, null);
    }

    /** Width and height from an H.264 SPS NAL unit (emulation prevention bytes removed first); NO_VALUE when unsupported. */
    private static int[] spsSize(byte[] nal) {
        java.io.ByteArrayOutputStream rbsp = new java.io.ByteArrayOutputStream();
        for (int i = 1, zeros = 0; i < nal.length; i++) {
            if (zeros == 2 && nal[i] == 3) { zeros = 0; continue; }
            zeros = nal[i] == 0 ? zeros + 1 : 0;
            rbsp.write(nal[i]);
        }
        ParsableBitArray bits = new ParsableBitArray(rbsp.toByteArray());
        try {
            int profile = bits.readBits(8);
            bits.skipBits(16);
            ue(bits);
            if (java.util.Arrays.asList(100, 110, 122, 244, 44, 83, 86, 118, 128, 138, 139, 134, 135).contains(profile)) {
                if (ue(bits) == 3) bits.skipBit();
                ue(bits);
                ue(bits);
                bits.skipBit();
                if (bits.readBit()) return new int[] {Format.NO_VALUE, Format.NO_VALUE}; // scaling lists
            }
            ue(bits);
            int pocType = ue(bits);
            if (pocType == 0) {
                ue(bits);
            } else if (pocType == 1) {
                bits.skipBit();
                ue(bits);
                ue(bits);
                for (int i = ue(bits); i > 0; i--) ue(bits);
            }
            ue(bits);
            bits.skipBit();
            int widthInMbs = ue(bits) + 1;
            int heightInMapUnits = ue(bits) + 1;
            boolean frameMbsOnly = bits.readBit();
            if (!frameMbsOnly) bits.skipBit();
            bits.skipBit();
            int width = widthInMbs * 16;
            int height = (frameMbsOnly ? 1 : 2) * heightInMapUnits * 16;
            if (bits.readBit()) {
                width -= 2 * (ue(bits) + ue(bits));
                height -= (frameMbsOnly ? 2 : 4) * (ue(bits) + ue(bits));
            }
            return new int[] {width, height};
        } catch (RuntimeException e) {
            return new int[] {Format.NO_VALUE, Format.NO_VALUE};
        }
    }

    private static int ue(ParsableBitArray bits) {
        int leadingZeros = 0;
        while (!bits.readBit()) leadingZeros++;
        return (1 << leadingZeros) - 1 + (leadingZeros > 0 ? bits.readBits(leadingZeros) : 0);
    }

    private void maybeEndTracks() {
        if (tracksEnded) return;
        if ((!expectAudio || audioOutput != null) && (!expectVideo || videoOutput != null)) ensureTracksEnded();
    }

    private void ensureTracksEnded() {
        maybeOutputSeekMap();
        if (!tracksEnded) {
            tracksEnded = true;
            extractorOutput.endTracks();
        }
    }

    private void maybeOutputSeekMap() {
        if (!outputSeekMap) {
            outputSeekMap = true;
            extractorOutput.seekMap(new SeekMap.Unseekable(durationUs));
        }
    }

    /** Reads "duration", "width", "height" and "framerate" from an onMetaData AMF0 script tag. */
    private void parseScriptData(ParsableByteArray data) {
        try {
            if (data.readUnsignedByte() != 2) return;
            String name = data.readString(data.readUnsignedShort());
            if (!"onMetaData".equals(name)) return;
            int type = data.readUnsignedByte();
            if (type == 8) data.skipBytes(4); else if (type != 3) return;
            while (data.bytesLeft() > 3) {
                int keyLength = data.readUnsignedShort();
                if (keyLength == 0) break;
                String key = data.readString(keyLength);
                Object value = readAmfValue(data, data.readUnsignedByte());
                if (value instanceof Double) {
                    double d = (Double) value;
                    if ("duration".equals(key) && d > 0) durationUs = (long) (d * C.MICROS_PER_SECOND);
                    if ("width".equals(key)) metadataWidth = (int) d;
                    if ("height".equals(key)) metadataHeight = (int) d;
                    if ("framerate".equals(key)) metadataFrameRate = (float) d;
                }
            }
        } catch (RuntimeException e) {
            // A malformed metadata tag leaves the defaults.
        }
    }

    @Nullable
    private static Object readAmfValue(ParsableByteArray data, int type) {
        switch (type) {
            case 0: return data.readDouble();
            case 1: return data.readUnsignedByte() == 1;
            case 2: return data.readString(data.readUnsignedShort());
            case 3:
                while (true) {
                    int keyLength = data.readUnsignedShort();
                    if (keyLength == 0) {
                        data.skipBytes(1);
                        return null;
                    }
                    data.skipBytes(keyLength);
                    readAmfValue(data, data.readUnsignedByte());
                }
            case 8:
                data.skipBytes(4);
                return readAmfValue(data, 3);
            case 10: {
                long count = data.readUnsignedInt();
                for (long i = 0; i < count; i++) readAmfValue(data, data.readUnsignedByte());
                return null;
            }
            case 11: data.skipBytes(10); return null;
            case 12: data.skipBytes(data.readInt()); return null;
            default: return null;
        }
    }
}
