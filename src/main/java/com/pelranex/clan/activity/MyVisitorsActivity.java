/*
 * Lists the visitors of one user, given by the user_id extra, and opens a visitor's detail screen
 * when a row is tapped. onCreate reads the id, builds the list over visitorModels and starts the
 * single request, and only then attaches the click listener. The request callback appends the
 * parsed visitors and notifies the adapter.
 */
package com.pelranex.clan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.adapter.MyVisitorsAdapter;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.MyVisitorModel;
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
 * 我的访客
 */
public class MyVisitorsActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private String user_id;
	private MyVisitorsAdapter adapter;
	private List<MyVisitorModel> visitorModels = new ArrayList<MyVisitorModel>();
	private ListView myVisitorListView;
	private JSONService jsonService = new JSONServiceImpl();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView; the framework throws if a feature
		// is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.my_visitors_view);
		initIntentData();
		initView();
		loadData();
		initEvent();
	}

	private void initIntentData() {
		user_id = getIntent().getStringExtra("user_id");
	}

	private void initView() {
		myVisitorListView = (ListView) super
				.findViewById(R.id.my_visitors_listview);
		adapter = new MyVisitorsAdapter(MyVisitorsActivity.this, visitorModels);
		myVisitorListView.setAdapter(adapter);
	}

	private void initEvent() {
		myVisitorListView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row position indexes visitorModels directly; the phone number goes out as userName
		// and the real name as titleName.
		Intent userDetailIntent = new Intent(MyVisitorsActivity.this,
				UserDetailActivity.class);
		userDetailIntent.putExtra("user_id", visitorModels.get(position)
				.getUser_id());
		userDetailIntent.putExtra("userName", visitorModels.get(position)
				.getMobile_phone());
		userDetailIntent.putExtra("titleName",
				visitorModels.get(position).getReal_name());
		startActivity(userDetailIntent);
	}

	private void loadData() {
		DisplayUtils.showDialog(MyVisitorsActivity.this);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("user_id", user_id));
		pairs.add(new NameValuePair("page", String.valueOf(1)));
		// Requests page 1 with a count of 100; no other page is ever loaded.
		pairs.add(new NameValuePair("count", String.valueOf(100)));
		jsonService.getHttpJson(MyVisitorsActivity.this,
				Urls.MY_VISITOR, pairs, null, new JSONCallBack() {
					@Override
					public void onSuccess(HttpResponseModel jsonModel) {
						DisplayUtils.hideDialog(MyVisitorsActivity.this);
						if (jsonModel.getStatus().equals("1")) {
							Gson gson = GsonUtils.getInstance();
							Type type = new TypeToken<List<MyVisitorModel>>() {
							}.getType();
							List<MyVisitorModel> models = gson.fromJson(
									jsonModel.getData(), type);
							// Rows are appended without clearing, and since loadData runs once per
							// onCreate the list starts empty; a null or empty result still
							// notifies the adapter.
							if (models != null && models.size() > 0) {
								visitorModels.addAll(models);
							}
							adapter.notifyDataSetChanged();
						} else {
							// A status other than "1" only shows a toast and leaves the list as it
							// was.
							DisplayUtils.toast(MyVisitorsActivity.this,
									"请求数据错误");
						}

					}

					@Override
					public void onFail() {
						DisplayUtils.hideDialog(MyVisitorsActivity.this);
						DisplayUtils.toast(MyVisitorsActivity.this, "网络错误");
					}
				});

	}
}
