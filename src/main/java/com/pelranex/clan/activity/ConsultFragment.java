/*
 * Shows a paged, pull-to-refresh list of news items filtered by region, loaded from NEWS_LIST as
 * soon as the view is created. loadData is public, so a caller can pass a region id to switch the
 * filter. The fields isFresh, page and pickedRegionId are shared between that call, refresh and
 * load-more, and they decide whether a reply replaces or extends listModels. Tapping a row opens
 * ConsultDetailActivity with that item.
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
 * 资讯
 * 
 */
public class ConsultFragment extends Fragment implements AdapterView.OnItemClickListener,
		PullToRefreshListView.OnRefreshListener, PullToRefreshListView.OnLoadListener {

	private PullToRefreshListView listView;
	private List<NewsListModel> listModels = new ArrayList<NewsListModel>();
	private ConsultAdapter adapter;
	private JSONService jsonService = new JSONServiceImpl();
	private UserInfoModel userInfo;
	private LinearLayout commentNotDataLayout;// 对应数据为空时显示

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.consult_view, null);

		initView(view);
		initEvent();
		// The first load passes null, so it uses the residence id and a page that is still 1.
		loadData(null);

		return view;
	}

	private void initView(View view) {

		// Read before any request, because loadData sends this user id and may fall back to the
		// residence id.
		userInfo = SharedPreferenceManager.getUserInfo(getActivity());

		commentNotDataLayout = (LinearLayout) view
				.findViewById(R.id.comment_not_data_layout);
		listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
		adapter = new ConsultAdapter(getActivity(), listModels);
		listView.setAdapter(adapter);
	}

	private void initEvent() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
	}

	private boolean isFresh = false;
	/**
	 * Page number sent to the server. onLoad advances it first, and failures step it back, never
	 * below 1.
	 */
	private int page = 1;
	/** 最近选的地区：之后的刷新和加载更多沿用它 */
	private String pickedRegionId;

	/**
	 * A non-empty region_id is sent as the filter, restarts at page 1 and always replaces the list
	 * on success. A null or empty value falls back to the region picked last, else the user's
	 * residence id. Type is fixed at 2, with 8 items per page.
	 */
	public void loadData(final String region_id) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("user_id", userInfo.getUser_id()));
		if (!StringUtils.isNullOrEmpty(region_id)) {
			pickedRegionId = region_id;
			page = 1;
			pairs.add(new NameValuePair("region_id", region_id));
		} else {
			// For example, with nothing picked and a residence id of 12, region_id is sent as 12;
			// after loadData("5"), later refreshes and load-more calls send 5.
			pairs.add(new NameValuePair("region_id", StringUtils.isNullOrEmpty(pickedRegionId)
					? String.valueOf(userInfo.getResidence_id()) : pickedRegionId));
		}
		pairs.add(new NameValuePair("page", String.valueOf(page)));
		pairs.add(new NameValuePair("type", String.valueOf(2)));
		pairs.add(new NameValuePair("pageSize", String.valueOf(8)));
		jsonService.getHttpJson(getActivity(), Urls.NEWS_LIST,
				pairs, null, new JSONCallBack() {

					@Override
					public void onSuccess(HttpResponseModel jsonModel) {
						if (jsonModel.getStatus().equals("1")) {
							if (isFresh) {
								isFresh = false;
								listModels.clear();
							}

							// region_id is captured by the callback, so a region switch clears the
							// old rows even when isFresh was false.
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

							// Checks the whole accumulated list; load-more enabling is left
							// unchanged here.
							if (listModels != null && listModels.size() > 0) {
								commentNotDataLayout.setVisibility(View.GONE);
							} else {
								commentNotDataLayout.setVisibility(View.VISIBLE);
							}

							// This page's size, or 0 when parsing gave null.
							listView.setResultSize(models == null ? 0 : models.size());
							listView.onRefreshComplete();
							listView.onLoadComplete();
							adapter.notifyDataSetChanged();
						} else {
							DisplayUtils.toast(getActivity(), "请求数据错误");
							listView.onRefreshComplete();
							listView.onLoadComplete();
							// A failed load-more steps page back, so the next attempt requests the
							// same page; page 1 is left as it is.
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
		// Position 0 is not a data row, so list position 1 is index 0 of listModels; taps outside
		// the data range are ignored.
		int index = position - 1;
		if (index >= 0 && index < listModels.size()) {
			NewsListModel info = listModels.get(index);
			Intent intent = new Intent(getActivity(),
					ConsultDetailActivity.class);
			intent.putExtra("newsListInfo", info);
			startActivity(intent);
		}
	}

	@Override
	public void onRefresh() {
		page = 1;
		isFresh = true;
		// Refresh and load-more pass null, so both use the region picked last, else the residence
		// region.
		loadData(null);
	}

	@Override
	public void onLoad() {
		// Advanced before the request; a failure rolls it back.
		page++;
		loadData(null);
	}

}
