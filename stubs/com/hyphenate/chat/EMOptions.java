// Stand-in for the Hyphenate chat SDK (not served as a jar): chat client options.
package com.hyphenate.chat;

public class EMOptions {
    public void setAcceptInvitationAlways(boolean value) {
    }
}
