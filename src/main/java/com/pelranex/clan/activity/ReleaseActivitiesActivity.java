/*
 * Collects an activity's title, content, place, cost, times and visibility from a form and posts
 * them to the add-activity endpoint for the group whose id comes in the launching intent. onCreate
 * reads the intent extra, binds the views and then wires the listeners, in that order, because the
 * listeners need the bound views. Every click first copies all field texts into fields. The time
 * rows open a picker that writes into a text view, and the send button validates the copied values
 * and posts them. The radio group sets is_public, which the post reads.
 */
package com.pelranex.clan.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.DateTimeUtils;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.SharedPreferenceManager;
import com.pelranex.clan.utils.StringUtils;

import java.util.ArrayList;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 发布活动
 */
public class ReleaseActivitiesActivity extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener{
    private RelativeLayout startTimeLayout, endTimeLayout, enrollTimeLayout;
    private EditText acTitleEt, acContentEt,acAddressEt,costEt;
    private TextView acStimeTv, acEtimeTv, acJtimeTv;
    private Button sendBtn;
    private JSONService jsonService = new JSONServiceImpl();
    private UserInfoModel userInfoModel;
    /**
     * These copies are refreshed at the start of each onClick, and upDatas reads them rather than
     * the widgets. group_id is filled from the intent and is sent as it stands.
     */
    private String acTitle, acContent, acStime, acEtime, acJtime,acAddress,cost,group_id;
    private RadioButton acButton1,acButton2;
    private RadioGroup acGroup;
    /**
     * Holds 1 or 2 as set by onCheckedChanged and is sent as a string in the is_public pair.
     */
    private int is_public=1;//1公开 默认为公开

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.release_activities_view);
        initIntentData();
        initView();
        initEvent();
    }

    private void initIntentData(){
        // getStringExtra returns null when the launching intent lacks this extra.
        group_id=getIntent().getStringExtra("group_id");
    }

    private void initView() {
        // Holds the cached user whose id is sent as user_id in the post.
        userInfoModel = SharedPreferenceManager.getUserInfo(this);
        startTimeLayout = (RelativeLayout) findViewById(R.id.start_time_layout);
        endTimeLayout = (RelativeLayout) findViewById(R.id.end_time_layout);
        enrollTimeLayout = (RelativeLayout) findViewById(R.id.enroll_time_layout);
        acTitleEt = (EditText) findViewById(R.id.ac_title);
        acContentEt = (EditText) findViewById(R.id.ac_content);
        acAddressEt=(EditText)findViewById(R.id.address_et);
        costEt=(EditText)findViewById(R.id.cost_et);
        sendBtn = (Button) findViewById(R.id.send_btn);
        acStimeTv = (TextView) findViewById(R.id.ac_s_time);
        acEtimeTv = (TextView) findViewById(R.id.ac_e_time);
        acJtimeTv = (TextView) findViewById(R.id.ac_j_time);
        acGroup=(RadioGroup)findViewById(R.id.ac_group);
        acButton1=(RadioButton)findViewById(R.id.ac_button1);
        acButton2=(RadioButton)findViewById(R.id.ac_button2);
    }

    private void initEvent() {
        startTimeLayout.setOnClickListener(this);
        endTimeLayout.setOnClickListener(this);
        enrollTimeLayout.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        acGroup.setOnCheckedChangeListener(this);
        // Clicks on the radio buttons also reach onClick, where they refresh the copies but match
        // no case.
        acButton1.setOnClickListener(this);
        acButton2.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All inputs are read before the switch, so a send click captures any times that earlier
        // picker dialogs wrote into the text views.
        acTitle = acTitleEt.getText().toString().trim();
        acContent = acContentEt.getText().toString().trim();
        cost=costEt.getText().toString().trim();
        acAddress=acAddressEt.getText().toString().trim();
        acStime = acStimeTv.getText().toString().trim();
        acEtime = acEtimeTv.getText().toString().trim();
        acJtime = acJtimeTv.getText().toString().trim();
        switch (v.getId()) {
            case R.id.start_time_layout:// 开始时间
                // The picker dialog writes the chosen time into the given text view, and the next
                // click reads it back from there.
                new DateTimeUtils(this).dateTimePicKDialog("开始时间", acStimeTv);
                break;
            case R.id.end_time_layout:// 结束时间
                new DateTimeUtils(this).dateTimePicKDialog("结束时间", acEtimeTv);
                break;
            case R.id.enroll_time_layout:// 截止报名时间
                new DateTimeUtils(this).dateTimePicKDialog("截止时间", acJtimeTv);
                break;
            case R.id.send_btn:// 发送
                upDatas();
                break;
        }
    }

    private void upDatas() {
        // Checks run in order and stop at the first empty value, focusing its field. Enroll time
        // and cost are not required. For example, title "Hike" with empty content shows the
        // content message and sends nothing.
        if (StringUtils.isNullOrEmpty(acTitle)) {
            DisplayUtils.toast(this, "标题不能为空");
            acTitleEt.requestFocus();
        } else if (StringUtils.isNullOrEmpty(acContent)) {
            DisplayUtils.toast(this, "活动内容不能为空");
            acContentEt.requestFocus();
        } else if (StringUtils.isNullOrEmpty(acAddress)) {
            DisplayUtils.toast(this, "活动地点不能为空");
            acAddressEt.requestFocus();
        }else if (StringUtils.isNullOrEmpty(acStime)) {
            DisplayUtils.toast(this, "请选择活动开始时间");
            acStimeTv.requestFocus();
        } else if (StringUtils.isNullOrEmpty(acEtime)) {
            DisplayUtils.toast(this, "请选择活动结束时间");
            acEtimeTv.requestFocus();
        } else {
            // The progress dialog shown here is hidden again in both onSuccess and onFail.
            DisplayUtils.showDialog(this);
            ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
            pairs.add(new NameValuePair("title", acTitle));
            pairs.add(new NameValuePair("content", acContent));
            pairs.add(new NameValuePair("activity_start", acStime));
            pairs.add(new NameValuePair("activity_end", acEtime));
            // Optional values are added only when non-empty, so the request carries no enroll_time
            // or cost key otherwise.
            if(!StringUtils.isNullOrEmpty(acJtime)){
                pairs.add(new NameValuePair("enroll_time", acJtime));
            }
            pairs.add(new NameValuePair("group_id", group_id));
            if(!StringUtils.isNullOrEmpty(cost)){
                pairs.add(new NameValuePair("cost", cost));
            }
            pairs.add(new NameValuePair("user_id", userInfoModel.getUser_id()));
            pairs.add(new NameValuePair("is_public", String.valueOf(is_public)));
            pairs.add(new NameValuePair("place", acAddress));

            jsonService.postHttpJson(
                    this,
                    Urls.ACTIVITY_ADD,
                    pairs,
                    null,
                    new JSONCallBack() {
                        @Override
                        public void onSuccess(HttpResponseModel jsonModel) {
                            DisplayUtils.hideDialog(ReleaseActivitiesActivity.this);
                            // Only status "1" shows the server message and closes the screen. Any
                            // other status only hides the dialog and leaves the form open with its
                            // input.
                            if(jsonModel.getStatus().equals("1")) {
                                DisplayUtils.toast(ReleaseActivitiesActivity.this, jsonModel.getMsg());
                                ReleaseActivitiesActivity.this.finish();
                            }
                        }

                        @Override
                        public void onFail() {
                            // On failure the form stays open, so the user can press send again.
                            DisplayUtils.toast(ReleaseActivitiesActivity.this, "网络错误");
                            DisplayUtils.hideDialog(ReleaseActivitiesActivity.this);
                        }
                    }
            );
        }
    }

    //设置单选按钮为空
    private void resetRadioButton(){
        // Clears both buttons so that onCheckedChanged can check just the chosen one.
        acButton1.setChecked(false);
        acButton2.setChecked(false);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // After clearing, only the button matching checkedId is checked again. Choosing ac_button2
        // sets is_public to 2. An id matching neither case leaves both buttons unchecked and
        // is_public unchanged.
        resetRadioButton();
        switch (checkedId){
            case R.id.ac_button1:
                is_public=1;
                acButton1.setChecked(true);
                break;
            case R.id.ac_button2:
                is_public=2;
                acButton2.setChecked(true);
                break;
        }
    }
}
