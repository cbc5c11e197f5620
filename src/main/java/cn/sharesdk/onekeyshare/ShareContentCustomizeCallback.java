/*
 * Callback through which share parameters can be edited for a given platform before sharing.
 */
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

/** 对社交平台视屏内容针对指定平台做特定内容的编辑 */
public interface ShareContentCustomizeCallback {
	 void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
