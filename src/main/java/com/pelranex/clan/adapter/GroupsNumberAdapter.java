package com.pelranex.clan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.easemob.chat.EMGroup;
import com.pelranex.clan.domain.UserInfoModel;

import java.util.List;

/**
 * A group's members, in RelatedPersonAdapter's rows (avatar, name, position, sex). The member who
 * owns the group (the chat user name is the mobile phone) is marked "群主" where the distance would
 * be. A null group marks nobody.
 */
public class GroupsNumberAdapter extends RelatedPersonAdapter {
    private EMGroup group;

    public GroupsNumberAdapter(Context context, List<UserInfoModel> list, EMGroup group) {
        super(context, list, false);
        this.group = group;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        ViewHolder holder = (ViewHolder) view.getTag();
        String phone = ((UserInfoModel) getItem(position)).getMobile_phone();
        if (group != null && phone != null && phone.equals(group.getOwner())) {
            holder.userDistance.setText("群主");
        } else {
            holder.userDistance.setText("");
        }
        return view;
    }
}
