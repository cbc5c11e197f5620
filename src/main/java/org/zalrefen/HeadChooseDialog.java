/*
 * Builds a themed dialog with an optional title and two tappable text rows, set up through a
 * chained Builder. create reads the builder's fields at the moment it is called, so the setters
 * must run before it. Tapping the top row calls its listener with BUTTON_POSITIVE and tapping the
 * bottom row calls its listener with BUTTON_NEGATIVE. Each call passes the dialog itself as the
 * first argument.
 */
package org.zalrefen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.sglm.R;

/**
 * 头像选择自定义dialog
 */
public class HeadChooseDialog extends Dialog{

    public HeadChooseDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder{

        private Context context;
        /**
         * OnClickListener here resolves to DialogInterface.OnClickListener, which is inherited
         * through Dialog. That is why the handlers below can pass the dialog and a button
         * constant.
         */
        private OnClickListener topButtonClickListener;
        private OnClickListener bottomButtonClickListener;
        private String title;

        /**
         * 初始化上下文
         */
        public Builder(Context context) {
            this.context = context;
        }

        /**
         * 设置标题
         */
        public Builder setTitle(String title){
            this.title = title;
            return this;
        }

        /**
         * 设置上部按钮的点击事件
         */
        public Builder setTopButtonClickListener(OnClickListener topButtonClickListener){
            this.topButtonClickListener = topButtonClickListener;
            return this;
        }

        /**
         * 设置下部按钮的点击事件
         */
        public Builder setBottomButtonClickListener(OnClickListener bottomButtonClickListener){
            this.bottomButtonClickListener = bottomButtonClickListener;
            return this;
        }

        /**
         * 生成dialog
         */
        public HeadChooseDialog create(){
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The dialog must be final so the anonymous click handlers can pass it on to the
            // listeners.
            final HeadChooseDialog dialog = new HeadChooseDialog(context, R.style.KeyboardDialog);
            View layout = inflater.inflate(R.layout.head_choose_dialog, null);
            dialog.addContentView(
                    layout,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT));
            // A null or empty title leaves whatever text the layout already has.
            if(title != null && !title.equals("")){
                ((TextView)layout.findViewById(R.id.tv_head_choose_title)).setText(title);
            }
            // With no listener set, the row gets no click handler and tapping it does nothing.
            if(topButtonClickListener != null){
                layout.findViewById(R.id.tv_head_choose_take_picture).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The dialog does not dismiss itself, so the listener gets the dialog and
                        // has to close it if needed.
                        topButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                    }
                });
            }
            if(bottomButtonClickListener != null){
                layout.findViewById(R.id.tv_head_choose_local_picture).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        bottomButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                });
            }
            dialog.setContentView(layout);
            return dialog;
        }
    }
}
