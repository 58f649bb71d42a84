/*
 * Runs the find-people screen. It loads the first page of professions into a list, takes a search
 * keyword, and provides tiles that each launch another screen with specific extras. The
 * same-branch tile needs a family tree value. If the stored one is empty, a dialog asks for it and
 * posts it to the user-update endpoint. On success the dialog saves the returned user as the
 * current family tree and opens the list. onClick reads the keyword field first on every click,
 * whichever view was tapped.
 */
package com.pelranex.clan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.pelranex.clan.config.StringConfig;
import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.adapter.ProfessionAdapter;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.ProfessionModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.BaseDialog;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.GsonUtils;
import com.pelranex.clan.utils.SharedPreferenceManager;
import com.pelranex.clan.utils.StringUtils;
import com.pelranex.clan.view.ScrollViewAddListview;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

public class FindZQActivity extends BaseActivity  implements View.OnClickListener, AdapterView.OnItemClickListener {
	private Button addressTradesBtn;
	private ScrollViewAddListview listView;
	private ProfessionAdapter professionAdapter;
	private RelativeLayout findZoneLayout;
	private RelativeLayout findActivitiesLayout;
	private RelativeLayout findDoyenLayout;
	private RelativeLayout nearbyPeopleLayout;
	private RelativeLayout samePeopleLayout;
	/**
	 * Read once in initView and replaced after a successful update, so later taps on the
	 * same-branch tile go straight to the list.
	 */
	private String familyTreeString;
	private RelativeLayout confirmBtn;
	private String keywords;
	private EditText searchKeywordEt;
	private UserInfoModel userInfo;
	private UserInfoModel familyTreeInfo;
	/**
	 * The same list object is handed to the adapter. loadData appends to it in place, and
	 * onItemClick indexes it.
	 */
	private JSONService jsonService = new JSONServiceImpl();
	private List<ProfessionModel> professionModels = new ArrayList<ProfessionModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.find_zq_view);
		// The views must exist before listeners are attached, and the adapter must exist before
		// loadData's callback notifies it.
		initView();
		initEvent();
		loadData();
	}

	private void initView() {
		// The stored user supplies the mobile phone and user id used by the zone and doyen tiles
		// and by updateFamilyTree.
		userInfo = SharedPreferenceManager.getUserInfo(this);
		familyTreeInfo = SharedPreferenceManager.getCurrentFamilyTree(this);
		familyTreeString = familyTreeInfo.getFamily_tree();
		addressTradesBtn = (Button) findViewById(R.id.address_trades_btn);
		listView = (ScrollViewAddListview) findViewById(R.id.listview);
		listView.setLoadEnable(false);
		professionAdapter = new ProfessionAdapter(this, professionModels);
		listView.setAdapter(professionAdapter);
		nearbyPeopleLayout = (RelativeLayout) findViewById(R.id.nearby_people_layout);
		findZoneLayout = (RelativeLayout) findViewById(R.id.find_zone_layout);
		findActivitiesLayout = (RelativeLayout) findViewById(R.id.find_activities_layout);
		findDoyenLayout = (RelativeLayout) findViewById(R.id.find_doyen_layout);
		samePeopleLayout = (RelativeLayout) findViewById(R.id.same_people_layout);
		searchKeywordEt = (EditText) findViewById(R.id.search_et);
		confirmBtn = (RelativeLayout) findViewById(R.id.confirm_btn);
	}

	private void initEvent() {
		addressTradesBtn.setOnClickListener(this);
		nearbyPeopleLayout.setOnClickListener(this);
		listView.setOnItemClickListener(this);
		findZoneLayout.setOnClickListener(this);
		findDoyenLayout.setOnClickListener(this);
		findActivitiesLayout.setOnClickListener(this);
		samePeopleLayout.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		keywords = searchKeywordEt.getText().toString().trim();
		switch (v.getId()) {
		case R.id.confirm_btn:
			// A null or empty keyword shows a toast and moves focus to the field. The break then
			// ends the switch without opening the results screen.
			if (StringUtils.isNullOrEmpty(keywords)) {
				DisplayUtils.toast(this, "关键字不能为空");
				searchKeywordEt.requestFocus();
				break;
			}
			Intent intent = new Intent(this,FindActivitiesPeopleZoneActivity.class);
			intent.putExtra("keywords", keywords);
			startActivity(intent);
			break;
		case R.id.address_trades_btn:
			Intent addressTradeIntent = new Intent(this,FilterZQActivity.class);
			startActivity(addressTradeIntent);
			break;
		case R.id.nearby_people_layout:
			Intent nearbyPeopleIntent = new Intent(this,NearbyPeopleActivity.class);
			nearbyPeopleIntent.putExtra("titleName", "附近的宗亲");
			// The byPeople extra separates the three launches of NearbyPeopleActivity in this
			// class: 1 here, 5 for same-branch, 2 for a profession.
			nearbyPeopleIntent.putExtra("byPeople", 1);
			nearbyPeopleIntent.putExtra("isNear", true);
			startActivity(nearbyPeopleIntent);
			break;
		case R.id.same_people_layout:
			if (!StringUtils.isNullOrEmpty(familyTreeString)) {
				gotoNearbyPeople();
				break;
			}
			// No family tree set yet: ask for it before opening the list
			final View view = LayoutInflater.from(this).inflate(R.layout.edit_family_tree, null);
			final BaseDialog dialog = new BaseDialog(this, view);
			final EditText familyTreeEt = (EditText) view.findViewById(R.id.family_tree_et);
			Button cancleBtn = (Button) view.findViewById(R.id.cancle_btn);
			Button sureBtn = (Button) view.findViewById(R.id.sure_btn);
			cancleBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			sureBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String familyTree = familyTreeEt.getText().toString().trim();
					// Input is accepted only when checkNameChese returns true and checkCharacter
					// returns false. In every other case a toast is shown.
					if (StringUtils.checkNameChese(familyTree) && !StringUtils.checkCharacter(familyTree)) {
						updateFamilyTree(dialog, familyTree);
					} else {
						DisplayUtils.toast(FindZQActivity.this, "只能输入中文");
					}
				}
			});
			dialog.show();
			break;
		case R.id.find_zone_layout:
			Intent groupIntent = new Intent(this, MyGroupActivity.class);
			groupIntent.putExtra("titleName", "公开的圈子");
			groupIntent.putExtra("listGroup", true);
			groupIntent.putExtra("mobile_phone", userInfo.getMobile_phone());
			startActivity(groupIntent);
			break;
		case R.id.find_activities_layout:
			startActivity(new Intent(this, FindActivityListActivity.class));
			break;
		case R.id.find_doyen_layout:
			Intent darenIntent = new Intent(this, WebViewActivity.class);
			// The URL is COMMON_INFO_HTML with a fixed type=2 query parameter and the stored
			// user's id appended.
			darenIntent.putExtra("url", StringConfig.COMMON_INFO_HTML + "?type=2&user_id=" + userInfo.getUser_id());
			darenIntent.putExtra("titleName", "达人");
			startActivity(darenIntent);
			break;
		default:
			break;
		}
	}
	
	private void gotoNearbyPeople() {
		Intent samePeopleIntent = new Intent(this,NearbyPeopleActivity.class);
		samePeopleIntent.putExtra("titleName", "同支宗亲");
		samePeopleIntent.putExtra("byPeople", 5);
		samePeopleIntent.putExtra("isNear", false);
		startActivity(samePeopleIntent);
	}
	
	/**
	 * Posts the new family tree and the user id as form pairs, with an empty file list. The dialog
	 * is dismissed in both the success and failure callbacks.
	 */
	protected void updateFamilyTree(final BaseDialog dialog, String familyTree) {
		ArrayList<NameValuePair> pairs = new ArrayList<>();
		List<File> files = new ArrayList<>();
		pairs.add(new NameValuePair("family_tree", familyTree));
		pairs.add(new NameValuePair("user_id", userInfo.getUser_id()));
		jsonService.postUploadJson(this,Urls.UPDATE_USER, pairs, files, null, new JSONCallBack() {
			@Override
			public void onSuccess(HttpResponseModel jsonModel) {
				dialog.dismiss();
				// A status of "1" means success here and in loadData. Any other status shows the
				// server's message in a toast.
				if (jsonModel.getStatus().equals("1")) {
					Gson gson = GsonUtils.getInstance();
					Type type = new TypeToken<UserInfoModel>() {
					}.getType();
					UserInfoModel info = gson.fromJson(jsonModel.getData(), type);
					// Saves the parsed user from the response as the current family tree and
					// updates the cached field before navigating.
					SharedPreferenceManager.saveCurrentFamilyTree(FindZQActivity.this, info);
					familyTreeString = info.getFamily_tree();
					gotoNearbyPeople();
				} else {
					DisplayUtils.toast(FindZQActivity.this, jsonModel.getMsg());
				}
			}
			@Override
			public void onFail() {
				dialog.dismiss();
				DisplayUtils.toast(FindZQActivity.this, "网络错误");
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Intent nearbyPeopleIntent = new Intent(this,NearbyPeopleActivity.class);
		// The title is the profession's name, and the ProfessionId extra identifies which
		// profession to filter by.
		nearbyPeopleIntent.putExtra("titleName", professionModels.get(position).getName());
		nearbyPeopleIntent.putExtra("ProfessionId", professionModels.get(position).getProfession_id());
		nearbyPeopleIntent.putExtra("byPeople", 2);
		startActivity(nearbyPeopleIntent);
	}

	private void loadData() {
		ArrayList<NameValuePair> pairs = new ArrayList<>();
		// Only page 1 with a page size of 20 is requested, and this class never asks for later
		// pages.
		pairs.add(new NameValuePair("page", String.valueOf(1)));
		pairs.add(new NameValuePair("pageSize", String.valueOf(20)));
		jsonService.getHttpJson(this, Urls.PROFESSION_LIST, pairs, null, new JSONCallBack() {
			@Override
			public void onSuccess(HttpResponseModel jsonModel) {
				if (jsonModel.getStatus().equals("1")) {
					Gson gson = GsonUtils.getInstance();
					Type type = new TypeToken<List<ProfessionModel>>() {
					}.getType();
					List<ProfessionModel> models = gson.fromJson(jsonModel.getData(), type);
					// A null or empty result leaves the list as it was. The adapter is still
					// notified either way.
					if (models != null && models.size() > 0) {
						professionModels.addAll(models);
					}
					professionAdapter.notifyDataSetChanged();
				} else {
					DisplayUtils.toast(FindZQActivity.this, "数据请求错误");
				}
			}

			@Override
			public void onFail() {
				DisplayUtils.toast(FindZQActivity.this, "网络错误");
			}
		});
	}
}
