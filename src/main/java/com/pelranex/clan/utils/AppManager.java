/*
 * Keeps every registered Activity in one process-wide stack. A screen can be finished on its own,
 * or all screens can be finished newest-first on exit. Each screen is added at most once.
 */
package com.pelranex.clan.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * Activity栈管理：用于退出应用
 * */
public class AppManager {

	private static AppManager instance;

	/**
	 * Holds strong references, so an Activity stays reachable until finishActivity or AppExit
	 * removes it.
	 */
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	/**
	 * 单一实例
	 */
	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	/**
	 * 添加Activity到栈
	 */
	public void addActivity(Activity activity) {
		if (activity != null && !activityStack.contains(activity)) {
			activityStack.add(activity);
		}
	}

	/**
	 * 从栈中移除并结束指定的Activity；已结束、已销毁或因配置变化重建的只移除
	 * (可在onDestroy中调用)
	 */
	public void finishActivity(Activity activity) {
		if (activity == null) {
			return;
		}
		// Removal comes first, so a call from onDestroy still clears the entry even when finish()
		// is then skipped.
		activityStack.remove(activity);
		if (!activity.isFinishing() && !activity.isDestroyed()
				&& !activity.isChangingConfigurations()) {
			activity.finish();
		}
	}

	/**
	 * 结束所有Activity
	 */
	private void finishAllActivity() {
		// The stack is copied and cleared before any finish() call, so callbacks fired while
		// screens close cannot change the list being walked; the loop runs from the last added to
		// the first.
		List<Activity> activities = new ArrayList<Activity>(activityStack);
		activityStack.clear();
		for (int i = activities.size() - 1; i >= 0; i--) {
			Activity activity = activities.get(i);
			if (activity != null && !activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用程序：结束所有Activity(包括context本身)
	 */
	public void AppExit(Context context) {
		finishAllActivity();
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			((Activity) context).finish();
		}
	}
}
