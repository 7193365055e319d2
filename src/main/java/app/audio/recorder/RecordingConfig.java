/*
 * Holds the sample rate, channel count and bits per sample passed together to the audio sinks; the
 * constructor stores them unchecked.
 */
package app.audio.recorder;

/**
 * Format of the recorded PCM: samples per second, channel count, bits per sample.
 */
public class RecordingConfig {

    public int sampleRate;
    public int channels;
    public int bitsPerSample;

    public RecordingConfig(int sampleRate, int channels, int bitsPerSample) {
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bitsPerSample = bitsPerSample;
    }

}
