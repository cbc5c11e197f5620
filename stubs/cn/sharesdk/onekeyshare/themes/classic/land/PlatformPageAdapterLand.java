// Stand-in for ShareSDK's onekeyshare module (not served): what the app's share code calls.
package cn.sharesdk.onekeyshare.themes.classic.land;

import java.util.ArrayList;

import cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

/** 九宫格平台列表，横屏模式 */
public class PlatformPageAdapterLand extends PlatformPageAdapter {

	public PlatformPageAdapterLand(PlatformPage page, ArrayList<Object> platformList) {
		super(page, platformList);
	}

}
