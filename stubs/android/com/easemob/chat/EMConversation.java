// Stand-in for the chat SDK's conversation, written from the app's callers (ChatActivity,
// MessageAdapter). It holds the messages kept locally for one peer or group, oldest first;
// EMChatManager fills it (sendMessage, fetchMessagesFromServer) and empties it
// (clearConversation).
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {
    private final String username;
    private final List<EMMessage> messages = new ArrayList<EMMessage>();
    // the highest server id fetched, so that a fetch asks only for newer messages
    long lastMsgId;

    EMConversation(String username) {
        this.username = username;
    }

    /** The peer's username, or the group id. */
    public String getUserName() {
        return username;
    }

    /** A copy of the messages, oldest first. */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<EMMessage>(messages);
    }

    public synchronized int getMsgCount() {
        return messages.size();
    }

    /** The newest message, or null when there is none. */
    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /** Adds a stored message in id order unless one with its id is already here. */
    synchronized boolean add(EMMessage message) {
        int at = messages.size();
        for (int i = 0; i < messages.size(); i++) {
            long kept = messages.get(i).msgId;
            if (kept == message.msgId) {
                return false;
            }
            if (kept > message.msgId && at == messages.size()) {
                at = i;
            }
        }
        messages.add(at, message);
        return true;
    }

    synchronized void clear() {
        messages.clear();
    }
}
