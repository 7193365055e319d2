/*
 * Receives blocks of 16-bit samples and finishes the output on close.
 */
package app.audio.recorder;

public interface AudioSink {

    void writeSamples(final short[] samples);

    void close();

}
