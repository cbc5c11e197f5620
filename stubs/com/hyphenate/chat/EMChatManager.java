// Stand-in for the Hyphenate chat SDK (not served as a jar): conversations (none are kept).
package com.hyphenate.chat;

public class EMChatManager {
    public void loadAllConversations() {
    }
}
