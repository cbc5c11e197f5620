/*
 * A navigation entry made of an icon, a name and a tip text, filled from custom XML attributes
 * when the view is inflated. The tip is hidden unless showTip is set. Later calls switch the
 * selected state, show or change the tip, and recolor the name.
 */
package org.zalrefen;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.sglm.R;

public class NavigationItemView extends LinearLayout{

	private TextView tvName;
	private TextView tvTips;
	private ImageView ivIcon;
	public NavigationItemView(Context context, AttributeSet attrs) {
		super(context, attrs, 0);
		TypedArray typed=context.obtainStyledAttributes(attrs, R.styleable.NavigationItemView);
		String name=typed.getString(R.styleable.NavigationItemView_niv0_name);
		// The tip is null when the attribute is absent, and setText(null) then shows empty text.
		String tip=typed.getString(R.styleable.NavigationItemView_niv2_tip);
		int iconSrc=typed.getResourceId(R.styleable.NavigationItemView_niv3_icon, 0);
		boolean showTip=typed.getBoolean(R.styleable.NavigationItemView_niv1_showTip, false);
		typed.recycle();
		
		LayoutInflater.from(context).inflate(R.layout.navi_item_view, this);
		tvName=(TextView) findViewById(R.id.navi_tv_name);
		tvTips=(TextView) findViewById(R.id.navi_tv_tips);
		ivIcon=(ImageView) findViewById(R.id.navi_iv_icon);
		tvName.setText(name);
		ivIcon.setImageResource(iconSrc);
		tvTips.setVisibility(showTip?View.VISIBLE:View.GONE);
		tvTips.setText(tip);
	}
	
	/**
	 * Sets the selected state on the name and the icon together so state-based colors and
	 * drawables change as one.
	 */
	public void setState(boolean state){
		tvName.setSelected(state);
		ivIcon.setSelected(state);
	}
	public void setTipsShow(int state){
		tvTips.setVisibility(state);
	}
	/**
	 * Always makes the tip visible, even if it was hidden before.
	 */
	public void setTips(String s){
		tvTips.setVisibility(View.VISIBLE);
		tvTips.setText(s);
	}
	/**
	 * Expects a resolved color value, not a color resource id.
	 */
	public void setTitleColor(int titleColor){
		tvName.setTextColor(titleColor);
	}
}
