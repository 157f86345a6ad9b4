/* Stand-in for youth's banner image loader (com.youth.banner.loader), which no registry serves: the app shows each image through it. */
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
