/*
 * Builds an alert dialog in code rather than from a layout file. A Builder gathers the title,
 * message, cancelable flag and two button texts with their listeners; its setters return the
 * Builder so they chain. create then lays out a white vertical panel with an optional bold title,
 * the message and a row of two equal-width buttons. Each button reports its DialogInterface
 * constant to its own listener.
 */
package org.zalrefen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.sglm.R;

import org.util.DensityUtil;

/**
 * 提示框: optional title, a message and two buttons; each button calls its listener, then closes.
 */
public class CustomAlertDialog extends Dialog {

	public CustomAlertDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {
		private Context context;
		private String title;
		private String message;
		/**
		 * Defaults to true, so the back key closes the dialog unless setCancelable(false) is
		 * called.
		 */
		private boolean cancelable = true;
		private String positiveText, negativeText;
		private OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Builder setPositiveButton(String text, OnClickListener listener) {
			positiveText = text;
			positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(String text, OnClickListener listener) {
			negativeText = text;
			negativeListener = listener;
			return this;
		}

		public CustomAlertDialog create() {
			final CustomAlertDialog dialog = new CustomAlertDialog(context, R.style.KeyboardDialog);
			// 16dp is converted once and reused as the padding of the title and the message.
			int pad = DensityUtil.dip2px(context, 16);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);
			layout.setBackgroundColor(Color.WHITE);
			// A 280dp minimum width stops a short message from shrinking the dialog to the width
			// of its text.
			layout.setMinimumWidth(DensityUtil.dip2px(context, 280));
			// The title view is added only when setTitle received non-null text; the message view
			// is always added, even when no message was set.
			if (title != null) {
				TextView tvTitle = new TextView(context);
				tvTitle.setText(title);
				tvTitle.setTextSize(18);
				tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
				tvTitle.setTextColor(Color.parseColor("#333333"));
				tvTitle.setGravity(Gravity.CENTER);
				tvTitle.setPadding(pad, pad, pad, 0);
				layout.addView(tvTitle);
			}
			TextView tvMessage = new TextView(context);
			tvMessage.setText(message);
			tvMessage.setTextSize(16);
			tvMessage.setTextColor(Color.parseColor("#555555"));
			tvMessage.setGravity(Gravity.CENTER);
			tvMessage.setPadding(pad, pad, pad, pad);
			layout.addView(tvMessage);
			LinearLayout buttons = new LinearLayout(context);
			// Both buttons get width 0 and weight 1, so they split the row evenly; the positive
			// button sits on the left in grey, the negative on the right in green.
			buttons.addView(button(dialog, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE, "#888888"),
					new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			buttons.addView(button(dialog, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE, "#3BB36C"),
					new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			layout.addView(buttons);
			dialog.setContentView(layout);
			dialog.setCancelable(cancelable);
			return dialog;
		}

		/**
		 * The listener is invoked directly on click, so each button needs a non-null listener from
		 * its setter before create is called.
		 */
		private Button button(final Dialog dialog, String text, final OnClickListener listener, final int which, String color) {
			Button button = new Button(context);
			button.setText(text);
			button.setTextColor(Color.parseColor(color));
			button.setBackgroundColor(Color.parseColor("#F2F2F2"));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(dialog, which);
					// Dismissal runs after the callback, so the listener still sees the dialog
					// showing.
					dialog.dismiss();
				}
			});
			return button;
		}
	}
}
