// Stand-in for the chat SDK's contact manager, written from the app's callers.
// Contacts, invitations and the blacklist live on the stand-in chat server; the blacklist is
// also kept locally (memory + the session's SharedPreferences).
package com.easemob.chat;

import android.content.SharedPreferences;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class EMContactManager {
    private static final String KEY_BLACKLIST = "blacklist";

    private static final EMContactManager instance = new EMContactManager();

    private List<String> blackList;
    private EMContactListener contactListener;

    public static EMContactManager getInstance() {
        return instance;
    }

    public void addContact(String toUsername, String reason) throws EaseMobException {
        EMChat.call("addcontact", "from", EMChatManager.getInstance().getCurrentUser(),
                "to", toUsername, "reason", reason);
    }

    /** The listener that invitations reach once the app calls EMChat.setAppInited(). */
    public void setContactListener(EMContactListener listener) {
        contactListener = listener;
    }

    /** Hands the invitations the server has not handed before to the listener, on this thread. */
    void deliverInvitations() throws Exception {
        String user = EMChatManager.getInstance().getCurrentUser();
        if (contactListener == null || user == null) {
            return;
        }
        Object data = EMChat.post("invitations", "username", user);
        JSONArray array = data instanceof JSONArray ? (JSONArray) data : new JSONArray();
        for (int i = 0; i < array.length(); i++) {
            contactListener.onContactInvited(array.getJSONObject(i).optString("from"),
                    array.getJSONObject(i).optString("reason"));
        }
    }

    /** Asks the server on a worker thread and waits, so it may be called on the main thread. */
    public List<String> getBlackListUsernamesFromServer() throws EaseMobException {
        JSONArray array = EMChat.callForArray("blacklist", "username",
                EMChatManager.getInstance().getCurrentUser());
        return toList(array);
    }

    public synchronized void saveBlackList(List<String> usernames) {
        blackList = new ArrayList<String>(usernames);
        SharedPreferences prefs = EMChat.getInstance().prefs();
        if (prefs != null) {
            prefs.edit().putString(KEY_BLACKLIST, new JSONArray(blackList).toString()).commit();
        }
    }

    public synchronized List<String> getBlackListUsernames() {
        if (blackList == null) {
            SharedPreferences prefs = EMChat.getInstance().prefs();
            String saved = prefs == null ? null : prefs.getString(KEY_BLACKLIST, null);
            try {
                blackList = saved == null ? new ArrayList<String>() : toList(new JSONArray(saved));
            } catch (Exception e) {
                blackList = new ArrayList<String>();
            }
        }
        return blackList;
    }

    synchronized void clearLocal() {
        blackList = null;
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
