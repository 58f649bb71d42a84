/*
 * Lists appeals for the current region, either of one type or those of a single user, eight per
 * page with pull-to-refresh and load-more, and opens detail and release screens. Intent extras
 * read in initIntentData choose the endpoint and its parameters. onRefresh, onLoad, the
 * "update_need_detail" broadcast and a RESULT_OK return from the detail screen each set page and
 * isFresh, then call loadData. Its callback clears the rows when isFresh is set, appends the page,
 * shows or hides the empty-state layout and reports the page's row count to the list. Failures
 * step the page back.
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
import com.pelranex.clan.view.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 需求列表
 */
public class NeedListActivity extends BaseActivity implements AdapterView.OnItemClickListener,View.OnClickListener,PullToRefreshListView.OnRefreshListener,PullToRefreshListView.OnLoadListener{
	/**
	 * Request codes tell the returning screens apart in onActivityResult. Only a RESULT_OK return
	 * under REQUEST_CODE_DETAIL triggers a reload.
	 */
	private final static int REQUEST_CODE_DETAIL = 1;
	private final static int REQUEST_CODE_RELEASE = 2;
	private PullToRefreshListView listView;
	private RelativeLayout releaseLayout;
	private List<AppealsModel> appealsModels = new ArrayList<AppealsModel>();
	private NeedAdapter adapter;
	/**
	 * Sent as "type" to the appeals list and forwarded to the release screen.
	 */
	private String nType;
	private String titleName;
	private JSONService jsonService = new JSONServiceImpl();
	private TextView showTitle;
	private LinearLayout commentNotDataLayout;
	/**
	 * Read from the "myboolean" extra. When true, it switches to the MY_NEED endpoint with the
	 * user_id extra, hides the release button and is forwarded as "mybooleandetail".
	 */
	private boolean showUserNeeds;
	/**
	 * Only handed to the adapter.
	 */
	private boolean isMyNeed;
	private String needType;
	private String user_id;
	/**
	 * Forwarded unchanged to the detail screen; it is -1 when the extra is absent.
	 */
	private int switch_view;
	
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("update_need_detail")){
				page = 1;
				isFresh = true;
				loadData();
			}
		}  
    };
    /**
     * One-based page number. onLoad raises it; a refresh, the broadcast or a detail return resets
     * it to 1.
     */
    private int page = 1 ;
    /**
     * Tells the next successful callback to drop existing rows before appending, then is cleared.
     */
    private boolean isFresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.need_list_view);
		// Must run before loadData, which reads showUserNeeds, nType and user_id.
		initIntentData();
		loadData();
		initView();
		initEvent();
	}
	
	private void initIntentData() {
		Intent intent = getIntent();
		titleName = intent.getStringExtra("showTitle").trim();
		nType = intent.getStringExtra("nType");
		showUserNeeds = getIntent().getBooleanExtra("myboolean",false);
		isMyNeed = getIntent().getBooleanExtra("isMyNeed", false);
		user_id = getIntent().getStringExtra("user_id");
		switch_view = getIntent().getIntExtra("switch_view", -1);
		// needType is the trimmed title and is passed to the detail screen.
		needType = titleName;
	}

	private void initView() {
		listView = (PullToRefreshListView) findViewById(R.id.listview);
		DisplayUtils.setListViewHeightBasedOnChildren(listView);
		adapter = new NeedAdapter(this, appealsModels, isMyNeed);
		listView.setAdapter(adapter);
		showTitle = (TextView) findViewById(R.id.title_name_tv);
		showTitle.setText(titleName);
		commentNotDataLayout = (LinearLayout) findViewById(R.id.comment_not_data_layout);
		releaseLayout = (RelativeLayout) findViewById(R.id.release);
		if(showUserNeeds){
			releaseLayout.setVisibility(View.GONE);
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("update_need_detail");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful return from the detail screen reloads page 1 and replaces the rows.
		if(resultCode == RESULT_OK && requestCode == REQUEST_CODE_DETAIL){
			page = 1;
			isFresh = true;
			loadData();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void initEvent() {
		listView.setOnItemClickListener(this);
		listView.setOnRefreshListener(this);
		listView.setOnLoadListener(this);
		releaseLayout.setOnClickListener(this);
	}
	
	private void loadData(){
		UserInfoModel infoModel = SharedPreferenceManager.getUserInfo(this);
		// A region id stored in preferences wins over the user's residence id.
		String region_id = SharedPreferenceManager.getRegionId(this);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		String url;
		// MY_NEED asks for the user_id from the intent and sends no type. APPEALS_LIST sends nType
		// together with the signed-in user's id.
		if(showUserNeeds){
			url = Urls.MY_NEED;
			pairs.add(new NameValuePair("user_id", user_id));
		}else{
			url = Urls.APPEALS_LIST;
			pairs.add(new NameValuePair("type", nType));
			pairs.add(new NameValuePair("user_id", infoModel.getUser_id()));
		}
		// 判断区域是否有地址发生变化
		if (!StringUtils.isNullOrEmpty(region_id)) {
			pairs.add(new NameValuePair("region_id", region_id));
		} else {
			pairs.add(new NameValuePair("region_id", String.valueOf(infoModel.getResidence_id())));
		}
		pairs.add(new NameValuePair("page", String.valueOf(page)));
		// Each request asks for eight rows.
		pairs.add(new NameValuePair("count", String.valueOf(8)));
		jsonService.getHttpJson(this, url, pairs, null, new JSONCallBack() {
			@Override
			public void onSuccess(HttpResponseModel jsonModel) {
				if (jsonModel.getStatus().equals("1")) {
					// isFresh is consumed here, so later load-more pages append instead of
					// replacing.
					if(isFresh){
						appealsModels.clear();
						isFresh = false;
					}
					Type type= new TypeToken<List<AppealsModel>>() {}.getType();
					Gson gson = GsonUtils.getInstance();
					List<AppealsModel> model = gson.fromJson(jsonModel.getData(),type);
					if(model != null && model.size() > 0){
						appealsModels.addAll(model);
					}
					// The empty-state check looks at all accumulated rows, not just this page.
					if(appealsModels != null && appealsModels.size() > 0){
						commentNotDataLayout.setVisibility(View.GONE);
					}else{
						commentNotDataLayout.setVisibility(View.VISIBLE);
					}
					listView.onRefreshComplete();
					listView.onLoadComplete();
					// The list receives only this page's row count, with a null decode counted as
					// 0.
					listView.setResultSize(model == null ? 0 : model.size());
					adapter.notifyDataSetChanged();
				} else {
					// The server's message is shown when it is present; otherwise the generic text
					// is shown.
					DisplayUtils.toast(NeedListActivity.this,
							StringUtils.isNullOrEmpty(jsonModel.getMsg()) ? "请求数据错误" : jsonModel.getMsg());
					listView.onRefreshComplete();
					listView.onLoadComplete();
					// Undoes the increment made by onLoad, so a failed page 3 returns to 2 and the
					// next load-more retries page 3. Page 1 stays at 1.
					if (page > 1) {
						page--;
					}
				}
			}
			@Override
			public void onFail() {
				DisplayUtils.toast(NeedListActivity.this, "网络错误");
				listView.onRefreshComplete();
				listView.onLoadComplete();
				if (page > 1) {
					page--;
				}
			}
		});
	}

	@Override  
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are offset by one from appealsModels, and the bounds check uses the adapter
		// count.
		int i = position - 1;
		if(i >= 0 && i < adapter.getCount()){
			Intent needDetailIntent = new Intent(this,NeedDetailActivity.class);
			needDetailIntent.putExtra("mybooleandetail", showUserNeeds);
			needDetailIntent.putExtra("needType", needType);
			needDetailIntent.putExtra("switch_view", switch_view);
			// The detail screen is started for a result, so a RESULT_OK return reloads page 1.
			needDetailIntent.putExtra("topic_id", appealsModels.get(i).getId());
			startActivityForResult(needDetailIntent, REQUEST_CODE_DETAIL);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.release:
				// The release screen receives the list's title and type.
				Intent releaseIntent = new Intent(this,ReleaseNeedActivity.class);
				releaseIntent.putExtra("needTitle", titleName);
				releaseIntent.putExtra("nType", nType);
				startActivityForResult(releaseIntent, REQUEST_CODE_RELEASE);
				break;

			default:
				break;
		}
	}
	
	@Override
	public void onLoad() {
		// The page is raised before the request; the failure paths in loadData undo it.
		page += 1;
		loadData();
	}
	@Override
	public void onRefresh() {
		// The refresh starts again at page 1 and replaces the rows on success.
		page = 1;
		isFresh = true;
		loadData();
	}
}
