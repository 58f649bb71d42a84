/*
 * Groups display helpers: toasts and one shared loading dialog, both handled on the main thread;
 * screen size and density conversion; request parameters reduced to URL-safe characters; and
 * sizing a ListView to fit all its rows. The dialog is tracked together with the Activity that
 * opened it. showDialog reuses it for the same screen and replaces it for another. hideDialog
 * closes it only for its owner, for a null context or when the owner is finishing.
 */
package com.pelranex.clan.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelranex.clan.domain.AppAttrsModel;

/**
 * 显示相关：提示、加载框、屏幕尺寸、公共参数
 * */
public class DisplayUtils {

	/** 终端类型：Android */
	private static final int ECT_ANDROID = 1;

	/**
	 * Bound to the main looper, so runOnMain can post work there from any thread.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** 共用的加载框及其所属界面，只在主线程读写 */
	private static ProgressDialog progressDialog;
	private static Activity dialogOwner;

	/**
	 * 短提示
	 */
	public static void toast(final Context context, final String msg) {
		if (context == null) {
			return;
		}
		runOnMain(new Runnable() {
			public void run() {
				Toast.makeText(context, msg == null ? "" : msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 显示加载框；已在显示时不重复显示
	 */
	public static void showDialog(final Context context) {
		// A context that is not an Activity cannot host the dialog window, so such calls do
		// nothing.
		if (!(context instanceof Activity)) {
			return;
		}
		runOnMain(new Runnable() {
			public void run() {
				Activity activity = (Activity) context;
				if (activity.isFinishing()) {
					return;
				}
				if (progressDialog != null) {
					// For the same screen it is shown again only if hidden, so repeated calls
					// never stack dialogs.
					if (dialogOwner == activity) {
						if (!progressDialog.isShowing()) {
							progressDialog.show();
						}
						return;
					}
					// 属于别的界面，先关掉
					dismiss();
				}
				ProgressDialog dialog = new ProgressDialog(activity);
				dialog.setMessage("加载中...");
				dialog.setCanceledOnTouchOutside(false);
				progressDialog = dialog;
				dialogOwner = activity;
				dialog.show();
			}
		});
	}

	/**
	 * 隐藏加载框；没有显示时不做任何事，可在任意线程调用
	 */
	public static void hideDialog(final Context context) {
		runOnMain(new Runnable() {
			public void run() {
				if (progressDialog == null) {
					return;
				}
				// 只关闭本界面(或context为空时任意界面)的加载框
				if (context == null || dialogOwner == context || dialogOwner.isFinishing()) {
					dismiss();
				}
			}
		});
	}

	private static void dismiss() {
		try {
			// The fields are cleared whether or not dismissing works, so the next showDialog
			// builds a new dialog.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			// 所属界面已销毁
			e.printStackTrace();
		}
		progressDialog = null;
		dialogOwner = null;
	}

	private static void runOnMain(Runnable runnable) {
		// On the main thread the work runs at once, so a show followed by a hide in the same
		// main-thread call takes effect in that order.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mainHandler.post(runnable);
		}
	}

	/**
	 * 屏幕宽度(px)
	 */
	public static int getScrrenWidth(Activity activity) {
		return getMetrics(activity).widthPixels;
	}

	/**
	 * 屏幕高度(px)
	 */
	public static int getScrrenHeight(Activity activity) {
		return getMetrics(activity).heightPixels;
	}

	private static DisplayMetrics getMetrics(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm;
	}

	/**
	 * dp转px
	 */
	public static int dp2px(Context context, int dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to nearest: 7dp at density 1.5 is 10.5, plus 0.5 is
		// 11.0, giving 11.
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 请求的公共参数
	 */
	public static AppAttrsModel getInfo(Context context) {
		AppAttrsModel model = new AppAttrsModel();
		model.setEct(ECT_ANDROID);
		model.setOs("android");
		model.setOsv(safe(Build.VERSION.RELEASE));
		model.setMod_tel(safe(Build.MODEL));
		String did = null;
		String pver = null;
		if (context != null) {
			try {
				// A failure to read the device ID or the version name is printed, and that value
				// ends up empty after safe().
				did = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
				pver = info.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		model.setDid(safe(did));
		model.setPver(safe(pver));
		// 没有邀请码
		model.setInv("");
		return model;
	}

	/**
	 * 参数值直接拼进url，只保留安全字符
	 */
	private static String safe(String value) {
		if (value == null) {
			return "";
		}
		// Removes every character that is not a letter, digit, dot, underscore or hyphen; for
		// example "AB 12/x" becomes "AB12x".
		return value.replaceAll("[^A-Za-z0-9._-]", "");
	}

	/**
	 * 根据子项设置ListView的高度(ListView嵌在ScrollView中时)
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		if (listView == null) {
			return;
		}
		ListAdapter listAdapter = listView.getAdapter();
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		if (listAdapter == null || params == null) {
			return;
		}
		// Before layout gives the list a width, rows are measured with no width limit, so wrapped
		// text can come out shorter than it is on screen.
		int widthSpec = listView.getWidth() > 0
				? View.MeasureSpec.makeMeasureSpec(listView.getWidth(), View.MeasureSpec.EXACTLY)
				: View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int totalHeight = 0;
		int count = listAdapter.getCount();
		for (int i = 0; i < count; i++) {
			View listItem = listAdapter.getView(i, null, listView);
			if (listItem == null) {
				continue;
			}
			if (listItem.getLayoutParams() == null) {
				listItem.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			listItem.measure(widthSpec, heightSpec);
			totalHeight += listItem.getMeasuredHeight();
		}
		// Adds one divider per gap plus top and bottom padding: 3 rows of 50px, 2px dividers and
		// 8px padding on each side give 150 + 4 + 16 = 170.
		params.height = totalHeight + listView.getDividerHeight() * Math.max(count - 1, 0)
				+ listView.getPaddingTop() + listView.getPaddingBottom();
		listView.setLayoutParams(params);
	}

	/**
	 * 设置TextView左边的图片
	 */
	public static void setTextImageLeft(Context context, TextView textView, int drawableRes) {
		Drawable drawable = context.getResources().getDrawable(drawableRes);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		Drawable[] drawables = textView.getCompoundDrawables();
		// Keeps the top, right and bottom drawables already on the view and replaces only the left
		// one; the setBounds call above is needed because setCompoundDrawables uses the bounds as
		// given.
		textView.setCompoundDrawables(drawable, drawables[1], drawables[2], drawables[3]);
	}
}
