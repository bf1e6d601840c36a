/* Stand-in for ShareSDK (cn.sharesdk, not served by any registry): QQ. */
package cn.sharesdk.tencent.qq;

import android.content.Context;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

    public static final String NAME = "QQ";

    public QQ(Context context) {
        super(context, NAME, 7);
    }

    @Override
    protected String clientPackage() {
        return "com.tencent.mobileqq";
    }

    @Override
    protected Throwable clientMissing() {
        return new QQClientNotExistException();
    }
}
