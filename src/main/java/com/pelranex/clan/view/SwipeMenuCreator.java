/*
 * Called once for each new row view, to fill an empty SwipeMenu with items.
 */
package com.pelranex.clan.view;

/**
 * 为SwipeMenuListView的每一行建侧滑菜单
 */
public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
