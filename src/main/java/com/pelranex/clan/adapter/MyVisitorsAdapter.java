package com.pelranex.clan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.pelranex.clan.R;
import com.pelranex.clan.domain.MyVisitorModel;

import java.util.List;

/**
 * Visitors in RelatedPersonAdapter's row layout (related_person_item), shown by PeopleGridAdapter:
 * a visitor has only an avatar and a name, so the sex, description and distance views stay hidden.
 */
public class MyVisitorsAdapter extends PeopleGridAdapter<MyVisitorModel> {

    public MyVisitorsAdapter(Context context, List<MyVisitorModel> list) {
        super(context, list, R.layout.related_person_item);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = super.getView(position, convertView, parent);
        row.findViewById(R.id.user_sex).setVisibility(View.GONE);
        row.findViewById(R.id.user_sex_m).setVisibility(View.GONE);
        row.findViewById(R.id.user_desc).setVisibility(View.GONE);
        row.findViewById(R.id.distance_tv).setVisibility(View.GONE);
        return row;
    }
}
