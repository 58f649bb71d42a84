// Stand-in for the chat SDK's public group summary, written from the app's callers.
package com.easemob.chat;

public class EMGroupInfo {
    private final String groupId;
    private final String groupName;

    EMGroupInfo(String groupId, String groupName) {
        this.groupId = groupId;
        this.groupName = groupName;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    /** The name, so that an ArrayAdapter's filter searches by it. */
    @Override
    public String toString() {
        return groupName;
    }
}
