package cn.sharesdk.onekeyshare;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 标识一个用户自定义Logo，用于设定九宫格界面中，用户自定义项的显示图标和文字
 * */
public class CustomerLogo {
	/** logo图标 */
	public Bitmap logo;
	/** logo标签 */
	public String label;
	/** logo点击监听 */
	public View.OnClickListener listener;
}
