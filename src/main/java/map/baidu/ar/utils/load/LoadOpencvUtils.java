/*
 * Downloads a native library built for the device's CPU, copies it into a load directory under the
 * app's data directory and loads it. init must run first, because it sets the download and load
 * paths that every other method reads. Downloads land in a temporary directory, and copySo copies
 * them to the directory that loadOpenCv reads. The success flag is static, so a successful load is
 * remembered for the rest of the process.
 */
package map.baidu.ar.utils.load;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;

/**
 * 下载、加载opencv库
 *
 */
public class LoadOpencvUtils {
    public final static String LOAD_SO_DIR_TEMP = "thirdparttemp";
    public final static String LOAD_SO_DIR = "thirdpart";
    public static final String OPENCV_NAME = "libzds.so";
    private static String mainPath;
    private static String mDownloadSoPath = "";
    private static String mLoadSoPath = "";
    private static boolean isLoadOpenSuccess = false;
    public static final String mOpencvUrlPath = "https://mapclient.cdn.bcebos.com/libzds.so";
    public static final String mOpencvUrlPath_64 = "https://mapclient.cdn.bcebos.com/libzds_64.so";
    public static final long SO_SIZE = 800L;

    /**
     * 初始化
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // Without a context or package info, the paths keep their earlier values.
        if (context == null) {
            return;
        }
        ApplicationInfo applicationInfo = null;
        PackageManager pm = context.getPackageManager();
        try {
            applicationInfo = pm.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (applicationInfo == null) {
            return;
        }
        mainPath = applicationInfo.dataDir;
        // For example, with dataDir D on arm64-v8a, downloads go to D/thirdparttemp/arm64 and
        // loads read D/thirdpart/arm64; any other CPU type uses the two directories without the
        // arm64 segment.
        if(PhoneUtils.getCpuType().equals("arm64-v8a")){
            mDownloadSoPath = mainPath + File.separator + LOAD_SO_DIR_TEMP + File.separator + "arm64" ;
            mLoadSoPath = mainPath + File.separator + LOAD_SO_DIR + File.separator + "arm64"  ;
        }else {
            mDownloadSoPath = mainPath + File.separator + LOAD_SO_DIR_TEMP ;
            mLoadSoPath = mainPath + File.separator + LOAD_SO_DIR ;
        }
    }

    /**
     * 是否需要下载
     * @return 是否需要下载 true:需要下载   false:不需要下载,so文件已在加载目录
     */
    public static boolean checkIsNeedDownload() {
        // isDirExist also creates the load directory when it is missing, so this check has that
        // side effect; true is returned when either the directory or libzds.so is absent.
        if(!isDirExist(mLoadSoPath) || !isFileExists(mLoadSoPath + File.separator + OPENCV_NAME)){
            return true;
        }
        return false;
    }

    /**
     * 下载opencv so 文件
     */
    public static void downloadOpencv(DownloadManager.IDownloadListener downloadListener){
        String url;
        // Uses the same CPU test as init, so the 64-bit build lands in the arm64 download
        // directory.
        if(PhoneUtils.getCpuType().equals("arm64-v8a")){
            url = mOpencvUrlPath_64;
        }else {
            url = mOpencvUrlPath;
        }
        DownloadManager.download(url, mDownloadSoPath, OPENCV_NAME, downloadListener);

    }

    /**
     * 将so文件从下载目录拷贝到加载目录
     */
    public static boolean copySo() {
        String sPathIn = mDownloadSoPath + File.separator+ OPENCV_NAME;
        if(isFileExists(sPathIn)){
            Log.e("deng","cunzai");
        }else {
            Log.e("multi","isFileExits run null");
        }
        Log.e("multi"," run");
        try {
            if(!isDirExist(mLoadSoPath)){
                Log.e("deng","cunzai 2");
            }
            // Copies from the download directory to the load directory; res is only logged, and
            // true is returned whenever copy does not throw.
            int res = FileJavaUtils.copy(mDownloadSoPath, mLoadSoPath);
            Log.e("deng","cunzaixxx   "+res);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return  false;
        }
    }

    /**
     * 加载opencv so 动态库
     */
    public static boolean loadOpenCv() {
        // Once a load has succeeded, later calls return true without calling System.load again.
        if(isIsLoadOpenSuccess()){
            return isIsLoadOpenSuccess();
        }
        String libPath =  mLoadSoPath + File.separator + OPENCV_NAME;
        Log.e("deng","loadOpenCv ");
        boolean success = false;
        // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch. Any
        // failure leaves the flag false, so the next call tries again.
        try {
            Log.e("deng","libPath =="+libPath);
            System.load(libPath);
            setIsLoadOpenSuccess(true);
            success = true;

            Log.e("deng","loadOpenCv true");
        } catch (SecurityException e) {
            // The system does not allow applications to load native libraries
            e.printStackTrace();
        } catch (UnsatisfiedLinkError e) {
            // The library named by libname could not be located
            e.printStackTrace();
        } catch (NullPointerException e) {
            // The library name is null
            e.printStackTrace();
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }


    public static boolean isIsLoadOpenSuccess() {
        return isLoadOpenSuccess;
    }

    public static void setIsLoadOpenSuccess(boolean isLoadOpenSuccess) {
        LoadOpencvUtils.isLoadOpenSuccess = isLoadOpenSuccess;
    }

    /**
     * Any exception from File, such as one from a null path, is reported as a missing file.
     */
    public static boolean isFileExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * 判断文件夹是否存在,如果不存在则建立文件夹
     */
    public static boolean isDirExist(String dirPath) {
        File dir = new File(dirPath);
        // mkdir creates only the last directory, not missing parents, and its result is ignored;
        // false is still returned, so the caller treats the directory as absent.
        if (dir == null || !dir.exists()) {
            dir.mkdir();
            return false;
        }
        return true;
    }
}
