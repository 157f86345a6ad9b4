/*
 * Fetches a frame from a video URL on a shared cached thread pool while the caller waits at most 2
 * seconds for it.
 */
package com.garmelix.app.Moudle.until;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

public class PhotoVideo {
    private static final ExecutorService worker = Executors.newCachedThreadPool();

    // 网络视频的第一帧: 在子线程读取, 列表最多等 2 秒, 取不到返回 null
    public static Bitmap getNetVideoBitmap(final String videoUrl) {
        Future<Bitmap> frame = worker.submit(() -> {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(videoUrl, new HashMap<String, String>());
                return retriever.getFrameAtTime();
            } finally {
                // Runs on the worker thread whether the frame was read or an exception was thrown,
                // so the retriever is freed even after the caller has stopped waiting.
                retriever.release();
            }
        });
        try {
            // Blocks the calling thread up to 2 seconds; a timeout, an interrupt or an exception
            // thrown inside the task, for example by setDataSource, lands in the catch below and
            // yields null.
            return frame.get(2, TimeUnit.SECONDS);
        } catch (Exception e) {
            // Asks the task's thread to interrupt; the finally block there still releases the
            // retriever when the task ends.
            frame.cancel(true);
            return null;
        }
    }
}
