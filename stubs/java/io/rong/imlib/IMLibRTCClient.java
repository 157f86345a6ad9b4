/* Stand-in for RongCloud's IM SDK type io.rong.imlib.IMLibRTCClient, which no registry serves. */
package io.rong.imlib;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** RTC calls of the IM client. The states a user reports are kept per user id, in order. */
public final class IMLibRTCClient {

    private static final IMLibRTCClient INSTANCE = new IMLibRTCClient();

    private final Map<String, List<String>> userStates = new ConcurrentHashMap<>();

    private IMLibRTCClient() {
    }

    public static IMLibRTCClient getInstance() {
        return INSTANCE;
    }

    /** Keeps the state text for the user; fails with PARAMETER_ERROR for an empty id or null state. */
    public void setRTCUserState(String userId, String state, RongIMClient.OperationCallback callback) {
        if (TextUtils.isEmpty(userId) || state == null) {
            if (callback != null) {
                callback.onError(RongIMClient.ErrorCode.PARAMETER_ERROR);
            }
            return;
        }
        userStates.computeIfAbsent(userId, k -> Collections.synchronizedList(new ArrayList<String>())).add(state);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /** The states the user has reported, oldest first. */
    public List<String> getRTCUserStates(String userId) {
        List<String> states = userStates.get(userId);
        return states == null ? new ArrayList<String>() : new ArrayList<>(states);
    }
}
