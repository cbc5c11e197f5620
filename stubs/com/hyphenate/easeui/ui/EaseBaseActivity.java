// Stand-in for the EaseUI chat module (not served): base of chat screens.
package com.hyphenate.easeui.ui;

import android.support.v4.app.FragmentActivity;

public class EaseBaseActivity extends FragmentActivity {
}
