/*
 * The RTC engine's example: does a caller's part of cn.rongcloud.rtc.engine.RTCEngineImpl under
 * Robolectric, against the stand-ins of RongCloud's servers and devices, and prints each step's result.
 */
package com.garmelix.start;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.RTCEngineImpl;
import cn.rongcloud.rtc.impl.config.CoreEngine;
import cn.rongcloud.rtc.room.RoomSession;
import cn.rongcloud.rtc.service.ConfigService;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RtcEngineExample {
    /**
     * Each callback appends its outcome in arrival order: data, the string "ok", or an
     * RTCErrorCode. run() takes one entry per request with next().
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(RtcEngineExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    private Object next() throws InterruptedException {
        // Waits up to 10 seconds. A timeout yields "no answer", so the printed steps continue,
        // except the join, whose cast would then fail.
        Object result = results.poll(10, TimeUnit.SECONDS);
        return result == null ? "no answer" : result;
    }

    /**
     * Success has no data, so it is recorded as the string "ok"; failure records the error code.
     */
    private IRCRTCResultCallback result() {
        return new IRCRTCResultCallback() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                results.add(errorCode);
            }
        };
    }

    /**
     * The type parameter is given at each call site with an explicit witness such as
     * this.<RCRTCRoom>data(), so the callback fits the engine method's signature.
     */
    private <T> IRCRTCResultDataCallback<T> data() {
        return new IRCRTCResultDataCallback<T>() {
            @Override
            public void onSuccess(T data) {
                results.add(data);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                results.add(errorCode);
            }
        };
    }

    @Test
    public void run() throws Exception {
        RTCEngineImpl engine = RTCEngineImpl.getInstance();
        // The IM login is handed to the engine before init.
        engine.onImLogin("alice", "client-token");
        engine.init(RuntimeEnvironment.getApplication(), new CoreEngine());
        System.out.println("init: user " + engine.getUserId() + ", camera " + engine.getDefaultVideoStream().getTag()
                + ", uuid " + engine.getOrCreateUuid());

        // Bob is registered for meeting1 before the join, with one stream described in JSON. The
        // later getRemoteUser("bob") and the subscribe depend on this.
        ConfigService.getInstance().addRemoteUser("meeting1", "bob", "[{\"tag\":\"RongCloudRTC\",\"mediaType\":1,"
                + "\"streamId\":\"bob\",\"uri\":\"rtc://media/bob/video\"}]");
        engine.joinRoom("meeting1", this.<RCRTCRoom>data());
        // The cast reaches getRoomId and getRemoteUsers, which RCRTCRoom does not declare. An
        // error code or "no answer" makes it throw ClassCastException.
        RoomSession room = (RoomSession) next();
        System.out.println("join: room " + room.getRoomId() + ", remote users " + room.getRemoteUsers().size());

        // The witness makes Arrays.asList build a List<RCRTCOutputStream> from the audio and
        // camera streams, which publishAVStream takes.
        engine.publishAVStream(Arrays.<RCRTCOutputStream>asList(engine.getDefaultAudioStream(), engine.getDefaultVideoStream()), result());
        System.out.println("publish default streams: " + next() + ", published " + room.getLocalUser().getStreams().size());
        RCRTCRemoteUser bob = room.getRemoteUser("bob");
        // Subscribes every stream that bob's entry registered.
        engine.subscribeAVStream(bob.getStreams(), result());
        System.out.println("subscribe bob: " + next());

        engine.setAttributeValue(RCAttributeType.ROOM, "topic", "weekly", null, result());
        System.out.println("set attribute: " + next());
        // Reads back the key just set; the answer is printed as a map.
        engine.getAttributeValue(RCAttributeType.ROOM, Collections.singletonList("topic"), this.<Map<String, String>>data());
        System.out.println("get attribute: " + next());

        // Leaves after the other room calls, which all need the joined room.
        engine.leaveRoom(result());
        System.out.println("leave: " + next());
    }
}
