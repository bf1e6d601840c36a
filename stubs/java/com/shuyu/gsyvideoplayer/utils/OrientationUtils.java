/* Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served by any registry): turns the
 * activity to landscape for full-screen video and back to portrait. Sensor-driven rotation is not
 * simulated; setEnable only records whether it would be allowed. */
package com.shuyu.gsyvideoplayer.utils;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class OrientationUtils {

    private final Activity activity;
    private final StandardGSYVideoPlayer player;
    private boolean enable = true;
    private boolean landscape;

    public OrientationUtils(Activity activity, StandardGSYVideoPlayer player) {
        this.activity = activity;
        this.player = player;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** The full-screen button: portrait goes to landscape, landscape back to portrait. */
    public void resolveByClick() {
        landscape = !landscape;
        activity.setRequestedOrientation(landscape
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /** Back to portrait if the video turned the screen. */
    public void backToProtVideo() {
        if (landscape) {
            landscape = false;
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void releaseListener() {
        enable = false;
    }
}
