/*
 * Stand-in for RongCloud's CallKit (io.rong.callkit), which no registry serves: there is no call
 * service or device here, so a single call is opened in the stand-in call client and, with nobody
 * on the line to wait for, connects at once. It sets RongCallProxy's flags as the app's modified
 * CallKit did: THREADPOOL when a call starts, CONNECT when it connects, TIME while it runs.
 */
package io.rong.callkit;

import android.content.Context;

import io.rong.calllib.RongCallClient;

public class RongCallKit {
    public enum CallMediaType {
        CALL_MEDIA_TYPE_AUDIO, CALL_MEDIA_TYPE_VIDEO
    }

    public static void startSingleCall(Context context, String targetId, CallMediaType mediaType) {
        RongCallClient.getInstance().startCall(targetId);
        RongCallProxy.THREADPOOL = true;
        RongCallProxy.CONNECT = true;
        RongCallProxy.TIME = true;
    }
}
