/*
 * Static helpers that create and show a spinner-style, non-cancelable wait dialog, return it to
 * the caller, and later hide it.
 */
package com.garmelix.app.view.custom;

import android.app.ProgressDialog;
import android.content.Context;

public class Progress_dialog {
    public static ProgressDialog PRDialog(Context context) {
        ProgressDialog m_pDialog = new ProgressDialog(context);
        // 设置进度条风格，风格为圆形，旋转的
        m_pDialog
                .setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 提示信息
        m_pDialog.setMessage("请稍等。。。");
        // 设置ProgressDialog 的进度条是否不明确
        m_pDialog.setIndeterminate(false);
        // 设置ProgressDialog 是否可以按退回键取消
        m_pDialog.setCancelable(false);
        // 让ProgressDialog显示
        m_pDialog.show();
        return m_pDialog;
    }

    /**
     * hide() keeps the dialog instance, so the caller can show the same dialog again.
     */
    public static void HidePdialog(ProgressDialog m_pDialog) {
        m_pDialog.hide();
    }
}
