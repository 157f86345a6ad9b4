/* Stand-in for RongCloud's IM SDK type io.rong.imlib.IRongCallback, which no registry serves. */
package io.rong.imlib;

import java.util.List;

import io.rong.imlib.model.Message;
import io.rong.imlib.model.RTCUser;

/** Holder of IM callback types. */
public interface IRongCallback {

    /** Result of sending a message. */
    interface ISendMessageCallback {

        void onSuccess(Message message);

        void onError(Message message, RongIMClient.ErrorCode errorCode);
    }

    /** Result of joining an RTC room: the users in it and extra data of type T. */
    interface IRTCJoinRoomCallbackEx<T> {

        void onSuccess(List<RTCUser> users, T extra);

        void onError(RongIMClient.ErrorCode errorCode);
    }
}
