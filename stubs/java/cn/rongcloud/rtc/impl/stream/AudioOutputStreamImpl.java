/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.impl.stream.AudioOutputStreamImpl, which no registry serves. */
package cn.rongcloud.rtc.impl.stream;

import cn.rongcloud.rtc.api.IAudioEffectManager;
import cn.rongcloud.rtc.api.stream.RCRTCMicOutputStream;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.core.audio.AudioEffectManager;
import cn.rongcloud.rtc.media.AudioStreamSource;
import cn.rongcloud.rtc.room.stream.MediaResource;
import cn.rongcloud.rtc.room.stream.StreamConstants;

/**
 * The default microphone stream of the local user (tag StreamConstants.DEFAULT_TAG). Plain
 * stand-in: nothing is recorded; it keeps its audio source and effect manager and whether capture
 * has been stopped.
 */
public class AudioOutputStreamImpl extends MediaResource implements RCRTCMicOutputStream {

    private final AudioStreamSource audioSource;
    private final AudioEffectManager audioEffectManager;
    private volatile boolean captureStopped;

    public AudioOutputStreamImpl(String userId, AudioStreamSource audioSource, AudioEffectManager audioEffectManager) {
        super(userId, StreamConstants.DEFAULT_TAG, RCRTCMediaType.AUDIO);
        this.audioSource = audioSource;
        this.audioEffectManager = audioEffectManager;
    }

    public IAudioEffectManager getAudioEffectManager() {
        return audioEffectManager;
    }

    /** Stops recording when the room is left; the stream itself is kept for the next room. */
    public void stopCapture() {
        captureStopped = true;
    }
}
