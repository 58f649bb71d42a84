/*
 * Lists the users returned by getUserInfos and shows an empty-state layout when there are none.
 * RelatedPersonAdapter takes UserInfoModel, so each UserInfo is copied field by field into a new
 * list in the same order. A tap opens UserDetailActivity for the user at that position. notifyData
 * repeats the whole build and depends on views that onCreateView sets.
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
import com.pelranex.clan.adapter.RelatedPersonAdapter;
import com.pelranex.clan.domain.ActivityPeopleZoneModel.UserInfo;
import com.pelranex.clan.domain.UserInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the users held by the host activity. It must be attached to
 * FindActivitiesPeopleZoneActivity, because getUserInfos casts to it, unless a subclass
 * (GroupsMemberFragment) overrides getUserInfos.
 */
public class FindPeopleFragment extends Fragment {
	private ListView listView;
	/**
	 * The raw list is kept for the click handler. The converted list passed to the adapter has the
	 * same order, so positions match.
	 */
	private List<UserInfo> infos;
	private RelatedPersonAdapter adapter;
	private LinearLayout commentNotDataLayout;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.find_activity_people_number,null);
		initView(view);
		return view;
	}
	
	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.list_view);
		infos = getUserInfos();
		commentNotDataLayout = (LinearLayout) view.findViewById(R.id.comment_not_data_layout);
		if(infos.size() > 0) {
			commentNotDataLayout.setVisibility(View.GONE);
		} else {
			commentNotDataLayout.setVisibility(View.VISIBLE);
		}	
		// Copies exactly seven fields, and any other UserInfoModel field is left at its default. A
		// new field must be added both here and in notifyData.
		List<UserInfoModel> infoMs = new ArrayList<>();
		for (UserInfo u : infos) {
			UserInfoModel m = new UserInfoModel();
			m.setUser_id(u.getUser_id());
			m.setUser_name(u.getUser_name());
			m.setMobile_phone(u.getMobile_phone());
			m.setUser_img(u.getUser_img());
			m.setDistance(u.getDistance());
			m.setPosition(u.getPosition());
			m.setSex(u.getSex());
			infoMs.add(m);
		}
		adapter = new RelatedPersonAdapter(getActivity(), infoMs, false);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				Intent userDetailIntent = new Intent(getActivity(),UserDetailActivity.class);
				// The "userName" extra carries the mobile phone number, not the user name.
				userDetailIntent.putExtra("userName",infos.get(position).getMobile_phone());
				userDetailIntent.putExtra("user_id",infos.get(position).getUser_id());
				startActivity(userDetailIntent);
			}
		});
	}
	/**
	 * The list shown. By default the host's, which must then be FindActivitiesPeopleZoneActivity;
	 * a subclass with another source overrides this and calls notifyData when it changes.
	 */
	protected List<UserInfo> getUserInfos() {
		return ((FindActivitiesPeopleZoneActivity)getActivity()).getUserInfos();
	}

	/**
	 * Rebuilds the converted list and the adapter. The item click listener is not set again, but
	 * it reads the infos field, so it sees the list assigned here.
	 */
	public void notifyData(){
		infos = getUserInfos();
		if(infos.size() > 0) {
			commentNotDataLayout.setVisibility(View.GONE);
		} else {
			commentNotDataLayout.setVisibility(View.VISIBLE);
		}
		List<UserInfoModel> infoMs = new ArrayList<>();
		for (UserInfo u : infos) {
			UserInfoModel m = new UserInfoModel();
			m.setUser_id(u.getUser_id());
			m.setMobile_phone(u.getMobile_phone());
			m.setUser_name(u.getUser_name());
			m.setUser_img(u.getUser_img());
			m.setDistance(u.getDistance());
			m.setPosition(u.getPosition());
			m.setSex(u.getSex());
			infoMs.add(m);
		}
		adapter = new RelatedPersonAdapter(getActivity(), infoMs, false);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();	
	}
}
