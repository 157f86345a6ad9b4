/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.core.audio.AudioEffectManager, which no registry serves. */
package cn.rongcloud.rtc.core.audio;

import android.content.Context;

import cn.rongcloud.rtc.api.IAudioEffectManager;

/**
 * Plain stand-in for the audio effect mixer of the default microphone stream: no audio is
 * mixed. It keeps the PCM format it was made for.
 */
public class AudioEffectManager implements IAudioEffectManager {

    private final Context context;
    private final int sampleRate;
    private final int channels;
    private final int bytesPerSample;

    public AudioEffectManager(Context context, int sampleRate, int channels, int bytesPerSample) {
        this.context = context;
        this.sampleRate = sampleRate;
        this.channels = channels;
        this.bytesPerSample = bytesPerSample;
    }
}
