/*
 * Callbacks through which the player views report fullscreen and small-screen switches to their
 * host.
 */
package com.garmelix.app.Moudle.VideoPlay;

public interface MediaControllerListener {
    void isFullScreen();

    //    设置竖屏
    void isLittleScreen();

    //退出全屏activity
    void ActivityScreen();
}
