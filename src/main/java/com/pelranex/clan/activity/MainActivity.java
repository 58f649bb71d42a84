/*
 * Tab host that keeps three fragments in one container. It adds each fragment on its first show
 * and afterwards hides and shows them, so their views and state persist between switches.
 */
package com.pelranex.clan.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioGroup;

import com.pelranex.clan.R;
import com.easemob.chat.EMChat;

/**
 * 主页面：首页、通讯录和“我的”三个标签
 */
public class MainActivity extends BaseActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * Index 0 is IndexFragment, 1 is UserFragment and 2 is ContactListFragment, matching the
	 * mapping in onCheckedChanged.
	 */
	private Fragment[] fragments = new Fragment[] { new IndexFragment(), new UserFragment(), new ContactListFragment() };
	private int currentTabIndex = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		RadioGroup tabs = (RadioGroup) findViewById(R.id.main_tabs);
		tabs.setOnCheckedChangeListener(this);
		showTab(0);
		// 监听已设好，可以接收离开时到达的好友邀请
		EMChat.getInstance().setAppInited();
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any checked id other than tab_user or tab_contacts falls back to tab 0.
		showTab(checkedId == R.id.tab_user ? 1 : checkedId == R.id.tab_contacts ? 2 : 0);
	}

	private void showTab(int index) {
		// Reselecting the current tab or passing an index past the array does nothing; the
		// starting value -1 means the first call hides nothing.
		if (index == currentTabIndex || index >= fragments.length) {
			return;
		}
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		if (currentTabIndex >= 0) {
			trx.hide(fragments[currentTabIndex]);
		}
		if (!fragments[index].isAdded()) {
			trx.add(R.id.fragment_container, fragments[index]);
		}
		trx.show(fragments[index]).commit();
		currentTabIndex = index;
	}
}
