/*
 * Shows a paged list of all activities, with pull-to-refresh and load-more. The page field holds
 * the page last requested. onRefresh resets it to 1 and sets isFresh so the next successful
 * response replaces the list, while onLoad moves to the next page and appends. Each request asks
 * for 8 items, and a failed request rolls page back so the next load asks for the same page again.
 * The adapter is bound to listModels, so that list is changed in place and the adapter is then
 * notified.
 */
package com.pelranex.clan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.pelranex.clan.view.PullToRefreshListView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 查找活动
 */
public class FindActivityListActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener, PullToRefreshListView.OnLoadListener {

    private PullToRefreshListView listView;
    private LinearLayout commentNotDataLayout;

    private ActivitiesAdapter activitiesAdapter;
    private UserInfoModel userInfoModel;
    /**
     * When true, the next successful response clears listModels before appending; it is set by
     * onRefresh and reset after the clear.
     */
    private boolean isFresh;

    private JSONService jsonService = new JSONServiceImpl();
    private List<ActivitiesListModel> listModels = new ArrayList<>();
    /**
     * Starts at 1 and is sent as the page parameter, with a fixed pageSize of 8.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activities_view);
        // initView must run before loadData, because it sets userInfoModel (read when building the
        // request) and the views the callback updates.
        initView();
        loadData();
        initEvent();
    }

    private void initView() {
        this.userInfoModel = SharedPreferenceManager.getUserInfo(this);
        commentNotDataLayout = (LinearLayout) findViewById(R.id.comment_not_data_layout);
        listView = (PullToRefreshListView) findViewById(R.id.listview);
        activitiesAdapter = new ActivitiesAdapter(this, listModels);
        listView.setAdapter(activitiesAdapter);
    }

    private void initEvent() {
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
    }

    /**
     * 加载所有的活动信息
     */
    private void loadData() {
        String url = Urls.ACTIVITY_LIST;

        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new NameValuePair("page", String.valueOf(page)));
        pairs.add(new NameValuePair("type", String.valueOf(1)));
        pairs.add(new NameValuePair("user_id", this.userInfoModel.getUser_id()));
        pairs.add(new NameValuePair("pageSize", String.valueOf(8)));
        jsonService.getHttpJson(this, url, pairs, null, new JSONCallBack() {
            @Override
            public void onSuccess(HttpResponseModel jsonModel) {
                // Only status "1" is treated as success.
                if (jsonModel.getStatus().equals("1")) {
                    if (isFresh) {
                        listModels.clear();
                        isFresh = false;
                    }

                    Gson gson = GsonUtils.getInstance();
                    Type type = new TypeToken<List<ActivitiesListModel>>() {
                    }.getType();
                    List<ActivitiesListModel> listModel = gson.fromJson(jsonModel.getData(), type);
                    if (listModel != null && listModel.size() > 0) {
                        listModels.addAll(listModel);
                    }

                    // The empty state depends on the whole accumulated list, not on this page
                    // alone.
                    if (listModels != null && listModels.size() > 0) {
                        commentNotDataLayout.setVisibility(View.GONE);
                    } else {
                        commentNotDataLayout.setVisibility(View.VISIBLE);
                    }
                    // Both the refresh and load indicators are closed whichever gesture started
                    // the request.
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    // Passes the size of this page's batch, not the total, and 0 when parsing gave
                    // null.
                    listView.setResultSize(listModel == null ? 0 : listModel.size());
                    activitiesAdapter.notifyDataSetChanged();
                } else {
                    DisplayUtils.toast(FindActivityListActivity.this, "数据请求错误");
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    // Rolls back the increment from onLoad, so a failed load of page 3 leaves page
                    // at 2 and the next onLoad asks for page 3 again. Page 1 is never lowered.
                    if (page > 1) {
                        page--;
                    }
                }
            }

            @Override
            public void onFail() {
                DisplayUtils.toast(FindActivityListActivity.this, "网络错误");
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
        // Shifts the index by one, so row 1 maps to listModels index 0; row 0 and any row past the
        // data are ignored by the bounds check.
        position -= 1;
        if (position >= 0 && position < listModels.size()) {
            ActivitiesListModel info = listModels.get(position);
            Intent intent = new Intent(this, ActivitiesDetailActivity.class);
            intent.putExtra("activitisInfo", info);
            intent.putExtra("isShow", true);
            startActivity(intent);
        }
    }

    @Override
    public void onLoad() {
        // Advances before the request; loadData's callbacks undo this if the request fails.
        page = page + 1;
        loadData();
    }

    @Override
    public void onRefresh() {
        // Resetting page to 1 and setting isFresh makes the reply replace the list rather than
        // extend it.
        page = 1;
        isFresh = true;
        loadData();
    }
}
