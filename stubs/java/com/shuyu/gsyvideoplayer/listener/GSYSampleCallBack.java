/* Stand-in for GSYVideoPlayer (com.shuyu.gsyvideoplayer, not served by any registry): a callback with
 * empty handlers, to override the ones wanted. */
package com.shuyu.gsyvideoplayer.listener;

public class GSYSampleCallBack implements VideoAllCallBack {

    @Override
    public void onPrepared(String url, Object... objects) {
    }

    @Override
    public void onQuitFullscreen(String url, Object... objects) {
    }
}
