// Stand-in for ShareSDK's onekeyshare module (not served): what the app's share code calls.
package cn.sharesdk.onekeyshare.themes.classic;

import java.util.ArrayList;

/** 九宫格界面的平台列表 */
public class PlatformPageAdapter {
	protected final PlatformPage page;
	protected final ArrayList<Object> platformList;

	public PlatformPageAdapter(PlatformPage page, ArrayList<Object> platformList) {
		this.page = page;
		this.platformList = platformList;
	}
}
