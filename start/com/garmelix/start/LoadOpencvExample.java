/*
 * The native-library loader's example: does a caller's part of map.baidu.ar.utils.load.LoadOpencvUtils under
 * Robolectric. Its CDN address cannot be reached here, so a server on 127.0.0.1 serves a real shared library of
 * this machine (the running JVM's libzip.so) in its place; each step's result is printed.
 */
package com.garmelix.start;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import map.baidu.ar.utils.load.DownloadManager;
import map.baidu.ar.utils.load.LoadOpencvUtils;
import map.baidu.ar.utils.load.PhoneUtils;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LoadOpencvExample {
    /**
     * Runs this test class through JUnitCore so it can be started as a plain program. Failures are
     * printed as stack traces, and the exit code is 0 on success and 1 otherwise.
     */
    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(LoadOpencvExample.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Comes first: the later steps read the CPU type and the loader's folders, which are
        // checked here after init.
        LoadOpencvUtils.init(context);
        System.out.println("init: cpu " + PhoneUtils.getCpuType() + ", data folder " + context.getApplicationInfo().dataDir);
        System.out.println("checkIsNeedDownload: " + LoadOpencvUtils.checkIsNeedDownload());

        // Reads the bytes once; every request gets the same array.
        byte[] library = Files.readAllBytes(new File(System.getProperty("java.home"), "lib/libzip.so").toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // Only this path has a handler; any other path gets HttpServer's default 404.
        server.createContext("/" + LoadOpencvUtils.OPENCV_NAME, exchange -> {
            exchange.sendResponseHeaders(200, library.length);
            exchange.getResponseBody().write(library);
            exchange.close();
        });
        server.start();
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + LoadOpencvUtils.OPENCV_NAME;
        // Uses the same folder rule the loader's test proves for init: devices reporting
        // "arm64-v8a" use the "/arm64" subfolder.
        String folder = new File(context.getApplicationInfo().dataDir, LoadOpencvUtils.LOAD_SO_DIR_TEMP
                + (PhoneUtils.getCpuType().equals("arm64-v8a") ? "/arm64" : "")).getPath();
        CountDownLatch done = new CountDownLatch(1);
        // Carries the success flag out of the listener; the latch makes it visible here after
        // await returns.
        boolean[] ok = new boolean[1];
        DownloadManager.download(url, folder, LoadOpencvUtils.OPENCV_NAME, new DownloadManager.IDownloadListener() {
            @Override
            public void onSuccess(String filePath) {
                System.out.println("download " + url + ": success, " + filePath + " (" + new File(filePath).length() + " bytes)");
                ok[0] = true;
                done.countDown();
            }

            @Override
            public void onFail(String error) {
                System.out.println("download " + url + ": failed, " + error);
                done.countDown();
            }
        });
        // Waits at most 30 seconds. The server is stopped on both paths before the result is
        // judged.
        boolean answered = done.await(30, TimeUnit.SECONDS);
        server.stop(0);
        // A timeout or an onFail both end the run here, before copySo would find nothing to copy.
        if (!answered || !ok[0]) {
            throw new AssertionError("the download did not succeed");
        }

        // The order matters: copySo moves the download into the load folder, and only then can
        // loadOpenCv find it.
        System.out.println("copySo: " + LoadOpencvUtils.copySo());
        System.out.println("loadOpenCv: " + LoadOpencvUtils.loadOpenCv());
        // The second call returns through the loaded flag, which is printed with it.
        System.out.println("loadOpenCv again: " + LoadOpencvUtils.loadOpenCv() + " (loaded flag " + LoadOpencvUtils.isIsLoadOpenSuccess() + ")");
        // Success is judged by the flag rather than by the printed return values.
        if (!LoadOpencvUtils.isIsLoadOpenSuccess()) {
            throw new AssertionError("the library did not load");
        }
    }
}
