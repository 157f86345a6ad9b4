/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.impl.stream.FileVideoOutputStreamImpl, which no registry serves. */
package cn.rongcloud.rtc.impl.stream;

import android.content.Context;

import cn.rongcloud.rtc.api.stream.RCRTCFileVideoOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoStreamConfig;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.impl.config.CoreEngine;
import cn.rongcloud.rtc.room.stream.MediaResource;

/**
 * A video stream played from a media file under the app's tag. Plain stand-in: the file is not
 * decoded. It keeps the file, whether its audio and video are used, the engine config, the
 * default microphone stream its audio would be mixed into, and the video config.
 */
public class FileVideoOutputStreamImpl extends MediaResource implements RCRTCFileVideoOutputStream {

    private final Context context;
    private final boolean audio;
    private final boolean video;
    private final String filePath;
    private final CoreEngine coreEngine;
    private final AudioOutputStreamImpl mixStream;
    private volatile RCRTCVideoStreamConfig videoConfig;

    public FileVideoOutputStreamImpl(Context context, String tag, boolean audio, boolean video, String filePath,
                                     String userId, CoreEngine coreEngine, AudioOutputStreamImpl mixStream) {
        super(userId, tag, RCRTCMediaType.VIDEO);
        this.context = context;
        this.audio = audio;
        this.video = video;
        this.filePath = filePath;
        this.coreEngine = coreEngine;
        this.mixStream = mixStream;
    }

    /** A null config keeps the current one. */
    public void setVideoConfig(RCRTCVideoStreamConfig config) {
        if (config != null) {
            this.videoConfig = config;
        }
    }
}
