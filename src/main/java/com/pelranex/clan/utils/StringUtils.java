/*
 * Small string checks and formatting helpers, plus code that builds tag TextViews and adds them to
 * a container. The checks use two precompiled patterns and the special-character list from
 * StringConfig. subTime cuts a full server timestamp down to minutes for display. addTextView and
 * addTextViewToMobile both loop into addTextView4One, which styles each view through
 * createTextView and stores the tag string so a click handler can read it back.
 */
package com.pelranex.clan.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelranex.clan.config.StringConfig;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 字符串工具
 * */
public class StringUtils {

	/** 中文字符 */
	private static final Pattern CHINESE = Pattern.compile("^[\u4e00-\u9fa5]+$");

	/** 服务器时间：yyyy-MM-dd HH:mm:ss */
	private static final Pattern FULL_TIME = Pattern.compile("^\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}(\\.\\d+)?$");

	/**
	 * 判断字符串是否为null或""
	 */
	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 是否全部为中文
	 */
	public static boolean checkNameChese(String name) {
		return name != null && CHINESE.matcher(name).matches();
	}

	/**
	 * 是否包含特殊字符(StringConfig.SPECIAL_CHARS)
	 */
	public static boolean checkCharacter(String str) {
		if (isNullOrEmpty(str)) {
			return false;
		}
		// Any one listed substring is enough, so the scan stops at the first hit.
		for (String c : StringConfig.SPECIAL_CHARS) {
			if (str.contains(c)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 截取时间用于显示：yyyy-MM-dd HH:mm:ss 去掉秒，其它原样返回
	 */
	public static String subTime(String time) {
		if (isNullOrEmpty(time)) {
			return "";
		}
		String t = time.trim();
		if (FULL_TIME.matcher(t).matches()) {
			// Only a full timestamp is cut, at its last colon: a value ending in " 09:05:30" or "
			// 09:05:30.0" keeps everything up to " 09:05".
			return t.substring(0, t.lastIndexOf(':'));
		}
		return t;
	}

	/**
	 * 当前时间 yyyy-MM-dd HH:mm:ss
	 */
	public static String getDateTime() {
		// A new formatter is made on each call because SimpleDateFormat is not thread-safe. The
		// result uses the device's default time zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * 找出所有的TextView(包括子布局中的)
	 */
	public static List<TextView> findAllTextView(ViewGroup group) {
		List<TextView> textViews = new ArrayList<TextView>();
		if (group == null) {
			return textViews;
		}
		// The search is depth-first. A TextView subclass such as Button is taken as it is and not
		// searched inside; other ViewGroups are searched recursively, so the list follows
		// view-tree order.
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof TextView) {
				textViews.add((TextView) child);
			} else if (child instanceof ViewGroup) {
				textViews.addAll(findAllTextView((ViewGroup) child));
			}
		}
		return textViews;
	}

	/**
	 * 添加一个标签
	 * @param tag 点击时取出的类型，如"hometown&id=1"
	 * @param text 显示的文字
	 * @param textSize 文字大小(sp)
	 */
	public static void addTextView4One(Context context, ViewGroup container, String tag, String text, int textSize) {
		TextView textView = createTextView(context, text, textSize);
		textView.setTag(tag);
		// The container must not be null. The new view is appended after the existing children.
		container.addView(textView);
	}

	/**
	 * 每个文字添加一个标签，tag相同
	 */
	public static void addTextView(Context context, List<String> texts, ViewGroup container, String tag, int textSize) {
		// A null list adds nothing. Each text gets its own view, but all of them share the same
		// tag.
		if (texts == null) {
			return;
		}
		for (String text : texts) {
			addTextView4One(context, container, tag, text, textSize);
		}
	}

	/**
	 * 添加联系方式标签("电话:…"、"邮箱:…")
	 */
	public static void addTextViewToMobile(Context context, List<String> texts, ViewGroup container, String tag, int textSize) {
		// Behaves the same as addTextView; the entries are shown exactly as given.
		addTextView(context, texts, container, tag, textSize);
	}

	private static TextView createTextView(Context context, String text, int textSize) {
		TextView textView = new TextView(context);
		textView.setText(text);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		textView.setTextColor(Color.parseColor("#333333"));
		textView.setGravity(Gravity.CENTER);
		textView.setSingleLine(true);
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes in dp are rounded to px. At density 1.5, 8dp gives (int)12.5 = 12 px of horizontal
		// padding and 4dp gives (int)6.5 = 6 px of vertical padding.
		int h = (int) (8 * density + 0.5f);
		int v = (int) (4 * density + 0.5f);
		textView.setPadding(h, v, h, v);
		GradientDrawable background = new GradientDrawable();
		background.setColor(Color.WHITE);
		// The stroke is 1dp rounded to whole pixels; the corner radius is 4dp and is not rounded.
		background.setStroke((int) (density + 0.5f), Color.parseColor("#CCCCCC"));
		background.setCornerRadius(4 * density);
		textView.setBackgroundDrawable(background);
		return textView;
	}
}
