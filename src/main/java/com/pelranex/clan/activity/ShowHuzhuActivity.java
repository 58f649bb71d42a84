/*
 * Shows the user's handled mutual-help items in a list whose footer holds a manual "load more"
 * button. loadShowHuZhuData requests one page of 8 using the saved region id, or the residence id
 * when none is saved, and appends the result. setResultSize then switches the footer between the
 * button and an "all loaded" message. A broadcast with action "update_address_huzhu" saves a new
 * region and reloads from page 1, replacing the list. The receiver is registered in initView and
 * unregistered in onDestroy.
 */
package com.pelranex.clan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.adapter.ShowHuzhuAdapter;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.ShowHuzhuModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.GsonUtils;
import com.pelranex.clan.utils.SharedPreferenceManager;
import com.pelranex.clan.utils.StringUtils;
import com.pelranex.clan.view.ScrollViewAddListview;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * @TODO 已处理的互助页面
 */
public class ShowHuzhuActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ScrollViewAddListview showHuZhulistView;
	private ShowHuzhuAdapter huzhuAdapter;
	private List<ShowHuzhuModel> listModels = new ArrayList<ShowHuzhuModel>();
	private JSONService jsonService = new JSONServiceImpl();
	private UserInfoModel userInfos;
	private View footerView;
	private RelativeLayout loadMoreLayout;
	private Button loadMoreBtn;
	private TextView loadMoreText;
	private ProgressBar loadMoreProgress;
	/**
	 * The first page is 1. The footer button increments this before requesting, and a failed
	 * load-more decrements it.
	 */
	private int page = 1;
	/**
	 * This value is both the count sent to the server and the threshold in setResultSize that
	 * decides whether more pages may exist.
	 */
	private int pageCount = 8;
	/**
	 * Set by the broadcast receiver and cleared by the next successful response, which empties the
	 * list before appending.
	 */
	private boolean isFresh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.show_huzhu_view);
		initView();
		// initView must come first, since the request reads userInfos and the callback touches the
		// footer views.
		loadShowHuZhuData();
		initEvent();
	}

	private void initView() {
		userInfos = SharedPreferenceManager.getUserInfo(this);
		showHuZhulistView = (ScrollViewAddListview) findViewById(R.id.show_huzhu_listview);
		DisplayUtils.setListViewHeightBasedOnChildren(showHuZhulistView);
		showHuZhulistView.setLoadEnable(false);
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_view,
				null);
		showHuZhulistView.addFooterView(footerView);
		loadMoreBtn = (Button) footerView.findViewById(R.id.load_more_btn);
		loadMoreLayout = (RelativeLayout) footerView
				.findViewById(R.id.load_more_layout);
		loadMoreText = (TextView) footerView.findViewById(R.id.load_more_tv);
		loadMoreProgress = (ProgressBar) footerView
				.findViewById(R.id.load_more_progress);
		// The footer starts in its loading state because the first request is sent right after
		// setup.
		loadMoreBtn.setVisibility(View.GONE);
		loadMoreLayout.setVisibility(View.VISIBLE);
		huzhuAdapter = new ShowHuzhuAdapter(this, listModels);
		showHuZhulistView.setAdapter(huzhuAdapter);
		/** 动态广播接收器 **/
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_address_huzhu");
		// The receiver field is initialized when the object is constructed, so it already exists
		// here. It must be unregistered in onDestroy to match this call.
		registerReceiver(receiver, filter);
	}

	private void initEvent() {
		showHuZhulistView.setOnItemClickListener(this);
		loadMoreBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hiding the button while the request runs means it cannot be clicked again until
				// the callback restores it.
				loadMoreBtn.setVisibility(View.GONE);
				loadMoreLayout.setVisibility(View.VISIBLE);
				page++;
				loadShowHuZhuData();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	/** 更新地址及帮助界面 **/
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("update_address_huzhu")) {
				page = 1;
				isFresh = true;
				String region_id = intent.getStringExtra("region_id");
				// The region is saved before reloading because loadShowHuZhuData reads it back
				// from SharedPreferenceManager.getRegionId.
				SharedPreferenceManager.saveAddressInfo(context, region_id);
				loadShowHuZhuData();
			}
		}
	};

	/**
	 * 加载已经处理的数据
	 */
	private void loadShowHuZhuData() {
		final String region_id = SharedPreferenceManager
				.getRegionId(ShowHuzhuActivity.this);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("user_id", userInfos.getUser_id()));
		System.out.println("user_id ="+userInfos.getUser_id());
		if (!StringUtils.isNullOrEmpty(region_id)) {
			pairs.add(new NameValuePair("region_id", region_id));
		} else {
			pairs.add(new NameValuePair("region_id", String
					.valueOf(userInfos.getResidence_id())));
		}
		pairs.add(new NameValuePair("page", String.valueOf(page)));
		pairs.add(new NameValuePair("count", String.valueOf(pageCount)));
		jsonService.getHttpJson(this, Urls.DONE_LIST, pairs,
				null, new JSONCallBack() {
					@Override
					public void onSuccess(HttpResponseModel jsonModel) {
						if (jsonModel.getStatus().equals("1")) {
							// The list is cleared only once new data has arrived, so a failed
							// reload keeps the old rows.
							if (isFresh) {
								isFresh = false;
								listModels.clear();
							}

							Gson gson = GsonUtils.getInstance();
							Type type = new TypeToken<List<ShowHuzhuModel>>() {
							}.getType();
							List<ShowHuzhuModel> listModel = gson.fromJson(
									jsonModel.getData(), type);
							if (listModel != null && listModel.size() > 0) {
								listModels.addAll(listModel);
							}
							showHuZhulistView.onLoadComplete();
							// 设置分页数据的大小
							setResultSize(listModel == null ? 0 : listModel.size());
							huzhuAdapter.notifyDataSetChanged();
						} else {
							DisplayUtils
									.toast(ShowHuzhuActivity.this,
											StringUtils
													.isNullOrEmpty(jsonModel
															.getMsg()) ? "请求数据错误"
													: jsonModel.getMsg());
							// This restores the button and the previous page number so the same
							// page can be retried. For example, page 3 fails, page becomes 2, and
							// the next click asks for 3 again.
							if (page > 1) { // 加载更多失败：退回页码，可再点
								page--;
								loadMoreBtn.setVisibility(View.VISIBLE);
								loadMoreLayout.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onFail() {
						DisplayUtils.toast(ShowHuzhuActivity.this, "网络错误");
						if (page > 1) { // 加载更多失败：退回页码，可再点
							page--;
							loadMoreBtn.setVisibility(View.VISIBLE);
							loadMoreLayout.setVisibility(View.GONE);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions index directly into listModels. The footer row's position equals the list
		// size, so the bounds check excludes it.
		if (position >= 0 && position < listModels.size()) {
			Intent intent = new Intent(ShowHuzhuActivity.this,
					NeedDetailActivity.class);// 跳转互助详情页
			intent.putExtra("mybooleandetail", true);
			intent.putExtra("topic_id", listModels.get(position).getTopic_id());
			intent.putExtra("topContent", listModels.get(position).getContent());
			startActivity(intent);
		}
	}

	/**
	 * 0 items, or from 1 to 7 items, shows "all loaded" and hides both the progress bar and the
	 * button. Exactly 8 shows the button, since another page may exist. A value above 8 changes
	 * nothing.
	 */
	private void setResultSize(int resultSize) {
		if (resultSize == 0) {
			loadMoreBtn.setVisibility(View.GONE);
			loadMoreLayout.setVisibility(View.VISIBLE);
			loadMoreProgress.setVisibility(View.GONE);
			loadMoreText.setText("已加载全部数据");
		} else if (resultSize > 0 && resultSize < pageCount) {
			loadMoreBtn.setVisibility(View.GONE);
			loadMoreLayout.setVisibility(View.VISIBLE);
			loadMoreProgress.setVisibility(View.GONE);
			loadMoreText.setText("已加载全部数据");
		} else if (resultSize == pageCount) {
			loadMoreBtn.setVisibility(View.VISIBLE);
			loadMoreLayout.setVisibility(View.GONE);
		}
	}

}
