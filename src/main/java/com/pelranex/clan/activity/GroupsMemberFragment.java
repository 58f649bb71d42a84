/*
 * Square page of members across my groups. It requests my joined groups, then sends one member
 * request per group and merges each reply into a single list handed to FindPeopleFragment through
 * getUserInfos. Replies can arrive in any order; each one merges independently and calls
 * notifyData, so the list grows as groups answer.
 */
package com.pelranex.clan.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.domain.ActivityPeopleZoneModel.GroupInfo;
import com.pelranex.clan.domain.ActivityPeopleZoneModel.UserInfo;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.GsonUtils;
import com.pelranex.clan.utils.SharedPreferenceManager;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 广场的群成员页：the members of my groups (get/user/by/group, then get/group/user/by/name for
 * each group), each once, shown by FindPeopleFragment's list; a row opens the member's card.
 */
public class GroupsMemberFragment extends FindPeopleFragment {
	private List<UserInfo> members = new ArrayList<UserInfo>();
	private JSONService jsonService = new JSONServiceImpl();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		loadGroups();
		return view;
	}

	@Override
	protected List<UserInfo> getUserInfos() {
		// Returns the live list that the merge callbacks fill, not a copy.
		return members;
	}

	/** 我的圈子 */
	private void loadGroups() {
		// Cleared before the request, so the page is empty until the first group's members arrive.
		members.clear();
		UserInfoModel userInfo = SharedPreferenceManager.getUserInfo(getActivity());
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("mobile_phone", userInfo == null ? "" : userInfo.getMobile_phone()));
		pairs.add(new NameValuePair("page", String.valueOf(1)));
		// Only the first page of up to 60 groups is requested.
		pairs.add(new NameValuePair("pageSize", String.valueOf(60)));
		jsonService.getHttpJson(getActivity(), Urls.ADDED_ZONE, pairs, null, new JSONCallBack() {
			@Override
			public void onSuccess(HttpResponseModel jsonModel) {
				if ("1".equals(jsonModel.getStatus())) {
					Type type = new TypeToken<List<GroupInfo>>(){}.getType();
					List<GroupInfo> groups = GsonUtils.getInstance().fromJson(jsonModel.getData(), type);
					if (groups != null) {
						for (GroupInfo group : groups) {
							// A group whose member request fails adds nothing and shows no error;
							// only a failure of the group list shows a toast.
							loadMembers(group.getGroupid());
						}
					}
				}
			}

			@Override
			public void onFail() {
				DisplayUtils.toast(getActivity(), "网络错误");
			}
		});
	}

	/** 一个圈子的成员，已在列表中的不重复加入 */
	private void loadMembers(String groupId) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("group_id", groupId));
		jsonService.getHttpJson(getActivity(), Urls.CONTACTS_LIST_BY_GROUPID, pairs, null, new JSONCallBack() {
			@Override
			public void onSuccess(HttpResponseModel jsonModel) {
				// A non-"1" status or a null parse result adds nothing and skips notifyData.
				if (!"1".equals(jsonModel.getStatus())) {
					return;
				}
				Type type = new TypeToken<List<UserInfo>>(){}.getType();
				List<UserInfo> users = GsonUtils.getInstance().fromJson(jsonModel.getData(), type);
				if (users == null) {
					return;
				}
				// Each user is checked against every current member by phone: groups A with p1, p2
				// and B with p2, p3 give p1, p2, p3. A user whose phone is null never matches, so
				// such users are added each time they appear.
				for (UserInfo user : users) {
					boolean known = false;
					for (UserInfo member : members) {
						if (member.getMobile_phone() != null && member.getMobile_phone().equals(user.getMobile_phone())) {
							known = true;
							break;
						}
					}
					if (!known) {
						members.add(user);
					}
				}
				notifyData();
			}

			@Override
			public void onFail() {
			}
		});
	}
}
