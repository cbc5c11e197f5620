// Stand-in for ShareSDK's onekeyshare module (not served): what the app's share code calls.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import java.util.HashMap;

/** 执行分享并提示结果 */
public class OnekeyShareThemeImpl implements PlatformActionListener {
	private final Context context;

	public OnekeyShareThemeImpl(Context context) {
		this.context = context;
	}

	public void share(Platform platform, Platform.ShareParams params) {
		platform.setPlatformActionListener(this);
		platform.share(params);
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onError(Platform platform, int action, Throwable t) {
		Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onCancel(Platform platform, int action) {
		Toast.makeText(context, "分享已取消", Toast.LENGTH_SHORT).show();
	}
}
