/*
 * Shows a paged list of activities for a region in a pull-to-refresh list and opens a detail
 * screen for a tapped row. Refresh, load-more and the broadcast all work the same way: they set
 * the shared fields pageIndex and isFresh, then call loadData, which sends the page request. The
 * asynchronous callback clears the rows when isFresh is set, appends the decoded page, shows or
 * hides the empty-state layout and tells the list how many rows arrived. A failed request steps
 * the page counter back, so the next load-more asks for the same page again.
 */
package com.pelranex.clan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
 * Lists nearby activities eight per page, with pull-to-refresh and load-more. An
 * "update_activity_detail" broadcast clears the list and reloads from page 1.
 */
public class NeartermActivitiesFragment extends Fragment implements
		AdapterView.OnItemClickListener,PullToRefreshListView.OnRefreshListener,PullToRefreshListView.OnLoadListener {

	private PullToRefreshListView publicListView;
	private List<ActivitiesListModel> listModels = new ArrayList<ActivitiesListModel>();
	private ActivitiesAdapter adapter;
	private JSONService jsonService = new JSONServiceImpl();
	private LinearLayout commentNotDataLayout;
	private UserInfoModel userInfo;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("update_activity_detail")){
				pageIndex = 1;
				isFresh = true;
				loadData(null);
			}
		}
	};
	/**
	 * One-based page number sent as "page". onLoad raises it, while a refresh, the broadcast or a
	 * non-empty region_id resets it to 1.
	 */
	private int pageIndex = 1 ;
	/**
	 * Set before a reload so the success callback drops the old rows before appending. It is
	 * cleared once used, so later load-more pages append instead of replacing.
	 */
	private boolean isFresh = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.public_activities_view, null);
		initView(view);
		loadData(null);
		return view;
	}

	/**
	 * Must run before loadData, because loadData reads userInfo, which is first assigned here.
	 */
	private void initView(View view) {
		userInfo = SharedPreferenceManager.getUserInfo(getActivity());
		commentNotDataLayout = (LinearLayout) view.findViewById(R.id.comment_not_data_layout);
		publicListView = (PullToRefreshListView) view.findViewById(R.id.public_list_view);
		adapter = new ActivitiesAdapter(getActivity(), listModels);
		publicListView.setAdapter(adapter);
		publicListView.setOnItemClickListener(this);
		publicListView.setOnRefreshListener(this);
		publicListView.setOnLoadListener(this);
		IntentFilter filter = new IntentFilter();
    	filter.addAction("update_activity_detail");
    	// The receiver is registered on the host activity, so onDestroy unregisters it through the
    	// same activity.
    	getActivity().registerReceiver(receiver, filter);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}
	
	/**
	 * A null or empty region_id uses the user's residence id and the current pageIndex. A
	 * non-empty one forces page 1, and on success the list is replaced rather than extended.
	 */
	public void loadData(final String region_id){
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("type", String.valueOf(1)));
		// 判断区域是否有地址发生变化
		if (!StringUtils.isNullOrEmpty(region_id)) {
			pageIndex = 1;
			pairs.add(new NameValuePair("region_id", region_id));
		} else {
			pairs.add(new NameValuePair("region_id", String.valueOf(userInfo.getResidence_id())));
		}
		pairs.add(new NameValuePair("user_id", userInfo.getUser_id()));
		pairs.add(new NameValuePair("page", String.valueOf(pageIndex)));
		// Each request asks for eight rows.
		pairs.add(new NameValuePair("count", String.valueOf(8)));
		jsonService.getHttpJson(getActivity(), Urls.ACTIVITY_LIST, pairs, null, new JSONCallBack() {
			@Override
			public void onSuccess(HttpResponseModel jsonModel) {
				// Only status "1" is treated as success; any other status goes to the error
				// branch.
				if(jsonModel.getStatus().equals("1")){
					if(isFresh){
						isFresh = false;
						listModels.clear();
					}
					// A region change replaces the rows even when isFresh was not set.
					if (!StringUtils.isNullOrEmpty(region_id)) {
						listModels.clear();
					}
					Gson gson = GsonUtils.getInstance();
					Type type = new TypeToken<List<ActivitiesListModel>>(){}.getType();
					List<ActivitiesListModel> listModel = gson.fromJson(jsonModel.getData(), type);
					if(listModel != null && listModel.size() > 0){
						listModels.addAll(listModel);
					}
					// The empty-state check looks at the whole list, not this page. For example,
					// if page 2 returns 0 rows after 8 on page 1, the layout stays hidden.
					if(listModels != null && listModels.size() > 0){
						commentNotDataLayout.setVisibility(View.GONE);
					}else{
						commentNotDataLayout.setVisibility(View.VISIBLE);
					}
					publicListView.onRefreshComplete();
					publicListView.onLoadComplete();
					// Passes this page's row count, not the total, and a null decode counts as 0.
					publicListView.setResultSize(listModel == null ? 0 : listModel.size());
					adapter.notifyDataSetChanged();
				}else{
					DisplayUtils.toast(getActivity(), "请求数据错误");
					publicListView.onRefreshComplete();
					publicListView.onLoadComplete();
					// onLoad raised the page before the request, so it is rolled back here. A
					// failed page 3 returns to 2, and the next load-more asks for 3 again. Page 1
					// never drops below 1.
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
		// Positions are shifted by one against listModels. Position 0, and any position past the
		// last row, fail the bounds check and are ignored.
		int i = position - 1;
		if(i >= 0 && i < listModels.size()){
			ActivitiesListModel info = listModels.get(i);
			Intent intent = new Intent(getActivity(), ActivitiesDetailActivity.class);
			// The model travels as an intent extra, so ActivitiesListModel must be Serializable or
			// Parcelable for this putExtra to compile.
			intent.putExtra("activitisInfo", info);
			intent.putExtra("isShow", true);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		pageIndex = 1;
		isFresh = true;
		loadData(null);
	}

	@Override
	public void onLoad() {
		// The page is raised before the request, and the failure paths in loadData undo the
		// increase.
		pageIndex += 1;
		loadData(null);
	}

}
