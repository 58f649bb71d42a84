// Stand-in for the chat SDK's message, written from the app's callers (ChatActivity, MessageAdapter).
// Only text messages exist. A message is made by createTextMessage, sent by
// EMChatManager.sendMessage, and read from EMChatManager.getConversation(id).getAllMessages().
package com.easemob.chat;

import org.json.JSONObject;

public class EMMessage {

    /** Chat (1:1, the app's chatType 1) or GroupChat (the app's chatType 2). */
    public enum ChatType {
        Chat, GroupChat;

        /** The app's int chatType: 2 is a group chat, anything else a 1:1 chat. */
        public static ChatType fromInt(int chatType) {
            return chatType == 2 ? GroupChat : Chat;
        }

        public int toInt() {
            return this == GroupChat ? 2 : 1;
        }
    }

    /** SEND: written by the current user; RECEIVE: written by someone else. */
    public enum Direct {
        SEND, RECEIVE
    }

    long msgId;
    final String from;
    final String to;
    final String text;
    long msgTime;
    final ChatType chatType;

    EMMessage(long msgId, String from, String to, String text, long msgTime, ChatType chatType) {
        this.msgId = msgId;
        this.from = from;
        this.to = to;
        this.text = text;
        this.msgTime = msgTime;
        this.chatType = chatType;
    }

    /**
     * A new text message from the current user to {@code to} (the peer's username, or the
     * group id for a group chat), not yet sent.
     */
    public static EMMessage createTextMessage(String to, String text, ChatType chatType) {
        return new EMMessage(0, EMChatManager.getInstance().getCurrentUser(), to, text,
                System.currentTimeMillis(), chatType);
    }

    /** The server's id; 0 until sent. Ids grow with each message the server stores. */
    public long getMsgId() {
        return msgId;
    }

    public String getFrom() {
        return from;
    }

    /** The peer's username, or the group id for a group chat. */
    public String getTo() {
        return to;
    }

    public String getText() {
        return text;
    }

    /** Milliseconds since the epoch, as the server stored it. */
    public long getMsgTime() {
        return msgTime;
    }

    public ChatType getChatType() {
        return chatType;
    }

    public Direct getDirect() {
        String current = EMChatManager.getInstance().getCurrentUser();
        return current != null && current.equals(from) ? Direct.SEND : Direct.RECEIVE;
    }

    /** The id of the conversation this message belongs to, as seen by the current user. */
    String conversationId() {
        if (chatType == ChatType.GroupChat) {
            return to;
        }
        return getDirect() == Direct.SEND ? to : from;
    }

    static EMMessage fromJson(JSONObject json) {
        return new EMMessage(json.optLong("msgid"), json.optString("from"), json.optString("to"),
                json.optString("body"), json.optLong("time"),
                ChatType.fromInt(json.optInt("chattype", 1)));
    }

    JSONObject toJson() throws org.json.JSONException {
        JSONObject json = new JSONObject();
        json.put("msgid", msgId);
        json.put("from", from);
        json.put("to", to);
        json.put("body", text);
        json.put("time", msgTime);
        json.put("chattype", chatType.toInt());
        return json;
    }
}
