/*
 * Dialog-styled screen that fills its message and optional parts from the starting intent and ends
 * with a result for the caller.
 */
package com.pelranex.clan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.pelranex.clan.R;

/**
 * 对话框样式的提示页面 (theme @style/Dialog in the manifest): shows extra msg. Extra cancel adds
 * a cancel button; extra titleIsCancel hides the title. OK → RESULT_OK, cancel or back →
 * RESULT_CANCELED.
 */
public class AlertDialog extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.alert_dialog_view);

        TextView title = (TextView) findViewById(R.id.alert_title);
        TextView message = (TextView) findViewById(R.id.alert_message);
        Button cancelBtn = (Button) findViewById(R.id.alert_cancel);
        Button okBtn = (Button) findViewById(R.id.alert_ok);

        message.setText(getIntent().getStringExtra("msg"));
        // Both flags default to false, so an intent with only msg shows the title and leaves the
        // cancel button as the layout sets it.
        if (getIntent().getBooleanExtra("titleIsCancel", false)) {
            title.setVisibility(View.GONE);
        }
        if (getIntent().getBooleanExtra("cancel", false)) {
            cancelBtn.setVisibility(View.VISIBLE);
        }
        // Listeners are attached to both buttons even when the cancel button stays hidden.
        cancelBtn.setOnClickListener(this);
        okBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // OK and cancel each set a result and finish; the system back key finishes with
            // RESULT_CANCELED, which is the activity's default result.
            case R.id.alert_ok:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.alert_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
            default:
                break;
        }
    }
}
