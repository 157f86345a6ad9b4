/*
 * Self-contained player view that inflates its own VideoView, spinner, seek bar and control panel,
 * and keeps the playback position across pauses. start sets the source and replaces the prepared
 * listener set in initView with onPrepared. onPrepared fills the time labels, seeks to the saved
 * position through starPlay, and starts the one-second seek-bar timer once the first frame
 * renders. The host must forward onPause, which saves the position, shows the spinner and stops
 * the timer, and onDestroy. Tapping the video toggles the control panel, and the fullscreen button
 * hides or restores the system bars and reports each switch through the MediaControllerListener.
 */
package com.garmelix.app.Moudle.VideoPlay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmelix.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class MediaView extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener, View.OnTouchListener {
    private static final String TAG = "MediaView";
    private VideoView videoView;
    private ProgressBar progressBar;
    private TextView media_current_time;
    private TextView media_total_time;
    private SeekBar media_seekBar;
    private ImageView media_play;
    private ImageView media_fullscreen;
    private RelativeLayout media_controller;
    private Context context;
    private boolean isHorizontal = false;//是否是横向的视频
    private boolean fullscreen = true; //为true时处于小屏状态，点击后进入全屏
    /**
     * Replaced by a new Timer each time rendering starts; stopSeekBar cancels whichever one it
     * currently holds.
     */
    private Timer timer;
    private MediaControllerListener listener;
    /**
     * Position in ms saved by onPause and sought to by starPlay; it is 0 until the first pause, so
     * playback first starts at the beginning.
     */
    private int progress;//播放进度
    /**
     * Set when onPause finds the video already stopped, and cleared by the play button or a seek;
     * while set, starPlay seeks without playing.
     */
    private boolean isPause = false;
    private android.widget.MediaController mediaController;
    /**
     * Read only by the prepared listener set in initView and never reassigned, so that listener
     * always seeks to 0 and starts.
     */
    private int position = 0;

    public MediaView(@NonNull Context context) {
        super(context);
        loadRoot(context);
    }

    public MediaView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadRoot(context);
    }

    public MediaView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadRoot(context);
    }

    private void loadRoot(Context context) {
        this.context = context;
        //加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.media_view, this, true);
        initView(view);
    }

    private void initView(View view) {
        media_play = view.findViewById(R.id.media_play);
        media_play.setOnClickListener(this);
        media_fullscreen = view.findViewById(R.id.media_fullscreen);
        media_fullscreen.setOnClickListener(this);
        media_total_time = view.findViewById(R.id.media_total_time);
        media_current_time = view.findViewById(R.id.media_current_time);
        media_seekBar = view.findViewById(R.id.media_seekbar);
        media_seekBar.setOnSeekBarChangeListener(this);
        progressBar = view.findViewById(R.id.media_pb);

        videoView = view.findViewById(R.id.media_video);
        // The listener returns false, so the touch still reaches the VideoView after the panel is
        // toggled.
        videoView.setOnTouchListener(this);
        //准备播放
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Applies only until start installs onPrepared in its place.
            public void onPrepared(MediaPlayer mp) {
                videoView.seekTo(position);//跳转到指定位置
                if (position == 0) {
                    videoView.start();//开始播放
                } else {
                    videoView.pause();
                }
            }
        });
        //实现视频循环播放
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            public void onCompletion(MediaPlayer mp) {
                if (mp.isPlaying()) {
                    mp.reset();//重置视图并且让对象再次start
                    mp.start();
                    mp.setLooping(true);//设置播放形式为无休止,循环
                }
            }
        });

        media_controller = view.findViewById(R.id.media_controller);
    }

    //自定义接口
    public void setFullScreenListener(MediaControllerListener listener) {
        this.listener = listener;
    }

    /**
     * Does not start playback itself; onPrepared does that through starPlay once the source is
     * ready.
     */
    public void start(String videoUrl) {
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setOnPreparedListener(this); /*//打开监听*/

    }

    public void onPause() {
//      正在播放则暂停并更新图标，否则标记为暂停状态；随后记录当前播放进度
        if (videoView.isPlaying()) {
            videoView.pause();
            media_play.setImageResource(R.mipmap.media_play);
        } else {
            isPause = true;
        }
        // Saved so that starPlay can seek back here the next time onPrepared runs.
        progress = videoView.getCurrentPosition();
        // The spinner is hidden again by the next onPrepared.
        progressBar.setVisibility(View.VISIBLE);
        stopSeekBar();
    }


    /**
     * Stops playback, cancels the timer and drops any ticks still queued, so none of them reaches
     * handleMessage after teardown.
     */
    public void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
        }
        //停止进度条紧监听
        stopSeekBar();
        //清除所有订阅
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.media_fullscreen:
                setFullScreen();
                break;
            case R.id.media_play:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    media_play.setImageResource(R.mipmap.media_play);
                } else {
                    videoView.start();
                    // Clearing isPause means a later onPrepared resumes playing instead of staying
                    // paused.
                    isPause = false;
                    media_play.setImageResource(R.mipmap.media_pause);
                }
                break;
        }
    }

    //    MediaPlayer.OnPreparedListener  准备监听
    @Override
    public void onPrepared(MediaPlayer mp) {
        // The spinner is hidden as soon as the video is prepared, whereas MediaController waits
        // for the first rendered frame.
        if (progressBar != null && progressBar.isShown()) {
            progressBar.setVisibility(View.GONE);
        }
        int[] time = getMinuteAndSecond(videoView.getDuration());
        media_seekBar.setMax(videoView.getDuration());
        media_total_time.setText(String.format("%02d:%02d", time[0], time[1]));
        //设置播放到指定的位置
        starPlay();
        //判断视频的显示宽度，将视频的方向设置为自动获取，
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int w, int h) {
                int mVideoWidth = mp.getVideoWidth();
                int mVideoHeight = mp.getVideoHeight();
                // 1280x720 is horizontal, 720x1280 is not; a height of 0 divides nothing.
                isHorizontal = mVideoWidth >= mVideoHeight;//获取视频的播放方向
            }
        });

        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Rewinds to 0 and shows the play icon, leaving the video stopped at its start.
                videoView.seekTo(0);
                media_seekBar.setProgress(0);
                media_play.setImageResource(R.mipmap.media_play);
            }
        });

        //视频播放监听
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    // The seek-bar timer starts only once frames are rendering; each render-start
                    // event creates a new Timer.
                    updateSeekBar();
                }
                return false;
            }
        });

    }

    //    Handler订阅是异步的，订阅的是创建在主线程。
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                if (videoView.isPlaying()) {
                    // setProgress also fires onProgressChanged, which updates the current-time
                    // label.
                    media_seekBar.setProgress(videoView.getCurrentPosition());
                }
            }
        }
    };

    /*
     * SeekBar.OnSeekBarChangeListener
     * */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        int[] time = getMinuteAndSecond(progress);
        media_current_time.setText(String.format("%02d:%02d", time[0], time[1]));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Pausing during the drag stops timer updates, which write only while playing, from moving
        // the thumb under the user's finger.
        videoView.pause();
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks on release and always resumes playing, so isPause is cleared to match.
        videoView.seekTo(seekBar.getProgress());
        videoView.start();
        isPause = false;
        media_play.setImageResource(R.mipmap.media_pause);
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (view == videoView) {
            if (media_controller.getVisibility() == View.VISIBLE) {
                media_controller.setVisibility(View.GONE);
            } else {
                media_controller.setVisibility(View.VISIBLE);
            }
        }
        // Returning false reports the touch as not consumed, so the VideoView handles it as well.
        return false;
    }

    /*
     * 辅助方法
     * */
    //恢复播放时调用
    private void starPlay() {
        // Seeks before checking isPause, so even a paused resume lands on the saved position.
        videoView.seekTo(progress);
        if (isPause) {
            return;
        } else {
            videoView.start();
            media_play.setImageResource(R.mipmap.media_pause);
        }
    }

    //获取时间
    private int[] getMinuteAndSecond(int mils) {
        // Truncates to whole seconds first: 125999 ms gives 125 s, shown as 02:05.
        int totalSecond = mils / 1000;
        int minute = totalSecond / 60;
        int second = totalSecond % 60;
        return new int[]{minute, second};
    }

    //设置全屏
    private void setFullScreen() {
        boolean isPlay;
        //当前为小屏，进入全屏
        if (fullscreen) {
            // This branch runs while fullscreen is true, which here means small-screen, so it
            // enters fullscreen.
            isPlay = videoView.isPlaying();
            if (isHorizontal) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if (!isPlay) {
                videoView.pause();
            }
            hideSystemNavigationBar();/*//隐藏系统栏*/
            media_fullscreen.setImageResource(R.mipmap.media_fullexit);/*//设置全屏控制图标*/
            listener.isFullScreen();
            fullscreen = false;
        } else {
            // When leaving fullscreen the listener hears isFullScreen first, then isLittleScreen
            // below.
            listener.isFullScreen();
            isPlay = videoView.isPlaying();
            if (isHorizontal) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (!isPlay) {
                videoView.pause();
            }
            showSystemNavigationBar();/*//显示系统栏*/
            media_fullscreen.setImageResource(R.mipmap.media_fullscreen);/*//设置全屏控制图标*/
            listener.isLittleScreen();
            fullscreen = true;
        }
    }


    //创建对象,延时1000ms后开始,每隔1000ms自动刷新进度条
    private void updateSeekBar() {
        // A fresh Timer is needed each call, because a cancelled Timer cannot schedule tasks
        // again.
        timer = new Timer();
        // Delay 1000 ms and period 1000 ms: the first tick comes one second after rendering
        // starts.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1000);
            }
        }, 1000, 1000);
    }

    //当视频播放暂停或者结束时调用此方法
    private void stopSeekBar() {
        if (timer != null) {
            // Cancelling the Timer discards all its scheduled tasks and lets its thread end.
            timer.cancel();
        }
    }

    //隐藏状态栏
    private void hideSystemNavigationBar() {
        Window window = ((Activity) context).getWindow();
        // API levels 12 to 18 set View.GONE as the decor view's visibility flags, 19 and up use
        // sticky immersive mode, and 11 and below are left unchanged.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            View v = window.getDecorView();
            v.setSystemUiVisibility(View.GONE);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Sticky immersive mode keeps the status and navigation bars hidden, showing them only
            // briefly after a swipe from the edge.
            View decorView = window.getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /*
     * 显示状态栏
     * */
    private void showSystemNavigationBar() {
        Window window = ((Activity) context).getWindow();
        // Clears the translucent-status flag that hideSystemNavigationBar adds on level 19 and up,
        // then resets the UI flags on every level so the bars reappear.
        if (Build.VERSION.SDK_INT >= 19) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }
        View decorView = window.getDecorView();
        int uiOptions = View.SYSTEM_UI_FLAG_VISIBLE;
        decorView.setSystemUiVisibility(uiOptions);
    }

}
