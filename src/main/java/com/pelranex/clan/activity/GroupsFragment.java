/*
 * Square page of public groups that fills a list handed to FindGroupFragment through getGroupInfos
 * and calls notifyData after each successful load. Data loads once when the view is created, and
 * again on each broadcast received while the receiver is registered.
 */
package com.pelranex.clan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.domain.ActivityPeopleZoneModel.GroupInfo;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.GsonUtils;
import com.pelranex.clan.utils.SharedPreferenceManager;
import com.pelranex.clan.utils.StringUtils;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 广场的圈子页：the public groups (find/by/group/list, with isjoin for me), shown by
 * FindGroupFragment's list; a joined group opens the group zone, another its summary. Reloads on
 * "update_join_group".
 */
public class GroupsFragment extends FindGroupFragment {
	/**
	 * getGroupInfos always returns this same list object; loadData replaces its contents, never
	 * the reference.
	 */
	private List<GroupInfo> groups = new ArrayList<GroupInfo>();
	private JSONService jsonService = new JSONServiceImpl();
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("update_join_group".equals(intent.getAction())) {
				loadData();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// Registered here and unregistered in onDestroyView; the two calls must stay paired.
		getActivity().registerReceiver(receiver, new IntentFilter("update_join_group"));
		loadData();
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	protected List<GroupInfo> getGroupInfos() {
		return groups;
	}

	private void loadData() {
		// With no saved profile, the phone parameter is sent as an empty string.
		UserInfoModel userInfo = SharedPreferenceManager.getUserInfo(getActivity());
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("mobile_phone", userInfo == null ? "" : userInfo.getMobile_phone()));
		// Asks for the first page of up to 60 groups; no later pages are requested.
		pairs.add(new NameValuePair("page", String.valueOf(1)));
		pairs.add(new NameValuePair("pageSize", String.valueOf(60)));
		jsonService.getHttpJson(getActivity(), Urls.FIND_ZONE_LIST, pairs, null, new JSONCallBack() {
			@Override
			public void onSuccess(HttpResponseModel jsonModel) {
				if ("1".equals(jsonModel.getStatus())) {
					Type type = new TypeToken<List<GroupInfo>>(){}.getType();
					List<GroupInfo> list = GsonUtils.getInstance().fromJson(jsonModel.getData(), type);
					// Cleared only after a successful status, so a failed request keeps the
					// previous groups on screen; a null parse result leaves the list empty.
					groups.clear();
					if (list != null) {
						groups.addAll(list);
					}
					notifyData();
				} else {
					// A non-"1" status shows the server message, or "请求数据错误" when that message is
					// null or empty.
					DisplayUtils.toast(getActivity(), StringUtils.isNullOrEmpty(jsonModel.getMsg()) ? "请求数据错误" : jsonModel.getMsg());
				}
			}

			@Override
			public void onFail() {
				DisplayUtils.toast(getActivity(), "网络错误");
			}
		});
	}
}
