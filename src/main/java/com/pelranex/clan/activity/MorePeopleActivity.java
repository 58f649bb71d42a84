/*
 * Lists the people linked to a topic or an activity, whose ids arrive in the launching Intent
 * along with the title. One request fetches page 1 with up to 100 entries, which are appended to
 * the list shared with the adapter. Tapping a row opens UserDetailActivity for that person.
 */
package com.pelranex.clan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.adapter.RelatedPersonAdapter;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.GsonUtils;
import com.pelranex.clan.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 标签名称： 更多 
 * 
 */
public class MorePeopleActivity extends BaseActivity {
	private JSONService jsonService = new JSONServiceImpl();
	/* 接收传递的文本内容 */
	private String titleName;
	/* 显示文本内容 */
	private TextView titleNameTv;
	private String topic_id;
	private ListView listview;
	private RelatedPersonAdapter adapter;
	private List<UserInfoModel> infoModelsList = new ArrayList<UserInfoModel>();
	private String activity_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_people_list);
		initIntentData();
		initView();
		loadData();
	}

	/**
	 * Taken from the "acType" extra, -1 when absent, and sent as "type" for activity lookups.
	 */
	private int acType;

	/**
	 * 接受Intent传递的值
	 * 
	 */
	private void initIntentData() {
		titleName = getIntent().getStringExtra("title_name");
		topic_id = getIntent().getStringExtra("topic_id");
		activity_id = getIntent().getStringExtra("activity_id");
		acType = getIntent().getIntExtra("acType", -1);
	}

	private void initView() {
		titleNameTv = (TextView) findViewById(R.id.title_name_tv);
		titleNameTv.setText(titleName);
		listview = (ListView) findViewById(R.id.listview);
		// The adapter shares infoModelsList, so appending to the list and calling
		// notifyDataSetChanged is enough to show new rows.
		adapter = new RelatedPersonAdapter(this, infoModelsList, false);
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used directly as an index. The detail screen gets the user id, the
				// mobile phone as "userName", the real name as "titleName", and addOrRefuse=false.
				Intent userDetailIntent = new Intent(MorePeopleActivity.this,
						UserDetailActivity.class);
				userDetailIntent.putExtra("user_id", infoModelsList.get(position)
						.getUser_id());
				userDetailIntent.putExtra("userName", infoModelsList.get(position)
						.getMobile_phone());
				userDetailIntent.putExtra("titleName", infoModelsList.get(position)
						.getReal_name());
				userDetailIntent.putExtra("addOrRefuse", false);
				startActivity(userDetailIntent);
			}
		});
	}

	private void loadData() {
		DisplayUtils.showDialog(MorePeopleActivity.this);
		// 请求数据参数
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// A topic id selects APPEALS_INFO_LIST with type 3, and an activity id selects
		// CONCERN_INFO_LIST with acType. If both are present, the activity branch runs second, so
		// its URL is used and both "type" pairs are sent.
		String url = "";
		if (!StringUtils.isNullOrEmpty(topic_id)) {
			pairs.add(new NameValuePair("topic_id", topic_id));
			pairs.add(new NameValuePair("type", String.valueOf(3)));
			url = Urls.APPEALS_INFO_LIST;
		}
		if(!StringUtils.isNullOrEmpty(activity_id)) {
			System.out.println("activity_id = "+activity_id);
			System.out.println("acType = "+acType);
			pairs.add(new NameValuePair("activity_id", activity_id));
			pairs.add(new NameValuePair("type", String.valueOf(acType)));
			url = Urls.CONCERN_INFO_LIST;
		}
		// Only page 1 with count 100 is ever requested; this screen does no further paging.
		pairs.add(new NameValuePair("page", String.valueOf(1)));
		pairs.add(new NameValuePair("count", String.valueOf(100)));
		jsonService.getHttpJson(this, url, pairs, null, new JSONCallBack() {
			@Override
			public void onSuccess(HttpResponseModel jsonModel) {
				// The dialog is closed before the status is checked, so it closes on both the
				// success and error paths.
				DisplayUtils.hideDialog(MorePeopleActivity.this);
				if (jsonModel.getStatus().equals("1")) {
					Gson gson = GsonUtils.getInstance();
					Type type = new TypeToken<List<UserInfoModel>>() {
					}.getType();
					List<UserInfoModel> infoModels = gson.fromJson(
							jsonModel.getData(), type);
					if (infoModels != null && infoModels.size() > 0) {
						// Rows are appended, not replaced; loadData runs only from onCreate, so
						// the list starts out empty.
						infoModelsList.addAll(infoModels);
					}
					adapter.notifyDataSetChanged();
				} else {
					DisplayUtils.toast(MorePeopleActivity.this, "请求数据错误");
				}
			}
			@Override
			public void onFail() {
				// A network failure only closes the dialog; no message is shown and the list stays
				// empty.
				DisplayUtils.hideDialog(MorePeopleActivity.this);
			}
		});
	}
}
