/*
 * Copies the plain files of one directory, byte for byte, into another and counts them.
 */
package map.baidu.ar.utils.load;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件工具
 */
public class FileJavaUtils {

    /**
     * 把fromDir目录下的文件(不含子目录)拷贝到toDir, toDir不存在则创建
     *
     * @return 拷贝的文件数, fromDir不是目录时返回-1
     * @throws IOException 建目录或拷贝失败
     */
    public static int copy(String fromDir, String toDir) throws IOException {
        File[] files = new File(fromDir).listFiles();
        // listFiles gives null when fromDir is missing or not a directory. An empty directory
        // instead returns 0, after toDir has been created.
        if (files == null) {
            return -1;
        }
        File to = new File(toDir);
        if (!to.isDirectory() && !to.mkdirs()) {
            throw new IOException("cannot create " + to);
        }
        int count = 0;
        for (File file : files) {
            if (!file.isFile()) {
                continue;
            }
            // A same-named file in toDir is overwritten. An error partway through throws, and the
            // files already copied stay in place.
            try (InputStream in = new FileInputStream(file);
                 OutputStream out = new FileOutputStream(new File(to, file.getName()))) {
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            count++;
        }
        return count;
    }
}
