/*
 * Lets the user pick three addresses (birth, settled and usual residence) by drilling down a
 * region hierarchy read from the local database, then returns the picks to the caller as an
 * activity result. It first shows the address strings passed in the Intent. Tapping a row sets
 * addressType and opens a list dialog of top-level regions. Each choice in a dialog either loads
 * the next level into regionListModels and opens a new dialog, or, at the final level, writes the
 * region's name and model onto the matching TextView. callBack turns those TextViews back into
 * result extras when the screen is left or confirmed.
 */
package com.pelranex.clan.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranex.clan.R;
import com.pelranex.clan.db.DBOperator;
import com.pelranex.clan.domain.RegionListModel;
import com.pelranex.clan.utils.StringUtils;

import java.util.List;

public class RegionActivity extends BaseActivity implements View.OnClickListener {
    //地址选择器
    private RelativeLayout birthAddressLayout,habitatAddressLayout,constantAddressLayout;
    private TextView birthAddressTv,habitatAddressTv,constantAddressTv;

    private Button confirmBtn;
    //出生地区
    private String birthAddress;
    //定居地区
    private String habitatAddress;
    //常居地区
    private String constantAddress;

    /**
     * Holds the regions of the level the open dialog shows; loadAddress replaces it before each
     * dialog, so a dialog's click index lines up with it.
     */
    private List<RegionListModel> regionListModels;
    //当前选择的地址类型：1出生，2定居，3常居
    private int addressType = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.region_view);
        initIntentData();
        initView();
        setTextData();
        initEvent();
    }

    //初始化跳转过来的数据
    private void initIntentData() {
        birthAddress = getIntent().getStringExtra("birthAddress");
        habitatAddress = getIntent().getStringExtra("habitatAddress");
        constantAddress = getIntent().getStringExtra("constantAddress");
        System.out.println("birthAddress="+birthAddress);
        System.out.println("habitatAddress="+habitatAddress);
        System.out.println("constantAddress="+constantAddress);
    }

    private void initView() {
        birthAddressLayout = (RelativeLayout)findViewById(R.id.birth_address_layout);
        habitatAddressLayout = (RelativeLayout)findViewById(R.id.habitat_address_layout);
        constantAddressLayout = (RelativeLayout)findViewById(R.id.constant_address_layout);

        birthAddressTv = (TextView)findViewById(R.id.birth_address_tv);
        habitatAddressTv = (TextView)findViewById(R.id.habitat_address_tv);
        constantAddressTv = (TextView)findViewById(R.id.constant_address_tv);
        confirmBtn = (Button)findViewById(R.id.confirm_btn);
    }

    private void setTextData() {
        birthAddressTv.setText(birthAddress);
        habitatAddressTv.setText(habitatAddress);
        constantAddressTv.setText(constantAddress);
    }

    private void initEvent() {
        birthAddressLayout.setOnClickListener(this);
        habitatAddressLayout.setOnClickListener(this);
        constantAddressLayout.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);
    }
    /**
     * Each item click reads regionListModels at click time, so it relies on loadAddress having
     * filled that list with the same entries, in the same order, that became the dialog items.
     */
    private void showDialog(String titleName, String[] items) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(titleName);
        alertDialog.setItems(items,
                new DialogInterface.OnClickListener() {
                    // A region_code with four comma-separated parts, such as "a,b,c,d", ends the
                    // drill-down: its name and model go onto the TextView chosen by addressType.
                    // Any other part count, such as three, calls loadAddress with the chosen
                    // region, so its children open in a new dialog.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    //which 为点击项的index，第一项是0
                        RegionListModel vo = regionListModels.get(which);
                        //县城
                        if (vo.getRegion_code().split(",").length == 4){
                            if (addressType == 1){
                                birthAddressTv.setText(vo.getRegion_name());
                                // The tag keeps the whole model so callBack can return its
                                // region_code; the text alone carries only the name.
                                birthAddressTv.setTag(vo);
                            }
                            else if (addressType == 2){
                                habitatAddressTv.setText(vo.getRegion_name());
                                habitatAddressTv.setTag(vo);
                            }
                            else if (addressType == 3){
                                constantAddressTv.setText(vo.getRegion_name());
                                constantAddressTv.setTag(vo);
                            }
                        }else{
                            // textView is null here; loadAddress keys the child query on vo's
                            // region_id alone.
                            loadAddress(vo,null);
                        }
                    }});
        alertDialog.create();
        alertDialog.show();
    }

    @Override
    public void back(View view) {
        // Sets the result first so it is in place before the base class handles the back action.
        callBack();
        super.back(view);
    }

    /**
     * Region codes are added only for TextViews tagged by a final-level choice in this session. A
     * TextView still showing the address passed in has no tag, so only its text goes back. All
     * three texts are always returned, trimmed. setResult does not finish the activity, so each
     * caller closes it.
     */
    private void callBack() {
        Intent data = new Intent();
        RegionListModel birthAddress =(RegionListModel)birthAddressTv.getTag();
        RegionListModel habitatAddress =(RegionListModel)habitatAddressTv.getTag();
        RegionListModel constantAddress =(RegionListModel)constantAddressTv.getTag();
        if(birthAddress!= null){
            data.putExtra("bir_region_id",birthAddress.getRegion_code());
        }
        if(habitatAddress!= null){
            data.putExtra("hab_region_id",habitatAddress.getRegion_code());
        }
        if(constantAddress!= null){
            data.putExtra("con_region_id",constantAddress.getRegion_code());
        }
        data.putExtra("birthAddress",birthAddressTv.getText().toString().trim());
        data.putExtra("habitatAddress",habitatAddressTv.getText().toString().trim());
        data.putExtra("constantAddress",constantAddressTv.getText().toString().trim());
        setResult(Activity.RESULT_OK, data);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key sets the same result as the on-screen back button; super.onKeyDown
        // still handles the key afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            callBack();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //确定按钮
            case R.id.confirm_btn:
                // callBack must run before finish so the result is set when the activity closes.
                callBack();
                finish();
                break;
            //出生地址
            case R.id.birth_address_layout:
                //地址类型设置
                addressType = 1;
                // All three rows are disabled while the region list loads, so a second tap cannot
                // start another picker; loadAddress re-enables them after it shows its dialog.
                birthAddressLayout.setEnabled(false);
                habitatAddressLayout.setEnabled(false);
                constantAddressLayout.setEnabled(false);
                loadAddress(null,birthAddressTv);
                break;
            //定居地址
            case R.id.habitat_address_layout:
                //地址类型设置
                addressType = 2;
                birthAddressLayout.setEnabled(false);
                habitatAddressLayout.setEnabled(false);
                constantAddressLayout.setEnabled(false);
                loadAddress(null,habitatAddressTv);
                break;
            //常居地址
            case R.id.constant_address_layout:
                //地址类型设置
                addressType = 3;
                birthAddressLayout.setEnabled(false);
                habitatAddressLayout.setEnabled(false);
                constantAddressLayout.setEnabled(false);
                loadAddress(null,constantAddressTv);
                break;
            default:;
        }
    }
    /**
     * 加载地址的弹出框
     * @param textView
     */
    private void loadAddress(RegionListModel vo, TextView textView) {

        // With no parent model the query uses id 1 for the top level. Otherwise vo's region_id is
        // parsed as an int, so a non-numeric id throws NumberFormatException. For example, a
        // region whose region_id is "12" fetches the regions DBOperator returns for 12. An empty
        // region_id also falls back to 1.
        String region_ids;
        if(vo == null){
            region_ids="";
        }else{
            region_ids = vo.getRegion_id();
        }
        regionListModels = DBOperator.getRegionListModel(this, TextUtils.isEmpty(region_ids)?1: Integer.parseInt(region_ids));
        // An empty result shows no dialog and skips the re-enabling of the rows below.
        if(regionListModels.size()>0) {
            // Names are copied in list order, so dialog index i maps to regionListModels.get(i).
            String[] address = new String[regionListModels.size()];
            for (int i = 0; i < regionListModels.size(); i++) {
                address[i] = regionListModels.get(i).getRegion_name();
            }
            showDialog("所在城市", address);
            birthAddressLayout.setEnabled(true);
            habitatAddressLayout.setEnabled(true);
            constantAddressLayout.setEnabled(true);
        }

    }



    public boolean isNull(TextView textView) {
        String name = textView.getText().toString().trim();
        // Counts the literal "未选择" as empty, as well as null or blank text after trimming.
        return StringUtils.isNullOrEmpty(name)|| name.equals("未选择");
    }
}
