/*
 * Lets the user edit a profile handed in by the launching Intent and post the changes, with an
 * optional new photo, to the server. onCreate reads the UserInfoModel, binds the row views, fills
 * them from the model and makes this activity the one click listener. Most rows then open a text
 * editor screen, a choice dialog built from a fixed or server-loaded list, the region picker or
 * the photo source chooser. Results land in the row TextViews and in id fields (tradeId,
 * gzTradeId, hobbyId, nationId, the region ids), which saveData reads to build the upload form.
 * The shown text doubles as state: a row that is empty or holds a placeholder is left out of the
 * upload.
 */
package com.pelranex.clan.activity;

import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.InterestModel;
import com.pelranex.clan.domain.NationModel;
import com.pelranex.clan.domain.RegionListModel;
import com.pelranex.clan.domain.TradeModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.BitmapManager;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.FileUtils;
import com.pelranex.clan.utils.GsonUtils;
import com.pelranex.clan.utils.SharedPreferenceManager;
import com.pelranex.clan.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * Acts as its own click listener, so a single onClick switch on the view id routes every row and
 * both save buttons.
 */
public class EditUserDataActivity extends BaseActivity implements
        View.OnClickListener {
    private TextView cityTv;
    private TextView userNameTv;
    private TextView userSexTv;
    private TextView experinceTv;
    private TextView tradeTv;
    private TextView enterpriseTv;
    private TextView gzTradeTv;
    private TextView introductionTv;
    private TextView positionTv;
    private TextView likeTv;
    private TextView eduTv;
    private TextView mobileTv;
    private TextView emailTv;
    private TextView familyZibeiTv;
    private TextView selfZibeiTv;
    private TextView userNationTv;
    private Button saveBtn;// 保存返回个人页面
    /**
     * Never filled in the code shown here; showDialog reads it only when dialogType is 1.
     */
    private List<RegionListModel> regionListModels;
    private List<NationModel> nationModel;
    private List<TradeModel> tradeModels;
    /**
     * Request codes for onActivityResult: 0 for a gallery pick and 1 for a camera capture. The
     * text-editor codes further down start at 2 so they never collide with these.
     */
    private static final int PHOTO_LOCAL = 0;
    private static final int PHOTO_GRAPH = 1;// 拍照
    /**
     * Temp file the picked or captured photo is written to; it is replaced on each new pick.
     */
    private File imageFile = null;
    /**
     * One service instance carries the list loads and the final update post.
     */
    private JSONService jsonService = new JSONServiceImpl();
    /**
     * Files sent with the update. It is cleared before each add, so it holds at most the latest
     * photo and stays empty when no photo was chosen.
     */
    private List<File> fileList = new ArrayList<File>();
    private ImageView userImg;
    private TextView userName;
    /**
     * Sex choices for the sex dialog. saveData trims the row text before comparing, so the padded
     * second entry still maps to code 2.
     */
    private String[] userSex = {"男", " 女 "};
    /**
     * Sent as nation_id. It starts from the model and is replaced when a nation is picked in
     * showDialog with dialogType 3.
     */
    private String nationId;
    /**
     * Interest list from the last loadInterest response; its indices match the rows of the
     * multi-choice dialog.
     */
    private List<InterestModel> interestModel;
    /**
     * Tells the shared showDialog listener which id to record: 0 sex (text only), 1 region, 2
     * interest, 3 nation, 4 main trade. onClick sets it right before the dialog is requested.
     */
    private int dialogType = 0;
    /**
     * Row layouts are the click targets; the matching *Tv fields hold the values that are shown
     * and saved.
     */
    private RelativeLayout userImgLayout;
    private RelativeLayout userNameLayout;
    private RelativeLayout userSexLayout;
    private RelativeLayout experinceLayout;
    private RelativeLayout tradeLayout;
    private RelativeLayout enterpriseLayout;
    private RelativeLayout gzTradeLayout;
    private RelativeLayout introductionLayout;
    private RelativeLayout positionLayout;
    private RelativeLayout likeLayout;
    private RelativeLayout cityLayout;
    private RelativeLayout eduLayout;
    private RelativeLayout mobileLayout;
    private RelativeLayout emailLayout;
    private RelativeLayout familyZibeiLayout;
    private RelativeLayout selfZibeiLayout;
    private RelativeLayout userNationLayout;
    private Button saveUpdateBtn;// 保存更新界面
    /**
     * Request codes for EditCommontActivity results; onActivityResult maps each one to the
     * TextView it updates.
     */
    private static final int NAME_REQUEST_CODE = 2;
    private static final int EXPERINCE_REQUEST_CODE = 3;
    private static final int ENTERPRISE_REQUEST_CODE = 4;
    private static final int INTRODUCTION_REQUEST_CODE = 5;
    private static final int POSITION_REQUEST_CODE = 6;
    private static final int EDU_REQUEST_CODE = 7;
    private static final int MOBILE_REQUEST_CODE = 8;
    private static final int EMAIL_REQUEST_CODE = 9;
    private static final int FAMILY_REQUEST_CODE = 10;
    private static final int CITY_REQUEST_CODE = 12;
    /**
     * Region ids returned by RegionActivity for birthplace, residence and frequently visited
     * place. They stay null until that screen returns and are sent only when non-empty.
     */
    private String bir_region_id;
    private String hab_region_id;
    private String con_region_id;
    /**
     * Records which trade row started loadTrade, since both rows share one loader: 1 opens a
     * single-choice dialog for the main trade, 2 a multi-choice dialog for followed trades.
     */
    private int trade_flag = 0;
    /**
     * Sent as profession_id. It is seeded from the model and replaced by a single-choice pick.
     */
    private String tradeId;
    /**
     * Comma-joined ids of followed trades, such as "3,7". setDatas seeds it, and confirming the
     * multi-choice dialog replaces it.
     */
    private String gzTradeId;
    /**
     * Comma-joined interest ids in the same form as gzTradeId, sent as interest.
     */
    private String hobbyId;// 兴趣爱好

    /**
     * Profile being edited, taken from the launching Intent. Every row is seeded from it, and
     * saveData takes user_id from it.
     */
    private UserInfoModel userInfoModels;

    /**
     * Order matters: the model must be read before initView and setDatas use it, and views must be
     * bound before setDatas fills them and initEvent attaches listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_user_data_view);
        initIntentData();
        initView();
        setDatas();
        initEvent();
    }

    /**
     * Requires the Intent to carry extras with a UserInfoModel under "userInfoModels", because
     * initView and setDatas use the model directly without null checks.
     */
    private void initIntentData() {
        Intent intent = this.getIntent();
        userInfoModels = (UserInfoModel) intent.getExtras().get(
                "userInfoModels");
    }

    /**
     * Binds each row layout and its value TextView; the TextView text is what saveData later
     * inspects.
     */
    private void initView() {
        userName = (TextView) findViewById(R.id.name);
        userName.setText(userInfoModels.getReal_name());
        userImgLayout = (RelativeLayout) findViewById(R.id.user_img_layout);
        userImg = (ImageView) findViewById(R.id.user_img);
        userNameLayout = (RelativeLayout) findViewById(R.id.user_name_layout);
        userSexLayout = (RelativeLayout) findViewById(R.id.user_sex_layout);
        experinceLayout = (RelativeLayout) findViewById(R.id.experince_layout);
        tradeLayout = (RelativeLayout) findViewById(R.id.trade_layout);
        enterpriseLayout = (RelativeLayout) findViewById(R.id.enterprise_layout);
        gzTradeLayout = (RelativeLayout) findViewById(R.id.gz_trade_layout);
        introductionLayout = (RelativeLayout) findViewById(R.id.introduction_layout);
        positionLayout = (RelativeLayout) findViewById(R.id.position_layout);
        likeLayout = (RelativeLayout) findViewById(R.id.like_layout);
        cityLayout = (RelativeLayout) findViewById(R.id.city_layout);
        eduLayout = (RelativeLayout) findViewById(R.id.edu_layout);
        mobileLayout = (RelativeLayout) findViewById(R.id.mobile_layout);
        emailLayout = (RelativeLayout) findViewById(R.id.email_layout);
        familyZibeiLayout = (RelativeLayout) findViewById(R.id.family_zibei_layout);
        selfZibeiLayout = (RelativeLayout) findViewById(R.id.self_zibei_layout);
        userNationLayout = (RelativeLayout) findViewById(R.id.user_nation_layout);
        userNameTv = (TextView) findViewById(R.id.user_name_tv);
        userSexTv = (TextView) findViewById(R.id.user_sex_tv);
        experinceTv = (TextView) findViewById(R.id.experince_tv);
        tradeTv = (TextView) findViewById(R.id.trade_tv);
        enterpriseTv = (TextView) findViewById(R.id.enterprise_tv);
        gzTradeTv = (TextView) findViewById(R.id.gz_trade_tv);
        introductionTv = (TextView) findViewById(R.id.introduction_tv);
        positionTv = (TextView) findViewById(R.id.position_tv);
        likeTv = (TextView) findViewById(R.id.like_tv);
        cityTv = (TextView) findViewById(R.id.city_tv);
        eduTv = (TextView) findViewById(R.id.edu_tv);
        mobileTv = (TextView) findViewById(R.id.mobile_tv);
        emailTv = (TextView) findViewById(R.id.email_tv);
        familyZibeiTv = (TextView) findViewById(R.id.family_zibei_tv);
        selfZibeiTv = (TextView) findViewById(R.id.self_zibei_tv);
        userNationTv = (TextView) findViewById(R.id.user_nation_tv);
        saveBtn = (Button) findViewById(R.id.save_btn);
        saveUpdateBtn = (Button) findViewById(R.id.save_update_btn);
    }

    /**
     * Copies the model into the rows and seeds tradeId, gzTradeId, hobbyId and nationId, so a
     * profile saved unchanged posts its current ids. A sex value of "1" shows as male and any
     * other value as female.
     */
    private void setDatas() {
        userNameTv.setText(userInfoModels.getReal_name());
        userSexTv.setText(userInfoModels.getSex().equals("1") ? "男" : "女");
        experinceTv.setText(userInfoModels.getExperience());
        tradeTv.setText(userInfoModels.getProfession_name());
        enterpriseTv.setText(userInfoModels.getCompany_info());
        UserInfoModel.RegionAddress regionAddress;
        // Appends each hometown and residence name with a trailing comma, then the
        // frequently-visited names with no separator. For example, hometown [A, B], residence [C]
        // and often [D] give "A,B,C,D".
        StringBuilder address = new StringBuilder();
        if(userInfoModels.getHometown().size() > 0){
            for (int i = 0;i < userInfoModels.getHometown().size(); i++){
                regionAddress = userInfoModels.getHometown().get(i);
                address.append(regionAddress.getRegion_name()+",");
            }
        }
        if(userInfoModels.getResidence().size() > 0){
            for (int i = 0;i < userInfoModels.getResidence().size(); i++){
                regionAddress = userInfoModels.getResidence().get(i);
                address.append(regionAddress.getRegion_name()+",");
            }
        }
        if(userInfoModels.getOften_to_pace().size() > 0){
            for (int i = 0;i < userInfoModels.getOften_to_pace().size(); i++){
                regionAddress = userInfoModels.getOften_to_pace().get(i);
                address.append(regionAddress.getRegion_name());
            }
        }
        cityTv.setText(address.toString());
        tradeId = userInfoModels.getProfession_id();
        tradeTv.setText(userInfoModels.getProfession_name());
        UserInfoModel.ConcernProfession vo;
        StringBuilder gzString = new StringBuilder();
        StringBuilder guId = new StringBuilder();
        // Builds names and ids side by side, each followed by a comma. The substring calls below
        // drop the last comma, so ids 3 and 7 become "3,7". An empty list leaves gzTradeId null
        // and the row text as laid out.
        for (int i = 0; i < userInfoModels.getConcern_profession().size(); i++) {
            vo = userInfoModels.getConcern_profession().get(i);
            gzString.append(vo.getContent() + ",");
            guId.append(vo.getId() + ",");
        }
        if (guId.length() > 0)
            gzTradeId = guId.substring(0, guId.length() - 1);
        if (gzString.length() > 0)
            gzTradeTv.setText(gzString.substring(0, gzString.length() - 1));
        introductionTv.setText(userInfoModels.getIntroduction());
        positionTv.setText(userInfoModels.getPosition());

        UserInfoModel.Interest vo_i;
        StringBuilder interestString = new StringBuilder();
        StringBuilder interestStringId = new StringBuilder();
        // The same join-and-trim for interests produces hobbyId and the likes row text.
        for (int i = 0; i < userInfoModels.getInterest().size(); i++) {
            vo_i = userInfoModels.getInterest().get(i);
            interestString.append(vo_i.getContent() + ",");
            interestStringId.append(vo_i.getId()+ ",");
        }
        if (interestStringId.length() > 0)
            hobbyId = interestStringId.substring(0, interestStringId.length() - 1);// 兴趣爱好id
        if (interestString.length() > 0)
            likeTv.setText(interestString.substring(0,
                    interestString.length() - 1));
        eduTv.setText(userInfoModels.getEducation());
        mobileTv.setText(userInfoModels.getHome_phone());
        emailTv.setText(userInfoModels.getEmail());
        familyZibeiTv.setText(userInfoModels.getFamily_tree());
        selfZibeiTv.setText(userInfoModels.getGeneration());
        // Loads the avatar from the server host plus the model's relative image path, using the
        // default drawable as both placeholder and error image.
        BitmapManager.loadImage(this, Urls.SERVER_HOST + userInfoModels.getUser_img(), userImg, R.drawable.user_default_bg, R.drawable.user_default_bg, true);
        nationId = userInfoModels.getNation_id();
        userNationTv.setText(userInfoModels.getNation_name());

    }

    /**
     * Every row layout and both save buttons share this listener; onClick tells them apart by view
     * id.
     */
    private void initEvent() {
        userImgLayout.setOnClickListener(this);
        userNameLayout.setOnClickListener(this);
        userSexLayout.setOnClickListener(this);
        experinceLayout.setOnClickListener(this);
        tradeLayout.setOnClickListener(this);
        enterpriseLayout.setOnClickListener(this);
        gzTradeLayout.setOnClickListener(this);
        introductionLayout.setOnClickListener(this);
        positionLayout.setOnClickListener(this);
        likeLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        eduLayout.setOnClickListener(this);
        mobileLayout.setOnClickListener(this);
        emailLayout.setOnClickListener(this);
        saveBtn.setOnClickListener(this);
        familyZibeiLayout.setOnClickListener(this);
        selfZibeiLayout.setOnClickListener(this);
        userNationLayout.setOnClickListener(this);
        saveUpdateBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each case opens a picker, starts an editor or saves. Picked values come back through
        // dialog listeners or through onActivityResult.
        switch (v.getId()) {
            case R.id.save_btn:
                saveData();
                break;
            case R.id.user_img_layout:
                // The photo chooser opens only when FileUtils reports an SD card, since the photo
                // is saved to a temp file there; otherwise the tap does nothing.
                if (FileUtils.existSDcard()) {
                    final String items[] = {"选择本地照片", "拍照"};
                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                    builder.setTitle("图库");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            // Item 0 picks from the gallery under PHOTO_LOCAL. Item 1 starts the
                            // camera under PHOTO_GRAPH, and onActivityResult reads its Bitmap from
                            // the "data" extra.
                            if (which == 0) {
                                // 本地图库
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_PICK);
                                startActivityForResult(intent, PHOTO_LOCAL);
                            } else if (which == 1) {
                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                intent.putExtra("return-data", true);
                                startActivityForResult(intent, PHOTO_GRAPH);
                            }
                        }
                    });
                    builder.create();
                    builder.show();
                }
                break;
            case R.id.user_name_layout:
                // The real name cannot be changed here; the tap only shows a toast.
                DisplayUtils.toast(EditUserDataActivity.this, "不能修改真实姓名!");
                break;
            case R.id.user_sex_layout:
                // Type 0 makes the shared dialog set only the row text; saveData turns that text
                // into the sex code.
                dialogType = 0;
                showDialog("选择性别", userSex, userSexTv);
                break;
            case R.id.user_nation_layout:
                dialogType = 3;
                // The row is disabled while the nation list loads so repeated taps do not start
                // parallel requests. loadNation's success path enables it again.
                userNationLayout.setEnabled(false);
                loadNation();
                break;
            case R.id.city_layout:
                dialogType = 1;
                Intent intent = new Intent(this, RegionActivity.class);
                // Passes the name of the last entry of each non-empty region list as the current
                // address. Empty lists are simply not passed.
                if(userInfoModels.getHometown().size() > 0){
                    intent.putExtra("birthAddress", userInfoModels.getHometown().get(userInfoModels.getHometown().size()-1).getRegion_name());
                }
                if(userInfoModels.getResidence().size() > 0){
                    intent.putExtra("habitatAddress", userInfoModels.getResidence().get(userInfoModels.getResidence().size()-1).getRegion_name());
                }
                if(userInfoModels.getOften_to_pace().size() > 0){
                    intent.putExtra("constantAddress", userInfoModels.getOften_to_pace().get(userInfoModels.getOften_to_pace().size()-1).getRegion_name());
                }
                startActivityForResult(intent,CITY_REQUEST_CODE);
                break;
            case R.id.experince_layout:
                // Opens the shared text editor filled with the current row text. onActivityResult
                // matches the request code to put the edited text back into this row.
                startCommontIntent("擅长经验", "填写你的擅长：", experinceTv.getText().toString()
                        .trim(), EXPERINCE_REQUEST_CODE);
                break;
            case R.id.trade_layout:
                // dialogType 4 makes a single pick store tradeId, and trade_flag 1 makes loadTrade
                // open the single-choice dialog.
                dialogType = 4;
                trade_flag = 1;
                tradeLayout.setEnabled(false);
                loadTrade();
                break;
            case R.id.enterprise_layout:
                startCommontIntent("所在单位", "填写你所在单位：", enterpriseTv.getText().toString()
                        .trim(), ENTERPRISE_REQUEST_CODE);
                break;
            case R.id.position_layout:
                startCommontIntent("担任职位", "你所担任的社会职务：", positionTv.getText()
                        .toString().trim(), POSITION_REQUEST_CODE);
                break;
            case R.id.gz_trade_layout:
                // trade_flag 2 makes loadTrade open the multi-choice dialog. dialogType is left
                // alone because that dialog writes gzTradeId itself.
                trade_flag = 2;
                gzTradeLayout.setEnabled(false);
                loadTrade();
                break;
            case R.id.introduction_layout:
                startCommontIntent("自我介绍", "请用一段话描述自己：", introductionTv.getText()
                        .toString().trim(), INTRODUCTION_REQUEST_CODE);
                break;
            case R.id.like_layout:
                // Interests load into a multi-choice dialog that writes hobbyId directly; the row
                // stays disabled until the list arrives.
                dialogType = 2;
                likeLayout.setEnabled(false);
                loadInterest();
                break;
            case R.id.edu_layout:
                startCommontIntent("教育经历", "教育经历：", eduTv.getText().toString()
                        .trim(), EDU_REQUEST_CODE);
                break;
            case R.id.mobile_layout:
                startCommontIntent("手机号", "填写你常用的手机号：", mobileTv.getText().toString()
                        .trim(), MOBILE_REQUEST_CODE);
                break;
            case R.id.email_layout:
                startCommontIntent("邮箱", "填写你常用的邮箱：", emailTv.getText().toString()
                        .trim(), EMAIL_REQUEST_CODE);
                break;
            case R.id.family_zibei_layout:
                startCommontIntent("家族字辈", "我的家族字辈：", familyZibeiTv.getText()
                        .toString().trim(), FAMILY_REQUEST_CODE);
                break;
            case R.id.self_zibei_layout:
                // Your own generation character is chosen from the family generation characters,
                // so the family row must hold a real value, not blank or the placeholder, before
                // this row opens.
                String ft = familyZibeiTv.getText().toString().trim();
                if(StringUtils.isNullOrEmpty(ft) || ft.equals("未填写")){
                    DisplayUtils.toast(this, "请先填写家族字辈");
                }else {
                    // Splits the family text into one-character options. For "ABC" the loop adds
                    // "A" and "B", and the final substring adds "C". A one-character text skips
                    // the loop and yields only that character.
                    List<String> familyList = new ArrayList<>();
                    int i=0;
                    for (i = 0;i < ft.length()-1; i++){
                        familyList.add(familyZibeiTv.getText().toString().trim().substring(i,i+1));
                    }
                    familyList.add(familyZibeiTv.getText().toString().trim().substring(i));
                    String[] string = familyList.toArray(new String[familyList.size()]);
                    // Disabled only briefly: selfZiBei enables it again right after showing its
                    // dialog.
                    selfZibeiLayout.setEnabled(false);
                    selfZiBei(string);
                }
                break;
            case R.id.save_update_btn:
                // Both save buttons run the same save.
                saveData();
                break;

        }
    }

    /**
     * Gives EditCommontActivity a title, a prompt and the trimmed current value. onActivityResult
     * reads the new text from the "content_string" extra of the result.
     */
    private void startCommontIntent(String titleName, String tipName,
                                    String showTv, int requestCode) {
        Intent intent = new Intent(EditUserDataActivity.this,
                EditCommontActivity.class);
        intent.putExtra("title_name", titleName);
        intent.putExtra("tip_name", tipName);
        intent.putExtra("showTv", showTv.trim());
        startActivityForResult(intent, requestCode);
    }

    /**
     * Single-choice list shared by sex, nation and main trade. The id it records depends on
     * dialogType when the item is tapped, and it always writes the chosen label into the given
     * TextView. The index which addresses both the label array and the model list, so both must
     * come from the same response in the same order.
     */
    private void showDialog(String titleName, final String[] item,
                            final TextView textView) {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(EditUserDataActivity.this);
        alertDialog.setTitle(titleName);
        alertDialog.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (dialogType == 2) {
                    // For types 2 and 1 the chosen id, parsed from the model's string id, is kept
                    // as the TextView's view id through setId.
                    textView.setId(Integer.parseInt(interestModel.get(which).getHobby_id()));
                } else if (dialogType == 1) {
                    textView.setId(Integer.parseInt(regionListModels.get(which).getRegion_id()));
                } else if (dialogType == 3) {
                    nationId = nationModel.get(which).getNation_id();
                } else if (dialogType == 4) {
                    tradeId = tradeModels.get(which).getProfession_id();
                }
                textView.setText(item[which]);
            }
        });
        alertDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that are not RESULT_OK are ignored, leaving rows and fields as they were.
        if (resultCode == RESULT_OK) {
            // Text returned by the editor screens; null when no data Intent came back.
            String content = data != null ? data.getStringExtra("content_string") : null;
            if (requestCode == PHOTO_LOCAL) {
                // Decodes the full image from the picked content Uri, shows it and writes it to a
                // fresh temp file, which becomes the only upload file.
                Uri uri = data.getData();
                ContentResolver cr = getContentResolver();
                try {
                    Bitmap bitmap = BitmapFactory.decodeStream(cr
                            .openInputStream(uri));
                    userImg.setImageBitmap(bitmap);
                    // 保存在SD卡中
                    String imagePath = BitmapManager.createSdTempPNG();
                    imageFile = new File(imagePath);
                    if (!imageFile.exists()) {
                        imageFile.createNewFile();
                    }
                    // Replaces any earlier photo, so only the latest pick is uploaded.
                    fileList.clear();
                    fileList.add(imageFile);
                    BitmapManager.saveImage(this, imagePath, bitmap);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == PHOTO_GRAPH) {
                // The camera result carries a Bitmap in the "data" extra. It is shown and saved to
                // a temp file the same way as a gallery pick.
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = (Bitmap) extras.get("data");
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                        userImg.setImageBitmap(photo);
                        String imagePath = BitmapManager.createSdTempPNG();
                        imageFile = new File(imagePath);
                        if (!imageFile.exists()) {
                            try {
                                imageFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        fileList.clear();
                        fileList.add(imageFile);
                        BitmapManager.saveImage(this, imagePath, photo);
                    }
                }
            } else if (requestCode == NAME_REQUEST_CODE) {
                // No case in onClick starts an editor with this code.
                userNameTv.setText(content);
            } else if (requestCode == EXPERINCE_REQUEST_CODE) {
                experinceTv.setText(content);
            } else if (requestCode == ENTERPRISE_REQUEST_CODE) {
                enterpriseTv.setText(content);
            } else if (requestCode == INTRODUCTION_REQUEST_CODE) {
                introductionTv.setText(content);
            } else if (requestCode == POSITION_REQUEST_CODE) {
                positionTv.setText(content);
            } else if (requestCode == EDU_REQUEST_CODE) {
                eduTv.setText(content);
            } else if (requestCode == MOBILE_REQUEST_CODE) {
                mobileTv.setText(content);
            } else if (requestCode == EMAIL_REQUEST_CODE) {
                emailTv.setText(content);
            } else if (requestCode == FAMILY_REQUEST_CODE) {
                // An empty edit shows the placeholder. Your own generation is reset because it was
                // picked from the old family characters.
                familyZibeiTv.setText(content);
                if (StringUtils.isNullOrEmpty(familyZibeiTv.getText()
                        .toString()))
                    familyZibeiTv.setText("未填写");
                selfZibeiTv.setText("未填写");
            } else if (requestCode == CITY_REQUEST_CODE) {
                // Region ids are overwritten with whatever the picker returned, which may be null.
                // The row text is set to the birthplace, then birthplace plus residence, then all
                // three, as far as each is filled in. If the birthplace is empty, the text is left
                // unchanged.
                if(data!=null){
                    String birthAddress = data.getStringExtra("birthAddress");
                    String habitatAddress = data.getStringExtra("habitatAddress");
                    String constantAddress = data.getStringExtra("constantAddress");
                    bir_region_id = data.getStringExtra("bir_region_id");
                    hab_region_id = data.getStringExtra("hab_region_id");
                    con_region_id = data.getStringExtra("con_region_id");
                    if(!StringUtils.isNullOrEmpty(birthAddress)){
                        cityTv.setText(birthAddress);
                    }
                    if(!StringUtils.isNullOrEmpty(birthAddress) && !StringUtils.isNullOrEmpty(habitatAddress)){
                        cityTv.setText(birthAddress+","+habitatAddress);
                    }
                    if(!StringUtils.isNullOrEmpty(birthAddress) && !StringUtils.isNullOrEmpty(habitatAddress)
                            && !StringUtils.isNullOrEmpty(constantAddress)){
                        cityTv.setText(birthAddress+","+habitatAddress+","+constantAddress);
                    }
                } else {
                    // With no data Intent the row text is cleared, but the region ids from any
                    // earlier result are kept.
                    cityTv.setText("");
                }
            }
        }
    }

    /**
     * Posts user_id plus every row that is not blank or a placeholder, along with fileList, to the
     * update endpoint. A loading dialog covers the request and is hidden in both callbacks.
     */
    private void saveData() {
        DisplayUtils.showDialog(EditUserDataActivity.this);
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("user_id", userInfoModels.getUser_id()));
        if (!isNull(userNameTv)) {
            pairs.add(new NameValuePair("real_name", userNameTv.getText()
                    .toString().trim()));
        }
        if (!isNull(userSexTv)) {
            // Maps the trimmed label to 1 for male, 2 for female and 0 otherwise.
            int sex = 0;
            if (userSexTv.getText().toString().trim().equals("男"))
                sex = 1;
            else if (userSexTv.getText().toString().trim().equals("女"))
                sex = 2;
            pairs.add(new NameValuePair("sex", String.valueOf(sex)));
        }
        if (!isNull(emailTv))
            pairs.add(new NameValuePair("email", emailTv.getText().toString()
                    .trim()));
        if (!isNull(mobileTv))
            pairs.add(new NameValuePair("home_phone", mobileTv.getText()
                    .toString().trim()));
        if (!isNull(experinceTv))
            pairs.add(new NameValuePair("experience", experinceTv.getText()
                    .toString().trim()));
        // Id rows send the stored id field, not the visible text; the text only decides whether
        // the id is included.
        if (!isNull(tradeTv))
            pairs.add(new NameValuePair("profession_id", tradeId));
        // Followed trades and interests also need their id list to be non-empty before the id is
        // added.
        if (!isNull(gzTradeTv) && !StringUtils.isNullOrEmpty(gzTradeId))
            pairs.add(new NameValuePair("concern_profession", gzTradeId));
        if (!isNull(enterpriseTv))
            pairs.add(new NameValuePair("company_info", enterpriseTv.getText()
                    .toString().trim()));
        if (!isNull(introductionTv))
            pairs.add(new NameValuePair("introduction", introductionTv.getText()
                    .toString().trim()));
        if (!isNull(positionTv))
            pairs.add(new NameValuePair("position", positionTv.getText()
                    .toString().trim()));
        if (!isNull(likeTv))
            if (!StringUtils.isNullOrEmpty(hobbyId))
                pairs.add(new NameValuePair("interest", hobbyId));
        if (!isNull(eduTv))
            pairs.add(new NameValuePair("education", eduTv.getText().toString()
                    .trim()));
        if (!isNull(familyZibeiTv))
            pairs.add(new NameValuePair("family_tree", familyZibeiTv.getText()
                    .toString().trim()));
        if (!isNull(selfZibeiTv))
            pairs.add(new NameValuePair("generation", selfZibeiTv.getText()
                    .toString().trim()));
        if (!isNull(userNationTv))
            pairs.add(new NameValuePair("nation_id", nationId));
        // Region ids are sent only after RegionActivity has returned them, so an untouched
        // profile's regions are not sent again.
        if (!StringUtils.isNullOrEmpty(bir_region_id))
            pairs.add(new NameValuePair("hometown", bir_region_id));
        if (!StringUtils.isNullOrEmpty(hab_region_id))
            pairs.add(new NameValuePair("residence", hab_region_id));
        if (!StringUtils.isNullOrEmpty(con_region_id))
            pairs.add(new NameValuePair("often_to_pace", con_region_id));
        jsonService
                .postUploadJson(
                        EditUserDataActivity.this,
                        Urls.UPDATE_USER,
                        pairs, fileList, null, new JSONCallBack() {
                            @Override
                            public void onSuccess(HttpResponseModel jsonModel) {
                                DisplayUtils.hideDialog(EditUserDataActivity.this);
                                // On status "1" the returned profile replaces the cached user info
                                // and family tree. An "update_user_data" broadcast tells listeners
                                // to refresh, and the activity closes with RESULT_OK. The server
                                // message is shown as a toast in either case.
                                if (jsonModel.getStatus().equals("1")) {
                                    Gson gson = GsonUtils.getInstance();
                                    Type type = new TypeToken<UserInfoModel>() {
                                    }.getType();
                                    UserInfoModel userInfoModel = gson.fromJson(jsonModel.getData(), type);
                                    SharedPreferenceManager.saveUserInfo(EditUserDataActivity.this, userInfoModel);
                                    SharedPreferenceManager.saveCurrentFamilyTree(EditUserDataActivity.this, userInfoModel);
                                    Intent intent = new Intent();
                                    intent.setAction("update_user_data");
                                    sendBroadcast(intent);
                                    setResult(RESULT_OK);
                                    finish();
                                }
                                DisplayUtils.toast(EditUserDataActivity.this,
                                        jsonModel.getMsg());
                            }

                            @Override
                            public void onFail() {
                                // On network failure only the dialog is hidden and a toast shown;
                                // the screen stays open with the edits intact.
                                DisplayUtils.hideDialog(EditUserDataActivity.this);
                                DisplayUtils.toast(EditUserDataActivity.this,
                                        "网络错误");
                            }
                        });
    }

    // 判断控件上值是否为空或是未填写
    private boolean isNull(TextView textView) {
        // Also treats "未选择" (not selected) as empty, so the placeholders of both free-text and
        // choice rows are skipped on save.
        boolean isnull = false;
        String name = textView.getText().toString().trim();
        if (StringUtils.isNullOrEmpty(name) || name.equals("未填写")
                || name.equals("未选择")) {
            isnull = true;
        } else {
            isnull = false;
        }
        return isnull;
    }

    // 获取兴趣爱好selectList
    private void loadInterest() {
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // Requests page 1 with up to 100 entries; the nation and trade loaders send the same
        // paging.
        pairs.add(new NameValuePair("page", String.valueOf(1)));
        pairs.add(new NameValuePair("pageSize", String.valueOf(100)));
        jsonService
                .getHttpJson(
                        this,
                        Urls.USER_LIKE,
                        pairs, null, new JSONCallBack() {
                            @Override
                            public void onSuccess(HttpResponseModel jsonModel) {
                                if (jsonModel.getStatus().equals("1")) {
                                    Gson gson = GsonUtils.getInstance();
                                    Type type = new TypeToken<List<InterestModel>>() {
                                    }.getType();
                                    interestModel = gson.fromJson(
                                            jsonModel.getData(), type);
                                    // Names are taken in list order, so positions ticked in the
                                    // dialog map straight back to interestModel entries.
                                    String interes[] = new String[interestModel.size()];
                                    for (int i = 0; i < interestModel.size(); i++) {
                                        interes[i] = interestModel.get(i)
                                                .getHobby_name();
                                    }
                                    multiDialog(interes, likeTv, interestModel);
                                    likeLayout.setEnabled(true);
                                } else {
                                    DisplayUtils.toast(
                                            EditUserDataActivity.this, "请求数据错误");
                                }
                            }

                            @Override
                            public void onFail() {
                                DisplayUtils.toast(EditUserDataActivity.this,
                                        "网络错误");
                            }
                        });
    }

    // 获取民族信息selectList
    private void loadNation() {
        // Nation names feed the shared single-choice dialog, where dialogType 3 turns the picked
        // index into nationId.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("page", String.valueOf(1)));
        pairs.add(new NameValuePair("pageSize", String.valueOf(100)));
        jsonService
                .getHttpJson(
                        this,
                        Urls.NATION_LIST,
                        pairs, null, new JSONCallBack() {
                            @Override
                            public void onSuccess(HttpResponseModel jsonModel) {
                                if (jsonModel.getStatus().equals("1")) {
                                    Gson gson = GsonUtils.getInstance();
                                    Type type = new TypeToken<List<NationModel>>() {
                                    }.getType();
                                    nationModel = gson.fromJson(
                                            jsonModel.getData(), type);
                                    String[] stringUser_nation_array = new String[nationModel
                                            .size()];
                                    for (int i = 0; i < nationModel.size(); i++) {
                                        stringUser_nation_array[i] = nationModel
                                                .get(i).getNation_name();
                                    }
                                    showDialog("民族", stringUser_nation_array,
                                            userNationTv);
                                    userNationLayout.setEnabled(true);
                                } else {
                                    DisplayUtils.toast(
                                            EditUserDataActivity.this, "请求数据错误");
                                }
                            }

                            @Override
                            public void onFail() {
                                DisplayUtils.toast(EditUserDataActivity.this,
                                        "网络错误!");
                            }
                        });
    }

    // 获取行业信息selectlist
    private void loadTrade() {
        // One loader serves both trade rows, and trade_flag chooses the dialog. Both rows are
        // enabled again on success because either one may have been disabled.
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("page", String.valueOf(1)));
        pairs.add(new NameValuePair("pageSize", String.valueOf(100)));
        jsonService
                .getHttpJson(
                        this,
                        Urls.PROFESSION_LIST,
                        pairs, null, new JSONCallBack() {
                            @Override
                            public void onSuccess(HttpResponseModel jsonModel) {
                                if (jsonModel.getStatus().equals("1")) {
                                    Gson gson = GsonUtils.getInstance();
                                    Type type = new TypeToken<List<TradeModel>>() {
                                    }.getType();
                                    tradeModels = gson.fromJson(
                                            jsonModel.getData(), type);
                                    String[] stringUser_trade_array = new String[tradeModels
                                            .size()];
                                    for (int i = 0; i < tradeModels.size(); i++) {
                                        stringUser_trade_array[i] = tradeModels
                                                .get(i).getName();
                                    }
                                    // With trade_flag still 0 neither dialog opens, but the list
                                    // is still stored in tradeModels.
                                    if (trade_flag == 1) {
                                        showDialog("行业", stringUser_trade_array,
                                                tradeTv);
                                    } else if (trade_flag == 2) {
                                        multiTradeDialog(stringUser_trade_array,
                                                gzTradeTv, tradeModels);
                                    }
                                    tradeLayout.setEnabled(true);
                                    gzTradeLayout.setEnabled(true);
                                } else {
                                    DisplayUtils.toast(
                                            EditUserDataActivity.this,
                                            "请求数据错误!");
                                }
                            }

                            @Override
                            public void onFail() {
                                DisplayUtils.toast(EditUserDataActivity.this,
                                        "网络错误!");
                            }
                        });
    }

    private void multiDialog(final String[] checkedItems,
                             final TextView textView,
                             final List<InterestModel> interestModel) {
        // Multi-choice interest picker. No item starts ticked, so confirming replaces the old
        // selection with only what was ticked in this dialog.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                EditUserDataActivity.this);
        builder.setTitle("爱好");
        final StringBuilder string = new StringBuilder();
        final StringBuilder stringId = new StringBuilder();
        final boolean[] checked = new boolean[checkedItems.length];
        builder.setMultiChoiceItems(checkedItems, null,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        // On every toggle both strings are rebuilt from the checked array in index
                        // order, so items are listed by position, not by click order: ticking c
                        // and then a on [a, b, c] gives "a,c,".
                        checked[which] = isChecked;
                        string.setLength(0);
                        stringId.setLength(0);
                        for (int i = 0; i < checked.length; i++) {
                            if (!checked[i]) continue;
                            InterestModel vo = interestModel.get(i);
                            string.append(vo.getHobby_name() + ",");
                            stringId.append(interestModel.get(i).getHobby_id()
                                    + ",");
                        }
                    }
                });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming with nothing ticked returns early and keeps the previous text and
                // hobbyId. Otherwise the trailing comma is dropped from both strings.
                if (string.length() == 0) {
                    return;
                }
                String textName = string.substring(0, string.length() - 1);
                hobbyId = stringId.substring(0, stringId.length() - 1);
                textView.setText(textName);
            }
        });
        // Cancel discards the ticks; nothing is written.
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    // 关注行业
    private void multiTradeDialog(final String[] checkedItems,
                                  final TextView textView, final List<TradeModel> tradeModels) {
        // Works the same way as multiDialog for followed trades, writing gzTradeId and the row
        // text on confirm.
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                EditUserDataActivity.this);
        builder.setTitle("关注行业");
        final StringBuilder string = new StringBuilder();
        final StringBuilder stringId = new StringBuilder();
        final boolean[] checked = new boolean[checkedItems.length];
        builder.setMultiChoiceItems(checkedItems, null,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        checked[which] = isChecked;
                        string.setLength(0);
                        stringId.setLength(0);
                        for (int i = 0; i < checked.length; i++) {
                            if (!checked[i]) continue;
                            TradeModel vo = tradeModels.get(i);
                            string.append(vo.getName() + ",");
                            stringId.append(tradeModels.get(i)
                                    .getProfession_id() + ",");
                        }
                    }
                });
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Confirming with nothing ticked keeps the previous followed trades.
                if (string.length() == 0) {
                    return;
                }
                String textName = string.substring(0, string.length() - 1);
                gzTradeId = stringId.substring(0, stringId.length() - 1);
                textView.setText(textName);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    // 我的字辈selectList
    private void selfZiBei(final String[] item) {
        // Lists the family characters. A pick sets your own generation text, and Cancel resets it
        // to the placeholder so saveData skips it.
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(this);
        alertDialog.setTitle("我的字辈");
        alertDialog.setItems(item, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selfZibeiTv.setText(item[which]);
            }
        });
        alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                selfZibeiTv.setText("未填写");
            }
        });
        alertDialog.show();
        // Enabled again as soon as the dialog is shown, not when it closes, since this list needs
        // no network round trip.
        selfZibeiLayout.setEnabled(true);
    }

}
