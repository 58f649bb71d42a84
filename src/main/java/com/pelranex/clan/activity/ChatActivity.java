/*
 * Chat screen for one person or one group. The intent picks the chat type and the target, and the
 * list is driven by MessageAdapter over the SDK's local messages. A background fetch from the chat
 * server is followed by a UI-thread refresh that redraws the list and scrolls to the newest row.
 * Sending builds a text message, sends it on the thread pool, then refreshes and fetches again.
 * Member profiles load once over HTTP into a list the adapter already holds. The fetching flag and
 * all view updates are touched only on the UI thread.
 */
package com.pelranex.clan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranex.clan.R;
import com.pelranex.clan.adapter.MessageAdapter;
import com.pelranex.clan.config.Urls;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.GsonUtils;
import com.pelranex.clan.utils.SharedPreferenceManager;
import com.pelranex.clan.utils.StringUtils;
import com.pelranex.clan.utils.ThreadManager;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 聊天页面：单聊 (extras userId = 对方手机号, titleName) 或群聊 (extras chatType = 2, groupId)。
 * Also runs embedded in ZQZoneItemActivity's LocalActivityManager; there the host shows the
 * title, so this screen hides its own title bar. New messages are fetched from the chat server
 * each time the screen resumes, after sending, and on the refresh button.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
    public static final int CHATTYPE_SINGLE = 1;
    public static final int CHATTYPE_GROUP = 2;

    private TextView titleText;
    private ListView listView;
    private EditText inputText;
    private Button sendBtn;
    private Button refreshBtn;

    private MessageAdapter adapter;
    /**
     * Read from the chatType extra; any value other than CHATTYPE_GROUP is treated as a single
     * chat when choosing the target extra and the title.
     */
    private int chatType;
    /** 单聊为对方用户名(手机号)，群聊为群 id */
    private String toChatUsername;
    /** 会话成员，给 MessageAdapter 显示名字和头像 */
    private List<UserInfoModel> members = new ArrayList<UserInfoModel>();
    private JSONService jsonService = new JSONServiceImpl();
    /** 正在拉取新消息时不再重复拉取 */
    private boolean fetching;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_view);
        initIntentData();
        initView();
        // Runs after initView because the HTTP callback calls adapter.notifyDataSetChanged, and
        // the adapter is created there.
        loadMembers();
    }

    private void initIntentData() {
        // A missing extra gives CHATTYPE_SINGLE. A missing target extra leaves toChatUsername
        // null, which makes fetching, sending and member loading return early.
        chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
        if (chatType == CHATTYPE_GROUP) {
            toChatUsername = getIntent().getStringExtra("groupId");
        } else {
            toChatUsername = getIntent().getStringExtra("userId");
        }
    }

    private void initView() {
        titleText = (TextView) findViewById(R.id.chat_title);
        listView = (ListView) findViewById(R.id.chat_list);
        // The empty view is shown in place of the list while the adapter has no rows.
        listView.setEmptyView(findViewById(R.id.chat_empty));
        inputText = (EditText) findViewById(R.id.chat_input);
        sendBtn = (Button) findViewById(R.id.chat_send);
        refreshBtn = (Button) findViewById(R.id.chat_refresh);
        sendBtn.setOnClickListener(this);
        refreshBtn.setOnClickListener(this);

        // 嵌在群空间里时由宿主显示标题
        if (getParent() != null) {
            findViewById(R.id.chat_title_bar).setVisibility(View.GONE);
        } else if (chatType == CHATTYPE_GROUP) {
            loadGroupName();
        } else {
            String titleName = getIntent().getStringExtra("titleName");
            // A single chat falls back to the target username when titleName is null or empty.
            titleText.setText(StringUtils.isNullOrEmpty(titleName) ? toChatUsername : titleName);
        }

        adapter = new MessageAdapter(this, toChatUsername, chatType, members);
        listView.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 本地记录可能已被清空(群空间的清空记录)，先显示本地的，再拉新消息
        refreshList();
        fetchMessages();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chat_send:
                sendText(inputText.getText().toString());
                break;
            case R.id.chat_refresh:
                fetchMessages();
                break;
            default:
                break;
        }
    }

    /** 重新显示会话的本地消息，滚到最新一条 */
    private void refreshList() {
        adapter.refresh();
        // The guard avoids setSelection(-1) when the conversation has no local messages.
        if (adapter.getCount() > 0) {
            listView.setSelection(adapter.getCount() - 1);
        }
    }

    /** 从聊天服务器取新消息 */
    private void fetchMessages() {
        // A call made while a fetch is running is dropped, not queued, so the refresh button or a
        // post-send fetch may do nothing until the first fetch ends.
        if (fetching || StringUtils.isNullOrEmpty(toChatUsername)) {
            return;
        }
        fetching = true;
        ThreadManager.getPool().execute(new Runnable() {
            public void run() {
                String error = null;
                try {
                    // Runs on the pool thread because fetching from the server blocks; only the
                    // error text is carried back to the UI thread.
                    EMChatManager.getInstance().fetchMessagesFromServer(toChatUsername,
                            EMMessage.ChatType.fromInt(chatType));
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
                final String msg = error;
                // Views and the adapter may only be changed on the main thread, so the result is
                // posted there.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Cleared before the finishing check so that the flag is reset on every
                        // path, even after the screen starts closing.
                        fetching = false;
                        if (isFinishing()) {
                            return;
                        }
                        if (msg != null) {
                            DisplayUtils.toast(getApplicationContext(), "获取消息失败：" + msg);
                        }
                        refreshList();
                    }
                });
            }
        });
    }

    /** 发送文字消息 */
    private void sendText(String text) {
        // Leading and trailing whitespace is removed, so input made only of spaces counts as empty
        // and is rejected.
        final String content = text.trim();
        if (content.length() == 0) {
            DisplayUtils.toast(getApplicationContext(), "消息不能为空");
            return;
        }
        if (StringUtils.isNullOrEmpty(toChatUsername)) {
            DisplayUtils.toast(getApplicationContext(), "没有聊天对象");
            return;
        }
        // Disabled until the send completes, so a second tap cannot send the same text again; it
        // is enabled again on every outcome.
        sendBtn.setEnabled(false);
        // The message is built on the UI thread; only the blocking send runs on the pool.
        final EMMessage message = EMMessage.createTextMessage(toChatUsername, content,
                EMMessage.ChatType.fromInt(chatType));
        ThreadManager.getPool().execute(new Runnable() {
            public void run() {
                String error = null;
                try {
                    EMChatManager.getInstance().sendMessage(message);
                } catch (EaseMobException e) {
                    e.printStackTrace();
                    error = e.getMessage();
                }
                final String msg = error;
                runOnUiThread(new Runnable() {
                    public void run() {
                        sendBtn.setEnabled(true);
                        if (isFinishing()) {
                            return;
                        }
                        // On failure the input text stays so the user can send it again.
                        if (msg != null) {
                            DisplayUtils.toast(getApplicationContext(), "发送失败：" + msg);
                            return;
                        }
                        inputText.setText("");
                        refreshList();
                        // 顺便取回对方在这期间发来的消息
                        fetchMessages();
                    }
                });
            }
        });
    }

    /** 群聊标题：群名称 */
    private void loadGroupName() {
        // The generic group title stays if the server lookup throws.
        titleText.setText(R.string.group_chat);
        ThreadManager.getPool().execute(new Runnable() {
            public void run() {
                try {
                    final EMGroup group = EMGroupManager.getInstance().getGroupFromServer(toChatUsername);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            titleText.setText(group.getGroupName());
                        }
                    });
                } catch (EaseMobException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 加载会话成员：群聊为群成员，单聊为自己和对方。The list is filled in place, so the adapter
     * built in initView sees the loaded users.
     */
    private void loadMembers() {
        if (StringUtils.isNullOrEmpty(toChatUsername)) {
            return;
        }
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        String url;
        // A group chat asks for the group's users by group_id; a single chat asks for them by the
        // other party's phone.
        if (chatType == CHATTYPE_GROUP) {
            pairs.add(new NameValuePair("group_id", toChatUsername));
            url = Urls.CONTACTS_LIST_BY_GROUPID;
        } else {
            UserInfoModel me = SharedPreferenceManager.getUserInfo(this);
            // Only a saved profile with a non-empty phone is added, and it goes first, ahead of
            // the users returned for the other party.
            if (me != null && !StringUtils.isNullOrEmpty(me.getMobile_phone())) {
                members.add(me);
            }
            pairs.add(new NameValuePair("mobile_phone", toChatUsername));
            url = Urls.CONTACTS_LIST;
        }
        jsonService.getHttpJson(this, url, pairs, null, new JSONCallBack() {

            @Override
            public void onSuccess(HttpResponseModel jsonModel) {
                // Only status "1" updates the list; other statuses, an empty result and onFail
                // leave members unchanged.
                if ("1".equals(jsonModel.getStatus())) {
                    Type type = new TypeToken<List<UserInfoModel>>() {
                    }.getType();
                    List<UserInfoModel> userList = GsonUtils.getInstance().fromJson(jsonModel.getData(), type);
                    if (userList != null && userList.size() > 0) {
                        members.addAll(userList);
                    }
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onFail() {
            }
        });
    }
}
