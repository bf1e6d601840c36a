/* Stand-in for ShareSDK (cn.sharesdk, not served by any registry): WeChat Moments (share to the timeline). */
package cn.sharesdk.wechat.moments;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.wechat.utils.WechatClientNotExistException;

public class WechatMoments extends Platform {

    public static final String NAME = "WechatMoments";

    public WechatMoments(Context context) {
        super(context, NAME, 5);
    }

    @Override
    protected String clientPackage() {
        return "com.tencent.mm";
    }

    @Override
    protected Throwable clientMissing() {
        return new WechatClientNotExistException();
    }
}
