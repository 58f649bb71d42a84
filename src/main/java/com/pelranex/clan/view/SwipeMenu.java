/*
 * Holds one row's menu items in the order they were added. getMenuItems returns the live list
 * itself.
 */
package com.pelranex.clan.view;

import java.util.ArrayList;
import java.util.List;

/**
 * 一行的侧滑菜单：菜单项按添加顺序从左到右排列
 */
public class SwipeMenu {

	private List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
