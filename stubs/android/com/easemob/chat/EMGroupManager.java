// Stand-in for the chat SDK's group manager, written from the app's callers.
// Groups live on the stand-in chat server; the user's groups are also kept locally
// (memory + the session's SharedPreferences).
package com.easemob.chat;

import android.content.SharedPreferences;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMGroupManager {
    private static final String KEY_GROUPS = "groups";

    private static final EMGroupManager instance = new EMGroupManager();

    private final Map<String, EMGroup> localGroups = new LinkedHashMap<String, EMGroup>();

    public static EMGroupManager getInstance() {
        return instance;
    }

    /** Loads the groups kept locally by the last getGroupsFromServer(). */
    public synchronized void loadAllGroups() {
        localGroups.clear();
        SharedPreferences prefs = EMChat.getInstance().prefs();
        String saved = prefs == null ? null : prefs.getString(KEY_GROUPS, null);
        if (saved == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray(saved);
            for (int i = 0; i < array.length(); i++) {
                EMGroup group = new EMGroup(array.getJSONObject(i));
                localGroups.put(group.groupId, group);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public List<EMGroup> getGroupsFromServer() throws EaseMobException {
        JSONArray array = EMChat.callForArray("groups", "username",
                EMChatManager.getInstance().getCurrentUser());
        List<EMGroup> groups = new ArrayList<EMGroup>();
        synchronized (this) {
            localGroups.clear();
            for (int i = 0; i < array.length(); i++) {
                if (array.optJSONObject(i) == null) {
                    continue;
                }
                EMGroup group = new EMGroup(array.optJSONObject(i));
                groups.add(group);
                localGroups.put(group.groupId, group);
            }
            saveLocal();
        }
        return groups;
    }

    /** Asks the server on a worker thread and waits, so it may be called on the main thread. */
    public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
        Object data = EMChat.call("group", "groupid", groupId);
        if (!(data instanceof JSONObject)) {
            throw new EaseMobException("no group " + groupId);
        }
        return new EMGroup((JSONObject) data);
    }

    public List<EMGroupInfo> getAllPublicGroupsFromServer() throws EaseMobException {
        JSONArray array = EMChat.callForArray("publicgroups");
        List<EMGroupInfo> groups = new ArrayList<EMGroupInfo>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            if (json == null) {
                continue;
            }
            groups.add(new EMGroupInfo(json.optString("groupid"), json.optString("groupname")));
        }
        return groups;
    }

    public void joinGroup(String groupId) throws EaseMobException {
        EMChat.call("joingroup", "groupid", groupId,
                "username", EMChatManager.getInstance().getCurrentUser());
    }

    public void applyJoinToGroup(String groupId, String reason) throws EaseMobException {
        EMChat.call("applyjoin", "groupid", groupId,
                "username", EMChatManager.getInstance().getCurrentUser(), "reason", reason);
    }

    /** Only the owner may remove a member; the server refuses anyone else. */
    public void removeUserFromGroup(String groupId, String username) throws EaseMobException {
        EMChat.call("removemember", "groupid", groupId, "username", username,
                "operator", EMChatManager.getInstance().getCurrentUser());
        synchronized (this) {
            EMGroup group = localGroups.get(groupId);
            if (group != null) {
                group.getMembers().remove(username);
                saveLocal();
            }
        }
    }

    public synchronized void createOrUpdateLocalGroup(EMGroup group) {
        localGroups.put(group.groupId, group);
        saveLocal();
    }

    synchronized void clearLocal() {
        localGroups.clear();
    }

    private void saveLocal() {
        SharedPreferences prefs = EMChat.getInstance().prefs();
        if (prefs == null) {
            return;
        }
        try {
            JSONArray array = new JSONArray();
            for (EMGroup group : localGroups.values()) {
                array.put(group.toJson());
            }
            prefs.edit().putString(KEY_GROUPS, array.toString()).commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
