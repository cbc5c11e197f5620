// Stand-in for ShareSDK's onekeyshare module (not served): what the app's share code calls.
package cn.sharesdk.onekeyshare.themes.classic;

import java.util.ArrayList;
import java.util.Arrays;

import cn.sharesdk.framework.ShareSDK;

import cn.sharesdk.onekeyshare.OnekeyShareThemeImpl;

/** 九宫格界面：列出可分享的平台 */
public abstract class PlatformPage {
	protected final OnekeyShareThemeImpl impl;
	protected boolean landscape;
	protected PlatformPageAdapter adapter;

	public PlatformPage(OnekeyShareThemeImpl impl) {
		this.impl = impl;
	}

	public void onCreate() {
		adapter = newAdapter(new ArrayList<Object>(Arrays.asList(ShareSDK.getPlatformList())));
	}

	/**
	 * Only sets the flag here, while the real page also changes the activity's requested
	 * orientation.
	 */
	protected void requestLandscapeOrientation() {
		landscape = true;
	}

	protected void requestPortraitOrientation() {
		landscape = false;
	}

	protected abstract PlatformPageAdapter newAdapter(ArrayList<Object> platformList);
}
