/*
 * Shows a paged list of news items (type 3, 8 per page) for one region, with pull-to-refresh and
 * load-more. The region is chosen in loadData: an explicit region id is remembered and resets
 * paging to page 1; otherwise the remembered region is used, or the user's residence id if none
 * has been picked. Refresh sets page 1 and a clear flag, load-more increments page, and a failed
 * request rolls page back by one. Each successful response either appends to listModels, which the
 * adapter shares, or replaces its contents.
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
import com.pelranex.clan.adapter.ConsultAdapter;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.NewsListModel;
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
 * 标签名称： 消息列表Fragment
 * 
 */
public class MessageFragment extends Fragment implements
		AdapterView.OnItemClickListener,
		PullToRefreshListView.OnRefreshListener,
		PullToRefreshListView.OnLoadListener {
	/** 数据适配器 **/
	private ConsultAdapter adapter;
	/** 数据集合 **/
	private List<NewsListModel> listModels = new ArrayList<NewsListModel>();
	/** HTTP请求 **/
	private JSONService jsonService = new JSONServiceImpl();
	/** 列表控件 **/
	private PullToRefreshListView listView;
	/** 用户中心数据 **/
	private UserInfoModel userInfo;
	/** 无数据时提示 **/
	private LinearLayout commentNotDataLayout;
	/** 是否刷新 **/
	private boolean isFresh = false;
	/** 当前页数 **/
	private int page = 1;
	/** 最近选的地区：之后的刷新和加载更多沿用它 */
	private String pickedRegionId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run before loadData, because loadData reads userInfo and its callback uses
		// listView, adapter and commentNotDataLayout.
		View view = inflater.inflate(R.layout.consult_view, null);
		// 初始化控件
		initView(view);
		// 初始化相关事件
		initEvent();
		// 加载数据
		loadData(null);
		return view;
	}

	private void initView(View view) {
		// Read once, when the view is created; loadData dereferences it on every request.
		userInfo = SharedPreferenceManager.getUserInfo(getActivity());
		commentNotDataLayout = (LinearLayout) view
				.findViewById(R.id.comment_not_data_layout);
		listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
		adapter = new ConsultAdapter(getActivity(), listModels);
		listView.setAdapter(adapter);
	}

	/**
	 * 初始化相关事件
	 * 
	 */
	private void initEvent() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
	}

	/**
	 * Example: loadData("12") stores "12", requests page 1 and, on success, replaces the list; a
	 * later onLoad then asks for page 2 of region "12". With null and no region picked yet, the
	 * user's residence id is sent instead.
	 */
	public void loadData(final String region_id) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("user_id", userInfo.getUser_id()));
		if (!StringUtils.isNullOrEmpty(region_id)) {
			pickedRegionId = region_id;
			page = 1;
			pairs.add(new NameValuePair("region_id", region_id));
		} else {
			pairs.add(new NameValuePair("region_id", StringUtils.isNullOrEmpty(pickedRegionId)
					? String.valueOf(userInfo.getResidence_id()) : pickedRegionId));
		}
		pairs.add(new NameValuePair("page", String.valueOf(page)));
		pairs.add(new NameValuePair("type", String.valueOf(3)));
		pairs.add(new NameValuePair("pageSize", String.valueOf(8)));
		jsonService.getHttpJson(getActivity(),
				Urls.NEWS_LIST,
				pairs, null, new JSONCallBack() {
					@Override
					public void onSuccess(HttpResponseModel jsonModel) {
						if (jsonModel.getStatus().equals("1")) {
							// A refresh clears before appending, and so does an explicit region,
							// so a region switch replaces the list rather than extending it.
							// isFresh is reset only on success, so after a failed refresh the next
							// successful load still clears.
							if (isFresh) {
								isFresh = false;
								listModels.clear();
							}
							// 刷新 如果是点击了社区去除本地数据
							if (!StringUtils.isNullOrEmpty(region_id)) {
								listModels.clear();
							}
							Type type = new TypeToken<List<NewsListModel>>() {
							}.getType();
							Gson gson = GsonUtils.getInstance();
							List<NewsListModel> models = gson.fromJson(
									jsonModel.getData(), type);
							if (models != null && models.size() > 0) {
								listModels.addAll(models);
							}
							// 无数据时提示
							if (listModels != null && listModels.size() > 0) {
								commentNotDataLayout.setVisibility(View.GONE);
							} else {
								commentNotDataLayout
										.setVisibility(View.VISIBLE);
							}
							// 关闭下拉刷新视图
							listView.onRefreshComplete();
							listView.onLoadComplete();
							// Receives the size of this page only, not of the accumulated list.
							listView.setResultSize(models != null ? models.size() : 0);
							adapter.notifyDataSetChanged();
						} else {
							DisplayUtils.toast(getActivity(), "请求数据错误");
							listView.onRefreshComplete();
							listView.onLoadComplete();
							// Undoes the increment from onLoad so the same page is requested next
							// time, and never goes below 1. Example: a failed request for page 3
							// sets page back to 2, so the next onLoad asks for 3 again.
							if (page > 1) {
								page--;
							}
						}
					}

					@Override
					public void onFail() {
						DisplayUtils.toast(getActivity(), "网络错误");
						listView.onRefreshComplete();
						listView.onLoadComplete();
						if (page > 1) {
							page--;
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions from the list are one ahead of listModels indices, so 0 and any position past
		// the data are ignored.
		position--;
		if (position < 0 || position >= listModels.size()) {
			return;
		}
		NewsListModel info = listModels.get(position);
		Intent intent = new Intent(getActivity(), ConsultDetailActivity.class);
		intent.putExtra("newsListInfo", info);
		startActivity(intent);
	}

	@Override
	public void onLoad() {
		// Increments page before the request; loadData undoes this if the request fails.
		page = page + 1;
		loadData(null);
	}

	@Override
	public void onRefresh() {
		// The isFresh flag makes the next successful response clear the old rows before adding
		// page 1.
		page = 1;
		isFresh = true;
		loadData(null);
	}
}
