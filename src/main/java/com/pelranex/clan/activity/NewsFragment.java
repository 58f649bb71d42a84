/*
 * Shows a paged, pull-to-refresh list of news items fetched from the server for one region.
 * onCreateView binds the list to listModels, requests the first page, then attaches the click,
 * refresh and load-more listeners. Every path ends in loadData, whose callback clears or appends
 * rows in listModels and then notifies the adapter. The fields page, isFresh and pickedRegionId
 * carry state between requests: refresh resets paging and marks the next success to replace rows,
 * load-more advances the page, and a region passed to loadData is kept for later requests.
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
 * 	消息界面
 */
public class NewsFragment extends Fragment implements AdapterView.OnItemClickListener,PullToRefreshListView.OnRefreshListener,
        PullToRefreshListView.OnLoadListener {
    /**
     * The rows behind the list; the response callback clears and appends to this same list in
     * place before notifying the adapter.
     */
    private List<NewsListModel> listModels = new ArrayList<NewsListModel>();
    private JSONService jsonService = new JSONServiceImpl();//json服务类
    private ConsultAdapter adapter;
    private UserInfoModel userInfo;
    private LinearLayout commentNotDataLayout;//没有数据显示布局
    private PullToRefreshListView listView;
    /**
     * Set by onRefresh and cleared by the next successful response, which then drops the old rows
     * before adding the new page.
     */
    private boolean isFresh = false;
    /**
     * One-based page number sent with each request; onLoad raises it, onRefresh and a newly picked
     * region set it back to 1, and a failed request lowers it again but never below 1.
     */
    private int page = 1;
    /** 最近选的地区：之后的刷新和加载更多沿用它 */
    private String pickedRegionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //绑定view
        View view = inflater.inflate(R.layout.consult_view, null);
        initView(view);//控件初始化
        // Null means use the remembered region or, before any pick, the user's residence; userInfo
        // must already be set by initView because loadData reads it.
        loadData(null);//加载咨询新闻数据
        initEvent();//事件初始化
        return view;
    }
    /**
     * 控件初始化
     */
    private void initView(View view){
        // Read once here; loadData uses it for user_id and the fallback residence id, so this must
        // run before the first request.
        userInfo = SharedPreferenceManager.getUserInfo(getActivity());
        commentNotDataLayout = (LinearLayout) view.findViewById(R.id.comment_not_data_layout);
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        adapter = new ConsultAdapter(getActivity(),listModels);
        listView.setAdapter(adapter);
    }
    /**
     * 事件初始化
     */
    private void initEvent(){
        listView.setOnItemClickListener(this);
        listView.setOnRefreshListener(this);
        listView.setOnLoadListener(this);
    }
    /**
     * 网络加载消息数据
     */
    public void loadData(final String region_id){
        ArrayList<NameValuePair> nvps = new ArrayList<NameValuePair>();
        nvps.add(new NameValuePair("user_id",userInfo.getUser_id()));//用户编号

        // A non-empty argument is a new selection that is remembered and restarts paging. Example:
        // loadData("12") sends region 12 with page 1, and a later onLoad sends region 12 with page
        // 2.
        if (!StringUtils.isNullOrEmpty(region_id)){
            pickedRegionId = region_id;
            page = 1;
            nvps.add(new NameValuePair("region_id",region_id));//地区编号
        }else{
            // Without an argument the remembered region wins; only if none was picked yet does the
            // residence id, turned into text, go out instead.
            nvps.add(new NameValuePair("region_id",StringUtils.isNullOrEmpty(pickedRegionId) ? String.valueOf(userInfo.getResidence_id()) : pickedRegionId));//默认使用最近选的地区，否则用户居住地

        }
        // page comes from the field, so callers set it before calling (a picked region restarts it
        // at 1). Every request asks for pageSize 8 with type 1.
        nvps.add(new NameValuePair("page",String.valueOf(page)));
        nvps.add(new NameValuePair("type",String.valueOf(1)));
        nvps.add(new NameValuePair("pageSize",String.valueOf(8)));
        //请求新闻列表
        jsonService.getHttpJson(getActivity(),
                Urls.NEWS_LIST,nvps,null, new JSONCallBack() {
                    @Override
                    public void onSuccess(HttpResponseModel jsonModel) {
                        // Only status "1" counts as success; any other status shows the server
                        // message, or a default when it is empty.
                        if (jsonModel.getStatus().equals("1")) {
                            if (isFresh) {
                                isFresh = false;
                                listModels.clear();
                            }
                            // region_id is the argument captured by this callback, not
                            // pickedRegionId, so only a request made with an explicit region
                            // replaces the list here.
                            if (!StringUtils.isNullOrEmpty(region_id)){
                                listModels.clear();
                            }
                            Type type = new TypeToken<List<NewsListModel>>() {}.getType();
                            Gson gson = GsonUtils.getInstance();
                            List<NewsListModel> newList = gson.fromJson(jsonModel.getData(), type);
                            // A null or empty page adds no rows but still reaches setResultSize
                            // below with 0.
                            if (newList != null && newList.size() > 0){
                                listModels.addAll(newList);
                            }
                            if (listModels != null && listModels.size() > 0) {
                                commentNotDataLayout.setVisibility(View.GONE);
                            } else {
                                commentNotDataLayout.setVisibility(View.VISIBLE);
                            }

                            listView.onRefreshComplete();
                            listView.onLoadComplete();
                            // Reports the size of this page alone, not of the whole list; 0 when
                            // parsing returned null.
                            listView.setResultSize(newList == null ? 0 : newList.size());
                            adapter.notifyDataSetChanged();
                        } else {
                            DisplayUtils.toast(getActivity(),StringUtils.isNullOrEmpty(jsonModel.getMsg())?"请求数据错误":jsonModel.getMsg());
                            listView.onRefreshComplete();
                            listView.onLoadComplete();
                            // Undoes the increment made by onLoad so the next load-more asks for
                            // the same page again.
                            if (page > 1) {
                                page--;
                            }
                        }
                    }

                    @Override
                    public void onFail() {
                        DisplayUtils.toast(getActivity(),"网络错误");
                        listView.onRefreshComplete();
                        listView.onLoadComplete();
                        if (page > 1) {
                            page--;
                        }
                    }
                });
    }

    /**
     * 项单击事件
     * @param parent
     * @param view
     * @param position
     * @param id
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        {
            // 列表带有头部,位置减一
            int newPosition = position - 1;
            // Position counts the header row, so data row 0 sits at position 1; a tap on the
            // header gives -1 and is ignored, as is anything past the end.
            if (newPosition >= 0 && newPosition < listModels.size()) {
                NewsListModel info = listModels.get(newPosition);
                Intent intent = new Intent(getActivity(), ConsultDetailActivity.class);
                // Putting the whole item as an extra requires NewsListModel to be Serializable or
                // Parcelable.
                intent.putExtra("newsListInfo", info);
                startActivity(intent);
            }
        }
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoad() {
        // page is advanced before the request and stepped back when it fails.
        page++;
        loadData(null);
    }

    /**
     * 刷新页面
     */
    @Override
    public void onRefresh() {
        // Restarts at page 1 and flags the response to replace the rows rather than append; the
        // remembered region is kept.
        page = 1;
        isFresh = true;
        loadData(null);
    }
}
