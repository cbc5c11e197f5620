/*
 * Opens a group chat in a single EaseChatFragment keyed by the fixed groupId. The activity exposes
 * itself through the static instance field from onCreate until onDestroy.
 */
package com.example.sglm.chat;

import android.content.Intent;
import android.os.Bundle;

import com.example.sglm.R;
import com.hyphenate.easeui.ui.EaseBaseActivity;
import com.hyphenate.easeui.ui.EaseChatFragment;

/**
 * 聊天
 */
public class ChatActivity extends EaseBaseActivity {
    /**
     * 聊天群组 ID
     */
    private static final String groupId = "250959218167775660";

    private EaseChatFragment fragment;
    public static ChatActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        instance = this;
        fragment = new EaseChatFragment();

        Bundle args = new Bundle();
        // 群聊
        args.putInt("chatType", 2);
        // The fixed group id is passed to the fragment under the userId key.
        args.putString("userId", groupId);
        fragment.setArguments(args);
        getSupportFragmentManager().beginTransaction().add(R.id.fl_chat, fragment).commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared on destroy so the static field does not keep the finished activity referenced.
        instance = null;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // 保证只有一个聊天页面
        String username = intent.getStringExtra("userId");
        // An intent for the same group goes to this existing screen. Any other id starts a fresh
        // activity and closes this one, so only one chat screen stays open.
        if (username.equals(groupId)) {
            super.onNewIntent(intent);
        } else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The fragment's back handling runs after the activity's own.
        fragment.onBackPressed();
    }

    public String getToChatUsername() {
        return groupId;
    }
}
