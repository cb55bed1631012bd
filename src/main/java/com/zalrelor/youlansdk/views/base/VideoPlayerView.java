/*
 * Plays one ad video in a VideoView with a mute toggle at the bottom left, a close button at the
 * top right and a progress bar under the video. MediaPlayer callbacks feed an
 * AdMediaPlayerListener. onPrepared reports the duration on a fresh start and starts a
 * ProgressTracker thread, which samples the position every 100ms and posts percentages back.
 * Completion, error and detaching each stop that thread. playbackPosition is shared: the tracker
 * writes it, playUrl resets it, and onPrepared reads it to choose between a fresh start and a
 * seek. Muting reaches the VideoView's internal MediaPlayer by reflection.
 */
package com.zalrelor.youlansdk.views.base;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.zalrelor.youlansdk.utils.Logger;
import com.zalrelor.youlansdk.utils.ResourceIds;
import com.zalrelor.youlansdk.utils.Utils;

import java.lang.reflect.Field;

public class VideoPlayerView extends RelativeLayout implements MediaPlayer.OnCompletionListener,
                                                               MediaPlayer.OnErrorListener,
                                                               MediaPlayer.OnPreparedListener,
                                                               SurfaceHolder.Callback {

    VideoView videoView;
    ProgressTracker progressTracker;
    ImageView closeButton;
    ImageView soundButton;
    ProgressBar progressBar;
    /**
     * Milliseconds into the video, written by the ProgressTracker from its own thread. Zero marks
     * a fresh start in onPrepared; any larger value is sought to when the player is prepared
     * again.
     */
    int playbackPosition;
    int videoWidth = 0;
    int videoHeight = 0;
    /**
     * Current mute state; onPrepared applies it again, because volume set before preparation has
     * no player to act on.
     */
    boolean muted;
    boolean showCloseButton = true, showSoundButton = true, showProgress = true;

    AdMediaPlayerListener listener;
    LinearLayout container;

    public VideoPlayerView (Context context) {
        this(context, null);
    }

    public VideoPlayerView (Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    /**
     * The container stacks the video holder over the progress bar. The buttons go inside the
     * holder so they overlay the video's corners.
     */
    private void initViews (Context context) {
        setBackgroundColor(Color.BLACK);
        // container
        container = new LinearLayout(context);
        container.setId(Utils.generateViewId());
        container.setOrientation(LinearLayout.VERTICAL);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        addView(container, layoutParams);

        // video view
        RelativeLayout vidHolder = new RelativeLayout(context);
        LinearLayout.LayoutParams vidPanelLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        vidPanelLayoutParams.gravity = Gravity.TOP;
        vidPanelLayoutParams.weight = 1;
        container.addView(vidHolder, vidPanelLayoutParams);

        // progress bar
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setMinimumHeight(15);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        LinearLayout.LayoutParams progressLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                15);
        progressLP.weight = 1;
        progressLP.gravity = Gravity.BOTTOM;
        container.addView(progressBar, progressLP);
        videoView = new VideoView(context);
        videoView.setId(Utils.generateViewId());
        LayoutParams videoPlayerLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        videoPlayerLayoutParams.addRule(CENTER_IN_PARENT);
        vidHolder.addView(videoView, videoPlayerLayoutParams);
        videoView.setOnCompletionListener(this);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.getHolder().addCallback(this);

        //sound button
        final int soundBtnSize = Utils.dip2px(getContext(), 30);
        soundButton = new ImageView(context);
        LayoutParams soundBtnLp = new LayoutParams(soundBtnSize, soundBtnSize);
        soundBtnLp.addRule(ALIGN_PARENT_BOTTOM);
        soundBtnLp.addRule(ALIGN_PARENT_LEFT);
        // Runs after soundButton is created but before it is added, because setMute sets the
        // button's image.
        setMute(false);
        vidHolder.addView(soundButton, soundBtnLp);
        soundButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setMute(!muted);
            }
        });

        //close button
        final int closeBtnSize = Utils.dip2px(getContext(), 30);
        closeButton = new ImageView(context);
        LayoutParams closeLp = new LayoutParams(closeBtnSize, closeBtnSize);
        closeLp.addRule(ALIGN_PARENT_TOP);
        closeLp.addRule(ALIGN_PARENT_RIGHT);
        int resId = ResourceIds.getDrawableId(getContext(), "ylsdk_close_button");
        closeButton.setImageResource(resId);
        vidHolder.addView(closeButton, closeLp);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only detaches this view, and onDetachedFromWindow then stops tracking
                // and playback. The listener is not told.
                removeFromParent(VideoPlayerView.this);
            }
        });
    }

    /**
     * Continues after pausePlayback. playbackPosition is kept, so if the player is prepared again,
     * onPrepared seeks back to it.
     */
    public void startPlayback () {
        videoView.start();
        videoView.resume();
    }

    /**
     * Called with 100 by onCompletion and by the tracker's posted Runnable with the computed
     * percent.
     */
    public void reportProgress(int progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    public void removeFromParent (View view) {
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    public void playUrl(String url) {
        // Resetting the position makes onPrepared treat this as a fresh start: it reports the
        // duration and skips the seek.
        this.playbackPosition = 0;
        videoView.setVideoURI(Uri.parse(url));
        videoView.start();
    }

    public void pausePlayback () {
        videoView.pause();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onCompletion();
        }
        if (progressTracker != null) {
            progressTracker.stopTracking();
        }
        reportProgress(100);
        progressBar.setProgress(100);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (progressTracker != null) {
            progressTracker.stopTracking();
        }
        videoView.stopPlayback();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (listener != null) {
            String errStr = "UNKNOW";
            switch (extra) {
                case MediaPlayer.MEDIA_ERROR_IO:
                    errStr = "File or network related operation errors";
                    break;
                case MediaPlayer.MEDIA_ERROR_MALFORMED:
                    errStr = "Bitstream is not conforming to the related coding standard or file spec";
                    break;
                case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
                    errStr = "Some operation takes too long to complete, usually more than 3-5 seconds";
                    break;
                case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
                    errStr = "the media framework does not support the file";
                    break;
            }
            listener.onError(what, errStr);
        }
        if (progressTracker != null) {
            progressTracker.stopTracking();
        }
        // True marks the error handled, so the VideoView reports no completion after it and a
        // failed video is not taken as watched.
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        //report the duration when playback starts from the beginning
        if (playbackPosition == 0) {
            if (listener != null) {
                try {
                    listener.onPlayStarted(mp.getDuration());
                } catch (Exception e) {
                    Logger.logError(VideoPlayerView.class, e);
                }
            }
        }
        setMute(muted);
        videoWidth = mp.getVideoWidth();
        videoHeight = mp.getVideoHeight();
        if (progressTracker != null) {
            progressTracker.stopTracking();
        }
        if (playbackPosition > 0) {
            videoView.seekTo(playbackPosition);
        }
        progressTracker = new ProgressTracker(this);
        progressTracker.start();
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        return super.onSaveInstanceState();
    }

    public void setAdMediaPlayerListener (AdMediaPlayerListener listener) { this.listener = listener; }

    public void setMute(boolean muted) {
        this.muted = muted;
        setVolume(muted ? 0.0f : 1.0f);
        int resId = ResourceIds.getDrawableId(getContext(), muted ? "ylsdk_sound_off" : "ylsdk_sound_on");
        soundButton.setImageResource(resId);
    }

    public void setShowCloseButton(boolean showCloseButton) {
        this.showCloseButton = showCloseButton;
        if (closeButton != null) {
            closeButton.setVisibility(this.showCloseButton ? VISIBLE : GONE);
        }
    }

    public void setShowProgress(boolean showProgress) {
        this.showProgress = showProgress;
        progressBar.setVisibility(this.showProgress ? VISIBLE : GONE);
    }


    public void setShowSoundButton(boolean showSoundButton) {
        this.showSoundButton = showSoundButton;
        soundButton.setVisibility(this.showSoundButton ? VISIBLE : GONE);
    }

    /**
     * Reflection reads the private mMediaPlayer field of android.widget.VideoView. Before
     * preparation that field is null and nothing changes, which is why onPrepared calls setMute
     * again. Any failure, such as a missing field, is swallowed and the volume stays as it was.
     */
    public void setVolume(float level) {
        try {
            // VideoView keeps its MediaPlayer private, so it is read by reflection
            Field f = Class.forName("android.widget.VideoView")
                    .getDeclaredField("mMediaPlayer");
            f.setAccessible(true);
            if (videoView == null) {
                // not yet playing
                return;
            }
            MediaPlayer mPlayer = (MediaPlayer) f.get(videoView);
            if (mPlayer != null) {
                // may be null if not yet started
                mPlayer.setVolume(level, level);
            }
        } catch (Exception e) {
            // ignore all errors
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * onPlayStarted receives the duration in milliseconds, onProgress a percent, and onError the
     * what code with a text picked from extra.
     */
    public interface AdMediaPlayerListener {
        void onCompletion();
        void onPlayStarted(int videoDuration);
        void onError(int err, String errMsg);
        void onProgress(int percent);
    }

    /**
     * A polling thread. Its Handler is created on the thread that constructs the tracker, so the
     * progress updates it posts run there.
     */
    public static class ProgressTracker extends Thread {

        /**
         * Volatile because stopTracking is called from another thread while run reads the flag on
         * this one; the loop ends within about 100ms of a stop.
         */
        volatile boolean running = false;
        VideoPlayerView owner;
        final Handler handler = new Handler();

        public ProgressTracker (VideoPlayerView parent) {
            this.owner = parent;
        }

        public void stopTracking () {
            this.running = false;
        }


        @Override
        public void run() {
            while (running) {
                try {
                    if (this.owner.videoView != null && this.owner.videoView.isPlaying()) {
                        final int duration = this.owner.videoView.getDuration();
                        if (duration > 0) {
                            this.owner.playbackPosition = this.owner.videoView.getCurrentPosition();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    int progress = owner.playbackPosition * 100 / duration;
                                    owner.reportProgress(progress);
                                    owner.progressBar.setProgress(progress);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    //do nothing
                }
                //sleep 100ms after a check
                try {
                    Thread.sleep(100L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public synchronized void start() {
            running = true;
            super.start();
        }
    }
}
