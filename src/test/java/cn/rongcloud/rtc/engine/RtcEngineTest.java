/*
 * Robolectric tests drive RTCEngineImpl through login and init, joining and leaving rooms,
 * publishing and subscribing streams, room attributes and messages, live streams, stats reports
 * and re-initialisation. Every callback the tests hand over pushes its outcome into one queue:
 * "ok", the returned data, an RTCErrorCode, or a name string from a live callback. next() takes
 * outcomes in arrival order, so each test asserts one result per call it made and accepts either
 * order where two calls may finish together. Each test leaves the room it joins, so the next one
 * starts outside a room.
 */
package cn.rongcloud.rtc.engine;

import android.os.Looper;

import cn.rongcloud.rtc.api.RCRTCRemoteUser;
import cn.rongcloud.rtc.api.RCRTCRoom;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCStatusReportListener;
import cn.rongcloud.rtc.api.callback.RCRTCLiveCallback;
import cn.rongcloud.rtc.api.stream.RCRTCAudioInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.api.stream.RCRTCOutputStream;
import cn.rongcloud.rtc.api.stream.RCRTCVideoInputStream;
import cn.rongcloud.rtc.base.RCAttributeType;
import cn.rongcloud.rtc.base.RCRTCAVStreamType;
import cn.rongcloud.rtc.base.RCRTCMediaType;
import cn.rongcloud.rtc.base.RCRTCStreamType;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.core.StatsReport;
import cn.rongcloud.rtc.impl.config.CoreEngine;
import cn.rongcloud.rtc.room.RoomSession;
import cn.rongcloud.rtc.room.stream.InputStreamImpl;
import cn.rongcloud.rtc.service.ConfigService;
import cn.rongcloud.rtc.stats.StatHandler;
import cn.rongcloud.rtc.stats.StreamStats;
import cn.rongcloud.rtc.utils.NetState;

import io.rong.imlib.IMLibRTCClient;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import static com.garmelix.app.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The engine is one per process, so its tests run in name order on the one instance, a fresh engine first. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RtcEngineTest {
    /**
     * The user id given at IM login; the first test expects getUserId to return it.
     */
    private static final String ME = "me";
    /** A remote user's published audio and video, as the room's member data holds them. */
    private static final String REMOTE_URIS = "[{\"tag\":\"RongCloudRTC\",\"mediaType\":0,\"streamId\":\"u2\",\"uri\":\"rtc://m/u2/a\"},"
            + "{\"tag\":\"RongCloudRTC\",\"mediaType\":1,\"streamId\":\"u2\",\"uri\":\"rtc://m/u2/v\"}]";
    /**
     * Callbacks from any thread add here; being a blocking queue, it lets next() wait on it with a
     * timeout.
     */
    private final BlockingQueue<Object> results = new LinkedBlockingQueue<>();

    /** The next result any callback gave; main-thread callbacks run while waiting. */
    private Object next() throws InterruptedException {
        // Up to 10 s of wall clock. Each pass first runs what is posted to the main looper, so
        // callbacks delivered there can add their result, then polls for 20 ms.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Object result = results.poll(20, TimeUnit.MILLISECONDS);
            if (result != null) {
                return result;
            }
        }
        throw new AssertionError("no result");
    }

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

    private <T> IRCRTCResultDataCallback<T> data() {
        return new IRCRTCResultDataCallback<T>() {
            @Override
            public void onSuccess(T data) {
                // A blocking queue refuses null, so a null result is queued as the string "null".
                results.add(data == null ? "null" : data);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                results.add(errorCode);
            }
        };
    }

    private static RTCEngineImpl engine() {
        RTCEngineImpl engine = RTCEngineImpl.getInstance();
        // Compared by identity with the engine's state object, so login and init run only while
        // the engine is uninitialised. Otherwise tests reuse the engine as they found it.
        if (engine.getCurrentState() == engine.unInitState) {
            engine.onImLogin(ME, "client-token");
            engine.init(RuntimeEnvironment.getApplication(), new CoreEngine());
        }
        return engine;
    }

    private RoomSession join(String roomId) throws InterruptedException {
        engine().joinRoom(roomId, this.<RCRTCRoom>data());
        Object room = next();
        // On failure the queue holds an RTCErrorCode, which becomes the assertion message.
        assertTrue(String.valueOf(room), room instanceof RoomSession);
        return (RoomSession) room;
    }

    private void leave() throws InterruptedException {
        engine().leaveRoom(result());
        assertEquals("ok", next());
    }

    /** The room is let go on the engine thread, which may still be at it when the caller hears back. */
    private static void waitForNoRoom(RTCEngineImpl engine) {
        waitFor("the room to be let go", () -> engine.getRoom() == null);
    }

    @Test
    public void aFreshEngineLogsInThenInitialisesToIdleWithDefaultStreams() {
        RTCEngineImpl engine = RTCEngineImpl.getInstance();
        engine.onImLogin(ME, "client-token");
        long start = System.currentTimeMillis();
        engine.init(RuntimeEnvironment.getApplication(), new CoreEngine());
        // Measured on the wall clock: init must return within 5 s.
        assertTrue("init waited " + (System.currentTimeMillis() - start) + " ms", System.currentTimeMillis() - start < 5000);
        assertSame(engine.idleState, engine.getCurrentState());
        assertEquals(ME, engine.getUserId());
        assertNotNull(engine.getDefaultVideoStream());
        assertNotNull(engine.getDefaultAudioStream());
        String uuid = engine.getOrCreateUuid();
        // Calling again gives the same 22-character value, so it is created once and kept.
        assertEquals(22, uuid.length());
        assertEquals(uuid, engine.getOrCreateUuid());
    }

    /** Holds the engine's thread until the latch is counted down, so that what is sent meanwhile waits. */
    private static CountDownLatch hold(RTCEngineImpl engine) {
        CountDownLatch hold = new CountDownLatch(1);
        // This runnable blocks the engine's handler thread until the latch opens; every caller
        // counts it down once its own calls are queued.
        engine.getHandler().post(() -> {
            try {
                hold.await();
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return hold;
    }

    @Test
    public void joinsOneRoomAtATimeAndLeaves() throws Exception {
        RTCEngineImpl engine = engine();
        // Rejected before any room exists, with a parameter error.
        engine.joinRoom("bad room!", this.<RCRTCRoom>data());
        assertEquals(RTCErrorCode.RongRTCCodeParameterError, next());
        // an empty live URL fails that call alone
        engine.subscribeLiveStream("", RCRTCAVStreamType.AUDIO_VIDEO, live("empty"));
        assertEquals(RTCErrorCode.RongRTCCodeParameterError, next());
        // a status listener given while idle waits, without work, for the room
        engine.registerStatusReportListener(new IRCRTCStatusReportListener() {
        });
        // A runnable posted now runs only after the engine's handler has handled everything posted
        // before it, so the check below sees the registration's effect.
        CountDownLatch handled = new CountDownLatch(1);
        engine.getHandler().post(handled::countDown);
        assertTrue(handled.await(10, TimeUnit.SECONDS));
        assertFalse(engine.getHandler().hasMessages(2010));

        CountDownLatch hold = hold(engine);
        // Both joins queue behind the held thread, so the engine sees them back to back. The first
        // gets room1 and the second gets JoinRepeatedRoom, and their callbacks may come in either
        // order.
        engine.joinRoom("room1", this.<RCRTCRoom>data());
        engine.joinRoom("room2", this.<RCRTCRoom>data());
        hold.countDown();
        Object first = next(), second = next();
        Object room = first instanceof RoomSession ? first : second;
        assertEquals("room1", ((RoomSession) room).getRoomId());
        assertEquals(RTCErrorCode.RongRTCCodeJoinRepeatedRoom, first instanceof RoomSession ? second : first);
        assertTrue(engine.isRunning());
        assertSame(room, engine.getRoom());
        // The listener given while idle reaches the signal client's private field once a room
        // exists; it is read by reflection.
        waitFor("the status listener", () -> ReflectionHelpers.getField(engine.signalClient, "statusReportListener") != null);

        leave();
        // Waiting here keeps the next join from seeing the old room.
        waitForNoRoom(engine);
        // a join the server refuses, the connection having dropped on the way, leaves the engine free for the next one
        hold = hold(engine);
        engine.joinRoom("room2", this.<RCRTCRoom>data());
        ConfigService.getInstance().onConnectionStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.UNCONNECTED);
        hold.countDown();
        // Any error code will do; CONNECTED is restored before the retry so that join can succeed.
        assertTrue(next() instanceof RTCErrorCode);
        ConfigService.getInstance().onConnectionStatusChanged(RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED);
        assertEquals("room2", join("room2").getRoomId());
        leave();
    }

    @Test
    public void publishesSubscribesAndSwitchesStreams() throws Exception {
        RTCEngineImpl engine = engine();
        // Registers u2 in room3 with the audio and video of REMOTE_URIS before joining, so the
        // room has a remote user to subscribe to.
        ConfigService.getInstance().addRemoteUser("room3", "u2", REMOTE_URIS);
        RoomSession room = join("room3");
        engine.publishAVStream(Arrays.<RCRTCOutputStream>asList(engine.getDefaultAudioStream(), engine.getDefaultVideoStream()), result());
        assertEquals("ok", next());
        // the camera's tiny stream is published with it
        assertEquals(3, room.getLocalUser().getStreams().size());
        // Unpublishing the video takes its tiny stream too, so the 3 streams drop to the audio
        // alone.
        engine.unpublishAVStream(new ArrayList<RCRTCOutputStream>(Collections.singletonList(engine.getDefaultVideoStream())), result());
        assertEquals("ok", next());
        assertEquals(1, room.getLocalUser().getStreams().size());

        RCRTCRemoteUser remote = room.getRemoteUser("u2");
        engine.subscribeAVStream(remote.getStreams(), result());
        assertEquals("ok", next());
        // Found by the tag used in REMOTE_URIS and the video media type.
        RCRTCInputStream video = remote.getStream("RongCloudRTC", RCRTCMediaType.VIDEO);
        engine.switchStreamTiny(true, video, result());
        assertEquals("ok", next());
        // The switch is visible on the stream object itself; switching back restores NORMAL.
        assertEquals(RCRTCStreamType.TINY, ((InputStreamImpl) video).getStreamType());
        engine.switchStreamTiny(false, video, result());
        assertEquals("ok", next());
        assertEquals(RCRTCStreamType.NORMAL, ((InputStreamImpl) video).getStreamType());
        engine.unsubscribeAVStream(remote.getStreams(), result());
        assertEquals("ok", next());

        // An empty list is refused with a parameter error rather than succeeding with nothing.
        engine.publishAVStream(new ArrayList<RCRTCOutputStream>(), result());
        assertEquals(RTCErrorCode.RongRTCCodeParameterError, next());
        leave();
    }

    @Test
    public void keepsAttributesAndSendsRoomMessages() throws Exception {
        RTCEngineImpl engine = engine();
        join("room4");
        // Only encode is given; the same content goes along with the attribute changes and is also
        // sent as a room message.
        MessageContent note = new MessageContent() {
            @Override
            public byte[] encode() {
                return "{\"text\":\"hi\"}".getBytes();
            }
        };
        engine.setAttributeValue(RCAttributeType.ROOM, "topic", "contracts", note, result());
        assertEquals("ok", next());
        engine.getAttributeValue(RCAttributeType.ROOM, Collections.singletonList("topic"), this.<Map<String, String>>data());
        // The value written above comes back under its key.
        assertEquals("contracts", ((Map<?, ?>) next()).get("topic"));
        engine.deleteAttributeValue(RCAttributeType.ROOM, Collections.singletonList("topic"), note, result());
        assertEquals("ok", next());
        engine.getAttributeValue(RCAttributeType.ROOM, Collections.singletonList("topic"), this.<Map<String, String>>data());
        // A deleted key is simply absent from the returned map, not an error.
        assertNull(((Map<?, ?>) next()).get("topic"));

        engine.sendMessage(note, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onSuccess(Message message) {
                results.add("sent");
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                results.add(errorCode);
            }
        });
        assertEquals("sent", next());

        Message received = new Message();
        // Handed to the engine as if received; the room's log line, which prints the message,
        // shows it reached room4.
        engine.sendRawMessage(received);
        waitFor("the room's message event", () -> ShadowLog.getLogsForTag("RoomSession").stream()
                .anyMatch(log -> log.msg.equals("room room4: message received: " + received)));
        leave();
    }

    /** A subscription's callback: it gives its name, and its name with each stream's kind. */
    private RCRTCLiveCallback live(String name) {
        return new RCRTCLiveCallback() {
            @Override
            public void onSuccess() {
                results.add(name);
            }

            @Override
            public void onVideoStreamReceived(RCRTCVideoInputStream stream) {
                results.add(name + " video");
            }

            @Override
            public void onAudioStreamReceived(RCRTCAudioInputStream stream) {
                results.add(name + " audio");
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                results.add(errorCode);
            }
        };
    }

    @Test
    public void watchesOneLiveStream() throws Exception {
        RTCEngineImpl engine = engine();
        engine.subscribeLiveStream("rtmp://live/show", RCRTCAVStreamType.AUDIO_VIDEO, live("first"));
        // A success and one stream of each kind, in any order.
        List<Object> arrived = Arrays.asList(next(), next(), next());
        assertTrue(String.valueOf(arrived), arrived.containsAll(Arrays.asList("first", "first video", "first audio")));

        engine.subscribeLiveStream("rtmp://live/show", RCRTCAVStreamType.AUDIO, live("second"));
        // A second subscriber to the same URL with AUDIO gets its success and then the audio
        // stream, in that order.
        assertEquals("second", next());
        assertEquals("second audio", next());
        engine.subscribeLiveStream("rtmp://live/other", RCRTCAVStreamType.AUDIO, live("other"));
        // Another URL is refused while one is being watched.
        assertEquals(RTCErrorCode.RongRTCCodeParameterError, next());
        engine.unsubscribeLiveStream("rtmp://live/show", result());
        assertEquals("ok", next());
        // Once unsubscribed, the engine can still join a room.
        assertEquals("room5", join("room5").getRoomId());
        leave();
    }

    /**
     * A fake per-track video report: cumulative bytes under the given key (bytesSent or
     * bytesReceived) and a timestamp in milliseconds.
     */
    private static StatsReport ssrc(String track, String direction, long bytes, double time) {
        Map<String, String> values = new HashMap<>();
        values.put("googTrackId", track);
        values.put("mediaType", "video");
        values.put(direction, String.valueOf(bytes));
        values.put("googCodecName", "H264");
        return new StatsReport("ssrc_" + track, "ssrc", time, values);
    }

    @Test
    public void statsReportCarriesSendAndReceiveLines() throws Exception {
        engine();
        HandlerThread thread = new HandlerThread("stats");
        thread.start();
        // Runs on its own thread for user "stats-user"; its reports are read back through
        // IMLibRTCClient.
        StatHandler stats = new StatHandler(thread.getLooper(), "stats-user");
        long[] tick = {0};
        stats.setListener(observer -> {
            tick[0]++;
            // 1000 more bytes each second: 8 kbit/s
            observer.onComplete(new StatsReport[]{ssrc("v1", "bytesSent", 1000 * tick[0], 1000.0 * tick[0]),
                    ssrc("v2", "bytesReceived", 2000 * tick[0], 1000.0 * tick[0])});
        });
        // v1 is a sending stream of the local user and v2 a receiving one from u2; the second
        // argument is the user named in each report line.
        StreamStats sent = new StreamStats("v1", "stats-user", "cam");
        StreamStats received = new StreamStats("v2", "u2", "cam");
        stats.obtainMessage(1, Collections.singletonList(sent)).sendToTarget();
        stats.obtainMessage(3, Collections.singletonList(received)).sendToTarget();

        long end = System.currentTimeMillis() + 15_000;
        List<String> reports = IMLibRTCClient.getInstance().getRTCUserStates("stats-user");
        // Stops at six lines or after 15 s of wall clock; the short real sleep gives the stats
        // thread time to answer each simulated tick.
        while (System.currentTimeMillis() < end && reports.size() < 6) {
            // the report ticks every 2 s of the simulated clock
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
            Thread.sleep(100);
            reports = IMLibRTCClient.getInstance().getRTCUserStates("stats-user");
        }
        // the third tick: the stream's bit rate is the running average of 0 (no earlier sample), 8 and 8
        String send = reports.get(4), receive = reports.get(5);
        // 8 is v1's 1000 bytes per second in kbit/s (1000 × 8 / 1000); v2's 2000 bytes per second
        // give the 16 below.
        assertTrue(send, send.startsWith("R3\t8\t"));
        assertTrue(send, send.contains("\rstats-user\tcam\tH264\tnull\t6.0\t"));
        assertTrue(receive, receive.startsWith("R4\t16\t"));
        assertTrue(receive, receive.contains("\ru2\tcam\tH264\tnull\t12.0\t"));
        stats.obtainMessage(5).sendToTarget();
        // quitSafely lets already queued messages run, then ends the stats thread.
        thread.quitSafely();
    }

    @Test
    public void checksNewStreamsReconnectsAndUnInits() throws Exception {
        RTCEngineImpl engine = engine();
        assertNotNull(engine.createVideoStream("screen", null));
        // A tag with a space, or RongCloudRTC (the tag of the remote streams above), gives null
        // rather than throwing.
        assertNull(engine.createVideoStream("bad tag", null));
        assertNull(engine.createVideoStream("RongCloudRTC", null));
        assertNotNull(engine.createFileVideoOutputStream("file1", true, true, "/sdcard/Movies/a.mp4", null));
        assertNull(engine.createFileVideoOutputStream("bad tag", true, true, "/sdcard/Movies/a.mp4", null));
        // An empty file path also gives null.
        assertNull(engine.createFileVideoOutputStream("file1", true, true, "", null));

        RoomSession room = join("room7");
        // A network switch while in the room keeps the same room, and publishing still works.
        engine.onNetStateChanged(NetState.WIFI);
        engine.onNetStateChanged(NetState.MOBILE);
        engine.publishAVStream(Collections.<RCRTCOutputStream>singletonList(engine.getDefaultAudioStream()), result());
        assertEquals("ok", next());
        assertSame(room, engine.getRoom());

        engine.unInit();
        // unInit lets the room go; joining afterwards works and puts the engine back in the
        // in-room state.
        waitForNoRoom(engine);
        assertEquals("room7", join("room7").getRoomId());
        assertSame(engine.inRoomState, engine.getCurrentState());
        leave();
    }
}
