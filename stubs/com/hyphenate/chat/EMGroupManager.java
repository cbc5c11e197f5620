// Stand-in for the Hyphenate chat SDK (not served as a jar): groups (none are kept).
package com.hyphenate.chat;

public class EMGroupManager {
    public void loadAllGroups() {
    }
}
