/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.core.audio.AudioMixer, which no registry serves. */
package cn.rongcloud.rtc.core.audio;

import cn.rongcloud.rtc.impl.stream.AudioOutputStreamImpl;

/**
 * Plain stand-in for the process-wide audio mixer: no audio is mixed. It keeps the default
 * microphone stream that other audio is mixed into.
 */
public class AudioMixer {

    private static final AudioMixer INSTANCE = new AudioMixer();

    private volatile AudioOutputStreamImpl defaultAudioStream;

    private AudioMixer() {
    }

    public static AudioMixer getInstance() {
        return INSTANCE;
    }

    public void setDefaultAudioStream(AudioOutputStreamImpl stream) {
        this.defaultAudioStream = stream;
    }
}
