// Stand-in for the chat SDK's group, written from the app's callers.
package com.easemob.chat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class EMGroup {
    final String groupId;
    private final String groupName;
    private final String owner;
    private final String description;
    private final boolean membersOnly;
    private final List<String> members = new ArrayList<String>();

    EMGroup(JSONObject json) {
        groupId = json.optString("groupid");
        groupName = json.optString("groupname");
        owner = json.optString("owner");
        description = json.optString("description");
        membersOnly = json.optBoolean("membersonly");
        JSONArray array = json.optJSONArray("members");
        for (int i = 0; array != null && i < array.length(); i++) {
            members.add(array.optString(i));
        }
    }

    JSONObject toJson() throws org.json.JSONException {
        JSONObject json = new JSONObject();
        json.put("groupid", groupId);
        json.put("groupname", groupName);
        json.put("owner", owner);
        json.put("description", description);
        json.put("membersonly", membersOnly);
        json.put("members", new JSONArray(members));
        return json;
    }

    public String getGroupName() {
        return groupName;
    }

    public List<String> getMembers() {
        return members;
    }

    public boolean isMembersOnly() {
        return membersOnly;
    }

    public String getOwner() {
        return owner;
    }

    public String getDescription() {
        return description;
    }
}
