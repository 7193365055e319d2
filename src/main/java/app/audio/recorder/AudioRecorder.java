/*
 * Holds the state that one recording pass shares between the worker thread and the thread that
 * owns the handler: the input file, the sink, counts of total and written samples, and any error.
 */
package app.audio.recorder;

import android.content.Context;
import android.os.Handler;

import java.io.File;

public class AudioRecorder {

    public static final String TAG = "d";

    public Handler handler;
    public File outputFile;
    public AudioSink sink;
    public Throwable error;
    public long totalSamples;
    public long writtenSamples;
    public Thread recordingThread;

    public AudioRecorder(Context context, File outputFile, AudioSink sink) {
        this.outputFile = outputFile;
        this.sink = sink;
        // The handler binds to the looper of the constructing thread, so callbacks posted to it
        // run there.
        this.handler = new Handler();
    }


    /**
     * Whole percent written, read under the same lock the writer takes; recordingThread must be
     * set and totalSamples nonzero. Example: 250 of 1000 gives 25.
     */
    public int getProgress() {
        synchronized (recordingThread) {
            return (int) (100 * writtenSamples / totalSamples);
        }
    }
}
