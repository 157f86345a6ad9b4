/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.media.AudioStreamSource, which no registry serves. */
package cn.rongcloud.rtc.media;

import android.content.Context;

import cn.rongcloud.rtc.impl.config.CoreEngine;
import cn.rongcloud.rtc.internal.stream.StreamConfig;

/**
 * Plain stand-in for the microphone source of the default audio stream: nothing is recorded. Its
 * audio module (the PCM format) and audio source (the Android recording source id) are taken
 * from the engine config it is made with.
 */
public class AudioStreamSource {

    /** The PCM format the audio device module would record in. */
    public static final class AudioModule {
        public final int sampleRate;
        public final int channels;

        AudioModule(int sampleRate, int channels) {
            this.sampleRate = sampleRate;
            this.channels = channels;
        }

        @Override
        public String toString() {
            return "AudioModule{sampleRate=" + sampleRate + ", channels=" + channels + "}";
        }
    }

    private final Context context;
    private final StreamConfig streamConfig;
    private final AudioModule audioModule;
    private final int audioSource;

    public AudioStreamSource(Context context, CoreEngine coreEngine, StreamConfig streamConfig) {
        this.context = context;
        this.streamConfig = streamConfig;
        this.audioModule = new AudioModule(coreEngine.getAudioSampleRate(), coreEngine.isAudioStereo() ? 2 : 1);
        this.audioSource = coreEngine.getAudioSource();
    }

    public AudioModule getAudioModule() {
        return audioModule;
    }

    /** The android.media.MediaRecorder.AudioSource id to record from. */
    public int getAudioSource() {
        return audioSource;
    }
}
