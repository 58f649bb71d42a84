package com.pelranex.clan.adapter;

import android.content.Context;

import com.pelranex.clan.domain.AppealsDetailModel;

import java.util.List;

/**
 * People following an appeal, as an avatar-and-name grid (see PeopleGridAdapter).
 */
public class NeedPeopleAdapter extends PeopleGridAdapter<AppealsDetailModel.appealsArray> {

    public NeedPeopleAdapter(Context context, List<AppealsDetailModel.appealsArray> list) {
        super(context, list);
    }
}
