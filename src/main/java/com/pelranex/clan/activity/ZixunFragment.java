/*
 * Shows a paged news list in a pull-to-refresh list view, asking for pages of 8 items of type 4
 * for one region. Every request is built by loadData from shared fields: the page counter, the
 * last picked region, and an isFresh flag that tells the next successful reply to replace the list
 * instead of appending to it. onLoad and onRefresh move the page and reload with no region, while
 * a caller passing a region id switches region and starts again at page 1. A failed request steps
 * the page back so the next load asks for the same page again.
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
 */
public class ZixunFragment extends Fragment implements AdapterView.OnItemClickListener,
        PullToRefreshListView.OnRefreshListener, PullToRefreshListView.OnLoadListener{
    
    private ConsultAdapter adapter;
    private LinearLayout commentNotDataLayout;
    private PullToRefreshListView listView;
    private UserInfoModel userInfo;
    /**
     * Shared with the adapter and changed in place, so each change is followed by
     * notifyDataSetChanged.
     */
    private List<NewsListModel> listModels = new ArrayList<NewsListModel>();
    private JSONService jsonService = new JSONServiceImpl();
    
    /**
     * Set by onRefresh and cleared by the next successful reply, which empties the list first; a
     * failed reply leaves it set for the following success.
     */
    private boolean isFresh = false;
    /**
     * Page number sent with each request, starting at 1; onLoad raises it and a failed request
     * lowers it again, but never below 1.
     */
    private int page = 1;
    /** 最近选的地区：之后的刷新和加载更多沿用它 */
    private String pickedRegionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.consult_view, null);
        initView(view);
        // No region is picked yet, so the first request uses the user's residence id.
        loadData(null);
        initEvent();
        return view;
    }

    private void initView(View view) {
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
    
    public void loadData(final String region_id) {
        ArrayList<NameValuePair> pairs = new  ArrayList<NameValuePair>();
        // The user id is sent on every request.
        pairs.add(new NameValuePair("user_id",userInfo.getUser_id()));
        // With no region given (null or empty), the region picked last is used, else the user's
        // residence id. A picked region starts again at page 1.
        if (!StringUtils.isNullOrEmpty(region_id)) {
        	pickedRegionId = region_id;
        	page = 1;
        	pairs.add(new NameValuePair("region_id",region_id));
        } else
        	pairs.add(new NameValuePair("region_id",StringUtils.isNullOrEmpty(pickedRegionId) ? String.valueOf(userInfo.getResidence_id()) : pickedRegionId));

        // Sent after any reset above, so a newly picked region always asks for page 1.
        pairs.add(new NameValuePair("page",String.valueOf(page)));
        pairs.add(new NameValuePair("type",String.valueOf(4)));
        pairs.add(new NameValuePair("pageSize",String.valueOf(8)));
        
        jsonService.getHttpJson(getActivity(),Urls.NEWS_LIST,pairs,null, new JSONCallBack() {
            @Override
            public void onSuccess(HttpResponseModel jsonModel) {
                if (jsonModel.getStatus().equals("1")) {
                    // Clearing before adding makes a refresh show only the fresh first page.
                    if(isFresh){
                        isFresh = false;
                        listModels.clear();
                    }
                    // A new region also replaces the list, even though isFresh stays false for
                    // such calls.
                    if (!StringUtils.isNullOrEmpty(region_id))
                        listModels.clear();
                    Type type = new TypeToken<List<NewsListModel>>(){}.getType();
                    Gson gson = GsonUtils.getInstance();
                    List<NewsListModel> models = gson.fromJson(jsonModel.getData(), type);
                    if (models != null && models.size() > 0) {
                        listModels.addAll(models);
                    }
    
                    // An empty list after the reply shows the no-data layout instead.
                    if(listModels !=null && listModels.size() > 0){
                        commentNotDataLayout.setVisibility(View.GONE);
                    }else{
                        commentNotDataLayout.setVisibility(View.VISIBLE);
                    }
    
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    // Reports only this reply's item count, not the list's total, to the list
                    // view; a null result counts as 0.
                    listView.setResultSize(models == null ? 0 : models.size());
                    adapter.notifyDataSetChanged();
                } else {
                    DisplayUtils.toast(getActivity(),StringUtils.isNullOrEmpty(jsonModel.getMsg()) ? "请求数据错误": jsonModel.getMsg());
                    listView.onRefreshComplete();
                    listView.onLoadComplete();
                    // Undoes onLoad's increment so a later load retries that page: if onLoad moved
                    // page from 2 to 3 and the request fails, page returns to 2.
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
    public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
        // Position 0 is not a news item here: position 1 maps to index 0, and positions outside
        // the list are ignored.
        int index = position - 1;
        if(index >= 0 && index < listModels.size()){
            NewsListModel info = listModels.get(index);

			Intent intent = new Intent(getActivity(), ConsultDetailActivity.class);
			intent.putExtra("newsListInfo", info);
			startActivity(intent);
        }   
    }

    @Override
    public void onLoad() {
        page = page + 1;
        loadData(null);
    }

    @Override
    public void onRefresh() {
        // Back to the first page, with isFresh set so the reply replaces the list.
        page = 1;
        isFresh = true;
        loadData(null);
    }

}
