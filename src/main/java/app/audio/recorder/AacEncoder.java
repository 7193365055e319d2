/*
 * Builds an AAC encoder format from the recording config and hands it to the shared MediaCodec
 * setup, which opens the codec and an MPEG-4 muxer on the output file. Sample rate and channel
 * count come from the config; profile and bit rate are fixed.
 */
package app.audio.recorder;

import android.annotation.TargetApi;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.File;

@TargetApi(21)
public class AacEncoder extends MediaCodecEncoder {

    public AacEncoder(RecordingConfig recordingConfig, File output) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, MediaFormat.MIMETYPE_AUDIO_AAC);
        // High-efficiency AAC profile.
        format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectHE);
        format.setInteger(MediaFormat.KEY_SAMPLE_RATE, recordingConfig.sampleRate);
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT, recordingConfig.channels);
        // 64 kbps, given in bits per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, 64 * 1000);

        // Called last because prepare configures and starts the codec from this format, so every
        // key must already be set.
        prepare(recordingConfig, format, output);
    }

}
