// Stand-in for the chat SDK's chat manager, written from the app's callers.
// The session (current user) is kept in the SharedPreferences of the Context given to EMChat.init.
package com.easemob.chat;

import android.content.SharedPreferences;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

public class EMChatManager {
    static final String KEY_USER = "current_user";

    private static final EMChatManager instance = new EMChatManager();

    private String currentUser;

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
    }

    synchronized void clearLocal() {
        currentUser = null;
    }

    /** Loads the local session; there is no message history to load. */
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

    /** No messages are kept, so the conversation's history is always empty afterwards. */
    public boolean clearConversation(String username) {
        return true;
    }

    public void acceptInvitation(String username) throws EaseMobException {
        EMChat.call("acceptinvitation", "username", getCurrentUser(), "from", username);
    }

    public void refuseInvitation(String username) throws EaseMobException {
        EMChat.call("refuseinvitation", "username", getCurrentUser(), "from", username);
    }
}
