/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.media.video.VideoSource, which no registry serves. */
package cn.rongcloud.rtc.media.video;

import android.content.Context;

import cn.rongcloud.rtc.core.EglBase;

/**
 * Plain stand-in for the camera video source: nothing is captured. It keeps whether frames would
 * be textures, the shared EGL context and the app context it was made with.
 */
public class VideoSource {

    private final boolean texture;
    private final EglBase.Context eglContext;
    private final Context context;

    public VideoSource(boolean texture, EglBase.Context eglContext, Context context) {
        this.texture = texture;
        this.eglContext = eglContext;
        this.context = context;
    }
}
