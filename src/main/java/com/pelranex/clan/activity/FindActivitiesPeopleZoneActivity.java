/*
 * Searches for people, groups and activities that match a keyword, and shows the three kinds of
 * result as ViewPager pages. Startup reads the keyword from the Intent and the saved user and
 * coordinates from shared preferences, then starts Baidu location. Each location fix sends one
 * search request, after which the listener stops the client. Results go into three lists owned by
 * this activity and exposed through getters; a refresh clears those lists before the new data is
 * appended. An "update_join_group" broadcast repeats the search, and tab labels plus a sliding
 * indicator line follow the pages.
 */
package com.pelranex.clan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.domain.ActivitiesListModel;
import com.pelranex.clan.domain.ActivityPeopleZoneModel;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.LatLngModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.GsonUtils;
import com.pelranex.clan.utils.SharedPreferenceManager;
import com.pelranex.clan.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

public class FindActivitiesPeopleZoneActivity extends BaseActivity implements View.OnClickListener {

    private ViewPager viewPager;
    /**
     * Sent as the findName parameter on every search; it is null if the Intent has no "keywords"
     * extra.
     */
    private String keywords;

    /**
     * 百度地图定位服务
     */
    private LocationClient mLocationClient;
    /**
     * Holds the most recently parsed response; each successful search replaces it.
     */
    private ActivityPeopleZoneModel peopleZoneModel;
    private FindPeopleFragment peopleFragment;              // 找人
    private FindGroupFragment groupFragment;                // 找圈
    private FindActivityFragment activityFragment;          // 找活动

    private JSONService jsonService = new JSONServiceImpl();

    /**
     * 地图服务相关代码
     */
    public MyLocationListenner myListener = new MyLocationListenner();

    /**
     * The order here sets the page indexes that onClick uses: 0 people, 1 groups, 2 activities.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    private MyFragmentPagerAdapter fragmentPagerAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
    private ImageView line;
    /**
     * One third of the screen width, so each tab and the indicator line share that width; a 1080
     * px screen gives 360.
     */
    private int tabWidth;
    private TextView zqTv, zoneTv, acTv;
    /**
     * Stays 0 until the first location fix, and loadData treats 0 as "no fix yet".
     */
    private double lat;                                     // 定位纬度
    private double lng;                                     // 定位经度
    /**
     * Stored coordinates used by loadData whenever lat or lng is still 0.
     */
    private LatLngModel latLngModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.find_activity_people_zone_view);

        /** 获取进入Intent里面的值 */
        initIntentData();
        initView();
        initEvent();
    }

    private UserInfoModel userInfoModel;
    private void initIntentData() {
        keywords = getIntent().getStringExtra("keywords");
        this.userInfoModel = SharedPreferenceManager.getUserInfo(this);
        this.latLngModel = SharedPreferenceManager.getLatLng(this);
    }

    private void initView() {

        // The client asks for GCJ-02 coordinates every 5000 ms, but the listener stops it after
        // the first fix, so each start yields one search.
        mLocationClient = new LocationClient(getApplicationContext());

        LocationClientOption locationClientOption = new LocationClientOption();
        locationClientOption.setCoorType("gcj02");
        // 设置扫描间隔，单位是毫秒
        locationClientOption.setScanSpan(5000);
        mLocationClient.setLocOption(locationClientOption);
        mLocationClient.start();
        // The listener is registered just after start(); requestLocation then asks for an
        // immediate fix if the client reports it has started.
        mLocationClient.registerLocationListener(myListener);
        if (mLocationClient != null && mLocationClient.isStarted()) {
            mLocationClient.requestLocation();
        }

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        peopleFragment = new FindPeopleFragment();
        groupFragment = new FindGroupFragment();
        activityFragment = new FindActivityFragment();

        fragmentList.add(peopleFragment);
        fragmentList.add(groupFragment);
        fragmentList.add(activityFragment);

        // The adapter serves the fragments already in fragmentList rather than creating new ones.
        viewPager.setAdapter(fragmentPagerAdapter);

        line = (ImageView) findViewById(R.id.line);

        tabWidth = DisplayUtils.getScrrenWidth(this) / 3;
        LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) line.getLayoutParams();
        lp.width = tabWidth;
        line.setLayoutParams(lp);

        zqTv = (TextView) findViewById(R.id.zq_tv);
        zoneTv = (TextView) findViewById(R.id.zone_tv);
        acTv = (TextView) findViewById(R.id.ac_tv);

        viewPager.setOnPageChangeListener(listener);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("update_join_group");
        // Registered here and unregistered in onDestroy, so the receiver lives for the whole
        // activity.
        registerReceiver(receiver, intentFilter);
    }

    // 监听圈的加入状态变化，更新数据
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // isFresh is set so the lists are replaced instead of appended. The last fix's lat and
            // lng are reused, and if those are still 0 the stored coordinates are used.
            if (intent.getAction().equals("update_join_group")) {
                isFresh = true;
                loadData(lat, lng);
            }
        }
    };

    private void initEvent() {
        zqTv.setOnClickListener(this);
        zoneTv.setOnClickListener(this);
        acTv.setOnClickListener(this);

    }

    /**
     * When true, the next successful response clears all three lists before adding new data, then
     * resets this flag to false.
     */
    private boolean isFresh = false;

    /**
     * Always requests page 1 with pageSize 100 and type 1. A zero coordinate falls back to the
     * stored one: with lat 0 and lng 116.4, latitude comes from latLngModel and longitude is
     * "116.4". The progress dialog shown here is hidden in both onSuccess and onFail.
     */
    private void loadData(double lat, double lng) {

        // 显示进度对话框
        DisplayUtils.showDialog(this);

        String url = Urls.ACTIVITY_PEOPLE_ZONE;
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new NameValuePair("findName", this.keywords));
        pairs.add(new NameValuePair("longitude", lng == 0 ? String.valueOf(latLngModel.getLng()) : String.valueOf(lng)));
        pairs.add(new NameValuePair("latitude", lat == 0 ? String.valueOf(latLngModel.getLat()) : String.valueOf(lat)));
        pairs.add(new NameValuePair("page", String.valueOf(1)));
        pairs.add(new NameValuePair("pageSize", String.valueOf(100)));
        pairs.add(new NameValuePair("type", String.valueOf(1)));
        pairs.add(new NameValuePair("user_id", this.userInfoModel.getUser_id()));
        jsonService.getHttpJson(this, url, pairs, null, new JSONCallBack() {

            @Override
            public void onSuccess(HttpResponseModel jsonModel) {
                // 隐藏进度对话框
                DisplayUtils.hideDialog(FindActivitiesPeopleZoneActivity.this);
                // Only status "1" counts as success; any other status shows a toast and leaves the
                // lists as they were.
                if (jsonModel.getStatus().equals("1")) {
                    if (isFresh) {
                        userInfos.clear();
                        groupInfos.clear();
                        activityInfos.clear();
                        isFresh = false;
                    }

                    Gson gson = GsonUtils.getInstance();
                    Type type = new TypeToken<ActivityPeopleZoneModel>() {
                    }.getType();
                    // Each section of the response that is non-null and non-empty is appended to
                    // the matching list; empty sections leave their list unchanged.
                    peopleZoneModel = gson.fromJson(jsonModel.getData(), type);
                    if (peopleZoneModel.getUser() != null && peopleZoneModel.getUser().size() > 0) {
                        userInfos.addAll(peopleZoneModel.getUser());
                    }
                    if (peopleZoneModel.getGroup() != null && peopleZoneModel.getGroup().size() > 0) {
                        groupInfos.addAll(peopleZoneModel.getGroup());
                    }
                    if (peopleZoneModel.getActivity() != null && peopleZoneModel.getActivity().size() > 0) {
                        activityInfos.addAll(peopleZoneModel.getActivity());
                    }

                    // Only the people and group fragments are told to redraw. The activity
                    // fragment reads activityInfos when it builds its own view.
                    peopleFragment.notifyData();
                    groupFragment.notifyData();

                } else {
                    DisplayUtils.toast(FindActivitiesPeopleZoneActivity.this, "请求数据错误");
                }

            }

            // On failure only the dialog is hidden; lists and isFresh are left unchanged.
            @Override
            public void onFail() {

                // 隐藏进度对话框
                DisplayUtils.hideDialog(FindActivitiesPeopleZoneActivity.this);
            }
        });
    }

    /**
     * Stopping location here means no search is sent while the screen is in the background.
     */
    @Override
    protected void onPause() {
        // 暂停地图定位服务
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        super.onPause();
        lastLocation = null;
    }

    /**
     * Restarting the client here leads to a new fix, which runs a fresh search and replaces the
     * lists.
     */
    @Override
    protected void onResume() {
        // 开启地图定位服务
        if (mLocationClient != null) {
            mLocationClient.start();
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 退出时销毁定位
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        // Pairs with registerReceiver in initView.
        unregisterReceiver(receiver);
    }

    /**
     * 定位监听，获取到新位置后记录经纬度并加载数据
     */
    public class MyLocationListenner implements BDLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            // A null location is ignored: no coordinates are saved and no search is sent.
            if (location == null) {
                return;
            } else {
                Log.d("map", "Latitude = " + location.getLatitude());
                Log.d("map", "Longitude = " + location.getLongitude());
                Log.d("map", "addr=" + location.getAddrStr());
                lat = location.getLatitude();
                lng = location.getLongitude();
                // 保存定位数据
                lastLocation = location;
                isFresh = true; // 每次定位(返回页面时也会)都重新列出，不追加
                loadData(location.getLatitude(), location.getLongitude());
                mLocationClient.stop();
            }
        }

        public void onReceivePoi(BDLocation poiLocation) {
        }
    }

    /**
     * 保存位置信息
     */
    private static BDLocation lastLocation;

    /**
     * The fragments receive these same list objects, so clear() and addAll() in loadData change
     * what they see.
     */
    private List<ActivityPeopleZoneModel.UserInfo> userInfos = new ArrayList<>();
    private List<ActivityPeopleZoneModel.GroupInfo> groupInfos = new ArrayList<>();
    private List<ActivitiesListModel> activityInfos = new ArrayList<>();

    public List<ActivityPeopleZoneModel.UserInfo> getUserInfos() {
        return userInfos;
    }

    public List<ActivityPeopleZoneModel.GroupInfo> getGroupInfos() {
        return groupInfos;
    }

    public List<ActivitiesListModel> getActivityInfos() {
        return activityInfos;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.zq_tv:
                viewPager.setCurrentItem(0);
                break;
            case R.id.zone_tv:
                viewPager.setCurrentItem(1);
                break;
            case R.id.ac_tv:
                viewPager.setCurrentItem(2);
                break;
        }
    }

    private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) line.getLayoutParams();
            // The line follows the swipe: with tabWidth 360, position 0 and offset 0.5, leftMargin
            // is 180, halfway under the second tab.
            lp.leftMargin = (int) (tabWidth * (position + positionOffset));
            line.setLayoutParams(lp);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * getItem hands back the fragments from fragmentList, so the page count is that list's size,
     * three here.
     */
    private class MyFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}
