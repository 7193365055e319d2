/*
 * Reads PCM samples from the recorder's file in blocks of 1000, passes each block to the
 * recorder's sink, counts what was written and posts progress, completion or error callbacks to
 * the recorder's handler. The sink and reader are closed on every exit from the loop, including
 * interruption.
 */
package app.audio.recorder;

import android.util.Log;

import app.audio.pcm.PcmFileReader;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class RecordingTask implements Runnable {

    public final Runnable onComplete,onProgress, onError;
    public final AudioRecorder recorder;

    public RecordingTask(AudioRecorder recorder, Runnable onComplete, Runnable onProgress, Runnable onError) {
        this.recorder = recorder;
        this.onComplete = onComplete;
        this.onProgress = onProgress;
        this.onError = onError;
    }

    @Override
    public void run() {
        recorder.writtenSamples = 0;

        PcmFileReader reader = new PcmFileReader(recorder.outputFile);
        // Total used as the divisor in getProgress.
        recorder.totalSamples = reader.getSampleCount();

        short[] samples = new short[1000];
        final int sampleCount = samples.length;
        try {
            // Byte buffer sized for one block of samples.
            reader.buffer = new byte[(int) PcmFileReader.bytesForSamples(sampleCount)];
            reader.stream = new FileInputStream(reader.file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }

        long count;
        try {
            while (true) {
                // Interruption stops without posting any callback; the finally block still closes
                // the sink and reader.
                if (Thread.currentThread().isInterrupted())
                    return;

                count = reader.read(samples);
                // A zero or negative count ends the input.
                if (count <= 0)
                    break;

                // The last block may be short: only the samples read go to the sink.
                if (count < samples.length)
                    samples = Arrays.copyOf(samples, (int) count);
                recorder.sink.writeSamples(samples);

                // Posted before writtenSamples grows, so the handler may still see the earlier
                // count.
                recorder.handler.post(onProgress);

                // Same lock as getProgress, so the count and the progress read do not interleave.
                synchronized (recorder.recordingThread) {
                    recorder.writtenSamples += count;
                }
            }

            recorder.handler.post(onComplete);
        } catch (RuntimeException e) {
            Log.e(AudioRecorder.TAG, "Exception", e);
            recorder.error = e;
            recorder.handler.post(onError);
        } finally {
            recorder.sink.close();
            reader.close();
        }

    }

}
