/*
 * A plain ScrollView subclass whose three constructors only pass their arguments to the parent. It
 * scrolls exactly like ScrollView and can be named in layouts.
 */
package com.pelranex.clan.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 详情页的滚动布局(内含ExpandGridView和ScrollViewAddListview)
 */
public class CustomScrollView extends ScrollView {

	public CustomScrollView(Context context) {
		super(context);
	}

	public CustomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
