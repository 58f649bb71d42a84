/*
 * Shows a date picker set to the current date, posting the work to the held Activity's UI thread
 * so selectDate can be called from any thread.
 */
package com.pelranex.clan.utils;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.util.Calendar;

public class WebViewUtils {
	private Activity context;

	public WebViewUtils(Activity context) {
		this.context = context;
	}

	/**
	 * 选择日期用到的方法
	 */
	public void selectDate() {
		// runOnUiThread runs at once when already on the UI thread, otherwise it queues the task;
		// the dialog must be built there.
		context.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				Calendar cd = Calendar.getInstance();
				DatePickerDialog dp = new DatePickerDialog(context,
						new DatePickerDialog.OnDateSetListener() {

							@Override
							public void onDateSet(DatePicker view, int year, int monthOfYear,
									int dayOfMonth) {
							}
						}, cd.get(Calendar.YEAR), cd.get(Calendar.MONTH),
						cd.get(Calendar.DATE));

				dp.show();
			}
		});
	}

}
