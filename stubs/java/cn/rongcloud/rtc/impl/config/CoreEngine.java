/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.impl.config.CoreEngine, which no registry serves. */
package cn.rongcloud.rtc.impl.config;

import org.json.JSONException;
import org.json.JSONObject;

import cn.rongcloud.rtc.api.RCRTCConfig;

/**
 * The engine's config as handed to init. Device values keep their defaults (48 kHz mono
 * microphone, texture capture, baseline profile). The mode, the running flag and the stats config
 * are taken from the config ConfigMessage keeps when applyConfig() is called; before that they
 * follow ConfigMessage's defaults.
 */
public class CoreEngine extends RCRTCConfig {

    private final boolean enabled = true;
    private int mode;
    private boolean running;
    private String statsConfig;
    private boolean applied;

    private final boolean highProfile = false;
    private final int enCodeColor = 0;
    private final int deCodeColor = 0;
    private final int enCodeBitRateMode = 0;
    private final boolean texture = true;
    private final String customizedCameraParameter = "";
    /** android.media.MediaRecorder.AudioSource.VOICE_COMMUNICATION */
    private final int audioSource = 7;
    private final int audioSampleRate = 48000;
    private final boolean audioStereo = false;

    public CoreEngine() {
    }

    /** Takes the mode, running flag and stats config from the config ConfigMessage keeps. */
    public synchronized void applyConfig() {
        mode = ConfigMessage.getDefaultMode();
        running = ConfigMessage.isDefaultRunning();
        statsConfig = ConfigMessage.getDefaultStatsConfig();
        applied = true;
    }

    public synchronized boolean isEnabled() {
        return enabled;
    }

    public synchronized int getMode() {
        return applied ? mode : ConfigMessage.getDefaultMode();
    }

    public synchronized boolean isRunning() {
        return applied ? running : ConfigMessage.isDefaultRunning();
    }

    /** The "stats" section of the applied config as JSON text, or null when there is none. */
    public synchronized String getStatsConfig() {
        return applied ? statsConfig : ConfigMessage.getDefaultStatsConfig();
    }

    /** The whole config as one JSON line, for the RTCCONFIG report. */
    public synchronized String getConfigInfo() {
        JSONObject info = new JSONObject();
        try {
            info.put("enabled", enabled);
            info.put("mode", getMode());
            info.put("running", isRunning());
            info.put("highProfile", highProfile);
            info.put("enCodeColor", enCodeColor);
            info.put("deCodeColor", deCodeColor);
            info.put("enCodeBitRateMode", enCodeBitRateMode);
            info.put("texture", texture);
            info.put("customizedCameraParameter", customizedCameraParameter);
            info.put("audioSource", audioSource);
            info.put("audioSampleRate", audioSampleRate);
            info.put("audioStereo", audioStereo);
        } catch (JSONException e) {
            // put only fails for non-finite doubles, and none is put here.
        }
        return info.toString();
    }

    public boolean isHighProfile() {
        return highProfile;
    }

    public int getEnCodeColor() {
        return enCodeColor;
    }

    public int getDeCodeColor() {
        return deCodeColor;
    }

    public int getEnCodeBitRateMode() {
        return enCodeBitRateMode;
    }

    public boolean isTexture() {
        return texture;
    }

    public String getCustomizedCameraParameter() {
        return customizedCameraParameter;
    }

    public int getAudioSource() {
        return audioSource;
    }

    public int getAudioSampleRate() {
        return audioSampleRate;
    }

    public boolean isAudioStereo() {
        return audioStereo;
    }
}
