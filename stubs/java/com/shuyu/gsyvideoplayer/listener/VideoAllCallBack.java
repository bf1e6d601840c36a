/* Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served by any registry): player events
 * the app listens to. objects[0] is the title and objects[1] the player. */
package com.shuyu.gsyvideoplayer.listener;

public interface VideoAllCallBack {

    void onPrepared(String url, Object... objects);

    void onQuitFullscreen(String url, Object... objects);
}
