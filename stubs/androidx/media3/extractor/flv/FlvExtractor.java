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

    // An FLV file: a header ("FLV", version, flags with 0x04 for audio and 0x01 for video, the header's size), then
    // tags, each after a 4-byte field with the size of the tag before it (0 before the first). A tag has an 11-byte
    // header (type, 3-byte data size, 3-byte time in ms and its high byte, 3-byte stream id) and its data.
    private static final int FILE_HEADER_BYTES = 9;
    private static final int TAG_HEADER_BYTES = 11;
    private static final int PREVIOUS_TAG_SIZE_BYTES = 4;
    private static final int TAG_TYPE_AUDIO = 8;
    private static final int TAG_TYPE_VIDEO = 9;
    private static final int TAG_TYPE_SCRIPT_DATA = 18;
    private static final int[] AAC_SAMPLE_RATES = {96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000,
            11025, 8000, 7350};

    private final byte[] tagHeader = new byte[TAG_HEADER_BYTES];
    private ExtractorOutput extractorOutput;
    // Where the input stands: at the file header, or bytesBeforeNextTag before the next tag header (the rest of the
    // file header, then the previous-tag-size field; after a tag, only that field).
    private boolean atFileStart = true;
    private int bytesBeforeNextTag;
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
        byte[] header = new byte[FILE_HEADER_BYTES];
        input.peekFully(header, 0, FILE_HEADER_BYTES);
        // The signature, and no flag besides audio and video.
        if (header[0] != 'F' || header[1] != 'L' || header[2] != 'V' || (header[4] & ~0x05) != 0) return false;
        int headerSize = bigEndian(header, 5, 4);
        if (headerSize < FILE_HEADER_BYTES) return false;
        input.advancePeekPosition(headerSize - FILE_HEADER_BYTES);
        byte[] firstSize = new byte[PREVIOUS_TAG_SIZE_BYTES];
        input.peekFully(firstSize, 0, PREVIOUS_TAG_SIZE_BYTES);
        return bigEndian(firstSize, 0, PREVIOUS_TAG_SIZE_BYTES) == 0;
    }

    @Override
    public void init(ExtractorOutput output) {
        this.extractorOutput = output;
    }

    @Override
    public void seek(long position, long timeUs) {
        // The seek map is unseekable, so a seek starts over from the file header.
        atFileStart = position == 0;
    }

    @Override
    public void release() {}

    /** Reads the file header when at the start, then one tag. */
    @Override
    public int read(ExtractorInput input, PositionHolder seekPosition) throws IOException {
        if (atFileStart) {
            byte[] header = new byte[FILE_HEADER_BYTES];
            if (!input.readFully(header, 0, FILE_HEADER_BYTES, true)) return RESULT_END_OF_INPUT;
            expectAudio = (header[4] & 0x04) != 0;
            expectVideo = (header[4] & 0x01) != 0;
            bytesBeforeNextTag = bigEndian(header, 5, 4) - FILE_HEADER_BYTES + PREVIOUS_TAG_SIZE_BYTES;
            atFileStart = false;
        }
        if (!input.skipFully(bytesBeforeNextTag, true) || !input.readFully(tagHeader, 0, TAG_HEADER_BYTES, true)) {
            ensureTracksEnded();
            return RESULT_END_OF_INPUT;
        }
        bytesBeforeNextTag = PREVIOUS_TAG_SIZE_BYTES;
        int type = tagHeader[0] & 0xFF;
        int dataSize = bigEndian(tagHeader, 1, 3);
        long timeMs = bigEndian(tagHeader, 4, 3) | ((long) (tagHeader[7] & 0xFF) << 24);
        tagTimestampUs = timeMs * 1000;
        readTagData(input, type, dataSize);
        return RESULT_CONTINUE;
    }

    private static int bigEndian(byte[] bytes, int offset, int length) {
        int value = 0;
        for (int i = offset; i < offset + length; i++) value = (value << 8) | (bytes[i] & 0xFF);
        return value;
    }

    /** Hands the tag's data to its reader; the script tag counts only before the seek map is out. */
    private void readTagData(ExtractorInput input, int type, int dataSize) throws IOException {
        boolean wanted = type == TAG_TYPE_SCRIPT_DATA ? !outputSeekMap
                : (type == TAG_TYPE_AUDIO || type == TAG_TYPE_VIDEO) && dataSize > 0;
        if (!wanted) {
            input.skipFully(dataSize);
            return;
        }
        byte[] data = new byte[dataSize];
        input.readFully(data, 0, dataSize);
        ParsableByteArray payload = new ParsableByteArray(data);
        if (type == TAG_TYPE_AUDIO) {
            handleAudioTag(payload);
        } else if (type == TAG_TYPE_VIDEO) {
            handleVideoTag(payload);
        } else {
            parseScriptData(payload);
            maybeOutputSeekMap();
        }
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
                // MP3 and G.711 take their channel count from the header's low bit here, unlike
                // Media3, which sets one channel (and, for MP3, reads the sample rate from the
                // header).
                format.setSampleMimeType(MimeTypes.AUDIO_MPEG).setChannelCount((header & 0x01) + 1);
            } else if (soundFormat == 7 || soundFormat == 8) {
                format.setSampleMimeType(soundFormat == 7 ? "audio/g711-alaw" : "audio/g711-mlaw").setChannelCount((header & 0x01) + 1)
                        .setSampleRate(8000);
            } else {
                // An unknown sound format is skipped here, unlike Media3, which throws an
                // unsupported-format error.
                return;
            }
            audioOutput = extractorOutput.track(TAG_TYPE_AUDIO, C.TRACK_TYPE_AUDIO);
            audioOutput.format(format.build());
            maybeEndTracks();
            // The tag that set the format is not output, so the first MP3 or G.711 tag's audio is
            // dropped, unlike Media3, which outputs it as a sample.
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
                // The picture size comes from the AVC config's first SPS.
                if (data.bytesLeft() >= 4) data.skipBytes(1); // the NAL length size
                if (data.bytesLeft() >= 3 && (data.readUnsignedByte() & 0x1f) > 0) {
                    byte[] sps = new byte[Math.min(data.readUnsignedShort(), data.bytesLeft())];
                    data.readBytes(sps, 0, sps.length);
                    // The onMetaData width and height win over the SPS here, while Media3 takes
                    // the size from the SPS.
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
        // Sample data goes out as stored, with length-prefixed NAL units, unlike Media3, which
        // rewrites each NAL length into a start code.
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
                // An SPS with scaling lists gives no size in this stub, unlike Media3's SPS
                // parser, which skips the lists.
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
        // Tracks open only as tags give each flagged stream a format, and end once all flagged
        // streams have one or at end of input, unlike Media3, which opens a track per header flag
        // and ends tracks right after the file header.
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
