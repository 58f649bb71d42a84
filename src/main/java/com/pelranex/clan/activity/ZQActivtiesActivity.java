/*
 * Shows two activity lists as pages in a ViewPager, with two tab labels and an underline that
 * slides with the swipe, plus a button for choosing a region. The region button walks down a
 * region tree read from the local database one dialog at a time, and each region's level is the
 * number of comma-separated parts in its region code. Once a final region is chosen, the button
 * shows its name and both fragments reload with its id.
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
import android.view.Window;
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

/**
 * Zq活动
 */
public class ZQActivtiesActivity extends BaseActivity
		implements ViewPager.OnPageChangeListener, android.view.View.OnClickListener {

	private ImageView lineImg;
	private ViewPager viewPager;
	/**
	 * Index 0 is the public list and index 1 the other list; onClick's setCurrentItem values
	 * depend on this order.
	 */
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private TextView publicActivitiesTv;// 公开活动
	private TextView zqActivitiesTv;// 族群活动

	private NeartermActivitiesFragment publicActivitiesFragment = new NeartermActivitiesFragment();
	private ReviewActivitiesFragment zqActivitiesFragment = new ReviewActivitiesFragment();

	private Button addressChange;// 修改地址
	private UserInfoModel userInfoModel;
	private String region_id;
	private List<RegionListModel> regionListModels;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.zq_activities_view);
		initView();
		initEvent();
	}

	private void initView() {
		viewPager = (ViewPager) findViewById(R.id.view_pager);
		userInfoModel = SharedPreferenceManager.getUserInfo(this);
		lineImg = (ImageView) findViewById(R.id.line_img);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lineImg.getLayoutParams();
		// The underline is half the screen wide, one width per tab.
		lp.width = DisplayUtils.getScrrenWidth(this) / 2;
		lineImg.setLayoutParams(lp);
		fragments.add(publicActivitiesFragment);
		fragments.add(zqActivitiesFragment);
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		publicActivitiesTv = (TextView) findViewById(R.id.pulic_activities_tv);
		zqActivitiesTv = (TextView) findViewById(R.id.zq_activities_tv);
		addressChange = (Button) findViewById(R.id.address_change);
		// The button starts out showing the user's stored residence name.
		addressChange.setText(userInfoModel.getResidence_name());
	}

	private void initEvent() {
		publicActivitiesTv.setOnClickListener(this);
		zqActivitiesTv.setOnClickListener(this);
		addressChange.setOnClickListener(this);
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lineImg.getLayoutParams();
		// Example: with a 1080-pixel screen, half-way from page 0 (position 0, offset 0.5) gives
		// leftMargin 0.5 * 540 = 270, and page 1 gives 540.
		lp.leftMargin = (int) ((position + positionOffset) * (DisplayUtils.getScrrenWidth(this) / 2));
		lineImg.setLayoutParams(lp);
	}

	@Override
	public void onPageSelected(int position) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.address_change:
			loadAddress(null);
			break;
		case R.id.pulic_activities_tv:
			viewPager.setCurrentItem(0);
			break;
		case R.id.zq_activities_tv:
			viewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	/**
	 * Serves the fragments list by index; initView fills the list before it calls setAdapter.
	 */
	FragmentPagerAdapter adapter = new FragmentPagerAdapter(
			getSupportFragmentManager()) {

		@Override
		public int getCount() {
			return fragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}
	};

	/**
	 * With no region it starts from region id 1; otherwise it lists the children of the given
	 * region. If the children have 3-part or 4-part codes, the parent is put at index 0 and
	 * labelled as the whole province or city, so it can be picked itself.
	 */
	private void loadAddress(RegionListModel vo) {
		String region_ids = "";
		if (vo == null) {
			region_ids = "";
		} else {
			region_ids = vo.getRegion_id();
		}
		regionListModels = DBOperator.getRegionListModel(this,
				(TextUtils.isEmpty(region_ids) ? 1 :Integer.parseInt(region_ids)  ));
		// With no child regions, no dialog is shown and the button keeps its text.
		if (regionListModels.size() > 0) {
		 
			String whole = null;
			if (regionListModels.get(0).getRegion_code().split(",").length == 3) {
				whole = "全省/直辖市";
				regionListModels.add(0, vo);
			}
			if (regionListModels.get(0).getRegion_code().split(",").length == 4) {
				whole = "全市";
				regionListModels.add(0, vo);
			}
 
			
			String[] regionNames = new String[regionListModels.size()];
			for (int i = 0; i < regionListModels.size(); i++) {
				regionNames[i] = regionListModels.get(i)
						.getRegion_name();
			}
			if (whole != null) {
				regionNames[0] = whole;
			}
			 
			showAddressDialog("选择城市", regionNames, addressChange);
		}
	}

	// 显示供选择的地址选择框
	private void showAddressDialog(String titleName, String[] items,
			final TextView textView) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		// which indexes regionListModels directly, because the names were built from the same list
		// in the same order.
		alertDialog.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				RegionListModel vo = regionListModels.get(which);
				region_id = vo.getRegion_id();
				// A 4-part code is the lowest level: it is shown on the button and both lists
				// reload for it.
				if (vo.getRegion_code().split(",").length == 4) {
					textView.setText(vo.getRegion_name());
					publicActivitiesFragment.loadData(region_id);
					zqActivitiesFragment.loadData(region_id);
				}  else {
					// A 2-part entry followed by 3-part entries means the parent sits at index 0;
					// choosing that parent (2-part) selects the whole province instead of going
					// down a level. The 3/4/3 case does the same for a whole city.
					if (regionListModels.get(0).getRegion_code().split(",").length==2
							&&regionListModels.get(1).getRegion_code().split(",").length==3
							&&vo.getRegion_code().split(",").length==2
							) {
						textView.setText(vo.getRegion_name());
						publicActivitiesFragment.loadData(region_id);
						zqActivitiesFragment.loadData(region_id);
					}else 	if (regionListModels.get(0).getRegion_code().split(",").length==3
							&&regionListModels.get(1).getRegion_code().split(",").length==4
							&&vo.getRegion_code().split(",").length==3
							) {
						textView.setText(vo.getRegion_name());
						publicActivitiesFragment.loadData(region_id);
						zqActivitiesFragment.loadData(region_id);
					}
					else {
						// Any other choice goes down one level and opens a new dialog with that
						// region's children.
						loadAddress(vo);
					}
					 
				} 

			}
		});

		alertDialog.show();
	}

}
