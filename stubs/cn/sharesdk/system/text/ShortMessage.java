// Stand-in for the ShareSDK client (not served): names the ShortMessage platform.
package cn.sharesdk.system.text;

public class ShortMessage {
    public static final String NAME = "ShortMessage";
}
