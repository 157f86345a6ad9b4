/*
 * Custom playback bar that drives a VideoView supplied from outside. relateVideoView or
 * relateVvWithPb must be called before start or any click, since every handler uses videoView.
 * start sets the source and registers onPrepared, which fills the total time and seek range,
 * installs size, completion and info listeners, and schedules a one-second timer task. That task
 * posts message 1000 to the handler, which copies the playback position into the seek bar, and
 * onProgressChanged then updates the current-time label. The fullscreen button rotates the screen
 * only for horizontal video and reports the switch to the MediaControllerListener.
 */
package com.garmelix.app.Moudle.VideoPlay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garmelix.app.R;

import java.util.Timer;
import java.util.TimerTask;

public class MediaController extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, MediaPlayer.OnPreparedListener {
    private VideoView videoView;
    private ProgressBar progressBar;
    private TextView media_current_time;
    private TextView media_total_time;
    private SeekBar media_seekBar;
    private ImageView media_play;
    private ImageView media_fullscreen;
    private Context context;
    /**
     * Stays false until the first video-size callback, so a fullscreen click before that never
     * changes orientation.
     */
    private boolean isHorizontal = false;//是否是横向的视频
    /**
     * Toggled by setFullScreen; starting at false means the first click takes the enter-fullscreen
     * branch.
     */
    private boolean fullscreen = false; //是否是全屏
    /**
     * One Timer for the view's lifetime; each onPrepared replaces its one-second task, which ends
     * when the view is detached.
     */
    private Timer timer = new Timer();
    /**
     * The task currently scheduled, kept so that onPrepared and onDetachedFromWindow can cancel
     * it.
     */
    private TimerTask tick;
    /**
     * Must be set before the fullscreen button is pressed, because setFullScreen calls it without
     * a null check.
     */
    private MediaControllerListener listener;


    public MediaController(@NonNull Context context) {
        super(context);
        loadRoot(context);
    }

    public MediaController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        loadRoot(context);
    }

    public MediaController(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadRoot(context);
    }

    /**
     * All three constructors come here, so the layout and click and seek listeners are set up
     * however the view is created.
     */
    private void loadRoot(Context context) {
        this.context = context;
        //加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.media_controller, this, true);
        // Inflating with attachToRoot true makes the layout a child of this FrameLayout and
        // returns this view, so the lookups in initView search that child tree.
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
    }

    /*
     * 自定义接口
     * */
    public void setMediaControllerListener(MediaControllerListener listener) {
        this.listener = listener;
    }

    public void relateVideoView(VideoView videoView) {
        this.videoView = videoView;
    }

    /*
     * 关联进度条和videoView
     * */
    public void relateVvWithPb(VideoView vv, ProgressBar pb) {
        // The ProgressBar is optional: after only relateVideoView it stays null and the info
        // listener skips hiding it.
        videoView = vv;
        progressBar = pb;
    }

    /**
     * onPrepared is registered only after the URI is set; the icon switches to pause at once,
     * before the video is ready.
     */
    public void start(String videoUrl) {
        videoView.setVideoURI(Uri.parse(videoUrl));
        videoView.setOnPreparedListener(this); //打开监听
        videoView.start();
        media_play.setImageResource(R.mipmap.media_pause);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.media_fullscreen:
                setFullScreen();
                break;
            case R.id.media_play:
                // Toggles on the VideoView's real playing state rather than a stored flag, so the
                // icon follows the player.
                if (videoView.isPlaying()) {
                    videoView.pause();
                    media_play.setImageResource(R.mipmap.media_play);
                } else {
                    videoView.start();
                    media_play.setImageResource(R.mipmap.media_pause);
                }
                break;
        }
    }

    /*
     * MediaPlayer.OnPreparedListener
     * */
    @Override
    public void onPrepared(MediaPlayer mp) {
        // Durations are in ms, and the seek bar max is the raw duration, so progress values are
        // positions in ms; for example, 95000 ms shows as 01:35.
        int[] time = getMinuteAndSecond(videoView.getDuration());
        media_seekBar.setMax(videoView.getDuration());
        media_total_time.setText(String.format("%02d:%02d", time[0], time[1]));

        //判断视频的显示宽度
        mp.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int w, int h) {
                int mVideoWidth = mp.getVideoWidth();
                int mVideoHeight = mp.getVideoHeight();
                // Any width at least equal to the height counts as horizontal: 1280x720 is, 720x1280
                // is not. A height of 0 (no video track yet) divides nothing.
                isHorizontal = mVideoWidth >= mVideoHeight;
            }
        });
        //视频播放完监听
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Fills the bar to the end and restores the play icon; the timer keeps running but
                // writes nothing while the video is not playing.
                media_seekBar.setProgress(videoView.getDuration());
                media_play.setImageResource(R.mipmap.media_play);
            }
        });
        //开始渲染画面时隐藏ProgressBar
        mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                // The progress bar stays visible until the first frame renders, not merely until
                // the video is prepared.
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                    //显示或者隐藏ProgressBar
                    if (progressBar != null && progressBar.isShown()) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
                // Returning false reports the info event as not handled here.
                return false;
            }
        });


        //创建对象,设置0时刻,延时time为0,每隔1000ms自动执行
        if (tick != null) {
            // Cancelling the previous task keeps a second onPrepared from leaving two ticks
            // running.
            tick.cancel();
        }
        tick = new TimerTask() {
            @Override
            public void run() {
                handler.sendEmptyMessage(1000);
            }
        };
        // The task runs on the Timer's own thread, which is why it only posts a message instead of
        // touching views.
        timer.schedule(tick, 0, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (tick != null) {
            tick.cancel();
        }
    }


    //    Handler订阅是异步的，订阅的是创建在主线程。
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                // Updates only while playing, so a paused video keeps its last bar position.
                if (videoView.isPlaying()) {
                    // setProgress fires onProgressChanged, which is how the current-time label
                    // advances each second.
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
        // Runs for both timer updates and user drags, so dragging shows the target time before the
        // seek happens.
        int[] time = getMinuteAndSecond(progress);
        media_current_time.setText(String.format("%02d:%02d", time[0], time[1]));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The seek waits until the finger lifts, and playback resumes even if the video had been
        // paused.
        videoView.seekTo(seekBar.getProgress());
        videoView.start();
        media_play.setImageResource(R.mipmap.media_pause);
    }

    /*
     * 辅助方法
     * */
    //获取时间
    private int[] getMinuteAndSecond(int mils) {
        // Integer division truncates: 125999 ms gives 2 min 5 s. Minutes are not capped, so
        // 3725000 ms shows as 62:05.
        int minute = mils / 1000 / 60;
        int second = mils / 1000 % 60;
        return new int[]{minute, second};
    }

    //设置全屏
    private void setFullScreen() {
        if (!fullscreen) {
            boolean isPlay = videoView.isPlaying();
            // Only horizontal videos rotate the screen; for portrait ones the listener is told but
            // the orientation is unchanged.
            if (isHorizontal) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            if (!isPlay) {
                videoView.pause();
            }
            // The host reacts through the listener; this view does not resize itself.
            listener.isFullScreen();
            fullscreen = true;
        } else {
            boolean isPlay = videoView.isPlaying();
            if (isHorizontal) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            if (!isPlay) {
                videoView.pause();
            }
            listener.isLittleScreen();
            fullscreen = false;
        }
    }

}
