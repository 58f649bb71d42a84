/*
 * Shows a list of groups fetched from the server for a phone number: either the group list, when
 * the listGroup extra is true, or the groups that number has joined. A search box filters the list
 * as the user types. onCreate reads the intent extras, builds the views and registers the
 * broadcast receiver, then calls loadData, whose callback replaces groupModels and refreshes the
 * adapter. An "update_join_group" broadcast runs the same loadData again, and tapping a row opens
 * either a group detail screen or the group chat, depending on the mode and the row's join flag.
 */
package com.pelranex.clan.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.adapter.MyGroupsAdapter;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.MyGroupModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.GsonUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 加入的群组和所有的群组
 */
public class MyGroupActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private String mobile_phone;
	/**
	 * True selects the group-list endpoint and join-flag routing in onItemClick; false selects the
	 * joined-groups endpoint and routing by current_user.
	 */
	private boolean listGroup;
	private JSONService jsonService = new JSONServiceImpl();

	private List<MyGroupModel> groupModels = new ArrayList<MyGroupModel>();
	private MyGroupsAdapter adapter;
	private ListView listView;
	private TextView titleNameTv;
	private String titleName;

	private LinearLayout commentNotDataLayout;
	private AutoCompleteTextView query;
	private ImageButton clearSearch;
	private InputMethodManager inputMethodManager;
	/**
	 * Read only when listGroup is false: true sends a tapped group straight to chat, false sends
	 * it to the detail page.
	 */
	private boolean current_user;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_group_view);
		// Order matters: initView shows titleName and loadData sends mobile_phone and branches on
		// listGroup, and all of these are read here from the intent.
		initIntentData();
		initView();
		loadData();
	}

	private void initIntentData() {
		mobile_phone = getIntent().getStringExtra("mobile_phone");
		listGroup = getIntent().getBooleanExtra("listGroup", false);
		current_user = getIntent().getBooleanExtra("current_user", false);
		titleName = getIntent().getStringExtra("titleName");
	}

	private void initView() {
		titleNameTv = (TextView) this.findViewById(R.id.title_name);
		titleNameTv.setText(titleName);

		listView = (ListView) findViewById(R.id.listview);
		adapter = new MyGroupsAdapter(this, groupModels);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		commentNotDataLayout = (LinearLayout) findViewById(R.id.comment_not_data_layout);

		query = (AutoCompleteTextView) findViewById(R.id.query);
		query.setHint(R.string.search);
		clearSearch = (ImageButton) findViewById(R.id.search_clear);

		query.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every keystroke refilters the adapter with the whole current text, including an
				// empty string, and the clear button is visible only while there is text.
				adapter.getFilter().filter(s.toString());
				if (s.length() > 0) {
					clearSearch.setVisibility(View.VISIBLE);
				} else {
					clearSearch.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires onTextChanged with length 0, which refilters with an
				// empty string and hides this button.
				query.getText().clear();
				hideSoftKeyboard();
			}
		});
		
		IntentFilter filter = new IntentFilter(); 
		filter.addAction("update_join_group"); 
		// The receiver field is assigned when the activity object is constructed, so it is already
		// non-null here; onDestroy unregisters it to match this registration.
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	private void hideSoftKeyboard() {
		// The keyboard is hidden only when the soft input mode differs from the hidden state and
		// some view has focus, because that view's window token names the window to the input
		// method.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void loadData() {
		DisplayUtils.showDialog(this);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("mobile_phone", mobile_phone));
		// Asks for page 1 with a page size of 60; no later page is requested.
		pairs.add(new NameValuePair("page", String.valueOf(1)));
		pairs.add(new NameValuePair("pageSize", String.valueOf(60)));

		String url;
		if (listGroup) {
			url = Urls.FIND_ZONE_LIST;
		} else {
			// 查看其他人所加入的群
			url = Urls.ADDED_ZONE;
		}
		jsonService.getHttpJson(this, url, pairs, null,
				new JSONCallBack() {
					@Override
					public void onSuccess(HttpResponseModel jsonModel) {
						DisplayUtils.hideDialog(MyGroupActivity.this);
						// Status "1" is the success branch; any other status only shows a toast
						// and leaves the current rows as they are.
						if (jsonModel.getStatus().equals("1")) {
							Gson gson = GsonUtils.getInstance();
							Type type = new TypeToken<List<MyGroupModel>>() {
							}.getType();
							List<MyGroupModel> models = gson.fromJson(
									jsonModel.getData(), type);
							// The list is cleared first so a reload from the broadcast replaces
							// the rows instead of appending them again; a null or empty result
							// shows the no-data layout.
							groupModels.clear();
							if (models != null && models.size() > 0) {
								commentNotDataLayout.setVisibility(View.GONE);
								groupModels.addAll(models);
							} else {
								commentNotDataLayout.setVisibility(View.VISIBLE);
							}
							adapter.notifyDataSetChanged();
						} else {
							DisplayUtils
									.toast(MyGroupActivity.this, "请求数据错误");
						}
					}

					@Override
					public void onFail() {
						DisplayUtils.hideDialog(MyGroupActivity.this);
						DisplayUtils.toast(MyGroupActivity.this, "网络错误");
					}
				});

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MyGroupModel vo = groupModels.get(position);
		System.out.println("vo = " + vo.toString());
		if(listGroup){
			// A join flag of "0", or any integer at or below zero, counts as not joined and opens
			// the detail page; for example "2" parses to 2 and opens the chat.
			if("0".equals(vo.getIsjoin()) || Integer.parseInt(vo.getIsjoin()) <= 0){
				// 未加入该群，进入群详情
				GroupToDetail(vo);
			}else{
				// 已经加入该群，直接进入群聊
				GroupToChat(vo);
			}
		}else{
			if(current_user){
				GroupToChat(vo);
			}else{
				GroupToDetail(vo);
			}
		}
	}

	/**
	 * 到简单的群组详情页面
	 * @param vo
	 */
	private void GroupToDetail(MyGroupModel vo) {
		Intent intent = new Intent(MyGroupActivity.this, GroupSimpleDetailActivity.class);
		intent.putExtra("groupId", vo.getGroupid());
		intent.putExtra("groupName", vo.getGroupname());
		intent.putExtra("groupOwer", vo.getOwner());
		intent.putExtra("groupDesc", vo.getDescscription());
		startActivity(intent);
	}
	
	/**
	 * 到群聊的页面
	 * @param vo
	 */
	private void GroupToChat(MyGroupModel vo) {
		Intent intent = new Intent(MyGroupActivity.this, ZQZoneItemActivity.class);
		// Only the chat type and group id are passed; the chat screen gets no group name from
		// here.
		intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP); // 群聊
		intent.putExtra("groupId", vo.getGroupid());
		startActivityForResult(intent, 0);
	}
	
	/**
	 * 收到群组变更广播时重新加载数据
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only the action registered in initView triggers a reload; any other action is
			// ignored.
			if (action.equals("update_join_group")) {
				loadData();
			}
		}
	};
}
