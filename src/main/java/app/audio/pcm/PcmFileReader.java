/*
 * Decodes a raw file of 16-bit little-endian samples into shorts: read pulls bytes from the
 * caller's stream into the caller's buffer and turns each byte pair into one sample,
 * getSampleCount sizes the file from its length, and close releases the stream.
 */
package app.audio.pcm;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Reads a raw file of 16-bit little-endian PCM samples. The caller opens stream and sets buffer
 * before the first read.
 */
public class PcmFileReader {

    public File file;
    public FileInputStream stream;
    public byte[] buffer;

    public PcmFileReader(File file) {
        this.file = file;
    }

    public static long bytesForSamples(long samples) {
        return samples * 2;
    }

    public long getSampleCount() {
        // Two bytes make one sample, so an 88,200-byte file counts 44,100 samples and an odd last
        // byte is not counted.
        return file.length() / 2;
    }

    /**
     * Fills samples from the start, at most as many as buffer holds; returns how many were read,
     * -1 at the end of the file.
     */
    public int read(short[] samples) {
        // buffer.length counts bytes, not samples: a 4096-byte buffer and a 1024-sample array give
        // len = min(4096, 2048) = 2048.
        int len = (int) Math.min(buffer.length, bytesForSamples(samples.length));
        int n = 0;
        try {
            // A single stream read may return fewer bytes than asked, so this loops until len is
            // reached or the file ends.
            while (n < len) {
                int r = stream.read(buffer, n, len - n);
                if (r < 0)
                    break;
                n += r;
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        int count = n / 2;
        if (count == 0)
            return -1;
        for (int i = 0; i < count; i++)
            samples[i] = (short) ((buffer[2 * i] & 0xff) | (buffer[2 * i + 1] << 8));
        return count;
    }

    public void close() {
        try {
            if (stream != null)
                stream.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

}
