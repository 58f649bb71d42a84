/*
 * Shows a paged, pull-to-refresh list of users chosen by the byPeople extra: 1 nearby users, 2
 * users of a profession, 3 search results, 4 users by region and profession, 5 possibly acquainted
 * users. Modes 2 to 5 load page 1 in initView, while mode 1 waits for the location listener to
 * call onRefresh. onRefresh and onLoad set page and isFresh, then call loadData. Its callback
 * replaces or extends listInfoModels and ends the list's refresh or load state, and it steps page
 * back when a later page fails.
 */
package com.pelranex.clan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.adapter.RelatedPersonAdapter;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.LatLngModel;
import com.pelranex.clan.domain.SurModel;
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
 * 附近的人,同业名流,可能相识等
 */
public class NearbyPeopleActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener,
		PullToRefreshListView.OnLoadListener {
	private PullToRefreshListView listView;
	private JSONService jsonService = new JSONServiceImpl();
	private RelatedPersonAdapter adapter;
	private ArrayList<UserInfoModel> listInfoModels = new ArrayList<UserInfoModel>();
	private String titleName;
	private String ProfessionId;
	/**
	 * Picks the request in loadData; -1 when the extra is absent, which matches none of the modes
	 * 1 to 5.
	 */
	private int byPeople;
	private TextView titleTv;
	private LinearLayout commentNotDataLayout;
	/**
	 * Only passed to the adapter; this class does not read it otherwise.
	 */
	private boolean isNear;

	LocationClient mLocationClient;
	public MyLocationListenner myListener = new MyLocationListenner();
	/**
	 * Static, so shared by every instance of this activity; it holds the latest received location
	 * and is cleared in onPause.
	 */
	private static BDLocation lastLocation;

	private String type;
	private String value;
	private String region_id;
	private String trande_id;
	/**
	 * Page of the current request: starts at 1, raised by onLoad, reset by onRefresh, and lowered
	 * again when a later page fails.
	 */
	private int page = 1;
	/**
	 * Set by onRefresh so that the next successful response clears the list before adding; it is
	 * cleared once used.
	 */
	private boolean isFresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nearby_people_view);
		initIntentData();
		initView();
		initEvent();
	}

	private void initIntentData() {
		titleName = getIntent().getStringExtra("titleName");
		ProfessionId = getIntent().getStringExtra("ProfessionId");
		byPeople = getIntent().getIntExtra("byPeople", -1);
		isNear = getIntent().getBooleanExtra("isNear", false);
		type = getIntent().getStringExtra("type");
		value = getIntent().getStringExtra("value");
		region_id = getIntent().getStringExtra("region_id");
		trande_id = getIntent().getStringExtra("trande_id");
	}

	private void initView() {
		// 获取定位地址
		mLocationClient = new LocationClient(this.getApplicationContext());
		LocationClientOption option = new LocationClientOption();
		option.setCoorType("gcj02"); // 设置经纬度坐标类型
		// Asks for a location every 5000 ms while started; in mode 1 the listener stops the client
		// after the first one.
		option.setScanSpan(5000);
		mLocationClient.setLocOption(option);
		mLocationClient.start();
		mLocationClient.registerLocationListener(myListener);
		// requestLocation is only called once start has taken effect.
		if (mLocationClient != null && mLocationClient.isStarted()) {
			mLocationClient.requestLocation();
		}

		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(titleName);
		commentNotDataLayout = (LinearLayout) findViewById(R.id.comment_not_data_layout);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		// Kept equal to the pageSize of 20 that loadData sends; each response's item count is
		// reported through setResultSize.
		listView.setPageSize(20);
		adapter = new RelatedPersonAdapter(NearbyPeopleActivity.this,
				listInfoModels, isNear);
		listView.setAdapter(adapter);

		// Mode 1 has no branch here because its first load comes from the location listener; mode
		// 3 also replaces the title with the search value.
		if (byPeople == 2) {
			loadData(); // 数据加载
		} else if (byPeople == 3) {
			loadData();
			titleTv.setText(value);
		} else if (byPeople == 4) {
			loadData();
		} else if (byPeople == 5) {
			loadData();
		}
	}

	private void initEvent() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		position = position - 1; // row 0 is the list's header
		Intent userDetailIntent = new Intent(NearbyPeopleActivity.this,
				UserDetailActivity.class);
		userDetailIntent.putExtra("userName", listInfoModels.get(position)
				.getMobile_phone());
		userDetailIntent.putExtra("titleName",
				listInfoModels.get(position).getUser_name());
		userDetailIntent.putExtra("user_id", listInfoModels.get(position)
				.getUser_id());
		startActivity(userDetailIntent);
	}

	private void loadData() {
		DisplayUtils.showDialog(NearbyPeopleActivity.this);
		UserInfoModel model = SharedPreferenceManager
				.getUserInfo(NearbyPeopleActivity.this);
		SurModel surModel = SharedPreferenceManager
				.getCurrentSurInfo(NearbyPeopleActivity.this);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

		pairs.add(new NameValuePair("page", String.valueOf(page)));
		pairs.add(new NameValuePair("pageSize", String.valueOf(20)));

		String url = "";
		// 附近的人
		if (byPeople == 1) {
			pairs.add(new NameValuePair("user_id", model.getUser_id()));
			pairs.add(new NameValuePair("current_surname_id", surModel
					.getCurrent_surname_id()));
			// 返回页面后新的定位到来前，用保存的经纬度
			LatLngModel latLng = SharedPreferenceManager.getLatLng(this);
			// Coordinates are turned into text by concatenation with an empty string, whichever of
			// the two sources is used.
			pairs.add(new NameValuePair("longitude", (lastLocation == null ? latLng.getLng() : lastLocation.getLongitude())
					+ ""));
			pairs.add(new NameValuePair("latitude", (lastLocation == null ? latLng.getLat() : lastLocation.getLatitude())
					+ ""));
			url = Urls.NEARBY_USER_LIST;
		}
		// 同业名流
		else if (byPeople == 2) {
			pairs.add(new NameValuePair("profession_id", ProfessionId));
			url = Urls.PROFESSION_USER_LIST;
		}
		// 通过查询访问的界面
		else if (byPeople == 3) {
			pairs.add(new NameValuePair("user_id", model.getUser_id()));
			// type is a card tag's "<kind>" or "<kind>&id=<id>" (UserDetailActivity): kind and id go
			// as their own parameters
			String[] kind = type.split("&id=");
			// For example "kind&id=7" yields type "kind" and id "7", while "kind" alone yields one
			// element and no id parameter.
			pairs.add(new NameValuePair("type", kind[0]));
			if (kind.length > 1) {
				pairs.add(new NameValuePair("id", kind[1]));
			}
			pairs.add(new NameValuePair("value", value));
			url = Urls.SEARCH_TRADE;
		}
		// 按地区和行业查询
		else if (byPeople == 4) {
			// Region and profession are each sent only when non-empty, so with both empty the
			// request carries just the paging parameters.
			if (!StringUtils.isNullOrEmpty(region_id)) {
				pairs.add(new NameValuePair("region_id", region_id));
			}
			if (!StringUtils.isNullOrEmpty(trande_id)) {
				pairs.add(new NameValuePair("profession_id", trande_id));
			}
			url = Urls.PROFESSION_USER_LIST;
		}
		// 可能相识的人
		else if (byPeople == 5) {
			pairs.add(new NameValuePair("user_id", model.getUser_id()));
			url = Urls.SAME_DATA;
		}
		
			jsonService.getHttpJson(NearbyPeopleActivity.this, url, pairs, null,
					new JSONCallBack() {
						@Override
						public void onSuccess(HttpResponseModel jsonModel) {
							DisplayUtils.hideDialog(NearbyPeopleActivity.this);
							if (jsonModel.getStatus().equals("1")) {
								// 第1页的回复总是替换列表(下拉与新定位的刷新可能同时进行)
								if (isFresh || page == 1) {
									isFresh = false;
									listInfoModels.clear();
								}
								Gson gson = GsonUtils.getInstance();
								Type type = new TypeToken<List<UserInfoModel>>() {
								}.getType();
								List<UserInfoModel> models = gson.fromJson(
										jsonModel.getData(), type);
								if (models != null && models.size() > 0) {
									listInfoModels.addAll(models);
								}
								// Visibility follows the whole list, not this response, so an
								// empty later page keeps the earlier rows shown.
								if (listInfoModels != null
										&& listInfoModels.size() > 0) {
									commentNotDataLayout
											.setVisibility(View.GONE);
								} else {
									commentNotDataLayout
											.setVisibility(View.VISIBLE);
								}
								// Reports this response's count: for example 20 for a full page, 7
								// for a short one, and 0 for null or empty data.
								listView.setResultSize(models != null ? models.size() : 0);
								// Both completion calls run on every outcome, so the list leaves
								// whichever refresh or load state started the request.
								listView.onRefreshComplete();
								listView.onLoadComplete();
								adapter.notifyDataSetChanged();
							} else {
								DisplayUtils.toast(NearbyPeopleActivity.this,
										"请求数据错误");
								listView.onRefreshComplete();
								listView.onLoadComplete();
								// Undoes the increment from onLoad so the next load asks for the
								// same page again; page never drops below 1.
								if (page > 1) {
									page--;
								}
							}
						}

						@Override
						public void onFail() {
							DisplayUtils.hideDialog(NearbyPeopleActivity.this);
							DisplayUtils.toast(NearbyPeopleActivity.this,
									"网络错误");
							listView.onRefreshComplete();
							listView.onLoadComplete();
							if (page > 1) {
								page--;
							}
						}
					});
		

	}

	@Override
	protected void onPause() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onPause();
		// Cleared after the client is stopped, so loadData uses the saved coordinates until the
		// client restarted in onResume delivers a location.
		lastLocation = null;
	}

	@Override
	protected void onResume() {
		if (mLocationClient != null) {
			// Restarting lets mode 1 obtain a new location on return, and the listener then
			// refreshes the list.
			mLocationClient.start();
		}
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		if (mLocationClient != null) {
			mLocationClient.stop();
		}
		super.onDestroy();
	}

	/**
	 * 定位请求回调函数
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceivePoi(BDLocation poiLocation) {

		}

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				lastLocation = location;
				// Other modes only store the location and do not reload.
				if (byPeople == 1) {
					onRefresh(); // a fix (again on each return) lists from page 1 anew, not appended
					mLocationClient.stop();
				}
			}
		}
	}

	@Override
	public void onRefresh() {
		isFresh = true;
		page = 1;
		loadData();
	}

	@Override
	public void onLoad() {
		// page is raised before the request so that loadData sends the next page number; a failed
		// response steps it back.
		page++;
		loadData();
	}

}
