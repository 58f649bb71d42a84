package com.pelranex.clan.adapter;

import android.content.Context;

import com.pelranex.clan.domain.ActivityDetailModel;

import java.util.List;

/**
 * People interested in an activity, as an avatar-and-name grid (see PeopleGridAdapter).
 */
public class InterestNumberAdapter extends PeopleGridAdapter<ActivityDetailModel.followArray> {

    public InterestNumberAdapter(Context context, List<ActivityDetailModel.followArray> list) {
        super(context, list);
    }
}
