/*
 * Countdown for the get-code button. Each tick disables the text view and shows the whole seconds
 * left. Finishing re-enables it, restores its label and, for the latest timer only, clears
 * NumberCode.
 */
package com.garmelix.app.Moudle.until;

import android.os.CountDownTimer;
import android.widget.TextView;

// 获取验证码按钮倒计时; 倒计时结束验证码失效
public class CountDownTimerUtils extends CountDownTimer {
    public static String NumberCode;
    // 最近一次获取验证码的倒计时: 验证码只随它结束而失效
    private static CountDownTimerUtils latest;
    private final TextView mTextView;

    public CountDownTimerUtils(TextView textView, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        this.mTextView = textView;
        latest = this;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        mTextView.setEnabled(false);
        // Integer division floors, so 59999 ms left shows 59s.
        mTextView.setText(millisUntilFinished / 1000 + "s");
    }

    @Override
    public void onFinish() {
        mTextView.setEnabled(true);
        mTextView.setText("获取验证码");
        // When an older timer finishes after a newer one has started, the newer code stays valid.
        if (latest == this) {
            NumberCode = null;
        }
    }
}
