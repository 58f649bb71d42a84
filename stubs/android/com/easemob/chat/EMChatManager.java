// Stand-in for the chat SDK's chat manager, written from the app's callers.
// The session (current user) is kept in the SharedPreferences of the Context given to EMChat.init.
// Messages live on the stand-in chat server; each conversation's local history is kept in memory
// and in the session's SharedPreferences.
package com.easemob.chat;

import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {
    static final String KEY_USER = "current_user";
    private static final String KEY_CONVERSATION = "conversation_";

    private static final EMChatManager instance = new EMChatManager();

    private String currentUser;
    private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();

    public static EMChatManager getInstance() {
        return instance;
    }

    /** Logs in on a worker thread; the callback runs on that thread. */
    public void login(final String username, final String password, final EMCallBack callback) {
        EMChat.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EMChat.post("login", "username", username, "password", password);
                } catch (EaseMobException e) {
                    callback.onError(1, e.getMessage());
                    return;
                } catch (Exception e) {
                    callback.onError(-1, e.toString());
                    return;
                }
                synchronized (EMChatManager.this) {
                    currentUser = username;
                    SharedPreferences prefs = EMChat.getInstance().prefs();
                    if (prefs != null) {
                        prefs.edit().putString(KEY_USER, username).commit();
                    }
                }
                callback.onSuccess();
            }
        });
    }

    /** Ends the chat session and forgets the locally kept groups and blacklist. */
    public synchronized void logout() {
        currentUser = null;
        SharedPreferences prefs = EMChat.getInstance().prefs();
        if (prefs != null) {
            prefs.edit().clear().commit();
        }
        EMGroupManager.getInstance().clearLocal();
        EMContactManager.getInstance().clearLocal();
        conversations.clear();
    }

    synchronized void clearLocal() {
        currentUser = null;
        conversations.clear();
    }

    /** Loads the local session; conversations are read when first asked for. */
    public void loadAllConversations() {
        getCurrentUser();
    }

    public synchronized String getCurrentUser() {
        if (currentUser == null) {
            SharedPreferences prefs = EMChat.getInstance().prefs();
            if (prefs != null) {
                currentUser = prefs.getString(KEY_USER, null);
            }
        }
        return currentUser;
    }

    /**
     * The locally kept conversation with a peer (username) or a group (group id); an empty one
     * when nothing is kept. New messages come in through fetchMessagesFromServer.
     */
    public synchronized EMConversation getConversation(String username) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation(username);
            loadLocal(conversation);
            conversations.put(username, conversation);
        }
        return conversation;
    }

    /**
     * Sends a message made by EMMessage.createTextMessage: the server stores it (for a group it
     * reaches the group's members), then it is added to its conversation. Waits for the server
     * on a worker thread, so it may be called on the main thread.
     */
    public void sendMessage(EMMessage message) throws EaseMobException {
        Object data = EMChat.call("sendmessage", "from", message.from, "to", message.to,
                "chattype", String.valueOf(message.chatType.toInt()), "body", message.text);
        if (data instanceof JSONObject) {
            message.msgId = ((JSONObject) data).optLong("msgid");
            message.msgTime = ((JSONObject) data).optLong("time", message.msgTime);
        }
        synchronized (this) {
            EMConversation conversation = getConversation(message.conversationId());
            conversation.add(message);
            saveLocal(conversation);
        }
    }

    /**
     * Asks the server for the conversation's messages newer than those fetched before, adds
     * them to the conversation and returns them (oldest first). Waits for the server on a worker
     * thread, so it may be called on the main thread.
     */
    public List<EMMessage> fetchMessagesFromServer(String username, EMMessage.ChatType chatType)
            throws EaseMobException {
        EMConversation conversation = getConversation(username);
        JSONArray array = EMChat.callForArray("messages", "username", getCurrentUser(),
                "conversation", username, "chattype", String.valueOf(chatType.toInt()),
                "after", String.valueOf(conversation.lastMsgId));
        List<EMMessage> received = new ArrayList<EMMessage>();
        synchronized (this) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = array.optJSONObject(i);
                if (json == null) {
                    continue;
                }
                EMMessage message = EMMessage.fromJson(json);
                if (message.msgId > conversation.lastMsgId) {
                    conversation.lastMsgId = message.msgId;
                }
                if (conversation.add(message)) {
                    received.add(message);
                }
            }
            saveLocal(conversation);
        }
        return received;
    }

    /**
     * Deletes the local history of the conversation; messages fetched before stay deleted,
     * later ones come in as usual.
     */
    public boolean clearConversation(String username) {
        synchronized (this) {
            EMConversation conversation = getConversation(username);
            conversation.clear();
            saveLocal(conversation);
        }
        return true;
    }

    private void loadLocal(EMConversation conversation) {
        SharedPreferences prefs = EMChat.getInstance().prefs();
        String saved = prefs == null ? null
                : prefs.getString(KEY_CONVERSATION + conversation.getUserName(), null);
        if (saved == null) {
            return;
        }
        try {
            JSONObject json = new JSONObject(saved);
            conversation.lastMsgId = json.optLong("last");
            JSONArray array = json.optJSONArray("messages");
            for (int i = 0; array != null && i < array.length(); i++) {
                conversation.add(EMMessage.fromJson(array.getJSONObject(i)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void saveLocal(EMConversation conversation) {
        SharedPreferences prefs = EMChat.getInstance().prefs();
        if (prefs == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            for (EMMessage message : conversation.getAllMessages()) {
                array.put(message.toJson());
            }
            JSONObject json = new JSONObject();
            json.put("last", conversation.lastMsgId);
            json.put("messages", array);
            prefs.edit().putString(KEY_CONVERSATION + conversation.getUserName(), json.toString())
                    .commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void acceptInvitation(String username) throws EaseMobException {
        EMChat.call("acceptinvitation", "username", getCurrentUser(), "from", username);
    }

    public void refuseInvitation(String username) throws EaseMobException {
        EMChat.call("refuseinvitation", "username", getCurrentUser(), "from", username);
    }
}
