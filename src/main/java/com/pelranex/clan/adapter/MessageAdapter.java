package com.pelranex.clan.adapter;

import android.content.Context;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The messages of one chat conversation (a peer's user name or a group id), oldest first. Each row
 * shows the sender's avatar and real name, taken from the member whose mobile phone is the
 * sender's chat user name (the phone itself when no member matches), then the time and the text.
 * The messages are read from the chat's locally kept conversation when the adapter is built and
 * again on refresh(); the members list is the caller's, read on every bind, so notifying after it
 * is filled shows the names. chatType (1 one-to-one, 2 group) does not change which conversation is
 * read: the chat keeps both kinds under the peer's user name or the group id.
 */
public class MessageAdapter extends ContentRowAdapter<EMMessage> {
    private String toChatUsername;
    private List<UserInfoModel> members;
    private List<EMMessage> messages;
    private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

    public MessageAdapter(Context context, String toChatUsername, int chatType, List<UserInfoModel> members) {
        this(context, toChatUsername, chatType, members, new ArrayList<EMMessage>());
    }

    private MessageAdapter(Context context, String toChatUsername, int chatType, List<UserInfoModel> members,
            List<EMMessage> messages) {
        super(context, messages);
        this.toChatUsername = toChatUsername;
        this.members = members;
        this.messages = messages;
        loadMessages();
    }

    /**
     * Reads the conversation again (after it was cleared or new messages came in) and redraws.
     */
    public void refresh() {
        loadMessages();
        notifyDataSetChanged();
    }

    private void loadMessages() {
        messages.clear();
        if (toChatUsername != null) {
            messages.addAll(EMChatManager.getInstance().getConversation(toChatUsername).getAllMessages());
        }
    }

    private UserInfoModel findMember(String from) {
        for (UserInfoModel member : members) {
            if (from != null && from.equals(member.getMobile_phone())) {
                return member;
            }
        }
        return null;
    }

    @Override
    protected String getUserImg(EMMessage item) {
        UserInfoModel member = findMember(item.getFrom());
        return member == null ? null : member.getUser_img();
    }

    @Override
    protected String getName(EMMessage item) {
        UserInfoModel member = findMember(item.getFrom());
        if (member == null || StringUtils.isNullOrEmpty(member.getReal_name())) {
            return item.getFrom();
        }
        return member.getReal_name();
    }

    @Override
    protected String getTime(EMMessage item) {
        return format.format(new Date(item.getMsgTime()));
    }

    @Override
    protected String getContent(EMMessage item) {
        return item.getText();
    }
}
