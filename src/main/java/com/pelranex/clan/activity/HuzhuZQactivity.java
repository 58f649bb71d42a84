/*
 * Shows one screen of the community-help feature: a grid of help categories loaded once, plus two
 * paged lists (recent requests and recent help given) that the two tab labels switch between.
 * onCreate creates the backing lists, initView binds them to adapters and registers a broadcast
 * receiver, and then three requests fill the grid and the first page of each list. Both list
 * requests use the stored region id, or the user's residence id when none is stored. Picking a
 * region in the drill-down dialog saves it and broadcasts "update_address_huzhu", an action the
 * receiver registered in initView handles by reloading both lists from page 1. The page counters
 * and IsFresh flags are shared by the load-more buttons, the receiver, onActivityResult and the
 * response callbacks.
 */
package com.pelranex.clan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.adapter.AppealsTypeAdapter;
import com.pelranex.clan.adapter.NeedAdapter;
import com.pelranex.clan.adapter.ShowHuzhuAdapter;
import com.pelranex.clan.db.DBOperator;
import com.pelranex.clan.domain.AppealsModel;
import com.pelranex.clan.domain.AppealsTypeModel;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.RegionListModel;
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
import com.pelranex.clan.widget.ExpandGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 近况
 * 帮助的近况
 *
 */
public class HuzhuZQactivity extends BaseActivity implements OnClickListener {

	/**
	 * Marks the NeedDetailActivity launch so that onActivityResult reloads only for that result.
	 */
	private static final int REQUEST_CODE_DETAIL = 1;

	private ExpandGridView grideview;
	private TextView newTrendsTv, showHuZhuTv;
	private Button addressChange;
	private ImageView lineImg;
	private AppealsTypeAdapter adapter;
	/**
	 * Half the screen width; the tab underline image is sized to it so it spans one of the two
	 * tabs.
	 */
	private int screenWidth1_2;
	private ImageButton releaseNeedLayout;
	private LinearLayout newTrendsLayout, showHuZhuLayout;
	private ScrollViewAddListview newTrendslistView, showHuZhulistView;
	private View footerView, footerView2;
	private UserInfoModel userInfos;
	private Button loadMoreBtn, loadMoreBtn2;
	private RelativeLayout loadMoreLayout, loadMoreLayout2;
	private TextView loadMoreText, loadMoreText2;
	private ProgressBar loadMoreProgress, loadMoreProgress2;
	/**
	 * Backing lists for the three adapters; they are created once in onCreate and later only
	 * changed in place with clear and addAll, never reassigned.
	 */
	private List<AppealsTypeModel> appealsTypeModels;
	private List<AppealsModel> appealsModels;
	private List<ShowHuzhuModel> listModels;
	// 近况
	public NeedAdapter newTrendsAdapter;
	// 帮助的近况
	private ShowHuzhuAdapter huzhuAdapter;
	private ImageView new_trends_tv_line, new_trends_tv_line2;
	private JSONService jsonService;
	private List<RegionListModel> regionListModels;
	/**
	 * Set when a region is picked in the dialog; the load methods and the receiver declare locals
	 * with the same name that shadow it.
	 */
	private String region_id;

	/**
	 * Paging for the first list: pages start at 1 and each request asks for newTrendsPageCount
	 * items, and that same number decides whether the load-more button appears.
	 */
	private int newTrendsPage = 1;
	private int newTrendsPageCount = 8;
	/**
	 * When true, the next successful response clears appealsModels before adding, so a reload
	 * replaces the list instead of appending.
	 */
	private boolean newTrendsIsFresh = false;
	// 帮助近况的分页
	private int showHuzhuPage = 1;
	/**
	 * Same paging rules as newTrendsPageCount, for the help-given list.
	 */
	private int showHuzhuPageCount = 8;
	private boolean showHuzhuIsFresh = false;

	/**
	 * Order matters: the lists must exist before initView hands them to adapters, initView must
	 * read userInfos before the three requests use it, and listeners are attached last.
	 * requestWindowFeature has to run before setContentView or Android throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.huzhu_zq_view);
		this.appealsTypeModels = new ArrayList<>();
		this.appealsModels = new ArrayList<>();
		this.listModels = new ArrayList<ShowHuzhuModel>();
		this.jsonService = new JSONServiceImpl();
		initView();
		loadHuZhuTypeDatas();
		loadNewTrendsData();
		loadShowHuZhuData();
		initEvent();
	}

	/**
	 * Binds views and adapters, builds the two load-more footers, and registers the receiver that
	 * onDestroy unregisters.
	 */
	private void initView() {
		userInfos = SharedPreferenceManager.getUserInfo(this);
		lineImg = (ImageView) findViewById(R.id.line_img);
		screenWidth1_2 = DisplayUtils.getScrrenWidth(this) / 2;
		ViewGroup.LayoutParams lp = lineImg.getLayoutParams();
		lp.width = screenWidth1_2;
		lineImg.setLayoutParams(lp);
		grideview = (ExpandGridView) findViewById(R.id.grideview);
		adapter = new AppealsTypeAdapter(this, appealsTypeModels);
		grideview.setAdapter(adapter);

		newTrendsTv = (TextView) findViewById(R.id.new_trends_tv);
		new_trends_tv_line = (ImageView) findViewById(R.id.new_trends_tv_line);
		new_trends_tv_line2 = (ImageView) findViewById(R.id.new_trends_tv_line2);
		showHuZhuTv = (TextView) findViewById(R.id.show_huzhu_tv);

		addressChange = (Button) findViewById(R.id.address_change);
		// The button shows the residence name until the user picks a region in the dialog.
		addressChange.setText(userInfos.getResidence_name());
		releaseNeedLayout = (ImageButton) findViewById(R.id.release_need_layout);
		newTrendsLayout = (LinearLayout) findViewById(R.id.new_trends_layout);
		showHuZhuLayout = (LinearLayout) findViewById(R.id.show_huzhu_layout);
		newTrendslistView = (ScrollViewAddListview) findViewById(R.id.new_trends_listview);
		DisplayUtils.setListViewHeightBasedOnChildren(newTrendslistView);
		// Paging for this list goes through the footer's load-more button wired in initEvent.
		newTrendslistView.setLoadEnable(false);
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_view,
				null);
		newTrendslistView.addFooterView(footerView);
		loadMoreBtn = (Button) footerView.findViewById(R.id.load_more_btn);
		loadMoreLayout = (RelativeLayout) footerView
				.findViewById(R.id.load_more_layout);
		loadMoreText = (TextView) footerView.findViewById(R.id.load_more_tv);
		loadMoreProgress = (ProgressBar) footerView
				.findViewById(R.id.load_more_progress);

		// The footer starts in its loading state, with the button hidden and the progress layout
		// shown, because the first page is requested right after initView.
		loadMoreBtn.setVisibility(View.GONE);
		loadMoreLayout.setVisibility(View.VISIBLE);
		newTrendsAdapter = new NeedAdapter(this, appealsModels, false);
		newTrendslistView.setAdapter(newTrendsAdapter);

		// 帮助的近况
		showHuZhulistView = (ScrollViewAddListview) findViewById(R.id.show_huzhu_listview);
		footerView2 = LayoutInflater.from(this).inflate(R.layout.footer_view,
				null);
		DisplayUtils.setListViewHeightBasedOnChildren(showHuZhulistView);
		showHuZhulistView.setLoadEnable(false);
		showHuZhulistView.addFooterView(footerView2);
		loadMoreBtn2 = (Button) footerView2.findViewById(R.id.load_more_btn);
		loadMoreLayout2 = (RelativeLayout) footerView2
				.findViewById(R.id.load_more_layout);
		loadMoreText2 = (TextView) footerView2.findViewById(R.id.load_more_tv);
		loadMoreProgress2 = (ProgressBar) footerView2
				.findViewById(R.id.load_more_progress);

		loadMoreBtn2.setVisibility(View.GONE);
		loadMoreLayout2.setVisibility(View.VISIBLE);

		huzhuAdapter = new ShowHuzhuAdapter(this, listModels);
		showHuZhulistView.setAdapter(huzhuAdapter);

		// update_address_huzhu is also sent by showAddressDialog on this screen, so picking a
		// region reaches this receiver.
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_address_huzhu");
		filter.addAction("update_need_detail_daxie");
		filter.addAction("update_address_huzhu");
		filter.addAction("update_need_detail");
		// From API 33 (TIRAMISU), receivers registered at runtime must declare an export flag;
		// older versions take the two-argument form.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			this.registerReceiver(this.receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			this.registerReceiver(this.receiver, filter);
		}
	}

	//近况的请求
	private void loadNewTrendsData() {
		// A stored region id wins; otherwise the residence id from the saved user info is sent.
		String region_id = SharedPreferenceManager.getRegionId(this);
		List<NameValuePair> pairs = new ArrayList<>();
		if (!StringUtils.isNullOrEmpty(region_id)) {
			pairs.add(new NameValuePair("region_id", region_id));
		} else {
			pairs.add(new NameValuePair("region_id", String.valueOf(userInfos.getResidence_id())));
		}
		pairs.add(new NameValuePair("user_id", userInfos.getUser_id()));
		pairs.add(new NameValuePair("page", String.valueOf(newTrendsPage)));
		pairs.add(new NameValuePair("count", String.valueOf(newTrendsPageCount)));
		jsonService.getHttpJson(this, Urls.APPEALS_LIST,
				pairs,
				null, new JSONCallBack() {

					@Override
					public void onSuccess(HttpResponseModel jsonModel) {
						if (jsonModel.getStatus().equals("1")) {
							// The list is cleared only once a success arrives, so a failed refresh
							// leaves the old items on screen.
							if (newTrendsIsFresh) {
								newTrendsIsFresh = false;
								appealsModels.clear();
							}
							Type type = new TypeToken<List<AppealsModel>>() {
							}.getType();
							Gson gson = GsonUtils.getInstance();
							List<AppealsModel> model = gson.fromJson(jsonModel.getData(), type);
							// A null or empty page adds nothing, but it still reaches
							// setNewTrendsResultSize as 0, which shows the "all loaded" text.
							if (model != null && model.size() > 0) {
								appealsModels.addAll(model);
							}
							newTrendslistView.onLoadComplete();
							setNewTrendsResultSize(model == null ? 0 : model.size());
							newTrendsAdapter.notifyDataSetChanged();
						} else {
							DisplayUtils.toast(HuzhuZQactivity.this,
									StringUtils.isNullOrEmpty(jsonModel.getMsg()) ? "请求数据错误"
											: jsonModel.getMsg());
							if (newTrendsPage > 1) { // 加载更多失败：退回页码，可再点
								newTrendsPage--;
								loadMoreBtn.setVisibility(View.VISIBLE);
								loadMoreLayout.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onFail() {
						DisplayUtils.toast(HuzhuZQactivity.this, "网络错误");
						if (newTrendsPage > 1) { // 加载更多失败：退回页码，可再点
							newTrendsPage--;
							loadMoreBtn.setVisibility(View.VISIBLE);
							loadMoreLayout.setVisibility(View.GONE);
						}

					}
				});

	}

	/**
	 * 帮助的近况
	 */
	private void loadShowHuZhuData() {
		// Same flow as loadNewTrendsData, against DONE_LIST and with its own page, flag and
		// footer.
		String region_id = SharedPreferenceManager.getRegionId(this);
		List<NameValuePair> pairs = new ArrayList<>();
		pairs.add(new NameValuePair("user_id", userInfos.getUser_id()));
		System.out.println("user_id ="+userInfos.getUser_id());
		if (!StringUtils.isNullOrEmpty(region_id)) {
			pairs.add(new NameValuePair("region_id", region_id));
		} else {
			pairs.add(new NameValuePair("region_id", String.valueOf(userInfos
					.getResidence_id())));
		}
		pairs.add(new NameValuePair("page", String.valueOf(showHuzhuPage)));
		pairs.add(new NameValuePair("count", String.valueOf(showHuzhuPageCount)));
		jsonService.getHttpJson(this, Urls.DONE_LIST, pairs,
				null, new JSONCallBack() {

					@Override
					public void onSuccess(HttpResponseModel jsonModel) {
						if (jsonModel.getStatus().equals("1")) {
							// The clear waits for a successful response, as in the first list.
							if (showHuzhuIsFresh) {
								showHuzhuIsFresh = false;
								listModels.clear();
							}
							Gson gson = GsonUtils.getInstance();
							Type type = new TypeToken<List<ShowHuzhuModel>>() {
							}.getType();
							List<ShowHuzhuModel> list = gson.fromJson(
									jsonModel.getData(), type);
							if (list != null && list.size() > 0) {
								listModels.addAll(list);
							}
							showHuZhulistView.onLoadComplete();
							// A null list counts as zero results, which shows the "all loaded"
							// footer.
							setShowHuzhuResultSize(list == null ? 0 : list.size());
							huzhuAdapter.notifyDataSetChanged();
						} else {
							DisplayUtils
									.toast(HuzhuZQactivity.this,
											StringUtils
													.isNullOrEmpty(jsonModel
															.getMsg()) ? "请求数据错误"
													: jsonModel.getMsg());
							if (showHuzhuPage > 1) { // 加载更多失败：退回页码，可再点
								showHuzhuPage--;
								loadMoreBtn2.setVisibility(View.VISIBLE);
								loadMoreLayout2.setVisibility(View.GONE);
							}
						}
					}

					@Override
					public void onFail() {
						DisplayUtils.toast(HuzhuZQactivity.this, "网络错误");
						if (showHuzhuPage > 1) { // 加载更多失败：退回页码，可再点
							showHuzhuPage--;
							loadMoreBtn2.setVisibility(View.VISIBLE);
							loadMoreLayout2.setVisibility(View.GONE);
						}
					}
				});

	}

	/**
	 * Wires the tab labels to onClick, the region button, the release button, the item taps and
	 * the two load-more buttons.
	 */
	private void initEvent() {
		newTrendsTv.setOnClickListener(this);
		showHuZhuTv.setOnClickListener(this);
		addressChange.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null region starts the drill-down at parent id 1 in loadAddress.
				loadAddress(null);
			}
		});

		releaseNeedLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//发布邻居求助
				Intent releaseIntent = new Intent(HuzhuZQactivity.this,
						ReleaseNeedActivity.class);
				releaseIntent.putExtra("needTitle", "找关系");
				releaseIntent.putExtra("nType", "1");
				startActivity(releaseIntent);
			}
		});
		grideview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Grid positions index appealsTypeModels directly, so the category passed on
				// matches the tapped cell.
				AppealsTypeModel info = appealsTypeModels.get(position);
				Intent intent = new Intent(HuzhuZQactivity.this,
						NeedListActivity.class);
				intent.putExtra("showTitle", info.getText());
				intent.putExtra("nType", info.getValue());
				intent.putExtra("switch_view", 1);
				startActivity(intent);
			}
		});
		newTrendslistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions at or past the list size, such as the footer row, are ignored.
				if (position >= 0 && position < appealsModels.size()) {
					Intent intent = new Intent(HuzhuZQactivity.this,
							NeedDetailActivity.class);
					intent.putExtra("topic_id", appealsModels.get(position).getId());
					intent.putExtra("mybooleandetail", false);
					intent.putExtra("switch_view", 1);
					// Started for a result so that a RESULT_OK return reloads the list from page
					// 1.
					startActivityForResult(intent, REQUEST_CODE_DETAIL);
				}
			}
		});
		showHuZhulistView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (position >= 0 && position < listModels.size()) {
					Intent intent = new Intent(HuzhuZQactivity.this,
							NeedDetailActivity.class);
					intent.putExtra("mybooleandetail", true);
					intent.putExtra("topic_id", listModels.get(position).getTopic_id());
					intent.putExtra("topContent", listModels.get(position).getContent());
					// Started without a result, so returning from this detail does not reload the
					// help-given list.
					startActivity(intent);
				}
			}
		});
		loadMoreBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMoreBtn.setVisibility(View.GONE);
				loadMoreLayout.setVisibility(View.VISIBLE);
				// The page moves forward before the request, and the failure paths in the
				// callbacks move it back.
				newTrendsPage = newTrendsPage + 1;
				loadNewTrendsData();

			}
		});
		loadMoreBtn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMoreBtn2.setVisibility(View.GONE);
				loadMoreLayout2.setVisibility(View.VISIBLE);
				showHuzhuPage = showHuzhuPage + 1;
				loadShowHuZhuData();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Resets to page 1 with the fresh flag so the new first page replaces the current items.
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_DETAIL) {
			newTrendsPage = 1;
			newTrendsIsFresh = true;
			loadNewTrendsData();
		}
	}

	/**
	 * Shared by both tab labels. Both panels are hidden and both labels reset first, and then only
	 * the tapped tab's panel, underline and highlight colour are shown.
	 */
	@Override
	public void onClick(View v) {
		newTrendsLayout.setVisibility(View.GONE);
		showHuZhuLayout.setVisibility(View.GONE);
		resetTextColor();
		switch (v.getId()) {
		case R.id.new_trends_tv:
			new_trends_tv_line.setVisibility(View.VISIBLE);
			newTrendsTv.setTextColor(Color.parseColor("#18c6ff"));
			newTrendsLayout.setVisibility(View.VISIBLE);
			break;
		case R.id.show_huzhu_tv:
			new_trends_tv_line2.setVisibility(View.VISIBLE);
			showHuZhuTv.setTextColor(Color.parseColor("#18c6ff"));
			showHuZhuLayout.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}

	private void resetTextColor() {
		newTrendsTv.setTextColor(Color.parseColor("#000000"));
		showHuZhuTv.setTextColor(Color.parseColor("#000000"));
		new_trends_tv_line.setVisibility(View.GONE);
		new_trends_tv_line2.setVisibility(View.GONE);
	}

	/**
	 * Unregisters the receiver that initView registered, and clears the stored region id so the
	 * next visit falls back to the residence id.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(this.receiver);
		SharedPreferenceManager.clearRegionId(this);
	}
    //帮助的种类列表
	private void loadHuZhuTypeDatas() {
		// The progress dialog is hidden in both callbacks, so it closes on success and on failure
		// alike.
		DisplayUtils.showDialog(HuzhuZQactivity.this);
		List<NameValuePair> pairs = new ArrayList<>();
		pairs.add(new NameValuePair("user_id", userInfos.getUser_id()));
		jsonService.getHttpJson(this, Urls.APPEALS_TYPE, pairs, null,
				new JSONCallBack() {
					@Override
					public void onSuccess(HttpResponseModel jsonModel) {
						DisplayUtils.hideDialog(HuzhuZQactivity.this);
						if (jsonModel.getStatus().equals("1")) {
							Gson gson = GsonUtils.getInstance();
							Type type = new TypeToken<List<AppealsTypeModel>>() {
							}.getType();
							List<AppealsTypeModel> models = gson.fromJson(jsonModel.getData(), type);
							if (models != null && models.size() > 0) {
								// Items are appended without clearing, and this request runs only
								// from onCreate.
								appealsTypeModels.addAll(models);
							}
							adapter.notifyDataSetChanged();
						} else {
							DisplayUtils.toast(HuzhuZQactivity.this, "请求数据错误");
						}
					}

					@Override
					public void onFail() {
						DisplayUtils.hideDialog(HuzhuZQactivity.this);
						DisplayUtils.toast(HuzhuZQactivity.this, "网络错误");
					}
				});

	}

	@Override
	public void back(View v) {
		this.finish();
	}

	/**
	 * Lists the child regions of vo from the local database, or of id 1 when vo is null. Region
	 * ids must be numeric strings, or parseInt throws. When the children's codes split into 3 or 4
	 * comma parts, vo is put at index 0 and labelled as the whole province or city, so picking the
	 * first row chooses the parent itself. Example: children with 4-part codes skip the first
	 * check and pass the second, which gives the label "全市".
	 */
	private void loadAddress(final RegionListModel vo) {
		String region_ids = "";
		if (vo == null) {
			region_ids = "";
		} else {
			region_ids = vo.getRegion_id();
		}
		regionListModels = DBOperator
				.getRegionListModel(this, TextUtils.isEmpty(region_ids) ? 1 : Integer.parseInt(region_ids));

		if (regionListModels.size() > 0) {
			String whole = null;
			if (regionListModels.get(0).getRegion_code().split(",").length == 3) {
				whole = "全省/直辖市";
				regionListModels.add(0, vo);
			}
			// This reads index 0 again, which after an insert in the check above is vo, not a
			// child.
			if (regionListModels.get(0).getRegion_code().split(",").length == 4) {
				whole = "全市";
				regionListModels.add(0, vo);
			}
			String[] regionNames = new String[regionListModels.size()];
			for (int i = 0; i < regionListModels.size(); i++) {
				regionNames[i] = regionListModels.get(i).getRegion_name();
			}
			if (whole != null) {
				regionNames[0] = whole;
			}
			showAddressDialog("选择城市", regionNames, addressChange);
		} else {
			// With no children the dialog is not shown and the button text stays as it is.
			return;
		}
	}

	/**
	 * The dialog's item indices match regionListModels, because loadAddress builds the names from
	 * that list in the same order.
	 */
	private void showAddressDialog(String titleName, String[] items,
			final TextView textView) {
		android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(
				this);
		alertDialog.setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent();
				RegionListModel vo = regionListModels.get(which);
				// The chosen region is saved before the level check, so an intermediate level that
				// leads to a drill-down is stored as well.
				region_id = vo.getRegion_id();
				intent.putExtra("region_id", region_id);
				intent.setAction("update_address_huzhu");
				SharedPreferenceManager.saveAddressInfo(HuzhuZQactivity.this,
						region_id);

				// A 4-part code is treated as the final level, so its name goes on the button and
				// both lists reload through the broadcast.
				if (vo.getRegion_code().split(",").length == 4) {
					textView.setText(vo.getRegion_name());
					sendBroadcast(intent);
				} else if (
                //如果是省级查询（直辖市两级，省级显示两级）
				regionListModels.get(0).getRegion_code().split(",").length == 2
						&& regionListModels.get(1).getRegion_code().split(",").length == 3
						&& vo.getRegion_code().split(",").length == 2) {
					textView.setText(vo.getRegion_name());
					sendBroadcast(intent);
				} else if (
				//如果市区搜索（直辖市三级，市级显示两级）
				regionListModels.get(0).getRegion_code().split(",").length == 3
						&& regionListModels.get(1).getRegion_code().split(",").length == 4
						&& vo.getRegion_code().split(",").length == 3) {
					textView.setText(vo.getRegion_name());
					sendBroadcast(intent);
				} else {
					loadAddress(vo);
					return;
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * Example with a page count of 8: 8 results show the load-more button; 5 or 0 results hide it
	 * and show "已加载全部数据". A count above 8 matches no branch and leaves the footer unchanged.
	 */
	private void setNewTrendsResultSize(int resultSize) {
		if (resultSize == 0) {
			loadMoreBtn.setVisibility(View.GONE);
			loadMoreLayout.setVisibility(View.VISIBLE);
			loadMoreProgress.setVisibility(View.GONE);
			loadMoreText.setText("已加载全部数据");
		} else if (resultSize > 0 && resultSize < newTrendsPageCount) {
			loadMoreBtn.setVisibility(View.GONE);
			loadMoreLayout.setVisibility(View.VISIBLE);
			loadMoreProgress.setVisibility(View.GONE);
			loadMoreText.setText("已加载全部数据");
		} else if (resultSize == newTrendsPageCount) {
			loadMoreBtn.setVisibility(View.VISIBLE);
			loadMoreLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Same rules as setNewTrendsResultSize, for the help-given footer and page count.
	 */
	private void setShowHuzhuResultSize(int resultSize) {
		if (resultSize == 0) {
			loadMoreBtn2.setVisibility(View.GONE);
			loadMoreLayout2.setVisibility(View.VISIBLE);
			loadMoreProgress2.setVisibility(View.GONE);
			loadMoreText2.setText("已加载全部数据");
		} else if (resultSize > 0 && resultSize < showHuzhuPageCount) {
			loadMoreBtn2.setVisibility(View.GONE);
			loadMoreLayout2.setVisibility(View.VISIBLE);
			loadMoreProgress2.setVisibility(View.GONE);
			loadMoreText2.setText("已加载全部数据");
		} else if (resultSize == showHuzhuPageCount) {
			loadMoreBtn2.setVisibility(View.VISIBLE);
			loadMoreLayout2.setVisibility(View.GONE);
		}
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		// All three actions reload the first list from page 1. Only update_address_huzhu also
		// reloads the help-given list, so that action saves the region id twice and sends two
		// requests.
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("update_need_detail_daxie")) {
				newTrendsPage = 1;
				newTrendsIsFresh = true;
				loadNewTrendsData();
			} else if (intent.getAction().equals("update_address_huzhu")) {
				newTrendsPage = 1;
				newTrendsIsFresh = true;
				String region_id = intent.getStringExtra("region_id");
				SharedPreferenceManager.saveAddressInfo(context, region_id);
				loadNewTrendsData();
			} else if (intent.getAction().equals("update_need_detail")) {
				newTrendsPage = 1;
				newTrendsIsFresh = true;
				loadNewTrendsData();
			}
			if (intent.getAction().equals("update_address_huzhu")) {
				showHuzhuPage = 1;
				showHuzhuIsFresh = true;
				String region_id = intent.getStringExtra("region_id");
				SharedPreferenceManager.saveAddressInfo(context, region_id);
				loadShowHuZhuData();
			}
		}
	};
}
