/*
 * Downloads a URL to a file on a new thread and reports once, through the listener, on that
 * thread. download runs fetch and calls onFail with the URL and exception, or onSuccess with the
 * final path. fetch streams a 200 response into "<target>.tmp" and renames it onto the target. In
 * every case it then deletes any leftover temp and disconnects.
 */
package map.baidu.ar.utils.load;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件: 在子线程中用HttpURLConnection下载(遵从java的代理设置), 结果回调给listener
 */
public class DownloadManager {

    /**
     * 下载结果回调, 在下载线程中调用
     */
    public interface IDownloadListener {
        /** 下载成功, filePath: 下载好的文件 */
        void onSuccess(String filePath);

        /** 下载失败, error: 原因 */
        void onFail(String error);
    }

    /**
     * 把url下载到 dirPath/fileName (目录不存在则创建)
     */
    public static void download(final String url, final String dirPath, final String fileName,
                                final IDownloadListener listener) {
        // Each call starts its own thread, and the listener may be null.
        new Thread(() -> {
            File file = new File(dirPath, fileName);
            try {
                fetch(url, file);
            } catch (Exception e) {
                if (listener != null) {
                    listener.onFail(url + ": " + e);
                }
                return;
            }
            if (listener != null) {
                listener.onSuccess(file.getPath());
            }
        }, "download " + fileName).start();
    }

    // 先写入临时文件, 完整下载后再改名, 失败时不留半个文件
    private static void fetch(String url, File file) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // Both limits are 15 s; a stall ends in an exception and so in onFail.
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        File temp = new File(file.getPath() + ".tmp");
        try {
            // Only 200 is accepted; any other status, even another 2xx, fails as "HTTP <code>".
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + conn.getResponseCode());
            }
            File dir = file.getParentFile();
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(temp)) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            // The rename comes after try-with-resources has closed both streams, so the target
            // appears only when complete.
            if (!temp.renameTo(file)) {
                throw new IOException("cannot write " + file);
            }
        } finally {
            // After a good rename the temp is gone and this does nothing; after a failure it
            // removes the partial file.
            temp.delete();
            conn.disconnect();
        }
    }
}
