/*
 * Sets up an AMR narrowband encoder at a fixed 12200 bits per second, with sample rate and
 * channels from the config, and passes the format to the shared codec and muxer setup.
 */
package app.audio.recorder;

import android.annotation.TargetApi;
import android.media.MediaFormat;

import java.io.File;

@TargetApi(21)
public class AmrEncoder extends MediaCodecEncoder {

    public AmrEncoder(RecordingConfig recordingConfig, File output) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AMR_NB);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, recordingConfig.sampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, recordingConfig.channels);
        format.setInteger(MediaFormat.KEY_BIT_RATE, 12200);

        // prepare starts the codec, so the format must be complete before this call.
        prepare(recordingConfig, format, output);
    }

}
