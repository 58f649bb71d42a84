/*
 * Edits one text value passed in by the caller and returns the trimmed text as the activity
 * result. onCreate reads the intent extras, binds the views and then fills the title, hint and
 * field. The extras must therefore be read before setData runs.
 */
package com.pelranex.clan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelranex.clan.R;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.StringUtils;

public class EditCommontActivity extends BaseActivity implements View.OnClickListener {
	private TextView titleNameTv;
	private TextView tipNameTv;
	private Button confirmBtn;
	private EditText commontEt;
	private String tipName;
	private String titleName;
	private String showTv;
	private String commontString;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_commont_view);
		initIntentData();
		initView();
		setData();
	}

	/**
	 * 初始化Intent数据
	 */
	private void initIntentData() {
		titleName = getIntent().getStringExtra("title_name");
		tipName = getIntent().getStringExtra("tip_name");
		// The showTv extra must be present, because trim is called on it directly.
		showTv = getIntent().getStringExtra("showTv").trim();
	}

	/**
	 * 初始化布局
	 */
	private void initView() {
		titleNameTv = (TextView) findViewById(R.id.title_name);
		tipNameTv = (TextView) findViewById(R.id.tip_name_tv);
		confirmBtn = (Button) findViewById(R.id.confirm_btn);
		confirmBtn.setOnClickListener(this);

		commontEt = (EditText) findViewById(R.id.commont_et);
	}

	/**
	 * 设置数据
	 */
	private void setData() {
		titleNameTv.setText(titleName);
		tipNameTv.setText(tipName);
		// The placeholder for an unfilled value and an empty string both open an empty field. Any
		// other value is shown with the cursor placed after its last character.
		if (showTv.equals("未填写") || showTv.equals("")) {
			commontEt.setText("");
		} else {
			commontEt.setText(showTv);
			commontEt.requestFocus();
			commontEt.setSelection(commontEt.getText().toString().length());
		}

	}

	@Override
	public void onClick(View v) {
		commontString = commontEt.getText().toString().trim();
		switch (v.getId()) {
		case R.id.confirm_btn:
			// For the clan generation-name field, input that fails the Chinese-name check or
			// contains a flagged character only shows a toast and leaves the screen open.
			if (titleName.equals("家族字辈")) {
				if (!StringUtils.checkNameChese(commontString) || StringUtils.checkCharacter(commontString)) {
					DisplayUtils.toast(this, "只能输入中文");
					break;
				}
			}
			Intent intent = new Intent();
			// The caller reads the trimmed text under content_string; an empty string is returned
			// unchanged.
			intent.putExtra("content_string", commontString);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}
}
