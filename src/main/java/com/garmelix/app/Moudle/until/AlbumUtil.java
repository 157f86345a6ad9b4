/*
 * Turns the picked image's Uri, taken from the result intent, into a local file path with
 * UriUtils.uri2File.
 */
package com.garmelix.app.Moudle.until;

import android.app.Activity;
import android.content.Intent;

import com.blankj.utilcode.util.UriUtils;

public class AlbumUtil {
    // 相册返回的图片 Uri 转成本地文件路径
    public static String handleImageOnKitKat(Activity activity, Intent data) {
        return UriUtils.uri2File(data.getData()).getPath();
    }
}
