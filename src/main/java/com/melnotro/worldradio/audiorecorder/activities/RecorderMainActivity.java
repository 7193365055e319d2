/*
 * Captures the microphone to a PCM file, then hands that file to an encoder. startRecording opens
 * an AudioRecord and a capture thread that writes little-endian shorts to pcmFile while recording
 * holds; stopRecording calls endCapture, which clears the flag, joins the thread and frees the
 * microphone, then builds the sink the format preference picks and runs an AudioRecorder inside a
 * RecordingTask on its own thread. sampleRate is the value start and stop share, so the sink gets
 * the rate the file was captured at.
 */
package com.melnotro.worldradio.audiorecorder.activities;

import android.Manifest;
import android.app.Activity;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.melnotro.worldradio.MainApplication;
import com.melnotro.worldradio.R;

import app.audio.recorder.AacEncoder;
import app.audio.recorder.AmrEncoder;
import app.audio.recorder.AudioRecorder;
import app.audio.recorder.AudioSink;
import app.audio.recorder.RecordingConfig;
import app.audio.recorder.RecordingTask;
import app.audio.recorder.WavSink;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records the microphone as 16-bit mono PCM into a temporary file; on stop the file goes through
 * AudioRecorder + RecordingTask into the sink the "format" preference names, in the "storage_path"
 * folder.
 */
public class RecorderMainActivity extends Activity {

    public static final int PERMISSION_REQUEST = 1;

    public Button recordButton;
    public TextView statusText;
    public AudioRecord audioRecord;
    public Thread captureThread;
    /**
     * Written on the main thread and read by the capture loop; volatile makes the cleared flag
     * visible there, so the loop ends.
     */
    public volatile boolean recording;
    public int sampleRate;
    /**
     * A fixed name in the cache folder, truncated and rewritten by each recording.
     */
    public File pcmFile;
    public File savedFile;
    public AudioRecorder recorder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView, so the inflated views take it.
        setTheme(MainApplication.pickThemeValue(this, R.style.AppThemeLight, R.style.AppThemeDark));
        setContentView(R.layout.recorder_main);
        recordButton = (Button) findViewById(R.id.record_button);
        statusText = (TextView) findViewById(R.id.record_status);
        pcmFile = new File(getCacheDir(), "recording.pcm");

        recordButton.setText(R.string.start);
        recordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecording();
                } else if (ContextCompat.checkSelfPermission(RecorderMainActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                    startRecording();
                } else {
                    ActivityCompat.requestPermissions(RecorderMainActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST);
                }
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Recording starts only on a grant; a denial does nothing here.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            startRecording();
    }

    public void startRecording() {
        // AMR-NB takes only 8000 Hz mono, so that format is recorded at that rate.
        sampleRate = getFormat().equals("amr") ? 8000 : 44100;
        // getMinBufferSize is in bytes and each 16-bit sample takes two, so 3584 bytes, for
        // example, make a 1792-sample array.
        int bufferSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        final short[] samples = new short[bufferSize / 2];
        audioRecord.startRecording();
        recording = true;
        captureThread = new Thread(new Runnable() {
            @Override
            public void run() {
                ByteBuffer buf = ByteBuffer.allocate(samples.length * 2);
                // Little-endian, low byte first, is the byte order PcmFileReader decodes.
                buf.order(ByteOrder.LITTLE_ENDIAN);
                try {
                    FileOutputStream out = new FileOutputStream(pcmFile);
                    try {
                        while (recording) {
                            // read blocks until samples arrive and returns how many shorts it
                            // filled; clear restarts buf at 0, so exactly n * 2 bytes of its array
                            // are written.
                            int n = audioRecord.read(samples, 0, samples.length);
                            buf.clear();
                            for (int i = 0; i < n; i++)
                                buf.putShort(samples[i]);
                            out.write(buf.array(), 0, n * 2);
                        }
                    } finally {
                        out.close();
                    }
                } catch (IOException e) {
                    throw new RuntimeException(e);
                }
            }
        });
        captureThread.start();
        recordButton.setText(R.string.stop);
        statusText.setText(R.string.rec_recording);
    }

    public void stopRecording() {
        // The capture ends first, so the PCM file is closed and complete before the recorder reads
        // it.
        endCapture();
        recordButton.setText(R.string.start);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // Without a storage_path preference the external storage root is used; mkdirs does nothing
        // when the folder already exists.
        File folder = new File(prefs.getString("storage_path", Environment.getExternalStorageDirectory().getPath()));
        folder.mkdirs();
        String format = getFormat();
        // The name carries the time as yyyyMMdd_HHmmss and the format string as its extension;
        // Locale.US keeps the digits ASCII.
        savedFile = new File(folder, "recording_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "." + format);

        // Mono and 16 bits match the AudioRecord settings in startRecording.
        RecordingConfig config = new RecordingConfig(sampleRate, 1, 16);
        AudioSink sink;
        // "m4a" and "amr" pick their encoders; any other value, including the default "wav",
        // writes through a WavSink.
        if (format.equals("m4a"))
            sink = new AacEncoder(config, savedFile);
        else if (format.equals("amr"))
            sink = new AmrEncoder(config, savedFile);
        else
            sink = new WavSink(config, savedFile);

        recorder = new AudioRecorder(this, pcmFile, sink);
        // The three runnables set the saved, progress and error texts; the progress text reads
        // recorder.getProgress each time it runs.
        RecordingTask task = new RecordingTask(recorder, new Runnable() {
            @Override
            public void run() {
                statusText.setText(getString(R.string.rec_saved, savedFile.getPath()));
            }
        }, new Runnable() {
            @Override
            public void run() {
                statusText.setText(getString(R.string.rec_saving, recorder.getProgress()));
            }
        }, new Runnable() {
            @Override
            public void run() {
                statusText.setText(getString(R.string.rec_error, recorder.error.toString()));
            }
        });
        recorder.recordingThread = new Thread(task);
        recorder.recordingThread.start();
    }

    /**
     * Ends the capture thread, then frees the microphone.
     */
    public void endCapture() {
        // Clearing the flag lets the loop end after its current read, and the join waits for the
        // file to be closed. Only then is the AudioRecord stopped and released, so the thread
        // never reads from a released recorder.
        recording = false;
        try {
            captureThread.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        audioRecord.stop();
        audioRecord.release();
    }

    public String getFormat() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("format", "wav");
    }
}
