/*
 * Hosts a three-tab group screen inside an ActivityGroup, where the chat, activities and member
 * views are each started as one embedded sub-activity and its window's decor view is placed in the
 * activity_content container. onCreate reads the group id and chat type from the intent and
 * fetches the group from the chat server. It then shows the chat tab by default, starts loading
 * the group's member list for the message adapter, and only after that wires the tab listeners.
 * Any "update_join_group" broadcast closes the screen. Only the group owner is shown the button to
 * publish an activity, and only on the activities tab.
 */
package com.pelranex.clan.activity;

import android.app.ActivityGroup;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.adapter.MessageAdapter;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.GsonUtils;
import com.pelranex.clan.utils.SharedPreferenceManager;
import com.pelranex.clan.utils.StringUtils;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 聊天页面
 */
public class ZQZoneItemActivity extends ActivityGroup implements View.OnClickListener {

    /**
     * Matches the confirm dialog's reply in onActivityResult; results with any other request code
     * are ignored.
     */
    private static final int REQUEST_CODE_EMPTY_HISTORY = 2;

    /**
     * Set from the server in initView and left null if that fetch throws; a null group leaves the
     * title unset, blocks opening group details and makes isGrouper return false.
     */
    private EMGroup group;
    /** 数据 适配器 */
    private MessageAdapter adapter;
    /** 布局控件 */
    private TextView titleName;
    /**
     * The selected tab is disabled so clicking it again does nothing, and it alone gets the grey
     * background.
     */
    private TextView groupsTab, activitiesTab, numberTab;
    private LinearLayout activityContent;
    /** 移除 另存为 */
    private RelativeLayout containerRemove;
    private Button releaseActivities;
    /** 跳到群详情 */
    private RelativeLayout containerToGroup;
    /** 模拟导航 线 */
    private ImageView lineImg;
    /**
     * Layout params of the tab indicator line, set once in initView to a third of the screen
     * width.
     */
    private ViewGroup.LayoutParams lp;

    private int screenWidth;
    private int chatType;
    /**
     * Holds the value of the "groupId" extra; it is used as the group id for the server lookup,
     * the member request, every tab's intent and clearing the conversation.
     */
    private String toChatUsername;
    private UserInfoModel userInfo;
    private JSONService jsonService = new JSONServiceImpl();
    /**
     * The adapter is given this same list, so loadUserList fills it in place and then notifies the
     * adapter.
     */
    private List<UserInfoModel> userInfoModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        // 初始化组件
        initIntentData();
        // Order matters: the intent data must be read before initView builds the adapter and first
        // tab from it, and the adapter must exist before loadUserList's callback notifies it.
        initView();
        loadUserList(toChatUsername);
        initEvent();

    }

    /** 初始化Intent 传递数据 */
    private void initIntentData() {
        // Falls back to ChatActivity's single-chat type when the extra is missing.
        chatType = getIntent().getIntExtra("chatType", ChatActivity.CHATTYPE_SINGLE);
        toChatUsername = getIntent().getStringExtra("groupId");
        // Stored user whose id is sent when the activities tab opens.
        userInfo = SharedPreferenceManager.getUserInfo(this);

    }

    @SuppressWarnings({ "deprecation" })
    private void initView() {

        activityContent = (LinearLayout) findViewById(R.id.activity_content);
        screenWidth = DisplayUtils.getScrrenWidth(this);
        // 获取群
        try {
            // Asks the chat server for the group; on EaseMobException the trace is printed and
            // group stays null.
            group = EMGroupManager.getInstance().getGroupFromServer(toChatUsername);
        } catch (EaseMobException e) {
            e.printStackTrace();
        }

        titleName = (TextView) findViewById(R.id.name);
        if (group != null) {
            titleName.setText(group.getGroupName());
        }
        // 群聊、活动、群成员
        groupsTab = (TextView) findViewById(R.id.groups_tab);
        // The chat tab is shown first, so it starts in the same disabled state the tab listener
        // gives it when chosen.
        groupsTab.setEnabled(false);
        activitiesTab = (TextView) findViewById(R.id.activities_tab);
        numberTab = (TextView) findViewById(R.id.number_tab);

        // 聊天数据适配器
        adapter = new MessageAdapter(this, toChatUsername, chatType, userInfoModels);
        // 移除 另存为
        containerRemove = (RelativeLayout) findViewById(R.id.container_remove);
        // 发布活动
        releaseActivities = (Button) findViewById(R.id.release_activities);
        // 跳到群详情
        containerToGroup = (RelativeLayout) findViewById(R.id.container_to_group);

        // 模拟导航 线
        lineImg = (ImageView) findViewById(R.id.line_img);
        // Three tabs share the width, so each indicator is a third of it: a 1080-pixel screen
        // gives 360 pixels.
        lp = lineImg.getLayoutParams();
        lp.width = screenWidth / 3;
        lineImg.setLayoutParams(lp);

        // 注册接收广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_join_group");
        // Registered here and unregistered in onDestroy; the two must stay paired, as
        // unregistering a receiver that was never registered throws.
        registerReceiver(receiver, filter);

        // Embeds the chat tab as the default content.
        initIntent();
    }

    /**
     * Closes this screen whenever an "update_join_group" broadcast arrives.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("update_join_group")) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(receiver);
    }

    /** 默认显示群聊页面 */
    private void initIntent() {
        Intent intent = new Intent(ZQZoneItemActivity.this, ChatActivity.class);
        intent.putExtra("chatType", chatType);
        intent.putExtra("groupId", toChatUsername);
        // Every tab starts its activity under the same id "subActivity", so the
        // LocalActivityManager keeps one embedded activity under that id at a time.
        Window subActivity = getLocalActivityManager().startActivity("subActivity", intent);
        activityContent.addView(subActivity.getDecorView());
    }

    private void initEvent() {
        // Each tab gets its own ClickEvent instance; the listener holds no state of its own.
        groupsTab.setOnClickListener(new ClickEvent());
        activitiesTab.setOnClickListener(new ClickEvent());
        numberTab.setOnClickListener(new ClickEvent());
        // 发布活动
        releaseActivities.setOnClickListener(this);
    }

    /** 重置导航按钮 背景颜色 */
    private void resetTextBGColor() {
        // Clears all three backgrounds so that only the tab chosen next carries the grey
        // highlight.
        groupsTab.setBackgroundColor(Color.WHITE);
        activitiesTab.setBackgroundColor(Color.WHITE);
        numberTab.setBackgroundColor(Color.WHITE);
    }

    /** 导航按钮 监听器 */
    class ClickEvent implements View.OnClickListener {

        /**
         * Switches tabs: clears highlights and the old content, builds the chosen tab's intent,
         * sets which bottom controls show and which tabs stay clickable, then embeds the new
         * activity's window.
         */
        @Override
        public void onClick(View v) {
            resetTextBGColor();
            // The old decor view must go before the new one is added, or both tabs' content would
            // stack in the container.
            activityContent.removeAllViews();
            Intent intent = null;
            switch (v.getId()) {
                case R.id.groups_tab:
                    // Same extras as initIntent, so returning to chat shows what the screen opened
                    // with.
                    intent = new Intent(ZQZoneItemActivity.this, ChatActivity.class);
                    intent.putExtra("chatType", chatType);
                    intent.putExtra("groupId", toChatUsername);
                    // 底部显示
                    containerRemove.setVisibility(View.GONE);
                    // No bottom controls show on the chat tab.
                    releaseActivities.setVisibility(View.GONE);
                    containerToGroup.setVisibility(View.GONE);
                    // 文字背景色
                    groupsTab.setBackgroundColor(Color.parseColor("#EAEAEA"));
                    // 文字设定
                    groupsTab.setEnabled(false);
                    activitiesTab.setEnabled(true);
                    numberTab.setEnabled(true);
                    break;
                case R.id.activities_tab:
                    intent = new Intent(ZQZoneItemActivity.this, ActivitiesActivity.class);
                    intent.putExtra("group_id", toChatUsername);
                    // ActivitiesActivity receives the group id, my_release set to 0, the current
                    // user's id and the chat type.
                    intent.putExtra("my_release", 0);
                    intent.putExtra("user_id", userInfo.getUser_id());
                    intent.putExtra("chatType", chatType);
                    // 底部显示
                    containerRemove.setVisibility(View.GONE);
                    containerToGroup.setVisibility(View.GONE);
                    // Made visible only for the group owner; the chat and member tabs both set it
                    // back to GONE.
                    if (isGrouper()) {
                        releaseActivities.setVisibility(View.VISIBLE);
                    }
                    // 文字背景色
                    activitiesTab.setBackgroundColor(Color.parseColor("#EAEAEA"));
                    // 文字设定
                    groupsTab.setEnabled(true);
                    activitiesTab.setEnabled(false);
                    numberTab.setEnabled(true);
                    break;
                case R.id.number_tab:
                    intent = new Intent(ZQZoneItemActivity.this, NumberActivity.class);
                    intent.putExtra("groupId", toChatUsername);
                    // 底部显示
                    containerRemove.setVisibility(View.GONE);
                    releaseActivities.setVisibility(View.GONE);
                    // The member tab alone shows the link to group details.
                    containerToGroup.setVisibility(View.VISIBLE);
                    // 文字背景色
                    numberTab.setBackgroundColor(Color.parseColor("#EAEAEA"));
                    // 文字设定
                    groupsTab.setEnabled(true);
                    activitiesTab.setEnabled(true);
                    numberTab.setEnabled(false);
                    break;

                default:
                    break;
            }

            Window subActivity = getLocalActivityManager().startActivity("subActivity", intent);
            activityContent.addView(subActivity.getDecorView());
        }

    }

    /**
     * Closes the screen; the single View parameter is the signature used for click handlers named
     * in layout XML.
     */
    public void back(View view) {
        finish();
    }

    /**
     * 点击清空聊天记录
     * 
     * @param view
     */
    public void emptyHistory(View view) {
        // Opens the confirm dialog activity; a RESULT_OK reply with this request code clears the
        // chat in onActivityResult.
        startActivityForResult(new Intent(ZQZoneItemActivity.this, AlertDialog.class).putExtra("titleIsCancel", true).putExtra("msg", getResources().getString(R.string.Whether_to_empty_all_chats))
                .putExtra("cancel", true), REQUEST_CODE_EMPTY_HISTORY);
    }

    /**
     * 点击进入群组详情
     * 
     * @param view
     */
    public void toGroupDetails(View view) {
        // Without a fetched group a toast is shown and details are not opened.
        if (group == null) {
            Toast.makeText(getApplicationContext(), R.string.gorup_not_found, Toast.LENGTH_SHORT).show();
            return;
        }
        startActivity(new Intent(ZQZoneItemActivity.this, GroupDetailsActivity.class).putExtra("groupId", toChatUsername));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_EMPTY_HISTORY) {
                // 清空会话
                EMChatManager.getInstance().clearConversation(toChatUsername);
                // Clears the local conversation for the group id, then asks the adapter to redraw
                // from it.
                adapter.refresh();

            }
        }
    }

    /** 判断当前用户是不是群主 */
    private boolean isGrouper() {
        // True only when a group was fetched and the logged-in chat user equals its owner.
        return group != null && EMChatManager.getInstance().getCurrentUser().equals(group.getOwner());
    }

    @Override
    public void onClick(View v) {
        // Handles only the publish button, which opens the release screen for this group id.
        switch (v.getId()) {
        // 发布活动
            case R.id.release_activities:
                Intent intent = new Intent(this, ReleaseActivitiesActivity.class);
                intent.putExtra("group_id", toChatUsername);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 加载人员数据
     * 
     * @param groupId
     */
    private void loadUserList(String groupId) {
        // Shows a progress dialog that both callbacks hide; status "1" marks success and its data
        // is parsed as a list of users.
        DisplayUtils.showDialog(this);
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("group_id", groupId));
        // 获取用户详情
        jsonService.getHttpJson(this, Urls.CONTACTS_LIST_BY_GROUPID, pairs, null, new JSONCallBack() {

            @Override
            public void onSuccess(HttpResponseModel jsonModel) {
                DisplayUtils.hideDialog(ZQZoneItemActivity.this);
                if (jsonModel.getStatus().equals("1")) {
                    Gson gson = GsonUtils.getInstance();
                    Type type = new TypeToken<List<UserInfoModel>>() {
                    }.getType();
                    List<UserInfoModel> userList = gson.fromJson(jsonModel.getData(), type);
                    // A null or empty reply leaves the member list as it was; results are
                    // appended, never replacing earlier ones.
                    if (userList != null && userList.size() > 0)
                        userInfoModels.addAll(userList);
                    adapter.notifyDataSetChanged();

                } else {
                    // Uses the server message when present, else a generic request-error text.
                    DisplayUtils.toast(ZQZoneItemActivity.this, StringUtils.isNullOrEmpty(jsonModel.getMsg()) ? "请求数据错误" : jsonModel.getMsg());
                }
            }

            @Override
            public void onFail() {
                DisplayUtils.hideDialog(ZQZoneItemActivity.this);
                DisplayUtils.toast(ZQZoneItemActivity.this, "网络错误");
            }
        });

    }
}
