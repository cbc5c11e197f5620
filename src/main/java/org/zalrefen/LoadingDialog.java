/*
 * Modal loading dialog that uses the loading_dialog layout; touches outside it do not close it.
 */
package org.zalrefen;

import android.app.Dialog;
import android.content.Context;

import com.example.sglm.R;

/**
 * 加载中提示框
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context, R.style.KeyboardDialog);
		setContentView(R.layout.loading_dialog);
		setCanceledOnTouchOutside(false);
	}
}
