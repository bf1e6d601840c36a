/* Stand-in for ShareSDK (cn.sharesdk, not served by any registry): looks platforms up by name. */
package cn.sharesdk.framework;

import android.app.Application;
import android.content.Context;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

    private static final Map<String, Platform> PLATFORMS = new HashMap<>();

    /** The platform called name (Wechat.NAME, WechatMoments.NAME or QQ.NAME), else null. */
    public static synchronized Platform getPlatform(String name) {
        Platform p = PLATFORMS.get(name);
        if (p == null) {
            Context context = appContext();
            if (Wechat.NAME.equals(name)) {
                p = new Wechat(context);
            } else if (WechatMoments.NAME.equals(name)) {
                p = new WechatMoments(context);
            } else if (QQ.NAME.equals(name)) {
                p = new QQ(context);
            } else {
                return null;
            }
            PLATFORMS.put(name, p);
        }
        return p;
    }

    private static Context appContext() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
