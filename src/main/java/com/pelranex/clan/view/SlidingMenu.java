/*
 * A HorizontalScrollView whose touch and fling handling is filtered by two flags set through
 * setCanSliding. With both flags off it neither intercepts nor handles touches, so children
 * receive them. With one flag off, scrolling in that direction is undone after each touch event
 * and flings that way are dropped.
 */
package com.pelranex.clan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 侧滑菜单容器：横向滑动露出左边或右边的菜单，可分别关闭两个方向的滑动
 */
public class SlidingMenu extends HorizontalScrollView {

	/** 能否向右滑(露出左边菜单) */
	private boolean canSlidingLeft = true;
	/** 能否向左滑(露出右边菜单) */
	private boolean canSlidingRight = true;

	public SlidingMenu(Context context) {
		super(context);
		setHorizontalScrollBarEnabled(false);
	}

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
	}

	/**
	 * 设置能否滑出左边菜单、右边菜单
	 */
	public void setCanSliding(boolean left, boolean right) {
		canSlidingLeft = left;
		canSlidingRight = right;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!canSlidingLeft && !canSlidingRight) {
			return false;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!canSlidingLeft && !canSlidingRight) {
			return false;
		}
		// The parent scrolls first, and scrollX is compared before and after, because the
		// direction is only known after the move.
		int before = getScrollX();
		boolean handled = super.onTouchEvent(ev);
		int after = getScrollX();
		// 滚向左边菜单(scrollX变小)或右边菜单(scrollX变大)时，按开关退回
		if ((after < before && !canSlidingLeft) || (after > before && !canSlidingRight)) {
			scrollTo(before, getScrollY());
		}
		return handled;
	}

	@Override
	public void fling(int velocityX) {
		// A negative velocity scrolls toward a smaller scrollX, which is toward the left menu.
		if ((velocityX < 0 && !canSlidingLeft) || (velocityX > 0 && !canSlidingRight)) {
			return;
		}
		super.fling(velocityX);
	}
}
