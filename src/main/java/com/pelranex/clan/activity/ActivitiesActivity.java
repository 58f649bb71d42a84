/*
 * Shows a paged, pull-to-refresh list of activities, loaded either for one group or for the user,
 * depending on the my_release extra. Intent extras are read first, then the views and listeners
 * are set up. Every load goes through loadData, which builds the request from the shared pageIndex
 * and isFresh fields and, on a reply, either replaces or extends listModels before notifying the
 * adapter. A refresh, a return to the foreground or an update_activity_detail broadcast restarts
 * at page 1 with isFresh set, while load-more advances pageIndex.
 */
package com.pelranex.clan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.adapter.ActivitiesAdapter;
import com.pelranex.clan.domain.ActivitiesListModel;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.GsonUtils;
import com.pelranex.clan.view.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 活动列表
 * 
 */
public class ActivitiesActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, PullToRefreshListView.OnRefreshListener,
		PullToRefreshListView.OnLoadListener {

	/**
	 * Rows shown by the adapter; this list is changed in place and never reassigned, and every
	 * successful load ends with notifyDataSetChanged.
	 */
	private List<ActivitiesListModel> listModels = new ArrayList<ActivitiesListModel>();
	private ActivitiesAdapter adapter;
	private JSONService jsonService = new JSONServiceImpl();
	private PullToRefreshListView listView;
	private LinearLayout commentNotDataLayout;// 对应数据为空时显示
	private RelativeLayout titleLayout;
	private boolean isShow;
	private TextView nameTv;
	private String titleName;
	private String userId;
	private int myRelease;// 为 0 时加载部落活动，否则作为用户活动的类型
	private String groupId;// 部落id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activities_zone_view);

		initIntentData();
		initView();
		initEvent();
	}

	private void initIntentData() {
		titleName = getIntent().getStringExtra("titleName");
		isShow = getIntent().getBooleanExtra("isShow", false);
		userId = getIntent().getStringExtra("user_id");
		// Defaults to -1 when the extra is absent, which takes the user-activity branch of
		// loadData with type -1.
		myRelease = getIntent().getIntExtra("my_release", -1);
		groupId = getIntent().getStringExtra("group_id");
	}

	private void initView() {

		commentNotDataLayout = (LinearLayout) findViewById(R.id.comment_not_data_layout);
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);

		// The title bar is only made visible here; when isShow is false it keeps whatever
		// visibility the layout gives it.
		if (isShow) {
			titleLayout.setVisibility(View.VISIBLE);
		}

		nameTv = (TextView) findViewById(R.id.name);
		nameTv.setText(titleName);

		adapter = new ActivitiesAdapter(this, listModels);
		listView.setAdapter(adapter);

		// Registered here and unregistered in onDestroy, so the broadcast reload works for the
		// whole life of the screen.
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_activity_detail");
		registerReceiver(receiver, filter);
	}

	private void initEvent() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every return to the foreground reloads, and the flag makes that response replace the
		// list instead of appending to it, starting again at page 1.
		pageIndex = 1;
		isFresh = true;
		loadData();

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("update_activity_detail")) {
				pageIndex = 1;
				isFresh = true;
				loadData();
			}
		}
	};

	/**
	 * Set before a reload so that the next successful response clears listModels first; it is
	 * reset once that response has been applied.
	 */
	private boolean isFresh = false;
	/**
	 * 1-based page sent as "page". onLoad advances it before the request, and a failed load steps
	 * it back, so a retry asks for the same page again.
	 */
	private int pageIndex = 1;

	private void loadData() {
		String url = "";
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Mode 0 asks ACTIVITY_LIST for group activities, with type fixed at 1 plus the group id.
		// Any other value, including the -1 default, is sent as the type to MY_ACTIVITY.
		if (myRelease == 0) {
			pairs.add(new NameValuePair("type", String.valueOf(1)));
			pairs.add(new NameValuePair("group_id", groupId));
			url = Urls.ACTIVITY_LIST;
		} else {
			pairs.add(new NameValuePair("type", String.valueOf(myRelease)));
			url = Urls.MY_ACTIVITY;
		}
		pairs.add(new NameValuePair("user_id", userId));
		pairs.add(new NameValuePair("page", String.valueOf(pageIndex)));
		// Eight items per page.
		pairs.add(new NameValuePair("count", String.valueOf(8)));
		jsonService.getHttpJson(this, url, pairs, null, new JSONCallBack() {

			@Override
			public void onSuccess(HttpResponseModel jsonModel) {
				// Only status "1" counts as success. Other statuses show a toast and end the refresh
				// or load, stepping a failed next page back, and leave the list as it was.
				if (jsonModel.getStatus().equals("1")) {
					if (isFresh) {
						isFresh = false;
						listModels.clear();
					}
					Gson gson = GsonUtils.getInstance();
					Type type = new TypeToken<List<ActivitiesListModel>>() {
					}.getType();
					List<ActivitiesListModel> listModel = gson.fromJson(
							jsonModel.getData(), type);

					if (listModel != null && listModel.size() > 0) {
						listModels.addAll(listModel);
					}

					// Judged on the whole accumulated list, not on this page alone. An empty later
					// page keeps the existing rows and leaves load-more on. A list with no rows
					// shows the empty-state layout stretched to the screen height and turns
					// load-more off.
					if (listModels != null && listModels.size() > 0) {
						listView.setLoadEnable(true);
						commentNotDataLayout.setVisibility(View.GONE);
					} else {
						commentNotDataLayout.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) commentNotDataLayout
								.getLayoutParams();
						lp.height = DisplayUtils
								.getScrrenHeight(ActivitiesActivity.this);
						commentNotDataLayout.setLayoutParams(lp);
						listView.setLoadEnable(false);
					}

					// Gets this page's count, or 0 when parsing gave null, not the total number of
					// rows.
					listView.setResultSize(listModel == null ? 0 : listModel.size());
					listView.onRefreshComplete();
					listView.onLoadComplete();
					adapter.notifyDataSetChanged();
				} else {
					DisplayUtils.toast(ActivitiesActivity.this, "请求数据错误");
					listView.onRefreshComplete();
					listView.onLoadComplete();
					if (pageIndex > 1) {
						pageIndex--;
					}
				}
			}

			@Override
			public void onFail() {
				DisplayUtils.toast(ActivitiesActivity.this, "网络错误");
				listView.onRefreshComplete();
				listView.onLoadComplete();
				if (pageIndex > 1) {
					pageIndex--;
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 0 is not a data row, so list position 1 maps to index 0; taps outside the data
		// range are ignored.
		int index = position - 1;
		if (index >= 0 && index < listModels.size()) {
			ActivitiesListModel info = listModels.get(index);
			Intent intent = new Intent(this, ActivitiesDetailActivity.class);
			intent.putExtra("activitisInfo", info);
			intent.putExtra("isShow", true);
			startActivity(intent);
		}
	}

	@Override
	public void onLoad() {
		// Advanced before the request; the callbacks step it back if this page fails.
		pageIndex++;
		loadData();
	}

	@Override
	public void onRefresh() {
		isFresh = true;
		pageIndex = 1;
		loadData();
	}
}
