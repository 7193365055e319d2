/*
 * Writes 16-bit PCM to a WAV file. The constructor writes a 44-byte header with a zero data size,
 * writeSamples appends little-endian samples and counts frames, and close seeks back and rewrites
 * the header with the final sizes. All writes go straight to the RandomAccessFile.
 */
package app.audio.recorder;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class WavSink implements AudioSink {

    public RecordingConfig config;
    public RandomAccessFile file;
    /**
     * Frames written so far, one per channel group.
     */
    public int frameCount;
    public int bytesPerSample;
    public ByteOrder byteOrder = ByteOrder.LITTLE_ENDIAN;
    
    
    public WavSink(RecordingConfig config, File file) {
        this.config = config;
        this.frameCount = 0;
        // Example: 16 bits gives 2.
        this.bytesPerSample = config.bitsPerSample / 8;
        
        try {
            this.file = new RandomAccessFile(file, "rw");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        // Placeholder header so samples start at byte 44; close overwrites it in place.
        writeHeader();
    }
    
    public void writeHeader() {
        // Example: 1000 frames, 2 channels, 2 bytes give 4000.
        int dataSize = (frameCount * config.channels * bytesPerSample);

        // Used only for the four-letter tags, which are put as raw bytes, so the order does not
        // change them.
        final ByteOrder headerEndian = ByteOrder.BIG_ENDIAN;

        writeString("RIFF", headerEndian);
        // RIFF size counts everything after this field: 36 header bytes plus the data, 4036 in the
        // example above.
        writeInt(36 + dataSize, byteOrder);
        writeString("WAVE", headerEndian);

        writeString("fmt ", headerEndian);
        // Length of the fmt chunk body.
        writeInt(16, byteOrder);
        
        // Format code 1, plain PCM.
        writeShort((short) 1, byteOrder);
        writeShort((short) config.channels, byteOrder);
        writeInt(config.sampleRate, byteOrder);
        // Byte rate: 44100 Hz stereo 16-bit gives 176400.
        writeInt(config.sampleRate * config.channels * bytesPerSample, byteOrder);
        // Block align, the bytes per frame: 4 for stereo 16-bit.
        writeShort((short) (config.channels * bytesPerSample), byteOrder);
        writeShort((short) config.bitsPerSample, byteOrder);

        writeString("data", headerEndian);
        writeInt(dataSize, byteOrder);
    }

    public void writeInt(int i, ByteOrder endian) {
        ByteBuffer buf = ByteBuffer.allocate(4);
        buf.order(endian);
        buf.putInt(i);
        buf.flip();

        try {
            // The whole 4-byte backing array is written; flip does not affect it.
            file.write(buf.array());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeString(String s, ByteOrder endian) {
        try {
            byte[] buf = s.getBytes("UTF-8");
            ByteBuffer b = ByteBuffer.allocate(buf.length);
            b.order(endian);
            b.put(buf);
            b.flip();
            file.write(b.array());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void writeShort(short s, ByteOrder endian) {
        ByteBuffer b = ByteBuffer.allocate(2);
        b.order(endian);
        b.putShort(s);
        b.flip();
        try {
            file.write(b.array());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void writeSamples(short[] samples) {
        // Integer division: a trailing partial frame is not counted.
        frameCount += samples.length / config.channels;
        try {
            // Two bytes per sample, in little-endian order.
            ByteBuffer buf = ByteBuffer.allocate(samples.length * 2);
            buf.order(byteOrder);

            for (int i = 0; i < samples.length; i++)
                buf.putShort(samples[i]);

            buf.flip();

            file.write(buf.array());
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void close() {
        try {
            // The header has a fixed size, so rewriting it at offset 0 leaves the sample bytes
            // untouched.
            file.seek(0);
            writeHeader();
            file.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
