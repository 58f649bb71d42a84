/*
 * Shows the newest appeals for the current region in a list placed inside a scroll view, and uses
 * its own footer of button, progress and text for manual load-more. Every onResume and each of
 * three broadcasts resets page to 1, sets isFresh and calls loadNewTrendsData, while the footer
 * button raises page by one. On success, the callback clears the rows if isFresh is set, appends
 * the page, and lets setResultSize choose the footer: a full page of pagecount rows shows the
 * button, and fewer rows show the end text. A failure on a later page rolls the page back and
 * brings the button back. The receiver is registered in initView and unregistered in onDestroy.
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
import com.pelranex.clan.adapter.NeedAdapter;
import com.pelranex.clan.domain.AppealsModel;
import com.pelranex.clan.domain.HttpResponseModel;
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

public class NewTrendsActivity  extends BaseActivity implements AdapterView.OnItemClickListener{
	
	private ScrollViewAddListview newTrendslistView;
	private Button loadMoreBtn;
	private RelativeLayout loadMoreLayout;
	private TextView loadMoreText;
	private ProgressBar loadMoreProgress;
	private View footerView;
	public NeedAdapter adapter;
	private List<AppealsModel> appealsModels = new ArrayList<AppealsModel>();
	private JSONService jsonService = new JSONServiceImpl();
	/**
	 * One-based page number. The footer button raises it, and onResume and the broadcasts reset it
	 * to 1.
	 */
	private int page = 1;
	/**
	 * Sent as "count" and compared in setResultSize. Exactly pagecount rows means another page may
	 * exist.
	 */
	private int pagecount = 8;
	/**
	 * Tells the next successful callback to clear the rows before appending, then is cleared.
	 */
	private boolean isFresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.new_trends_view);
		initView();
		initEvent();
	}
	
	private void initView(){
		newTrendslistView = (ScrollViewAddListview) findViewById(R.id.new_trends_listview);
		DisplayUtils.setListViewHeightBasedOnChildren(newTrendslistView);
		// Paging here goes through the footer button wired in initEvent.
		newTrendslistView.setLoadEnable(false);
		footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);
		newTrendslistView.addFooterView(footerView);
		loadMoreBtn = (Button) footerView.findViewById(R.id.load_more_btn);
		loadMoreLayout = (RelativeLayout) footerView.findViewById(R.id.load_more_layout);
		loadMoreText = (TextView) footerView.findViewById(R.id.load_more_tv);
		loadMoreProgress = (ProgressBar) footerView.findViewById(R.id.load_more_progress);
		// The footer starts in its loading state, because onResume immediately fetches page 1.
		loadMoreBtn.setVisibility(View.GONE);
		loadMoreLayout.setVisibility(View.VISIBLE);
		adapter = new NeedAdapter(this, appealsModels, false);
		newTrendslistView.setAdapter(adapter);
		// Each of the three actions reloads page 1, and "update_address_huzhu" stores a region id
		// first.
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_need_detail_daxie");
		filter.addAction("update_address_huzhu");
		filter.addAction("update_need_detail");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Every resume clears and refetches from page 1, so the rows are fresh again after
		// returning from the detail screen.
		page = 1;
		isFresh = true;
		loadNewTrendsData();
	}
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("update_need_detail_daxie")){
				page = 1;
				isFresh = true;
				loadNewTrendsData();
			}else if(intent.getAction().equals("update_address_huzhu")){
				page = 1;
				isFresh = true;
				String region_id = intent.getStringExtra("region_id");
				// The region arrives as an extra and is stored through SharedPreferenceManager
				// before the reload. loadNewTrendsData takes its region from
				// SharedPreferenceManager, not from the intent.
				SharedPreferenceManager.saveAddressInfo(context,region_id);
				loadNewTrendsData();
			}else if(intent.getAction().equals("update_need_detail")){
				page = 1;
				isFresh = true;
				loadNewTrendsData();
			}
		}
    };

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	
	private void initEvent() {
		newTrendslistView.setOnItemClickListener(this);
		loadMoreBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// The button is swapped for the progress layout while the next page loads.
				// setResultSize or the failure branch decides what shows afterwards.
				loadMoreBtn.setVisibility(View.GONE);
				loadMoreLayout.setVisibility(View.VISIBLE);
				page = page + 1;
				loadNewTrendsData();
			}
		});
	}
	
	public void loadNewTrendsData() {
		UserInfoModel infoModel = SharedPreferenceManager.getUserInfo(this);
		String region_id = SharedPreferenceManager.getRegionId(this);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// A stored region id wins over the user's residence id.
		if(!StringUtils.isNullOrEmpty(region_id)) {
			pairs.add(new NameValuePair("region_id", region_id));
		} else {
			pairs.add(new NameValuePair("region_id", String.valueOf(infoModel.getResidence_id())));
		}
		pairs.add(new NameValuePair("user_id", infoModel.getUser_id()));
		pairs.add(new NameValuePair("page", String.valueOf(page)));
		pairs.add(new NameValuePair("count", String.valueOf(pagecount)));
		jsonService.getHttpJson(this, Urls.APPEALS_LIST, pairs, null, new JSONCallBack() {
			@Override
			public void onSuccess(HttpResponseModel jsonModel) {
				if (jsonModel.getStatus().equals("1")) {
					// isFresh is consumed here, so pages fetched with the footer button append
					// instead of replacing.
					if(isFresh){
						isFresh = false;
						appealsModels.clear();
					}
					Type type= new TypeToken<List<AppealsModel>>() {}.getType();
					Gson gson = GsonUtils.getInstance();
					List<AppealsModel> model = gson.fromJson(jsonModel.getData(),type);
					if(model != null && model.size() > 0){
						appealsModels.addAll(model);
					}
					newTrendslistView.onLoadComplete();
					// The footer state depends only on this page's row count, with a null decode
					// counted as 0.
					setResultSize(model == null ? 0 : model.size());
					adapter.notifyDataSetChanged();
				} else {
					DisplayUtils.toast(NewTrendsActivity.this,
							StringUtils.isNullOrEmpty(jsonModel.getMsg()) ? "请求数据错误" : jsonModel.getMsg());
					if (page > 1) { // 加载更多失败：退回页码，可再点
						page--;
						loadMoreBtn.setVisibility(View.VISIBLE);
						loadMoreLayout.setVisibility(View.GONE);
					}
				}
			}
			@Override
			public void onFail() {
				DisplayUtils.toast(NewTrendsActivity.this, "网络错误");
				if (page > 1) { // 加载更多失败：退回页码，可再点
					page--;
					loadMoreBtn.setVisibility(View.VISIBLE);
					loadMoreLayout.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Positions map straight onto appealsModels with no offset. Any position at or past its
		// size, such as the footer after the rows, is ignored.
		if(position >= 0 && position < appealsModels.size()){
			Intent intent = new Intent(this, NeedDetailActivity.class);
			intent.putExtra("topic_id", appealsModels.get(position).getId());
			intent.putExtra("mybooleandetail", false);
			// The detail screen always gets switch_view 1 and mybooleandetail false from here.
			intent.putExtra("switch_view", 1);
			startActivity(intent);
		}
	}
	
	/**
	 * Takes the row count of one page. With pagecount 8: 0 rows, or 1 to 7 rows, hide the button
	 * and show the end text with no progress. Exactly 8 rows show the button so another page can
	 * be requested. Counts above 8 leave the footer unchanged.
	 */
	private void setResultSize(int resultSize) {
		if(resultSize == 0){
			loadMoreBtn.setVisibility(View.GONE);
			loadMoreLayout.setVisibility(View.VISIBLE);
			loadMoreProgress.setVisibility(View.GONE);
			loadMoreText.setText("已加载全部数据");
		}else if(resultSize > 0 && resultSize < pagecount){
			loadMoreBtn.setVisibility(View.GONE);
			loadMoreLayout.setVisibility(View.VISIBLE);
			loadMoreProgress.setVisibility(View.GONE);
			loadMoreText.setText("已加载全部数据");
		}else if(resultSize == pagecount){
			loadMoreBtn.setVisibility(View.VISIBLE);
			loadMoreLayout.setVisibility(View.GONE);
		}
	}

}
