/*
 * Hosts three fragment pages in a ViewPager (groups, activities and members) with an indicator
 * line under the tabs that follows the swipe. The indicator width is set to one third of the
 * screen width, and onPageScrolled moves the indicator's left margin in step with the pager's
 * scroll position.
 */
package com.pelranex.clan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pelranex.clan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：广场页面
 */
public class GuangChangActivity extends BaseActivity implements ViewPager.OnPageChangeListener {
    private ImageView lineImg;
    private ViewPager viewPager;
    /**
     * One third of the screen width in pixels, used as the width of each tab and of the indicator;
     * for example, a 1080 px screen gives 360.
     */
    private int tabWidth;
    private List<Fragment> fragments = new ArrayList<>();
    private GroupsFragment groupsFragment = new GroupsFragment();
    private ActivitiesFragment activitiesFragment = new ActivitiesFragment();
    private GroupsMemberFragment memberFragment = new GroupsMemberFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, otherwise Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.guangchang_view);
        initView();
    }

    private void initView() {
        lineImg = (ImageView) findViewById(R.id.line_img);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        tabWidth = outMetrics.widthPixels / 3;
        ViewGroup.LayoutParams lp = lineImg.getLayoutParams();
        lp.width = tabWidth;
        lineImg.setLayoutParams(lp);
        // The order of this list is the page order: 0 groups, 1 activities, 2 members.
        fragments.add(groupsFragment);
        fragments.add(activitiesFragment);
        fragments.add(memberFragment);

        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(this);
    }

    /**
     * Serves pages straight from the fragments list, so it reports three pages once initView has
     * filled that list.
     */
    FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager()) {
        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    };

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // The cast to LinearLayout.LayoutParams requires the indicator's parent to be a
        // LinearLayout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lineImg.getLayoutParams();
        // The margin follows the fractional page position; halfway from page 0 to page 1 with
        // tabWidth 360 gives 0.5 × 360 = 180 px.
        lp.leftMargin = (int) ((position + positionOffset) * tabWidth);
        lineImg.setLayoutParams(lp);
    }

    @Override
    public void onPageSelected(int position) {

    }
}
