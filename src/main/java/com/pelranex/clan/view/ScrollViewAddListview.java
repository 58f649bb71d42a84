/*
 * A ListView that asks for enough height to show every row at once, so a ScrollView around it does
 * the scrolling. The two load flags change only through setLoadEnable and onLoadComplete, and
 * turning loading off also clears isLoading.
 */
package com.pelranex.clan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在ScrollView中的ListView：量出全部行的高度。
 * 自带的加载更多可关闭(调用方都关闭它，用自己的footer分页)。
 */
public class ScrollViewAddListview extends ListView {

	/** 是否允许自带的加载更多 */
	private boolean loadEnable = true;
	/** 是否正在加载 */
	private boolean isLoading;

	public ScrollViewAddListview(Context context) {
		super(context);
	}

	public ScrollViewAddListview(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollViewAddListview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 高度不设上限，所有行一次量出
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

	/**
	 * 开启或关闭加载更多
	 */
	public void setLoadEnable(boolean loadEnable) {
		this.loadEnable = loadEnable;
		if (!loadEnable) {
			isLoading = false;
		}
	}

	/**
	 * 一页数据加载结束
	 */
	public void onLoadComplete() {
		isLoading = false;
	}
}
