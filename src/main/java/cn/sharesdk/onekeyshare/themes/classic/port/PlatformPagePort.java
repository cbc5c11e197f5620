/*
 * Portrait variant of the classic platform grid page. It requests portrait orientation before the
 * base page's onCreate runs, and it builds the portrait adapter for the platform list.
 */
package cn.sharesdk.onekeyshare.themes.classic.port;

import java.util.ArrayList;

import cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;
import cn.sharesdk.onekeyshare.themes.classic.PlatformPage;
import cn.sharesdk.onekeyshare.themes.classic.PlatformPageAdapter;

/** 九宫格界面，竖屏模式 */
public class PlatformPagePort extends PlatformPage {

	public PlatformPagePort(OnekeyShareThemeImpl impl) {
		super(impl);
	}

    @Override
	public void onCreate() {
		requestPortraitOrientation();
		super.onCreate();
	}

    @Override
	protected PlatformPageAdapter newAdapter(ArrayList<Object> platformList) {
		return new PlatformPageAdapterPort(this, platformList);
	}

}
