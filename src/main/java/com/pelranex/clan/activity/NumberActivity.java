/*
 * Lists the members of one chat group, loaded from the app server by group id, and offers a
 * swipe-to-delete action that removes a member through the chat SDK. onCreate reads the group id
 * and starts the member request, builds the swipe list, then fetches the group from the chat
 * server on a background thread and swaps in a new adapter holding it. userInfoModels is the one
 * member list handed to every adapter made here: the request appends to it, a deletion removes
 * from it, and each then notifies the adapter. The group fetch and the removal run on their own
 * threads and post their view changes through runOnUiThread.
 */
package com.pelranex.clan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.adapter.GroupsNumberAdapter;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.GsonUtils;
import com.pelranex.clan.utils.StringUtils;
import com.pelranex.clan.view.SlidingMenu;
import com.pelranex.clan.view.SwipeMenu;
import com.pelranex.clan.view.SwipeMenuCreator;
import com.pelranex.clan.view.SwipeMenuItem;
import com.pelranex.clan.view.SwipeMenuListView;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.NetUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 成员
 * 
 */
public class NumberActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, SwipeMenuListView.OnSwipeListener {

	private GroupsNumberAdapter numberAdapter;// 群成员数据适配器
	private SwipeMenuListView numberListView;
	private LinearLayout commentNotDataLayout;// 没有数据显示布局
	/**
	 * Handed to each GroupsNumberAdapter built here; loadUserList adds rows and
	 * deleteMembersFromGroup removes them in place.
	 */
	private List<UserInfoModel> userInfoModels = new ArrayList<>();
	private JSONService jsonService = new JSONServiceImpl();// json服务类
	private String groupId;//群的id
	/**
	 * Null until updateGroup's background fetch returns.
	 */
	private EMGroup group;// 环信群组

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.number_zone_view);
		initIntentData();
		initView();
		initEvent();
	}
	/**
	 * 初始化获取跳转数据
	 */
	private void initIntentData(){
		groupId = getIntent().getStringExtra("groupId");
		// The group itself is fetched off the UI thread by updateGroup; until then group is null.
		// onSuccess uses commentNotDataLayout and numberAdapter, so the response has to arrive
		// after initView has set them.
		loadUserList(groupId);
	}
	/**
	 * 初始化视图
	 */
	private void initView(){
		commentNotDataLayout = (LinearLayout) findViewById(R.id.comment_not_data_layout);
		numberListView = (SwipeMenuListView) findViewById(R.id.number_listview);
		// group is still null at this point, so this first adapter is built without it;
		// updateGroup later replaces it with one that has the group.
		numberAdapter = new GroupsNumberAdapter(NumberActivity.this, userInfoModels, group);
		numberListView.setAdapter(numberAdapter);
		// Every row gets the same one-item menu, so index 0 in onMenuItemClick is always this
		// delete item.
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						NumberActivity.this);
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xC9,
						0xC9, 0xCE)));
				// set item width
				deleteItem.setWidth(DisplayUtils.dp2px(NumberActivity.this, 90));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.RED);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
			
		};
		// set creator
		numberListView.setMenuCreator(creator);
		// Fetches the group from the server and hands it to a new adapter, so the rows show the
		// current group state.
		updateGroup();
	}
	/**
	 * 事件初始化
	 */
	private void initEvent(){
		numberListView.setOnItemClickListener(this);
		numberListView.setOnMenuItemClickListener(this);
		numberListView.setOnSwipeListener(this);
	}
	

	/**
	 * 更新群组信息
	 */
	protected void updateGroup() {
		new Thread(new Runnable() {
			public void run() {
				try {
					// Both SDK calls block on the network, hence the new thread; any exception is
					// only printed and the adapter built in initView stays in place.
					final EMGroup returnGroup = EMGroupManager.getInstance()
							.getGroupFromServer(groupId);
					EMGroupManager.getInstance().createOrUpdateLocalGroup(
							returnGroup);
					// 更新UI
					runOnUiThread(new Runnable() {
						public void run() {
							// Field and adapter are set together on the UI thread; the new adapter
							// gets the same member list, so rows already loaded stay visible.
							group = returnGroup;
							numberAdapter = new GroupsNumberAdapter(NumberActivity.this, userInfoModels, group);
							numberListView.setAdapter(numberAdapter);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
	}

	/**
	 * 卡片单机事件
	 * 
	 * 群成员点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes userInfoModels directly, and the member's mobile phone goes out as
		// the user name.
		UserInfoModel info = userInfoModels.get(position);
		Intent userDetailIntent = new Intent(this,
				UserDetailActivity.class);
		userDetailIntent.putExtra("userName", info.getMobile_phone());
		userDetailIntent.putExtra("titleName", info.getReal_name());
		userDetailIntent.putExtra("user_id", info.getUser_id());
		startActivity(userDetailIntent);
	
	}

	/**
	 * 卡片中侧边单机事件
	 */
	@Override
	public void onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Only index 0 can occur, since the menu creator adds a single item.
		switch (index) {
		case 0:
			// 删除群成员
			String userName = userInfoModels.get(position).getMobile_phone();
			// Members are matched to chat accounts by mobile phone, so comparing it with the
			// current chat user stops a user from removing themselves.
			if (EMChatManager.getInstance().getCurrentUser().equals(userName)) {
				DisplayUtils.toast(NumberActivity.this, "不能删除自己");
			} else {
				// 删除被选中的成员
				if (!NetUtils.hasNetwork(getApplicationContext())) {
					Toast.makeText(
							getApplicationContext(),
							getString(R.string.network_unavailable),
							Toast.LENGTH_SHORT)
							.show();
					return;
				}
				// The network check runs before the progress dialog is created, so no dialog
				// appears while offline.
				deleteMembersFromGroup(userName);
			}
			break;
		}
	}
	protected void deleteMembersFromGroup(final String username) {

		// Not dismissable by an outside touch, so it stays until the removal thread reports
		// success or failure.
		final ProgressDialog deleteDialog = new ProgressDialog(NumberActivity.this);
		deleteDialog.setMessage("正在移除...");
		deleteDialog.setCanceledOnTouchOutside(false);
		deleteDialog.show();

		new Thread(new Runnable() {

			public void run() {

				// 删除目前要删除的人
				try {

					// Blocking SDK call; any exception it throws is shown to the user as not being
					// a group admin, whatever the actual cause.
					EMGroupManager.getInstance().removeUserFromGroup(groupId,
							username);
					runOnUiThread(new Runnable() {
						public void run() {
							deleteDialog.dismiss();
							// 从列表中去掉被移除的成员
							for (int i = userInfoModels.size() - 1; i >= 0; i--) {
								if (username.equals(userInfoModels.get(i).getMobile_phone())) {
									userInfoModels.remove(i);
								}
							}
							numberAdapter.notifyDataSetChanged();
						}
					});

				} catch (Exception e) {
					deleteDialog.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), "对不起,你不是群管理员",
									Toast.LENGTH_SHORT).show();
						}
					});

				}

			}
		}).start();
	}
	@Override
	public void onSwipeStart(int position) {
		// swipe start
	}

	@Override
	public void onSwipeEnd(int position) {
		// A new SlidingMenu is built on each swipe end; sliding is allowed only while the list
		// reports no open row menu.
		SlidingMenu menu = new SlidingMenu(this);
		if(numberListView.getIsOpen()){
			menu.setCanSliding(false, false);
		}else{
			menu.setCanSliding(true, false);
		}
		// swipe end
	}

	/**
	 * 请求获取用户列表
	 */
	private void loadUserList(String groupId) {
		// Both callbacks hide this dialog, so every completed request closes it.
		DisplayUtils.showDialog(this);
		ArrayList<NameValuePair> nvps = new ArrayList<>();
		nvps.add(new NameValuePair("group_id",groupId));//群的id
		//请求群成员列表
		jsonService.getHttpJson(this, Urls.CONTACTS_LIST_BY_GROUPID,nvps,null, new JSONCallBack() {
			@Override
			public void onSuccess(HttpResponseModel jsonModel) {
				DisplayUtils.hideDialog(NumberActivity.this);
				if (jsonModel.getStatus().equals("1")) {
					Gson user_list_gson= GsonUtils.getInstance();
					Type user_list_type= new TypeToken<List<UserInfoModel>>() {}.getType();
					List<UserInfoModel> user_list = user_list_gson.fromJson(jsonModel.getData(), user_list_type);
					// A null or empty result shows the no-data layout and leaves the list as it
					// is; a non-empty one is appended to any rows already present.
					if (user_list != null && user_list.size() > 0){
						commentNotDataLayout.setVisibility(View.GONE);
						userInfoModels.addAll(user_list);
						numberAdapter.notifyDataSetChanged();
					}else{
						commentNotDataLayout.setVisibility(View.VISIBLE);
					}
				} else {
					DisplayUtils.toast(NumberActivity.this, StringUtils.isNullOrEmpty(jsonModel.getMsg())?"请求数据错误":jsonModel.getMsg());
				}
			}

			@Override
			public void onFail() {
				DisplayUtils.hideDialog(NumberActivity.this);
				DisplayUtils.toast(NumberActivity.this, "网络错误");
			}
		});
	}
}
