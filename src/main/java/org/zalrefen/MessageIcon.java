/*
 * An icon with a small tip marker, both set from custom XML attributes when the view is inflated.
 * The tip is hidden unless showTips is set, and setTipsShow changes it later.
 */
package org.zalrefen;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.sglm.R;

public class MessageIcon extends LinearLayout{
	private ImageView ivTips;
	private ImageView ivIcon;
	public MessageIcon(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		TypedArray typed=context.obtainStyledAttributes(attrs, R.styleable.MessageIcon);
		// A missing icon falls back to resource id 0.
		int iconSrc=typed.getResourceId(R.styleable.MessageIcon_mi1_icon, 0);
		boolean showTips=typed.getBoolean(R.styleable.MessageIcon_mi0_showTips, false);
		// The typed array is read in full and recycled before inflation, so none of its values are
		// used after this line.
		typed.recycle();
		
		LayoutInflater.from(context).inflate(R.layout.message_icon, this);
		ivTips=(ImageView) findViewById(R.id.iv_message_pointer);
		ivIcon=(ImageView) findViewById(R.id.iv_message_icon);
		ivIcon.setImageResource(iconSrc);
		ivTips.setVisibility(showTips?View.VISIBLE:View.GONE);
	}
	
	/**
	 * Takes a View visibility constant such as VISIBLE, INVISIBLE or GONE, not a boolean.
	 */
	public void setTipsShow(int state){
		ivTips.setVisibility(state);
	}
	
}
