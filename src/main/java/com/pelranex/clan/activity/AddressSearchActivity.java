/*
 * Shows a list of regions that is fetched once, when the screen is created. loadAddress shows a
 * progress dialog, requests page 1 with a page size of 100 from USER_ADDRESS, and hides the dialog
 * in both callbacks. On status "1" the parsed rows are appended to the list that the adapter
 * displays.
 */
package com.pelranex.clan.activity;

import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.adapter.RegionAdapter;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.RegionListModel;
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
 * 城市列表
 * 
 */
public class AddressSearchActivity extends BaseActivity {

	private ListView listView;
	private RegionAdapter regionAdapter;
	private JSONService jsonService = new JSONServiceImpl();
	/**
	 * Filled in place and never reassigned, so calling notifyDataSetChanged after appending is
	 * enough to show the new rows.
	 */
	private List<RegionListModel> regionListModels = new ArrayList<RegionListModel>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.address_search_view);

		initView();

		// 加载城市信息
		loadAddress();

	}

	private void initView() {
		listView = (ListView) findViewById(R.id.list_view);
		regionAdapter = new RegionAdapter(this, regionListModels);
		listView.setAdapter(regionAdapter);
	}

	/**
	 * 获取城市信息
	 */
	private void loadAddress() {
		DisplayUtils.showDialog(this);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Only page 1 is ever requested, with a pageSize of 100; no later page is loaded.
		pairs.add(new NameValuePair("page", String.valueOf(1)));
		pairs.add(new NameValuePair("pageSize", String.valueOf(100)));
		jsonService.getHttpJson(this, Urls.USER_ADDRESS, pairs,
				null, new JSONCallBack() {

					@Override
					public void onSuccess(HttpResponseModel jsonModel) {
						// The dialog is hidden before the status check, so it also closes on error
						// statuses.
						DisplayUtils.hideDialog(AddressSearchActivity.this);

						if (jsonModel.getStatus().equals("1")) {
							Gson gson = GsonUtils.getInstance();
							Type type = new TypeToken<List<RegionListModel>>() {
							}.getType();
							List<RegionListModel> listModels = gson.fromJson(
									jsonModel.getData(), type);

							if (listModels != null && listModels.size() > 0) {
								regionListModels.addAll(listModels);
							}
							regionAdapter.notifyDataSetChanged();
						} else {
							// The server's msg is shown when it is present; otherwise a generic
							// request-error text is shown.
							DisplayUtils.toast(AddressSearchActivity.this,
									StringUtils.isNullOrEmpty(jsonModel
											.getMsg()) ? "请求数据错误"
											: jsonModel.getMsg());
						}
					}

					@Override
					public void onFail() {
						// A network failure only closes the dialog; no message is shown and the
						// list stays as it was.
						DisplayUtils.hideDialog(AddressSearchActivity.this);
					}
				});
	}

}
