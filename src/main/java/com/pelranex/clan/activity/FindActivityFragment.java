/*
 * Lists the activities found by the search screen and shows an empty-state layout when there are
 * none. The host must be FindActivitiesPeopleZoneActivity, because getActivity() is cast to it to
 * read activityInfos. The adapter gets a field-by-field copy of those items, taken when the view
 * is built. A click uses the position to look up the host's own list and opens the activity detail
 * screen.
 */
package com.pelranex.clan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.pelranex.clan.R;
import com.pelranex.clan.adapter.ActivitiesAdapter;
import com.pelranex.clan.domain.ActivitiesListModel;

import java.util.ArrayList;
import java.util.List;

public class FindActivityFragment extends Fragment {

    private ListView listView;
    /**
     * The same list object the host activity fills in loadData.
     */
    private List<ActivitiesListModel> infos;
    private ActivitiesAdapter adapter;
    private LinearLayout commentNotDataLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.find_activity_people_number, null);
        initView(view);
        return view;
    }

    private void initView(View view) {
        listView = (ListView) view.findViewById(R.id.list_view);
        infos = ((FindActivitiesPeopleZoneActivity) getActivity()).getActivityInfos();
        commentNotDataLayout = (LinearLayout) view.findViewById(R.id.comment_not_data_layout);

        // The empty state is decided once, when the view is created; it does not change if the
        // host's list changes later.
        if (infos.size() > 0) {
            commentNotDataLayout.setVisibility(View.GONE);
        } else {
            commentNotDataLayout.setVisibility(View.VISIBLE);
        }

        // The adapter gets new model objects in a separate list, so later clear() or addAll()
        // calls on infos do not alter what this adapter holds.
        List<ActivitiesListModel> listModels = new ArrayList<>();
        for (ActivitiesListModel info : infos) {
            ActivitiesListModel model = new ActivitiesListModel();
            model.setUser_img(info.getUser_img());
            model.setGroup_name(info.getGroup_name());
            model.setUser_id(info.getUser_id());
            model.setActivity_end(info.getActivity_end());
            model.setUser_name(info.getUser_name());
            model.setMobile_phone(info.getMobile_phone());
            model.setTitle(info.getTitle());
            model.setConcern_num(info.getConcern_num());
            model.setJoin_num(info.getJoin_num());
            model.setIs_public(info.getIs_public());
            model.setType(info.getType());
            model.setTypename(info.getTypename());
            model.setPlace(info.getPlace());
            model.setId(info.getId());
            model.setIs_concern(info.getIs_concern());
            model.setIs_join(info.getIs_join());
            model.setTime(info.getTime());
            model.setActivity_status(info.getActivity_status());
            listModels.add(model);
        }

        adapter = new ActivitiesAdapter(this.getActivity(), listModels);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is taken from the host's list by position and passed with isShow set to
                // true.
                ActivitiesListModel info = infos.get(position);
                Intent intent = new Intent(getActivity(), ActivitiesDetailActivity.class);
                intent.putExtra("activitisInfo", info);
                intent.putExtra("isShow", true);
                startActivity(intent);
            }
        });
    }
}
