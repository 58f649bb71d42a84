/*
 * Shows a paged list of activities (request type 2) for the saved user in a pull-to-refresh list,
 * with a layout shown when the list is empty. loadData builds the request from a region, the user
 * id, pageIndex and a page size of 8, and its callback merges the parsed page into listModels,
 * which the adapter displays. onRefresh resets to page 1 and sets isFresh, so the next successful
 * response replaces the list. onLoad advances the page, and any failed request rolls pageIndex
 * back by one.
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

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.adapter.ActivitiesAdapter;
import com.pelranex.clan.domain.ActivitiesListModel;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.GsonUtils;
import com.pelranex.clan.utils.SharedPreferenceManager;
import com.pelranex.clan.utils.StringUtils;
import com.pelranex.clan.view.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * @TODO 我的活动
 */
public class ReviewActivitiesFragment extends Fragment implements
		AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener,
		PullToRefreshListView.OnLoadListener {
	private PullToRefreshListView publicListView;
	private ActivitiesAdapter adapter;
	/**
	 * The adapter is given this same list, so it is changed in place and then redrawn with
	 * notifyDataSetChanged.
	 */
	private List<ActivitiesListModel> listModels = new ArrayList<ActivitiesListModel>();
	private JSONService jsonService = new JSONServiceImpl();
	private UserInfoModel userInfoModel;
	private LinearLayout commentNotDataLayout;
	/**
	 * The first page is 1. onLoad increments this before the request, and a failed request
	 * decrements it again.
	 */
	private int pageIndex = 1;
	/**
	 * Set by onRefresh and cleared by the next successful response, which empties the list first.
	 * Old rows stay on screen until new data arrives.
	 */
	private boolean isFresh = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.public_activities_view, null);
		initView(view);
		// Passing null uses the user's residence id as the region. initView must run first because
		// loadData reads userInfoModel.
		loadData(null);
		return view;
	}

	private void initView(View view) {
		userInfoModel = SharedPreferenceManager.getUserInfo(getActivity());
		commentNotDataLayout = (LinearLayout) view
				.findViewById(R.id.comment_not_data_layout);
		publicListView = (PullToRefreshListView) view
				.findViewById(R.id.public_list_view);
		adapter = new ActivitiesAdapter(getActivity(), listModels);
		publicListView.setAdapter(adapter);
		publicListView.setOnItemClickListener(ReviewActivitiesFragment.this);
		publicListView.setOnRefreshListener(ReviewActivitiesFragment.this);
		publicListView.setOnLoadListener(ReviewActivitiesFragment.this);
	}

	/**
	 * 加载活动列表
	 * @param region_id
	 */
	public void loadData(final String region_id) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("type", String.valueOf(2)));
		// A non-empty region restarts paging at 1, and on success it replaces the list. Null or
		// empty falls back to the residence id and keeps the current page.
		if (!StringUtils.isNullOrEmpty(region_id)) {
			pageIndex = 1;
			pairs.add(new NameValuePair("region_id", region_id));
		} else {
			pairs.add(new NameValuePair("region_id", String
					.valueOf(userInfoModel.getResidence_id())));
		}
		pairs.add(new NameValuePair("user_id", userInfoModel.getUser_id()));
		pairs.add(new NameValuePair("page", String.valueOf(pageIndex)));
		// This page size of 8 is what setResultSize later compares against the size of each
		// returned page.
		pairs.add(new NameValuePair("count", String.valueOf(8)));
		jsonService.getHttpJson(getActivity(), Urls.ACTIVITY_LIST,
				pairs, null, new JSONCallBack() {
					@Override
					public void onSuccess(HttpResponseModel jsonModel) {
						if (jsonModel.getStatus().equals("1")) {
							// The list is cleared only after a successful response, so a failed
							// refresh keeps the existing rows.
							if (isFresh) {
								isFresh = false;
								listModels.clear();
							}
							if (!StringUtils.isNullOrEmpty(region_id)) {
								listModels.clear();
							}
							List<ActivitiesListModel> listModel = null;
							Gson gson = GsonUtils.getInstance();
							Type type = new TypeToken<List<ActivitiesListModel>>() {
							}.getType();
							// The response's data field is parsed as a JSON array of list items. A
							// null result is treated as an empty page.
							listModel = gson.fromJson(jsonModel.getData(), type);
							if (listModel != null && listModel.size() > 0) {
								listModels.addAll(listModel);
							}
							// Emptiness is judged on the whole accumulated list. For example, a
							// load-more page with 0 items after 8 earlier rows still hides the
							// empty layout.
							if (listModels != null && listModels.size() > 0) {
								commentNotDataLayout.setVisibility(View.GONE);
							} else {
								commentNotDataLayout
										.setVisibility(View.VISIBLE);
							}
							// Both completion calls run whichever gesture started the request, so
							// neither the refresh nor the load indicator is left spinning.
							publicListView.onRefreshComplete();
							publicListView.onLoadComplete();
							publicListView.setResultSize(listModel == null ? 0 : listModel.size());
							adapter.notifyDataSetChanged();

						} else {
							DisplayUtils
									.toast(getActivity(),
											StringUtils
													.isNullOrEmpty(jsonModel
															.getMsg()) ? "请求数据错误"
													: jsonModel.getMsg());
							publicListView.onRefreshComplete();
							publicListView.onLoadComplete();
							// Rolling back lets the next onLoad ask for the same page again. For
							// example, page 3 fails, pageIndex returns to 2, and the next onLoad
							// requests 3. Page 1 is never lowered.
							if (pageIndex > 1) {
								pageIndex--;
							}
						}
					}

					@Override
					public void onFail() {
						DisplayUtils.toast(getActivity(), "网络错误");
						publicListView.onRefreshComplete();
						publicListView.onLoadComplete();
						if (pageIndex > 1) {
							pageIndex--;
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// List position 1 maps to index 0. Position 0 and any row past the end fail the bounds
		// check and are ignored.
		position -= 1;
		if (position >= 0 && position < listModels.size()) {
			ActivitiesListModel info = listModels.get(position);
			Intent intent = new Intent(getActivity(),
					ActivitiesDetailActivity.class);
			intent.putExtra("activitisInfo", info);
			intent.putExtra("isShow", false);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		// Refresh always restarts from page 1 with the saved residence region.
		pageIndex = 1;
		isFresh = true;
		loadData(null);
	}

	@Override
	public void onLoad() {
		pageIndex++;
		loadData(null);
	}
}
