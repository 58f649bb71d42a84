package com.pelranex.clan.adapter;

import android.content.Context;

import com.pelranex.clan.domain.ActivityDetailModel;

import java.util.List;

/**
 * People enrolled in an activity, as an avatar-and-name grid (see PeopleGridAdapter).
 */
public class JoinNumberAdapter extends PeopleGridAdapter<ActivityDetailModel.joinArray> {

    public JoinNumberAdapter(Context context, List<ActivityDetailModel.joinArray> list) {
        super(context, list);
    }
}
