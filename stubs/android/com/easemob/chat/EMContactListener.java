// Stand-in for the chat SDK's contact listener, written from the app's callers (ClanHXSDKHelper).
package com.easemob.chat;

public interface EMContactListener {

    /** Another user asked to become the current user's contact. */
    void onContactInvited(String username, String reason);
}
