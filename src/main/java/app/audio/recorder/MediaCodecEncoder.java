/*
 * Feeds 16-bit PCM through an Android MediaCodec encoder and writes the encoded frames into an
 * MPEG-4 file with MediaMuxer. prepare must run first to create and start the codec and muxer.
 * writeSamples then fills input buffers and drains output after each one, and close sends end of
 * stream, drains the rest and releases both. The muxer gets its track and starts on the codec's
 * output-format change, so muxerStarted, trackIndex and endOfStream are state that drainEncoder
 * and close share.
 */
package app.audio.recorder;

import android.annotation.TargetApi;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

@TargetApi(21)
public class MediaCodecEncoder implements AudioSink {

    public MediaCodec codec;
    public MediaMuxer muxer;
    public RecordingConfig config;
    public int trackIndex;
    /**
     * Frames queued so far (one per channel group, not per short); the base for presentation
     * times.
     */
    public long samplesWritten;
    public boolean muxerStarted;
    public boolean endOfStream;

    @Override
    public void writeSamples(short[] samples) {
        int offset = 0;

        // Spreads the block over as many input buffers as needed; offset counts the shorts already
        // queued.
        while (offset < samples.length) {
            int s = samples.length - offset;

            // Timeout -1 blocks until the codec frees an input buffer.
            int inputBufferIndex = codec.dequeueInputBuffer(-1);
            if (inputBufferIndex < 0)
                throw new RuntimeException("unable to open encoder input buffer");

            ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
            inputBuffer.clear();

            // Each short takes two bytes, so one buffer holds at most limit/2 samples.
            int l = Math.min(s, inputBuffer.limit() / 2);

            for (int i = 0; i < l; i++)
                inputBuffer.putShort(samples[offset + i]);

            // Presentation time in microseconds from the frames queued before this buffer: at
            // 44100 Hz, 44100 frames give 1000000.
            long time = samplesWritten * 1000 * 1000 / config.sampleRate;
            codec.queueInputBuffer(inputBufferIndex, 0, l * 2, time, 0);

            // Counts frames, not shorts: 2048 shorts in stereo add 1024.
            samplesWritten += l / config.channels;

            // Advances past the samples just queued; the loop that follows drains output until the
            // codec reports nothing ready.
            offset += l;

            while (drainEncoder());
        }
    }

    @Override
    public void close() {
        // Blocks for a free input buffer to carry the end-of-stream flag.
        int inputBufferIndex = codec.dequeueInputBuffer(-1);
        if (inputBufferIndex >= 0) {
            ByteBuffer inputBuffer = codec.getInputBuffer(inputBufferIndex);
            inputBuffer.clear();
            long time = samplesWritten * 1000 * 1000 / config.sampleRate;
            // An empty buffer whose only role is the flag; its time continues from the last queued
            // frame.
            codec.queueInputBuffer(inputBufferIndex, 0, 0, time, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
        }
        
        // Pulls encoded output until the end-of-stream buffer, before the codec and muxer shut down.
        while (!endOfStream)
            drainEncoder();

        // Stopping comes only after the flagged output buffer has been written.
        codec.stop();
        codec.release();
        // The muxer is stopped after the codec so no output is written after stop. A muxer that
        // never got an output format was never started, and stopping it would throw.
        if (muxerStarted)
            muxer.stop();
        muxer.release();
    }

    public void prepare(RecordingConfig config, MediaFormat format, File output) {
        this.config = config;

        // The MIME type picks which encoder is created.
        String mime = format.getString(MediaFormat.KEY_MIME);

        try {
            codec = MediaCodec.createEncoderByType(mime);
            // No surface or crypto; the flag makes the codec an encoder.
            codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

            codec.start();

            // Created after the codec starts; if this or the codec creation throws IOException,
            // any created codec is released and the error is rethrown unchecked.
            muxer = new MediaMuxer(output.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e) {
            if (codec != null)
                codec.release();
            throw new RuntimeException(e);
        }
    }
    
    public boolean drainEncoder() {
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();

        // Timeout zero: returns at once instead of waiting for output.
        int outputBufferIndex = codec.dequeueOutputBuffer(bufferInfo, 0);
        // Nothing ready ends the caller's drain loop; every other result, including status codes
        // with no buffer, returns true.
        if (outputBufferIndex == codec.INFO_TRY_AGAIN_LATER) {
            return false;
        } else if (outputBufferIndex == codec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = codec.getOutputFormat();
            // The track comes from the codec's output format, and the muxer must be started before
            // writeSampleData is called.
            trackIndex = muxer.addTrack(format);
            muxer.start();
            muxerStarted = true;
        }

        if (outputBufferIndex >= 0) {
            ByteBuffer encodedData = codec.getOutputBuffer(outputBufferIndex);
            // Limits the buffer to the valid bytes the codec reported.
            encodedData.position(bufferInfo.offset);
            encodedData.limit(bufferInfo.offset + bufferInfo.size);
            muxer.writeSampleData(trackIndex, encodedData, bufferInfo);

            codec.releaseOutputBuffer(outputBufferIndex, false);
            // Set from each written buffer, so the loop in close ends once the flagged buffer is
            // out.
            endOfStream = (bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
        }

        return true;
    }

}
