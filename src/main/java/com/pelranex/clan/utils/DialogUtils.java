package com.pelranex.clan.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 对话框工具
 * */
public class DialogUtils {

	/**
	 * 得到以view为内容的对话框；dialog已存在时直接返回
	 * @param context
	 * @param view 对话框的内容
	 * @param dialog 已有的对话框(可为null)
	 * @return
	 */
	public static Dialog getDialog(Context context, View view, Dialog dialog) {
		if (dialog == null) {
			dialog = new BaseDialog(context, view);
		}
		return dialog;
	}
}
