// Stand-in for the EaseUI chat module (not served): nothing to initialise.
package com.hyphenate.easeui.controller;

import android.content.Context;

import com.hyphenate.chat.EMOptions;

public class EaseUI {
    private static final EaseUI instance = new EaseUI();

    public static EaseUI getInstance() {
        return instance;
    }

    public void init(Context context, EMOptions options) {
    }
}
