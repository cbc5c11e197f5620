// Stand-in for the ShareSDK client (not served): the authorised account of a platform.
package cn.sharesdk.framework;

public class PlatformDb {
    String userId;
    String token;

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }
}
