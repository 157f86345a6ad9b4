/* Stand-in for RongCloud's RTC SDK type cn.rongcloud.rtc.room.stream.StreamIdUtils, which no registry serves. */
package cn.rongcloud.rtc.room.stream;

import android.text.TextUtils;

/** Builds the id of a user's stream from the user id and the stream tag. */
public final class StreamIdUtils {

    private StreamIdUtils() {
    }

    /**
     * The default stream (empty tag or {@link StreamConstants#DEFAULT_TAG}) has the user id as its
     * id; any other tag gives "userId_tag". Audio and video of one tag share the id.
     */
    public static String buildStreamId(String userId, String tag) {
        if (TextUtils.isEmpty(tag) || StreamConstants.DEFAULT_TAG.equals(tag)) {
            return userId;
        }
        return userId + "_" + tag;
    }
}
