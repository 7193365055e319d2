/*
 * Robolectric tests of audio recording. Each test opens the recorder from the main menu and feeds
 * made-up samples through the shadow AudioRecord source. It then taps stop and checks the saved
 * file: the WAV header field by field, or the m4a and amr output through pass-through shadow
 * encoders. The last test runs a RecordingTask by hand with a sink that throws. feed and
 * stopWhenFed share a one-slot counter: feed installs the source that advances it, and stopWhenFed
 * waits until it reaches the data length before stopping.
 */
package com.melnotro.worldradio;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaCodec;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.preference.PreferenceManager;
import android.view.Surface;

import com.melnotro.worldradio.audiorecorder.activities.RecorderMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaCodec;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.audio.recorder.AudioRecorder;
import app.audio.recorder.AudioSink;
import app.audio.recorder.RecordingTask;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 18: menu action_record, microphone to PCM, then AudioRecorder + RecordingTask into a sink. */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The storage_path preference must already hold a value when the test object is built; a null
     * path makes the File constructor throw. Saved recordings are looked up in this folder.
     */
    private final File folder = new File(PreferenceManager.getDefaultSharedPreferences(app).getString("storage_path", null));

    /** 2500 samples: two full blocks of 1000 and a short last one. */
    private static short[] samples() {
        short[] data = new short[2500];
        // The cast to short wraps, so the values cross both signs. For example, i = 2499 gives
        // 92463 - 30000 = 62463, which is stored as 62463 - 65536 = -3073.
        for (int i = 0; i < data.length; i++) data[i] = (short) (i * 37 - 30000);
        return data;
    }

    /** Feeds data through Robolectric's AudioRecord source, then silence of length 0. */
    private static int[] feed(short[] data) {
        // A one-slot array lets the source add to the count while the test thread reads it.
        int[] fed = {0};
        // The provider is static, so each call replaces the previous source and starts a new
        // count. The loop in the second test relies on this.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] out, int offset, int size, boolean blocking) {
                // Each read gives at most 700 samples, and never more than are left. For 2500
                // samples the reads are 700, 700, 700, 400, and then 0.
                int n = Math.min(Math.min(size, 700), data.length - fed[0]);
                System.arraycopy(data, fed[0], out, offset, n);
                fed[0] += n;
                // Once the data runs out, each read returns 0 after a 1 ms sleep, so the recording
                // loop keeps going without spinning at full speed.
                if (n == 0) sleep();
                return n;
            }
        });
        return fed;
    }

    private static RecorderMainActivity openRecorder() {
        MainActivity main = Harness.launchMain();
        shadowOf(main).clickMenuItem(R.id.action_record);
        // Robolectric only records the started intent, so the recorder activity is built from it
        // by hand after checking that it targets RecorderMainActivity.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecorderMainActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RecorderMainActivity.class, intent).setup().get();
    }

    private static void sleep() {
        try {
            Thread.sleep(1);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Once all is fed, taps stop and waits until the task ends; returns the saved file. */
    private File stopWhenFed(RecorderMainActivity rec, int[] fed, int length, String ext) {
        assertTrue(Harness.waitFor(5000, () -> fed[0] == length));
        rec.recordButton.performClick();
        // (?s) lets the dot match line breaks, so a status with a multi-line message still counts
        // as finished.
        assertTrue(Harness.waitFor(5000, () -> rec.statusText.getText().toString().matches("(?s)(Saved|Error).*")));
        // The first file in the folder with the given extension is returned. If there is none, the
        // test fails and shows the status text.
        for (File f : folder.listFiles()) if (f.getName().endsWith(ext)) return f;
        throw new AssertionError(rec.statusText.getText().toString());
    }

    @Test
    public void recordingIsSavedAsWavInStorageFolder() throws Exception {
        RecorderMainActivity rec = openRecorder();
        short[] data = samples();
        int[] fed = feed(data);
        // No permission yet: the tap asks for it; granting it starts the recording.
        rec.recordButton.performClick();
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(rec).getLastRequestedPermission().requestedPermissions[0]);
        // Recording does not begin until permission is granted.
        assertFalse(rec.recording);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // The permission result is delivered by hand with a granted code, and this is what starts
        // the recording.
        rec.onRequestPermissionsResult(RecorderMainActivity.PERMISSION_REQUEST,
                new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        File wav = stopWhenFed(rec, fed, data.length, ".wav");
        assertEquals(rec.getString(R.string.rec_saved, wav.getPath()), rec.statusText.getText().toString());
        // The progress reads 100 once the recording is stopped and saved.
        assertEquals(100, rec.recorder.getProgress());

        // WAV fields are little-endian, so the buffer must read them that way.
        ByteBuffer b = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // 2500 samples at 2 bytes each make 5000 data bytes.
        int size = data.length * 2;
        // A 44-byte header plus 5000 data bytes gives a 5044-byte file.
        assertEquals(44 + size, b.limit());
        assertEquals("RIFF", new String(b.array(), 0, 4, "US-ASCII"));
        // The RIFF size excludes the first 8 bytes: 36 + 5000 = 5036.
        assertEquals(36 + size, b.getInt(4));
        assertEquals("WAVEfmt ", new String(b.array(), 8, 8, "US-ASCII"));
        assertEquals(16, b.getInt(16));
        assertEquals(1, b.getShort(20));     // PCM
        assertEquals(1, b.getShort(22));     // mono
        assertEquals(44100, b.getInt(24));
        // 44100 samples per second × 1 channel × 2 bytes = 88200.
        assertEquals(88200, b.getInt(28));   // byte rate
        assertEquals(2, b.getShort(32));     // block align
        assertEquals(16, b.getShort(34));
        assertEquals("data", new String(b.array(), 36, 4, "US-ASCII"));
        assertEquals(size, b.getInt(40));
        // The data chunk holds the samples unchanged, including the wrapped values.
        assertArrayEquals(data, shorts(b, 44));
    }

    /**
     * m4a and amr: Robolectric's MediaCodec is a pass-through (encoded = PCM) and its MediaMuxer
     * writes the samples without a container, so the file holds the PCM the encoder was given.
     */
    @Test
    public void aacAndAmrSinksRunThroughShadowCodecAndMuxer() throws Exception {
        // Collects every format passed to an encoder's configure, in order.
        List<MediaFormat> configured = new ArrayList<>();
        ShadowMediaCodec.CodecConfig.Codec passThrough = new ShadowMediaCodec.CodecConfig.Codec() {
            @Override
            public void process(ByteBuffer in, ByteBuffer out) {
                // Copies the input buffer to the output unchanged, so the encoded bytes are the
                // PCM bytes.
                out.put(in);
            }

            @Override
            public void onConfigured(MediaFormat format, Surface surface, MediaCrypto crypto, int flags) {
                assertEquals(MediaCodec.CONFIGURE_FLAG_ENCODE, flags);
                configured.add(format);
            }
        };
        // Input and output buffers of 512 bytes each, which is 256 samples per buffer.
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AAC, new ShadowMediaCodec.CodecConfig(512, 512, passThrough));
        ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_AUDIO_AMR_NB, new ShadowMediaCodec.CodecConfig(512, 512, passThrough));
        // Permission is granted before opening, so the first tap starts recording without asking.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        RecorderMainActivity rec = openRecorder();
        short[] data = samples();
        // Each row holds the format preference value (which is also the file extension), the
        // expected MIME type, the sample rate and the bit rate.
        String[][] cases = {{"m4a", MediaFormat.MIMETYPE_AUDIO_AAC, "44100", "64000"},
                {"amr", MediaFormat.MIMETYPE_AUDIO_AMR_NB, "8000", "12200"}};
        for (String[] c : cases) {
            // commit writes synchronously, so the recorder sees the new format on the next tap.
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("format", c[0]).commit();
            int[] fed = feed(data);
            rec.recordButton.performClick();
            File out = stopWhenFed(rec, fed, data.length, "." + c[0]);
            assertEquals(rec.getString(R.string.rec_saved, out.getPath()), rec.statusText.getText().toString());
            // The most recent configure call belongs to the current case.
            MediaFormat format = configured.get(configured.size() - 1);
            assertEquals(c[1], format.getString(MediaFormat.KEY_MIME));
            assertEquals(Integer.parseInt(c[2]), format.getInteger(MediaFormat.KEY_SAMPLE_RATE));
            assertEquals(1, format.getInteger(MediaFormat.KEY_CHANNEL_COUNT));
            assertEquals(Integer.parseInt(c[3]), format.getInteger(MediaFormat.KEY_BIT_RATE));
            // There is no container, so the samples start at byte 0.
            assertArrayEquals(data, shorts(ByteBuffer.wrap(Files.readAllBytes(out.toPath())).order(ByteOrder.LITTLE_ENDIAN), 0));
        }
        // Exactly one encoder is configured per recording.
        assertEquals(2, configured.size());
    }

    /** A sink that fails: onError runs with the error, onComplete does not, the sink is closed. */
    @Test
    public void sinkErrorReachesOnError() throws Exception {
        File pcm = new File(app.getCacheDir(), "recording.pcm");
        try (FileOutputStream out = new FileOutputStream(pcm)) {
            // 3000 zero bytes, so there is data to pass to the sink. The assertSame below holds
            // only if writeSamples runs and throws.
            out.write(new byte[3000]);
        }
        RuntimeException failure = new RuntimeException("disk full");
        boolean[] closed = {false};
        AudioRecorder recorder = new AudioRecorder(app, pcm, new AudioSink() {
            @Override
            public void writeSamples(short[] samples) {
                throw failure;
            }

            @Override
            public void close() {
                closed[0] = true;
            }
        });
        List<String> calls = new ArrayList<>();
        // The task runs on a thread stored in the recorder, and each callback records its name.
        recorder.recordingThread = new Thread(new RecordingTask(recorder,
                () -> calls.add("complete"), () -> calls.add("progress"), () -> calls.add("error")));
        recorder.recordingThread.start();
        recorder.recordingThread.join();
        // After join, the main looper is idled so any callback posted to the main thread runs
        // before the calls are checked.
        shadowOf(getMainLooper()).idle();
        // Only "error" is recorded: neither progress nor complete fires once the sink throws.
        assertEquals(List.of("error"), calls);
        assertSame(failure, recorder.error);
        assertTrue(closed[0]);
    }

    private static short[] shorts(ByteBuffer b, int offset) {
        // Reads 16-bit values in the buffer's byte order, from the offset to the limit. An odd
        // trailing byte is dropped by the integer division.
        short[] s = new short[(b.limit() - offset) / 2];
        for (int i = 0; i < s.length; i++) s[i] = b.getShort(offset + 2 * i);
        return s;
    }
}
