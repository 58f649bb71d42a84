/*
 * Shows four content tabs in a swipeable pager and lets the user pick a region that all four tabs
 * then reload for. Tapping a tab label jumps the pager to that page, and page scrolling slides an
 * underline image across the tab row. The address button opens a chain of region pickers read from
 * the local database. loadAddress fills the shared regionListModels field and opens a dialog, and
 * the dialog's tap handler either settles on the tapped region or calls loadAddress again one
 * level deeper. Settling a region sets the button text and passes region_id to loadData on each
 * fragment.
 */
package com.pelranex.clan.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelranex.clan.R;
import com.pelranex.clan.db.DBOperator;
import com.pelranex.clan.domain.RegionListModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.SharedPreferenceManager;

import java.util.ArrayList;
import java.util.List;

public class ConsultMessageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Page order in this list is the tab order that onClick relies on: index 0 zixun, 1 news, 2
	 * consult, 3 message.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private ViewPager viewPager;
	private TextView newsTv, zixunTv, consultTv, messageTv;
	/**
	 * These same instances are added to the pager and are also called directly when a region is
	 * settled, so each is created once with the activity.
	 */
	private ZixunFragment zixunFragment = new ZixunFragment();
	private NewsFragment newsFragment = new NewsFragment();
	private ConsultFragment consultFragment = new ConsultFragment();
	private MessageFragment messageFragment = new MessageFragment();

	private UserInfoModel userInfoModel;
	private Button addressChange;
	/**
	 * Holds the entries of the picker that is open now. The dialog's tap handler reads it by the
	 * tapped position, so it must line up with the names array given to the dialog.
	 */
	private List<RegionListModel> regionListModels;
	private String region_id;
	private ImageView lineImg;
	private int tabWidth; // 图片的宽度

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.consult_message_view);

		initView();
		initEvent();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		userInfoModel = SharedPreferenceManager.getUserInfo(this);
		fragments.add(zixunFragment);
		fragments.add(newsFragment);
		fragments.add(consultFragment);
		fragments.add(messageFragment);

		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(listener);
		// With four pages, a limit of 3 keeps every fragment retained, so none of them is
		// destroyed and rebuilt when moving between tabs.
		viewPager.setOffscreenPageLimit(3);

		/* 初始化图片*/
		lineImg = (ImageView) findViewById(R.id.line_img);
		// For example, a 1080-pixel-wide screen gives tabWidth 270, so the underline spans exactly
		// one tab.
		tabWidth = DisplayUtils.getScrrenWidth(this) / 4;
		LinearLayout.LayoutParams lp = (android.widget.LinearLayout.LayoutParams) lineImg.getLayoutParams();
		lp.width = tabWidth;
		lineImg.setLayoutParams(lp);

		zixunTv = (TextView) findViewById(R.id.zixun_tv);
		newsTv = (TextView) findViewById(R.id.news_tv);
		consultTv = (TextView) findViewById(R.id.consult_tv);
		messageTv = (TextView) findViewById(R.id.message_tv);
		addressChange = (Button) findViewById(R.id.address_change);
		// The button starts out with the residence name from the saved user info and changes only
		// when a region is settled in the picker.
		addressChange.setText(userInfoModel.getResidence_name());
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		consultTv.setOnClickListener(this);
		messageTv.setOnClickListener(this);
		newsTv.setOnClickListener(this);
		zixunTv.setOnClickListener(this);
		addressChange.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_change:
			loadAddress(null);
			break;
		case R.id.zixun_tv:
			viewPager.setCurrentItem(0);
			break;
		case R.id.news_tv:
			viewPager.setCurrentItem(1);
			break;
		case R.id.consult_tv:
			viewPager.setCurrentItem(2);
			break;
		case R.id.message_tv:
			viewPager.setCurrentItem(3);
			break;

		default:
			break;
		}
	}

	private FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int index) {
			return fragments.get(index);
		}
	};

	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int pos) {

		}

		@Override
		public void onPageScrolled(int pos, float f, int offset) {

			LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) lineImg.getLayoutParams();
			// Adding the scroll fraction to the position gives a continuous offset. Halfway from
			// page 1 to page 2 with tabWidth 270, the margin is (1 + 0.5) * 270 = 405.
			params.leftMargin = (int) ((pos + f) * tabWidth);
			lineImg.setLayoutParams(params);
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	};

	/**
	 * Loads the child regions of vo from the local database, or of region 1 when vo is null, and
	 * lists them in a picker. The depth of a region is the number of comma-separated parts in
	 * region_code. For 3- or 4-part children, vo is put first, listed as "whole
	 * province/municipality" or "whole city" but keeping its name, so the parent can be chosen as
	 * a whole. An empty result opens nothing.
	 */
	private void loadAddress(final RegionListModel vo) {
		String region_ids = "";
		if (vo == null) {
			region_ids = "";
		} else {
			region_ids = vo.getRegion_id();
		}
		// An empty id selects region 1; otherwise the id must parse as an integer.
		regionListModels = DBOperator.getRegionListModel(this, TextUtils.isEmpty(region_ids) ? 1 : Integer.parseInt(region_ids));
		if (regionListModels.size() > 0) {
			String whole = null;
			if (regionListModels.get(0).getRegion_code().split(",").length == 3) {
				whole = "全省/直辖市";
				// The insertion shifts the children down by one, so index 0 is the parent and the
				// names array built below lines up with the list the tap handler reads.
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
			showAddressDialog("选择城市", regionNames, addressChange);

		}
	}

	private void showAddressDialog(String titlename, final String[] items, final TextView textView) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RegionListModel vo = regionListModels.get(which);
				region_id = vo.getRegion_id();
				if (vo.getRegion_code().split(",").length == 4) {
					textView.setText(vo.getRegion_name());
					zixunFragment.loadData(region_id);
					newsFragment.loadData(region_id);
					consultFragment.loadData(region_id);
					messageFragment.loadData(region_id);
				} else if (regionListModels.get(0).getRegion_code().split(",").length == 2 && regionListModels.get(1).getRegion_code().split(",").length == 3 && vo.getRegion_code().split(",").length == 2) {
					textView.setText(vo.getRegion_name());
					zixunFragment.loadData(region_id);
					newsFragment.loadData(region_id);
					consultFragment.loadData(region_id);
					messageFragment.loadData(region_id);
				} else if (regionListModels.get(0).getRegion_code().split(",").length == 3 && regionListModels.get(1).getRegion_code().split(",").length == 4 && vo.getRegion_code().split(",").length == 3) {
					textView.setText(vo.getRegion_name());
					zixunFragment.loadData(region_id);
					newsFragment.loadData(region_id);
					consultFragment.loadData(region_id);
					messageFragment.loadData(region_id);
				} else {
					// Any other tap is a region whose children have not been shown yet. The next
					// level is loaded, which replaces regionListModels and opens a new dialog.
					loadAddress(vo);
				}
			}
		});
		alertDialog.show();
	}

}
