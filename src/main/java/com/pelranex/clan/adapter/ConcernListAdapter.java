package com.pelranex.clan.adapter;

import android.content.Context;

import com.pelranex.clan.domain.AppealsDetailModel;

import java.util.List;

/**
 * People helping with an appeal, as an avatar-and-name grid (see PeopleGridAdapter).
 */
public class ConcernListAdapter extends PeopleGridAdapter<AppealsDetailModel.concernArray> {

    public ConcernListAdapter(Context context, List<AppealsDetailModel.concernArray> list) {
        super(context, list);
    }
}
