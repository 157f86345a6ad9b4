/*
 * Stand-in for youth's Banner view (com.youth.banner, 1.4 API), which no registry serves: a plain
 * view that shows the given images one at a time through the given ImageLoader, moves on by
 * itself every delay when auto-play is on, and reports a click with the shown image's position.
 * Its style, animation and indicator settings are taken and not drawn.
 */
package com.youth.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {
    private final ImageView imageView;
    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!images.isEmpty()) {
                show((current + 1) % images.size());
                postDelayed(this, delayTime);
            }
        }
    };
    private List<?> images = new ArrayList<>();
    private ImageLoader imageLoader;
    private OnBannerListener listener;
    private int delayTime = 2000;
    private boolean autoPlay = true;
    private int current;

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(v -> {
            if (listener != null && current < images.size()) {
                listener.OnBannerClick(current);
            }
        });
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setBannerStyle(int bannerStyle) {
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setBannerAnimation(Class<?> transformer) {
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        return this;
    }

    public Banner setImages(List<?> images) {
        this.images = images;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /** Shows the first image and, with auto-play, starts moving on. */
    public Banner start() {
        removeCallbacks(next);
        if (!images.isEmpty()) {
            show(0);
            if (autoPlay) {
                postDelayed(next, delayTime);
            }
        }
        return this;
    }

    private void show(int position) {
        current = position;
        imageLoader.displayImage(getContext(), images.get(position), imageView);
    }
}
