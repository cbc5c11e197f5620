// Stand-in for ShareSDK's onekeyshare module (not served): what the app's share code calls.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

/** 一键分享：收集分享内容，交给所选平台（未选时用第一个平台）分享 */
public class OnekeyShare {
	private String title;
	private String titleUrl;
	private String text;
	private String url;
	private String site;
	private String siteUrl;
	private boolean silent;
	private String platform;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	/** 是否直接分享（不显示编辑页） */
	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	/**
	 * Shares at once through the set platform, or the first listed one, never showing the real
	 * OnekeyShare's grid or edit page; silent is ignored.
	 */
	public void show(Context context) {
		Platform.ShareParams params = new Platform.ShareParams();
		params.setTitle(title);
		params.setTitleUrl(titleUrl);
		params.setText(text);
		params.setUrl(url);
		params.setSite(site);
		params.setSiteUrl(siteUrl);
		Platform target = platform != null ? ShareSDK.getPlatform(context, platform) : ShareSDK.getPlatformList()[0];
		new OnekeyShareThemeImpl(context).share(target, params);
	}
}
