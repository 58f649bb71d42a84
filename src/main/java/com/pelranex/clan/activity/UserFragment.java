/*
 * Shows the logged-in user's profile page, sends each menu row to another screen, and lets the
 * user replace their avatar. onCreateView binds the views, fills them from the user info kept by
 * SharedPreferenceManager, then makes this fragment the single click listener. Changing the avatar
 * takes two steps. First, a dialog starts a gallery pick or a camera capture, and onActivityResult
 * shows the image, saves it to a temporary SD file held in fileList, and swaps the change button
 * for a save button. Second, the save button uploads that file and, on success, stores the
 * returned user info and refreshes the view.
 */
package com.pelranex.clan.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranex.clan.config.StringConfig;
import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.domain.HttpResponseModel;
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
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * Profile tab fragment that also listens for an "update_user_data" broadcast, so profile edits
 * made elsewhere show up while its view exists.
 */
public class UserFragment extends Fragment implements View.OnClickListener {

    private ImageView userImg;
    private TextView userName;
    private TextView nickName;
    private RelativeLayout settingsLayout;
    private LinearLayout myCardLayout;
    private RelativeLayout updatePwdLayout;
    private RelativeLayout myVisitorsLayout;
    private RelativeLayout myNeedLayout;
    private RelativeLayout myActivitiesLayout;
    private RelativeLayout addActivitiesLayout;
    private RelativeLayout userSharedLayout;
    private RelativeLayout bigGunLayout;
    private RelativeLayout commanyInfoLayout;
    private RelativeLayout myDataLayout;

    /**
     * Cached user info, reloaded in initView and setUserData; some click branches take user_id
     * from here, others from a fresh read in onClick.
     */
    private UserInfoModel info;

    private Button updateUserImg;
    private Button saveUserImg;



    /**
     * Each constant is both the index of its item in the photo dialog and the request code checked
     * in onActivityResult, so its value must match its item's position in the items array.
     */
    private static final int PHOTO_LOCAL = 0;//本地相册
    private static final int PHOTO_GRAPH = 1;// 拍照

    /**
     * 本地拍照上传的文件
     */
    private File imageFile = null;
    /**
     * Files sent by upUserImage; onActivityResult clears it before adding, so it holds at most the
     * latest picked image.
     */
    private List<File> fileList = new ArrayList<File>();

    /**
     * Http请求
     */
    private JSONService jsonService = new JSONServiceImpl();

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        final View view = inflater.inflate(R.layout.user_view, container, false);

        // Order matters: setUserData and initEvent both use the views that initView binds, and
        // would throw on null fields if run first.
        initView(view);
        setUserData();
        initEvent();

        return view;

    }

    /**
     * 绑定控件
     *
     * @param view 父的view
     */
    private void initView(final View view) {

        info = SharedPreferenceManager.getUserInfo(getActivity());
        userImg = (ImageView) view.findViewById(R.id.user_img);
        userName = (TextView) view.findViewById(R.id.user_name);
        nickName = (TextView) view.findViewById(R.id.nick_name);

        settingsLayout = (RelativeLayout) view.findViewById(R.id.settings_layout);
        myCardLayout = (LinearLayout) view.findViewById(R.id.my_card_layout);
        updatePwdLayout = (RelativeLayout) view.findViewById(R.id.update_pwd_layout);
        myVisitorsLayout = (RelativeLayout) view.findViewById(R.id.my_visitors_layout);
        myNeedLayout= (RelativeLayout) view.findViewById(R.id.my_need_layout);
        myDataLayout= (RelativeLayout) view.findViewById(R.id.my_data_layout);
        bigGunLayout = (RelativeLayout) view.findViewById(R.id.big_gun_layout);
        commanyInfoLayout = (RelativeLayout) view.findViewById(R.id.commany_info_layout);
        myActivitiesLayout = (RelativeLayout) view.findViewById(R.id.my_activities_layout);
        addActivitiesLayout = (RelativeLayout) view.findViewById(R.id.add_activities_layout);
        userSharedLayout = (RelativeLayout) view.findViewById(R.id.user_shared_layout);

        updateUserImg = (Button) view.findViewById(R.id.update_user_img);
        saveUserImg = (Button) view.findViewById(R.id.save_user_img);

        IntentFilter filter = new IntentFilter();
        filter.addAction("update_user_data");
        // Registered on the host activity for as long as the view exists; onDestroyView removes
        // it, so each registration here needs that matching unregister.
        getActivity().registerReceiver(receiver,filter);


    }

    /**
     * Created with the fragment, so it already exists when initView registers it.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("update_user_data")){
                setUserData();
            }
        }
    };

    private void setUserData() {
        // Reloads from preferences instead of using the cached field, so data saved after an
        // upload or by another screen is shown.
        info = SharedPreferenceManager.getUserInfo(getActivity());

        // The stored image value is a path appended to the server host; the default drawable id is
        // handed to BitmapManager along with the target view.
        BitmapManager.loadImage(getActivity(), Urls.SERVER_HOST + info.getUser_img(), userImg, R.id.user_img, R.drawable.user_default_bg, false);
        userName.setText(info.getReal_name());
        // The position line is hidden when the value is null or empty, so no blank row appears
        // under the name.
        if(!StringUtils.isNullOrEmpty(info.getPosition())){
            nickName.setVisibility(View.VISIBLE);
            nickName.setText(info.getPosition());
        }else{
            nickName.setVisibility(View.GONE);
        }

    }



    /**
     * 初始化点击事件
     */
    private void initEvent() {

        settingsLayout.setOnClickListener(this);
        myCardLayout.setOnClickListener(this);
        updatePwdLayout.setOnClickListener(this);
        myVisitorsLayout.setOnClickListener(this);
        myNeedLayout.setOnClickListener(this);
        myActivitiesLayout.setOnClickListener(this);
        addActivitiesLayout.setOnClickListener(this);
        userSharedLayout.setOnClickListener(this);
        bigGunLayout.setOnClickListener(this);
        commanyInfoLayout.setOnClickListener(this);
        updateUserImg.setOnClickListener(this);
        saveUserImg.setOnClickListener(this);
        myDataLayout.setOnClickListener(this);
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Must stay paired with the registerReceiver call in initView; unregistering a receiver
        // that is not registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(receiver);
    }

    @Override
    public void onClick(final View v) {

        // Read fresh on every click so the extras reflect the latest saved profile.
        UserInfoModel infoModel = SharedPreferenceManager.getUserInfo(getActivity());
        switch (v.getId()) {
            // The card row and the my-data row start UserDetailActivity with identical extras.
            case R.id.my_card_layout:
                //我的名片
                final Intent myCardIntent = new Intent(getActivity(), UserDetailActivity.class);
                myCardIntent.putExtra("userName", infoModel.getMobile_phone());
                myCardIntent.putExtra("user_id", info.getUser_id());
                myCardIntent.putExtra("", infoModel);
                startActivity(myCardIntent);
                break;
            case R.id.my_need_layout:
                //个人中心的我的求助
                final Intent myNeedIntent = new Intent(getActivity(),NeedListActivity.class);
                myNeedIntent.putExtra("showTitle", "我发布的求助");
                myNeedIntent.putExtra("isMyNeed", true);
                myNeedIntent.putExtra("switch_view", 2);
                myNeedIntent.putExtra("user_id", info.getUser_id());
                myNeedIntent.putExtra("myboolean", true);
                startActivity(myNeedIntent);
                break;
            case R.id.update_user_img:
                // The dialog is offered only when an SD card is present, because the chosen image
                // is saved to an SD temporary file; otherwise the click does nothing.
                if (FileUtils.existSDcard()) {
                    final String[] items = new String[]{"选择本地照片", "拍照"};
                    final android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
                    builder.setTitle("图库");
                    builder.setItems(items, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            // which is the index of the tapped item in items: 0 for the gallery
                            // and 1 for the camera.
                            if (which == PHOTO_LOCAL) {
                                // 选择本地相册
                                Intent intent = new Intent();
                                intent.setType("image/*");
                                intent.setAction(Intent.ACTION_PICK);
                                startActivityForResult(intent, PHOTO_LOCAL);

                            } else if (which == PHOTO_GRAPH) {
                                //拍照
                                Intent intent = new Intent(
                                        MediaStore.ACTION_IMAGE_CAPTURE);
                                // Without an output file, the camera app returns a small bitmap
                                // under the "data" extra, which onActivityResult reads.
                                intent.putExtra("return-data", true);
                                startActivityForResult(intent, PHOTO_GRAPH);

                            }
                        }
                    });
                    builder.create();
                    builder.show();
                }
                break;
            case R.id.save_user_img:
                // The save button only becomes visible after onActivityResult has put an image
                // into fileList.
                upUserImage();
                break;
            case R.id.user_shared_layout:
                DisplayUtils.toast(getActivity(),"暂时没有分享");
                break;
            case R.id.my_data_layout:
                final Intent myDataIntent = new Intent(getActivity(), UserDetailActivity.class);
                myDataIntent.putExtra("userName", infoModel.getMobile_phone());
                myDataIntent.putExtra("user_id", info.getUser_id());
                myDataIntent.putExtra("", infoModel);
                startActivity(myDataIntent);
                break;
            case R.id.add_activities_layout:
                // Both activity rows open ActivitiesActivity; they differ only in title and in
                // my_release, which is 2 here and 1 for activities the user started.
                final Intent addActivitiesIntent = new Intent(getActivity(), ActivitiesActivity.class);
                addActivitiesIntent.putExtra("titleName", "我参加的活动");
                addActivitiesIntent.putExtra("isShow", true);
                addActivitiesIntent.putExtra("my_release", 2);
                addActivitiesIntent.putExtra("user_id", infoModel.getUser_id());
                startActivity(addActivitiesIntent);
                break;
            case R.id.my_activities_layout:
                final Intent myActivitiesIntent = new Intent(getActivity(), ActivitiesActivity.class);
                myActivitiesIntent.putExtra("titleName", "我发起的活动");
                myActivitiesIntent.putExtra("my_release", 1);
                myActivitiesIntent.putExtra("isShow", true);
                myActivitiesIntent.putExtra("user_id", infoModel.getUser_id());
                startActivity(myActivitiesIntent);
                break;
            case R.id.my_visitors_layout:
                final Intent myVisitorsIntent = new Intent(getActivity(), MyVisitorsActivity.class);
                myVisitorsIntent.putExtra("user_id", info.getUser_id());
                startActivity(myVisitorsIntent);
                break;
            case R.id.big_gun_layout:
                final Intent bigGunIntent = new Intent(getActivity(), WebViewActivity.class);
                // The query's type value picks the page on the shared info URL, and the user id is
                // appended as plain text.
                bigGunIntent.putExtra("url", StringConfig.COMMON_INFO_HTML + "?type=sqcwzj&user_id=" + info.getUser_id());
                bigGunIntent.putExtra("titleName", "申请成为专家");
                startActivity(bigGunIntent);
                break;
            case R.id.commany_info_layout:
                final Intent commanyIntent = new Intent(getActivity(), WebViewActivity.class);
                commanyIntent.putExtra("url", StringConfig.COMMON_INFO_HTML + "?type=qydj&user_id=" + info.getUser_id());
                commanyIntent.putExtra("titleName", "企业登记");
                startActivity(commanyIntent);
                break;
            case R.id.update_pwd_layout:
                final Intent updatePwdIntent = new Intent(getActivity(), UpdatePasswordActivity.class);
                startActivity(updatePwdIntent);
                break;
            case R.id.settings_layout:
                final Intent settingsIntent = new Intent(getActivity(), SettingsActivity.class);
                startActivity(settingsIntent);
                break;
            default:
                break;
        }

    }


    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {

        // Cancelled or failed picks are ignored, so the current avatar and buttons stay as they
        // are.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == PHOTO_LOCAL) {
                final Uri uri = data.getData();
                final ContentResolver cr = getActivity().getContentResolver();// 转换为bitmap

                try {
                    //注意出现空指针异常
                    InputStream in = cr.openInputStream(uri);
                    final Bitmap bitmap = BitmapFactory.decodeStream(in);
                    in.close();

                    userImg.setImageBitmap(bitmap);

                    //创建将照片保存到SD临时目录下
                    final String imagePath = BitmapManager.createSdTempPNG();
                    // The temporary file is created before saveImage writes the bitmap to the same
                    // path.
                    imageFile = new File(imagePath);
                    if (!imageFile.exists()) {
                            imageFile.createNewFile();
                    }
                    // Clearing first means a second pick replaces the first instead of queuing two
                    // uploads.
                    fileList.clear();
                    fileList.add(imageFile);
                    BitmapManager.saveImage(getActivity(), imagePath, bitmap);
                    // Swapping the buttons makes saving the only next step until the upload
                    // succeeds.
                    saveUserImg.setVisibility(View.VISIBLE);
                    updateUserImg.setVisibility(View.GONE);

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == PHOTO_GRAPH) {

                //点击拍照之后，直接点击确定
                if (data == null) {
                    return;
                }
                final Bundle extras = data.getExtras();
                if (extras != null) {
                    // This is the small camera bitmap, not a full-size photo file.
                    final Bitmap photo = (Bitmap) extras.get("data");
                    final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    photo.compress(Bitmap.CompressFormat.JPEG, 75, stream);
                    userImg.setImageBitmap(photo);


                    // Same temp-file steps as the gallery branch, but a failed createNewFile is
                    // only printed and saving is still attempted.
                    final String imagePath = BitmapManager.createSdTempPNG();
                    imageFile = new File(imagePath);
                    if (!imageFile.exists()) {
                        try {
                            imageFile.createNewFile();
                        } catch (final IOException e) {
                            e.printStackTrace();
                        }
                    }
                    fileList.clear();
                    fileList.add(imageFile);
                    BitmapManager.saveImage(getActivity(), imagePath, photo);
                    saveUserImg.setVisibility(View.VISIBLE);
                    updateUserImg.setVisibility(View.GONE);
                }

            }

        }

    }

    /**
     * 修改用户头像
     */
    private void upUserImage() {
        // The progress dialog is hidden in both callbacks, so every request path dismisses it.
        DisplayUtils.showDialog(getActivity());
        final ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // The user id comes from the cached info field, which setUserData keeps current.
        pairs.add(new NameValuePair("user_id", info.getUser_id()));

        // Sends user_id as a form field together with the files in fileList to the avatar update
        // URL.
        jsonService.postUploadJson(getActivity(), Urls.UPDATE_USER_IMG,
                pairs, fileList, null, new JSONCallBack() {

            @Override
            public void onSuccess(final HttpResponseModel jsonModel) {

                DisplayUtils.hideDialog(getActivity());
                // Status "1" counts as success; the server message is shown as a toast in both
                // cases.
                if (jsonModel.getStatus().equals("1")) {

                    DisplayUtils.toast(getActivity(), jsonModel.getMsg());

                    final Gson gson = GsonUtils.getInstance();
                    final Type type = new TypeToken<UserInfoModel>() {
                    }.getType();
                    // The response data is parsed as the full user profile and saved to
                    // preferences, then setUserData reloads it so the new image path is displayed.
                    final UserInfoModel infoModel = gson.fromJson(jsonModel.getData(),
                            type);

                    SharedPreferenceManager.saveUserInfo(getActivity(), infoModel);

                    // Buttons are restored only on success; after a server error the save button
                    // stays visible so the user can retry.
                    saveUserImg.setVisibility(View.GONE);
                    updateUserImg.setVisibility(View.VISIBLE);
                    setUserData();

                } else {
                    DisplayUtils.toast(getActivity(), jsonModel.getMsg());
                }

            }

            @Override
            public void onFail() {
                // A network failure keeps the chosen image and the save button, so the upload can
                // be retried.
                DisplayUtils.hideDialog(getActivity());
                DisplayUtils.toast(getActivity(), "网络错误");
            }
        });

    }


}
