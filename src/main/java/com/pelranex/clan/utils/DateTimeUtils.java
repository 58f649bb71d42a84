/*
 * Opens a date dialog and, once a date is set, a time dialog, both starting from the time already
 * shown in a TextView, then writes the combined value back to it. One Calendar and one formatter
 * are shared by both callbacks, so the time step builds on the chosen date.
 */
package com.pelranex.clan.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择：先选日期，再选时间，结果(yyyy-MM-dd HH:mm)写入TextView
 * */
public class DateTimeUtils {

	private static final String FORMAT = "yyyy-MM-dd HH:mm";

	private final Activity activity;

	public DateTimeUtils(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 弹出日期时间选择框
	 * @param title 标题
	 * @param inputText 显示结果的TextView，已有时间时以它为初始值
	 */
	public void dateTimePicKDialog(final String title, final TextView inputText) {
		// Both anonymous callbacks capture these objects, so the chosen date is still in calendar
		// when the time is picked.
		final SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.CHINA);
		final Calendar calendar = Calendar.getInstance();
		CharSequence text = inputText.getText();
		String current = text == null ? "" : text.toString().trim();
		if (current.length() > 0) {
			try {
				// Text that does not parse, such as "tomorrow", leaves the calendar at the current
				// time.
				calendar.setTime(format.parse(current));
			} catch (ParseException e) {
				// 不是时间，用当前时间
			}
		}

		DatePickerDialog dateDialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				TimePickerDialog timeDialog = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
						calendar.set(Calendar.MINUTE, minute);
						// Seconds are reset and milliseconds are not, but the pattern stops at
						// minutes, so neither affects the text.
						calendar.set(Calendar.SECOND, 0);
						inputText.setText(format.format(calendar.getTime()));
					}
				}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
				timeDialog.setTitle(title);
				timeDialog.show();
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		dateDialog.setTitle(title);
		dateDialog.show();
	}
}
