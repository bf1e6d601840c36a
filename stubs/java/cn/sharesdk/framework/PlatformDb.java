/* Stand-in for ShareSDK (cn.sharesdk, not served by any registry): the account data a platform login stored. */
package cn.sharesdk.framework;

public class PlatformDb {

    private String token;
    private String userId;
    private String userIcon;
    private String userGender;
    private String userName;

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserGender() {
        return userGender;
    }

    public String getUserName() {
        return userName;
    }

    void removeAccount() {
        token = null;
        userId = null;
        userIcon = null;
        userGender = null;
        userName = null;
    }
}
