// Stand-in for the ShareSDK client (not served): names the QZone platform.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
