/*
 * Lets the user choose a region and an industry as search filters, then opens NearbyPeopleActivity
 * with them. Regions come from the local database through a chain of pickers: loadAddress fills
 * regionListModels, and the dialog's tap handler either settles on a region or loads the next
 * level. Industries come from one request to the profession list endpoint, and the parsed list is
 * shown in a single picker. While either list loads, both filter rows are disabled, and they are
 * enabled again once the picker is shown or the request fails.
 */
package com.pelranex.clan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.db.DBOperator;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.ProfessionModel;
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

public class FilterZQActivity extends BaseActivity implements View.OnClickListener {
	public static final int REQUEST_ADDRESS_TRADE = 1;
	public static final int RESULT_ADDRESS = 1;
	public static final int RESULT_TRADE = 2;

	private RelativeLayout filterLayout;
	private RelativeLayout tradeLayout;
	private TextView addressTv;
	private TextView tradeTv;
	private Button sureBtn;
	private List<ProfessionModel> professionModels; 
	private List<RegionListModel> regionListModels;
	private String region_id;
	private JSONService jsonService = new JSONServiceImpl();
	/**
	 * Holds the profession id of the chosen industry. The trade picker sets it, and it stays null
	 * until an industry is chosen.
	 */
	private String trande_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filter_zq_view);

		initView();
		initEvent();

	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		filterLayout = (RelativeLayout) findViewById(R.id.filter_sel_layout);
		tradeLayout = (RelativeLayout) findViewById(R.id.trade_layout);
		addressTv = (TextView) findViewById(R.id.address_tv);
		tradeTv = (TextView) findViewById(R.id.trade_tv);
		sureBtn = (Button) findViewById(R.id.sure_btn);
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		filterLayout.setOnClickListener(this);
		tradeLayout.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.filter_sel_layout:
			// Both rows are disabled so that a second tap cannot start another load or open a
			// second picker before this one appears.
			filterLayout.setEnabled(false);
			tradeLayout.setEnabled(false);
			loadAddress(null);
			break;
		case R.id.trade_layout:
			tradeLayout.setEnabled(false);
			filterLayout.setEnabled(false);
			loadTradeData();
			break;
		case R.id.sure_btn:
			// The search is blocked only when both filters are empty. Either one alone is enough,
			// and an unset one is sent as null.
			if (StringUtils.isNullOrEmpty(region_id) && StringUtils.isNullOrEmpty(trande_id)) {
				DisplayUtils.toast(this, "区域或行业不能为空");
				break;
			}
			Intent nearbyIntent = new Intent(this, NearbyPeopleActivity.class);
			nearbyIntent.putExtra("region_id", region_id);
			nearbyIntent.putExtra("trande_id", trande_id);
			nearbyIntent.putExtra("byPeople", 4);
			nearbyIntent.putExtra("titleName", "搜索结果");
			startActivity(nearbyIntent);
			break;
		default:
			break;
		}
	}

	private void showAddressDialog(String titlename, final String[] items, final TextView textView) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle(titlename);
		alertDialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RegionListModel vo = regionListModels.get(which);
				if (vo.getRegion_code().split(",").length == 4) {
					textView.setText(vo.getRegion_name());
				} else if (regionListModels.get(0).getRegion_code().split(",").length == 2 && regionListModels.get(1).getRegion_code().split(",").length == 3
						&& vo.getRegion_code().split(",").length == 2) {
					// Reached when the tapped entry is the inserted two-part parent over
					// three-part children, so the whole province or municipality is taken.
					textView.setText(vo.getRegion_name());
				} else if (regionListModels.get(0).getRegion_code().split(",").length == 3 && regionListModels.get(1).getRegion_code().split(",").length == 4
						&& vo.getRegion_code().split(",").length == 3) {
					// The same case one level down: a three-part parent over four-part children,
					// taken as the whole city.
					textView.setText(vo.getRegion_name());
				} else {
					// A region with children still to list opens the next level, and its own id is
					// still recorded below.
					loadAddress(vo);
				}
				// This is set on every tap, so if a deeper picker is dismissed, the search uses
				// the last region tapped.
				region_id = vo.getRegion_id();
			}
		});
		alertDialog.show();
	}

	private void showTradeDialog(final String[] items, final TextView textView) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("行业");
		alertDialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				trande_id = professionModels.get(which).getProfession_id();
				// The text view's view id is replaced with the profession id, which must therefore
				// parse as an integer.
				textView.setId(Integer.parseInt(professionModels.get(which).getProfession_id()));
				textView.setText(items[which]);
			}
		});
		alertDialog.show();
	}

	private void loadAddress(final RegionListModel vo) {
		String region_ids = "";
		if (vo == null) {
			region_ids = "";
		} else {
			region_ids = vo.getRegion_id();
		}
		// An empty id starts from region 1. The result replaces regionListModels, which the tap
		// handler reads by position.
		regionListModels = DBOperator.getRegionListModel(this, TextUtils.isEmpty(region_ids) ? 1 : Integer.parseInt(region_ids));
		if (regionListModels.size() > 0) {
			String whole = null;
			if (regionListModels.get(0).getRegion_code().split(",").length == 3) {
				whole = "全省/直辖市";
				// Putting the parent at index 0 keeps the names array aligned with the list. Its
				// label becomes the whole-area text, while the model keeps its real name for the
				// tap handler.
				regionListModels.add(0, vo);
			}
			if (regionListModels.get(0).getRegion_code().split(",").length == 4) {
				whole = "全市";
				regionListModels.add(0, vo);
			}
			String[] regionNames = new String[regionListModels.size()];
			for (int i = 0; i < regionListModels.size(); i++) {
				regionNames[i] = regionListModels.get(i).getRegion_name();
			}
			if (whole != null) {
				regionNames[0] = whole;
			}
			showAddressDialog("所在城市", regionNames, addressTv);
			// The rows are enabled again once the picker is on screen.
			tradeLayout.setEnabled(true);
			filterLayout.setEnabled(true);

		}
	}

	private void loadTradeData() {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		// Requests the first page of 20 professions; the picker lists whatever that page returns.
		pairs.add(new NameValuePair("page", String.valueOf(1)));
		pairs.add(new NameValuePair("pageSize", String.valueOf(20)));
		jsonService.getHttpJson(this, Urls.PROFESSION_LIST, pairs, null, new JSONCallBack() {
			@Override
			public void onSuccess(HttpResponseModel jsonModel) {
				// A status of 1 marks success, and the data field is then parsed as a list.
				if (jsonModel.getStatus().equals("1")) {
					Gson gson = GsonUtils.getInstance();
					// The TypeToken gives Gson the generic list type, which a plain class literal
					// cannot carry because of type erasure.
					Type type = new TypeToken<List<ProfessionModel>>() {
					}.getType();
					professionModels = gson.fromJson(jsonModel.getData(), type);
					String[] tradeString = new String[professionModels.size()];
					for (int i = 0; i < professionModels.size(); i++) {
						tradeString[i] = professionModels.get(i).getName();
					}
					showTradeDialog(tradeString, tradeTv);
					tradeLayout.setEnabled(true);
					filterLayout.setEnabled(true);
				} else {
					tradeLayout.setEnabled(true);
					filterLayout.setEnabled(true);
					DisplayUtils.toast(FilterZQActivity.this, "请求数据错误");
				}
			}

			@Override
			public void onFail() {
				tradeLayout.setEnabled(true);
				filterLayout.setEnabled(true);
				DisplayUtils.toast(FilterZQActivity.this, "网络错误");
			}
		});
	}
}
