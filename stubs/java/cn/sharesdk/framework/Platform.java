/* Stand-in for ShareSDK (cn.sharesdk, not served by any registry): a login and share target. Logging in and sharing go through the
 * platform's own client app. When the client is not installed the listener gets onError with a
 * <Client>ClientNotExistException; when it is installed the stand-in cannot drive it and the listener
 * gets onCancel, as when the user backs out. */
package cn.sharesdk.framework;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    private final Context context;
    private final String name;
    private final int id;
    private final PlatformDb db = new PlatformDb();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private PlatformActionListener listener;
    private boolean sso = true;

    protected Platform(Context context, String name, int id) {
        this.context = context;
        this.name = name;
        this.id = id;
    }

    /** Package of the client app this platform needs. */
    protected abstract String clientPackage();

    /** The error reported when the client app is missing. */
    protected abstract Throwable clientMissing();

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.getToken() != null && !db.getToken().isEmpty();
    }

    public void removeAccount(boolean removeCookie) {
        db.removeAccount();
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** false means single sign-on through the client app is used. */
    public void SSOSetting(boolean disable) {
        sso = !disable;
    }

    public void showUser(String account) {
        answer(ACTION_USER_INFOR);
    }

    public void share(ShareParams params) {
        answer(ACTION_SHARE);
    }

    private boolean clientInstalled() {
        if (context == null) return false;
        try {
            context.getPackageManager().getPackageInfo(clientPackage(), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Answers on the next main-loop turn, so a listener set right after the call still hears it. */
    private void answer(final int action) {
        final boolean installed = clientInstalled();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                if (installed) {
                    listener.onCancel(Platform.this, action);
                } else {
                    listener.onError(Platform.this, action, clientMissing());
                }
            }
        });
    }

    public static class ShareParams {
        private int shareType;
        private String text;
        private String title;
        private String titleUrl;
        private String url;
        private String imageUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
