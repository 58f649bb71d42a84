/*
 * Wraps a caller-supplied view in a dialog using the app's Dialog style that stays open when
 * touched outside.
 */
package com.pelranex.clan.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.pelranex.clan.R;

/**
 * 自定义对话框
 * */
public class  BaseDialog extends Dialog {

	/**
	 * 构造函数
	 * */
	public BaseDialog(Context context, View layout) {
		super(context, R.style.Dialog);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
	}
	

}
