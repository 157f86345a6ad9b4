/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.core.rongRTC.DevicesUtils, which no registry serves. */
package cn.rongcloud.rtc.core.rongRTC;

/**
 * Plain stand-in for the device settings holder: no device is touched, each setter only keeps
 * the value given.
 */
public class DevicesUtils {

    private static volatile boolean highProfile;
    private static volatile int enCodeColor;
    private static volatile int deCodeColor;
    private static volatile int enCodeBitRateMode;
    private static volatile boolean texture;
    private static volatile String customizedCameraParameter;
    private static volatile int audioSource;
    private static volatile int audioSampleRate;
    private static volatile boolean audioStereo;

    private DevicesUtils() {
    }

    public static void setHighProfile(boolean value) {
        highProfile = value;
    }

    public static void setEnCodeColor(int value) {
        enCodeColor = value;
    }

    public static void setDeCodeColor(int value) {
        deCodeColor = value;
    }

    public static void setEnCodeBitRateMode(int value) {
        enCodeBitRateMode = value;
    }

    public static void setTexture(boolean value) {
        texture = value;
    }

    public static void setCustomizedCameraParameter(String value) {
        customizedCameraParameter = value;
    }

    public static void setAudioSource(int value) {
        audioSource = value;
    }

    public static void setAudioSampleRate(int value) {
        audioSampleRate = value;
    }

    public static void setAudioStereo(boolean value) {
        audioStereo = value;
    }
}
