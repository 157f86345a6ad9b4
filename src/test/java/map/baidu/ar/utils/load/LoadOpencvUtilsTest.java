/*
 * Tests the native-library loader under Robolectric without a network: before each test a loopback
 * HTTP server starts that serves the JVM's own libzip.so at /libzds.so and answers 404 for any
 * other path. The tests check three things. init places the download and load folders under the
 * app's data folder, with an /arm64 subfolder on arm64 devices. checkIsNeedDownload stays true
 * until copySo has put a file in the load folder. DownloadManager reports success or an HTTP 404
 * failure through its listener, and loadOpenCv loads the copied library and later answers from a
 * static flag.
 */
package map.baidu.ar.utils.load;

import android.content.Context;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoadOpencvUtilsTest {
    /** A real shared library of this machine: the running JVM's own (x86 and Arm JDKs both have it). */
    private static final File LIBRARY = new File(System.getProperty("java.home"), "lib/libzip.so");

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * The app's data folder; every folder init chooses is built under it.
     */
    private final File data = new File(context.getApplicationInfo().dataDir);
    /**
     * A new server is created for each test and stopped after it.
     */
    private HttpServer server;

    @Before
    public void serveLibrary() throws IOException {
        LoadOpencvUtils.setIsLoadOpenSuccess(false); // static: it outlives a test in Robolectric's sandbox
        // Port 0 lets the system pick a free port; download() reads it back from getAddress(). A
        // backlog of 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Only this exact path is served, so a download of any other path exercises the 404
            // branch.
            boolean found = exchange.getRequestURI().getPath().equals("/libzds.so");
            byte[] body = found ? Files.readAllBytes(LIBRARY.toPath()) : new byte[0];
            // A length of -1 tells HttpServer there is no body, so the 404 answer is sent with
            // headers only; the empty array written next adds nothing.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            exchange.getResponseBody().write(body);
            // Closing the exchange ends the response; without it the client would keep waiting for
            // more body bytes.
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void initPutsTheFoldersUnderTheDataFolderAndADownloadIsNeededUntilTheLibraryIsInTheLoadFolder() throws Exception {
        // 32-bit first: the arm64 folders lie inside the 32-bit ones
        ShadowBuild.setSupportedAbis(new String[] {"armeabi-v7a", "armeabi"});
        assertFolders(new File(data, "thirdparttemp"), new File(data, "thirdpart"));
        ShadowBuild.setSupportedAbis(new String[] {"arm64-v8a", "armeabi-v7a", "armeabi"});
        // If arm64 ran first, creating thirdpart/arm64 would also create thirdpart, and the 32-bit
        // run's assertFalse(load.exists()) would fail.
        assertFolders(new File(data, "thirdparttemp/arm64"), new File(data, "thirdpart/arm64"));
    }

    /** init's folders are where copySo takes the library from and puts it. */
    private void assertFolders(File download, File load) throws IOException {
        // Called again for each ABI list, so the folders checked below follow the ABIs set just
        // before.
        LoadOpencvUtils.init(context);
        assertFalse(load.exists());
        assertTrue(LoadOpencvUtils.checkIsNeedDownload());
        assertTrue("the check's own folder holds no library", LoadOpencvUtils.checkIsNeedDownload());
        download.mkdirs();
        // A one-byte file is enough here, because copySo is only checked for placing a file of
        // that name, not for its contents.
        try (OutputStream out = new FileOutputStream(new File(download, LoadOpencvUtils.OPENCV_NAME))) {
            out.write(1);
        }
        assertTrue(LoadOpencvUtils.copySo());
        assertTrue(new File(load, LoadOpencvUtils.OPENCV_NAME).isFile());
        // Once the library is in the load folder, the check turns false. This ties
        // checkIsNeedDownload to the same folder that copySo fills.
        assertFalse(LoadOpencvUtils.checkIsNeedDownload());
    }

    /** init's folder of that name for this device's ABI. */
    private File folder(String name) {
        // Gives the same rule the first test proves for init: "arm64-v8a" adds "/arm64", and any
        // other CPU type uses the bare folder.
        return new File(data, name + (PhoneUtils.getCpuType().equals("arm64-v8a") ? "/arm64" : ""));
    }

    @Test
    public void downloadFetchesTheLibraryIntoTheDownloadFolderAndReportsAFailingUrl() throws Exception {
        File folder = folder(LoadOpencvUtils.LOAD_SO_DIR_TEMP);
        File library = new File(folder, LoadOpencvUtils.OPENCV_NAME);
        // The listener reports the download folder joined with the file name, so the expected text
        // is "success " plus that file's path.
        assertEquals("success " + library, download("/libzds.so", folder, LoadOpencvUtils.OPENCV_NAME));
        assertArrayEquals(Files.readAllBytes(LIBRARY.toPath()), Files.readAllBytes(library.toPath()));

        String failure = download("/missing.so", folder, "missing.so");
        // The message is part of the assertion so that an unexpected failure text is shown when
        // the assertion fails.
        assertTrue(failure, failure.startsWith("fail ") && failure.contains("HTTP 404"));
        assertFalse(new File(folder, "missing.so").exists());
        // One entry, the library from the first download: the failed fetch left no file behind.
        assertEquals(1, folder.list().length);
    }

    @Test
    public void copySoPutsTheDownloadInPlaceAndLoadOpenCvLoadsItOnce() throws Exception {
        LoadOpencvUtils.init(context);
        File download = folder(LoadOpencvUtils.LOAD_SO_DIR_TEMP);
        File load = folder(LoadOpencvUtils.LOAD_SO_DIR);
        // Before copySo nothing is in the load folder, so the load fails and the flag stays false.
        assertFalse(LoadOpencvUtils.loadOpenCv()); // nothing in place yet
        assertFalse(LoadOpencvUtils.isIsLoadOpenSuccess());

        assertTrue(download("/libzds.so", download, LoadOpencvUtils.OPENCV_NAME).startsWith("success "));
        assertTrue(LoadOpencvUtils.copySo());
        File library = new File(load, LoadOpencvUtils.OPENCV_NAME);
        assertArrayEquals(Files.readAllBytes(LIBRARY.toPath()), Files.readAllBytes(library.toPath()));
        // This succeeds because the served file is a real shared library built for this machine.
        assertTrue(LoadOpencvUtils.loadOpenCv());
        assertTrue(LoadOpencvUtils.isIsLoadOpenSuccess());

        assertTrue(library.delete());
        // The file is gone, yet the call still returns true, so a second call does not load the
        // library again.
        assertTrue(LoadOpencvUtils.loadOpenCv()); // the loaded flag answers, no second load
    }

    /** Downloads a path of the test's server and gives what the listener heard: "success FILE" or "fail WHY". */
    private String download(String path, File folder, String fileName) throws InterruptedException {
        // A one-element array lets the anonymous listener hand its result out of the callback.
        String[] heard = new String[1];
        // The latch counts down once, in whichever callback runs, so the caller waits for exactly
        // one answer.
        CountDownLatch done = new CountDownLatch(1);
        DownloadManager.download("http://127.0.0.1:" + server.getAddress().getPort() + path, folder.getPath(), fileName,
                new DownloadManager.IDownloadListener() {
                    @Override
                    public void onSuccess(String filePath) {
                        heard[0] = "success " + filePath;
                        done.countDown();
                    }

                    @Override
                    public void onFail(String error) {
                        heard[0] = "fail " + error;
                        done.countDown();
                    }
                });
        // Without an answer, await returns false after 30 seconds and the test fails instead of
        // hanging.
        assertTrue("no answer from the download", done.await(30, TimeUnit.SECONDS));
        // Reading after await is safe: countDown happens-before the return from await, so the
        // listener's write is visible.
        return heard[0];
    }
}
