/* Stand-in for GSYVideoPlayer's StandardGSYVideoPlayer (com.shuyu.gsyvideoplayer, not served by any
 * registry): a player frame with back, full-screen and lock buttons. There is no media engine here:
 * startPlayLogic counts the video as prepared and playing at once. Full window hides the status bar
 * and is left again through GSYVideoManager.backFromWindowFull. */
package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.listener.LockClickListener;
import com.shuyu.gsyvideoplayer.listener.VideoAllCallBack;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

public class StandardGSYVideoPlayer extends FrameLayout {

    public static final int STATE_NORMAL = 0;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 5;

    private final ImageView backButton;
    private final ImageView fullscreenButton;
    private final ImageView lockButton;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String url;
    private String title = "";
    private VideoAllCallBack videoAllCallBack;
    private LockClickListener lockClickListener;
    private boolean needLockFull;
    private boolean locked;
    private boolean fullWindow;
    private Activity fullWindowActivity;
    private int state = STATE_NORMAL;

    public StandardGSYVideoPlayer(Context context) {
        this(context, null);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardGSYVideoPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        backButton = new ImageView(context);
        addView(backButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.START));
        fullscreenButton = new ImageView(context);
        addView(fullscreenButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        lockButton = new ImageView(context);
        lockButton.setVisibility(GONE);
        lockButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stub only flips the flag and tells the listener. The library also hides the
                // player's controls while it is locked.
                locked = !locked;
                if (lockClickListener != null) {
                    lockClickListener.onClick(v, locked);
                }
            }
        });
        addView(lockButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.START));
    }

    /** Applied by GSYVideoOptionBuilder.build. */
    public void setUp(String url, String title) {
        this.url = url;
        this.title = title == null ? "" : title;
        state = STATE_NORMAL;
    }

    public void setVideoAllCallBack(VideoAllCallBack videoAllCallBack) {
        this.videoAllCallBack = videoAllCallBack;
    }

    public void setLockClickListener(LockClickListener lockClickListener) {
        this.lockClickListener = lockClickListener;
    }

    public void setNeedLockFull(boolean needLockFull) {
        this.needLockFull = needLockFull;
    }

    public void setEnlargeImageRes(int resId) {
        if (resId != 0) {
            fullscreenButton.setImageResource(resId);
        }
    }

    /** The player that is on screen: this one (full window reuses this view). */
    public StandardGSYVideoPlayer getCurrentPlayer() {
        return this;
    }

    public ImageView getBackButton() {
        return backButton;
    }

    public ImageView getFullscreenButton() {
        return fullscreenButton;
    }

    public void startPlayLogic() {
        if (url == null || url.isEmpty()) {
            return;
        }
        state = STATE_PLAYING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state == STATE_PLAYING && videoAllCallBack != null) {
                    videoAllCallBack.onPrepared(url, title, StandardGSYVideoPlayer.this);
                }
            }
        });
    }

    /**
     * Only the state flag changes here, since there is no media to pause, whereas the library
     * pauses the playing video.
     */
    public void onVideoPause() {
        if (state == STATE_PLAYING) {
            state = STATE_PAUSE;
        }
    }

    public void release() {
        // Clearing the handler drops an onPrepared post that has not run yet. Unlike the library,
        // nothing else is freed.
        state = STATE_NORMAL;
        handler.removeCallbacksAndMessages(null);
    }

    /** Shows the player full window; hideStatusBar hides the status bar meanwhile. */
    public StandardGSYVideoPlayer startWindowFullscreen(Context context, boolean hideActionBar, boolean hideStatusBar) {
        // Unlike the library, which makes a new player view in the window's content and returns
        // that copy, this stub leaves the view where it is, only flags full window and returns
        // itself. hideActionBar is ignored.
        fullWindow = true;
        if (context instanceof Activity && hideStatusBar) {
            fullWindowActivity = (Activity) context;
            fullWindowActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        lockButton.setVisibility(needLockFull ? VISIBLE : GONE);
        GSYVideoManager.setFullWindowPlayer(this);
        return this;
    }

    /** Called by GSYVideoManager.backFromWindowFull. */
    public void quitWindowFullscreen() {
        fullWindow = false;
        locked = false;
        lockButton.setVisibility(GONE);
        if (fullWindowActivity != null) {
            fullWindowActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            fullWindowActivity = null;
        }
        if (videoAllCallBack != null) {
            videoAllCallBack.onQuitFullscreen(url, title, this);
        }
    }

    /** Landscape enters full window, portrait leaves it, unless the screen is locked. */
    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
        if (locked) {
            return;
        }
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (!fullWindow) {
                startWindowFullscreen(activity, hideActionBar, hideStatusBar);
            }
        } else if (fullWindow) {
            GSYVideoManager.backFromWindowFull(activity);
        }
    }
}
