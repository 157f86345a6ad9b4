/*
 * Shows a short toast centred on screen and returns it, already showing, so the caller can keep or
 * cancel it.
 */
package com.garmelix.app.Moudle.net;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastClas {
    public static Toast Center(Context context,String content){
        Toast toast = Toast.makeText(context, content, Toast.LENGTH_SHORT);
        //第一个参数Gravity.CENTER是设置Toast的显示位置，第二个和第三个是方便位置进行的操作，不用设值0
        toast.setGravity(Gravity.CENTER,0,0);
        toast.show();
        return toast;
    }
}
