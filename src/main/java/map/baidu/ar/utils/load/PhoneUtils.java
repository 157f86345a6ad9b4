/*
 * Returns the device's preferred ABI, the first entry of Build.SUPPORTED_ABIS, or an empty string
 * if there is none.
 */
package map.baidu.ar.utils.load;

import android.os.Build;

/**
 * 手机信息
 */
public class PhoneUtils {

    /**
     * cpu类型: 设备首选的ABI, 如 arm64-v8a、armeabi-v7a、x86_64
     */
    public static String getCpuType() {
        String[] abis = Build.SUPPORTED_ABIS;
        return abis != null && abis.length > 0 ? abis[0] : "";
    }
}
