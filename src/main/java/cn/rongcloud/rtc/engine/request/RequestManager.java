/*
 * Runs room requests one at a time. enqueue and enqueueWithData add to a FIFO queue and call next,
 * which starts the head request only when none is running. Each request calls the matching in-room
 * state method with a wrapper callback. The wrapper reports to the caller's callback, then calls
 * done, which clears running and starts the next request. clear drops both the queue and running,
 * so a result from a request started before clear no longer moves the queue.
 */
package cn.rongcloud.rtc.engine.request;

import cn.rongcloud.rtc.api.callback.IRCRTCFailedCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultCallback;
import cn.rongcloud.rtc.api.callback.IRCRTCResultDataCallback;
import cn.rongcloud.rtc.api.stream.RCRTCInputStream;
import cn.rongcloud.rtc.base.RTCErrorCode;
import cn.rongcloud.rtc.engine.InRoomState;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * 房间内的请求 (发布, 取消发布, 订阅, 取消订阅, 大小流切换, 交换视频尺寸) 一次一个, 先来先做
 */
public class RequestManager {
    private final InRoomState state;
    private final ArrayDeque<Request> queue = new ArrayDeque<>();
    /**
     * The request whose result is still awaited; null means nothing is in progress.
     */
    private Request running;

    private static class Request {
        final int type;
        final List streams;
        /**
         * Only type 6 reads it, as the Boolean passed to switchStreamType.
         */
        final Object data;
        final IRCRTCFailedCallback callback;

        Request(int type, List streams, Object data, IRCRTCFailedCallback callback) {
            this.type = type;
            this.streams = streams;
            this.data = data;
            this.callback = callback;
        }
    }

    public RequestManager(InRoomState state) {
        this.state = state;
    }

    /** 丢掉排队和正在做的请求 */
    public void clear() {
        queue.clear();
        running = null;
    }

    public void enqueue(int type, List streams, IRCRTCFailedCallback callback) {
        queue.add(new Request(type, streams, null, callback));
        next();
    }

    public void enqueueWithData(int type, List<RCRTCInputStream> streams, Object data, IRCRTCResultCallback callback) {
        queue.add(new Request(type, streams, data, callback));
        next();
    }

    private void next() {
        if (running != null || queue.isEmpty()) {
            return;
        }
        final Request request = running = queue.poll();
        IRCRTCResultDataCallback result = new IRCRTCResultDataCallback() {
            @Override
            public void onSuccess(Object data) {
                // A data callback gets the data, and a plain result callback gets onSuccess with
                // none. Any other callback, or null, gets nothing on success.
                if (request.callback instanceof IRCRTCResultDataCallback) {
                    ((IRCRTCResultDataCallback) request.callback).onSuccess(data);
                } else if (request.callback instanceof IRCRTCResultCallback) {
                    ((IRCRTCResultCallback) request.callback).onSuccess();
                }
                // done runs after the caller's callback. A request that the callback itself
                // enqueues therefore waits in the queue, because running still holds this request
                // until done clears it.
                done(request);
            }

            @Override
            public void onFailed(RTCErrorCode errorCode) {
                if (request.callback != null) {
                    request.callback.onFailed(errorCode);
                }
                done(request);
            }
        };
        // 房间会往列表里加流, 所以给它一份可以改的副本
        List streams = request.streams == null ? new ArrayList() : new ArrayList(request.streams);
        switch (request.type) {
            case 1:
                state.publishStreams(streams, result);
                break;
            case 2:
                state.unpublishStreams(streams, result);
                break;
            case 3:
                state.subscribeStreams(streams, result);
                break;
            case 4:
                // Types 4 and 7 take no stream list; the copy made above goes unused for them.
                state.resubscribeStreams(result);
                break;
            case 5:
                state.unsubscribeStreams(streams, result);
                break;
            case 6:
                state.switchStreamType((Boolean) request.data, streams, result);
                break;
            case 7:
                state.exchangeVideoSize(result);
                break;
            default:
                // An unknown type finishes at once without calling any callback, and the queue
                // moves on to the next request.
                done(request);
                break;
        }
    }

    private void done(Request request) {
        // Only the running request can move the queue on. A repeated callback, or one arriving
        // after clear, changes nothing.
        if (running == request) {
            running = null;
            next();
        }
    }
}
