/* Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served by any registry): keeps the
 * player that is shown full window, and leaves full window. */
package com.shuyu.gsyvideoplayer;

import android.content.Context;

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer;

public class GSYVideoManager {

    private static StandardGSYVideoPlayer fullWindowPlayer;

    public static void setFullWindowPlayer(StandardGSYVideoPlayer player) {
        fullWindowPlayer = player;
    }

    /** Leaves full window if a player is shown so; true when it was. */
    public static boolean backFromWindowFull(Context context) {
        StandardGSYVideoPlayer player = fullWindowPlayer;
        if (player == null) {
            return false;
        }
        fullWindowPlayer = null;
        player.quitWindowFullscreen();
        return true;
    }
}
