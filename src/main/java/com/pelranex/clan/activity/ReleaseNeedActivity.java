/*
 * Screen for posting a need: the user writes text, picks a type from a popup list, a visibility
 * range and an optional reward, and attaches up to three pictures from the gallery or camera.
 * onCreate runs four setup steps in order: read intent extras, build views and the popup, fetch
 * the type list from the server into the list the popup adapter shares, then attach listeners.
 * Pictures move through onActivityResult, which shows each in the next empty slot and records its
 * temp file in listFiles. sendNeed validates the inputs and posts the fields plus listFiles to the
 * server, closing the screen with RESULT_OK on a status of "1".
 */
package com.pelranex.clan.activity;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.adapter.ReleaseAppealsTypeAdapter;
import com.pelranex.clan.domain.AppealsTypeModel;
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

public class ReleaseNeedActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a gallery pick from a camera shot.
	 */
	private static final int PHOTO_LOCAL = 0;			//本地上传
	private static final int PHOTO_GRAPH = 1;			//拍照上传
	private EditText needContentEt;
	private JSONService jsonService = new JSONServiceImpl();
	private ImageButton upImgAddBtn;
	private ImageButton upImgMoveBtn;							//移除图片按钮
	private ImageView upImage1;
	private ImageView upImage2;
	private ImageView upImage3;
	/**
	 * Files uploaded by sendNeed, kept in the same order as the filled preview slots so
	 * removeImage can drop the last one.
	 */
	private List<File> listFiles = new ArrayList<File>();
	private Button sendNeedBtn;
	private RadioGroup releaseGroup;
	private RadioButton releaseRadioB1;
	private RadioButton releaseRadioB2;
	private RadioButton releaseRadioB3;
	private RadioGroup relaseNeedMoney;
	private RadioButton relaseNeedHaveMoney;
	private RadioButton relaseNeedNotMoney;
		
	private String needContent;
	private String rewardText;
	
	/**
	 * Visibility range sent to the server; the default 1 matches the first range radio button.
	 */
	private int show_range = 1;
	/**
	 * Type label shown in show_tv and put in brackets before the content; it starts as the
	 * intent's needTitle and the popup replaces it.
	 */
	private String needType;								//需求类型
	private EditText releaseMoneyEdittext; 
	private File imageFile1;
	private File imageFile2;
	private File imageFile3;
	private String needTitle;
	private RelativeLayout type_layout;
	private TextView show_tv;
	private PopupWindow popupWindow;
	private View popView;
	private ListView popListView;
	private ReleaseAppealsTypeAdapter adapter;
	private List<AppealsTypeModel> appealsTypeModels = new ArrayList<AppealsTypeModel>();
	private UserInfoModel infoModel;
	/**
	 * Set only by the reward radio group; when true, sendNeed rejects an empty reward.
	 */
	private boolean isRewarded = false;
	/**
	 * Type value sent as "type"; it comes from the intent and is replaced by the value of the item
	 * picked in the popup.
	 */
	private String nType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.release_view);
		// Must come first: initView shows needType and loadDatas needs infoModel's user id.
		initIntentData();
		initView();
		loadDatas();			
		// Runs after initView because it attaches a dismiss listener to popupWindow, which only
		// exists once initView has built it.
		initEvent();
	}	
	
	private void initIntentData() {
		needTitle = getIntent().getStringExtra("needTitle");
		nType = getIntent().getStringExtra("nType");
		
		System.out.println("ntype  = " +nType);
		infoModel = SharedPreferenceManager.getUserInfo(this);
		// Until the user picks from the popup, the shown type is the title passed in by the
		// caller.
		needType = needTitle;
	}

	private void initView(){
		type_layout = (RelativeLayout) findViewById(R.id.type_layout);
		show_tv = (TextView) findViewById(R.id.show_tv);
		show_tv.setText(needType);
		needContentEt = (EditText)findViewById(R.id.need_content_et);
		upImgAddBtn = (ImageButton)findViewById(R.id.up_img_btn_add);
		upImgMoveBtn = (ImageButton)findViewById(R.id.up_img_btn_move);
		upImage1 = (ImageView)findViewById(R.id.up_1_img);
		upImage2 = (ImageView)findViewById(R.id.up_2_img);
		upImage3 = (ImageView)findViewById(R.id.up_3_img);
		sendNeedBtn = (Button)findViewById(R.id.send_need_btn);
		releaseGroup = (RadioGroup)findViewById(R.id.relase_need_radiogroup);
		releaseRadioB1 = (RadioButton)findViewById(R.id.relase_need_radio1);
		releaseRadioB2 = (RadioButton)findViewById(R.id.relase_need_radio2);
		releaseRadioB3 = (RadioButton)findViewById(R.id.relase_need_radio3);
		
		relaseNeedMoney = (RadioGroup)findViewById(R.id.relase_need_money);
		relaseNeedHaveMoney = (RadioButton)findViewById(R.id.relase_need_have_money);
		relaseNeedNotMoney = (RadioButton)findViewById(R.id.relase_need_not_money);
		releaseMoneyEdittext = (EditText)findViewById(R.id.release_money_edittext);
		// The popup is built once; its adapter holds appealsTypeModels itself, so loadDatas only
		// has to fill that list and notify the adapter.
		if(popupWindow == null){
			popView = LayoutInflater.from(ReleaseNeedActivity.this).inflate(R.layout.popu_view, null);
			popListView = (ListView) popView.findViewById(R.id.pop_list);
			adapter = new ReleaseAppealsTypeAdapter(this, appealsTypeModels);
			popListView.setAdapter(adapter);
			// Width is three fifths of the screen, e.g. 1080 px gives 648 px; the height wraps the
			// list.
			popupWindow = new PopupWindow(popView,DisplayUtils.getScrrenWidth(this) * 3/5, LayoutParams.WRAP_CONTENT,true);
			// A non-null background is what lets a focusable popup close on outside touches and
			// back.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
		}
	}
	
	private void initEvent(){
		upImgAddBtn.setOnClickListener(this);
		upImgMoveBtn.setOnClickListener(this);
		sendNeedBtn.setOnClickListener(this);
		type_layout.setOnClickListener(this);
		releaseRadioB1.setOnClickListener(this);
		releaseRadioB2.setOnClickListener(this);
		releaseRadioB3.setOnClickListener(this);

		relaseNeedHaveMoney.setOnClickListener(this);
		relaseNeedNotMoney.setOnClickListener(this);
		popupWindow.setOnDismissListener(new poponDismissListener());
		releaseGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// Every button is unchecked and then only the chosen one is checked again, so
				// exactly one stays checked.
				resetRadioButton();
				// Buttons map to range codes 1, 3 and 2 in order; the second and third are not in
				// numeric order.
				switch (checkedId) {
					case R.id.relase_need_radio1:
						releaseRadioB1.setChecked(true);
						show_range = 1;
						break;
					case R.id.relase_need_radio2:
						releaseRadioB2.setChecked(true);
						show_range = 3;
						break;
					case R.id.relase_need_radio3:
						releaseRadioB3.setChecked(true);
						show_range = 2;
						break;
				}
			}
		});
		
		relaseNeedMoney.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				resetRadioButton2();
				switch (checkedId) {
				case R.id.relase_need_have_money:
					relaseNeedHaveMoney.setChecked(true);
					releaseMoneyEdittext.setVisibility(View.VISIBLE);
					isRewarded = true;
					break;
				case R.id.relase_need_not_money:
					relaseNeedNotMoney.setChecked(true);
					// Hiding the field also clears it, so sendNeed then leaves the reward out.
					releaseMoneyEdittext.setVisibility(View.GONE);
					releaseMoneyEdittext.setText("");
					isRewarded = false;
					break;
				default:
					break;
				}
			}
		});
	}
	
 	/**
 	 * Changes the alpha of the whole window, from 0.0 (clear) to 1.0 (opaque).
 	 */
 	private void backgroundAlpha(float bgAlpha){
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; //0.0-1.0
		getWindow().setAttributes(lp);
 	}
 	
 	private void showWindow(View parent) {  
 	    // Dims the screen behind the popup; poponDismissListener puts it back to 1 when the popup
 	    // closes.
 	    backgroundAlpha(0.8f);
 	    popupWindow.setAnimationStyle(R.style.popwin_anim_style);
 	    popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);  			
 		// The listener is set again on each show; a tap updates the label, needType and nType
 		// together, then closes the popup.
 		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

 			@Override
 			public void onItemClick(AdapterView<?> adapterView, View view, int position,
 									long id) {
 				AppealsTypeModel iModel = appealsTypeModels.get(position);
				show_tv.setText(iModel.getText());
				needType = iModel.getText();
				nType = iModel.getValue();
 				if (popupWindow != null) {
 					popupWindow.dismiss();
 				}
 			}
 					
 		});
 	} 	

	@Override
	public void onClick(View v) {
		// Both inputs are read on every click, before the switch, so sendNeed checks the text as
		// it is at the moment of the tap.
		needContent = needContentEt.getText().toString().trim();
		rewardText = releaseMoneyEdittext.getText().toString();
		switch (v.getId()) {
		case R.id.type_layout:
 			showWindow(type_layout);		
			break;
		case R.id.up_img_btn_add:
			// With no SD card the button does nothing, since the pictures are saved as temp files
			// on it.
			if (FileUtils.existSDcard()) {
				String[] items = new String[] { "选择本地照片", "拍照" };
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("图库");
				builder.setItems(items, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						// Item 0 opens a gallery picker, item 1 the camera; both results come back
						// to onActivityResult.
						if(which == 0){
							Intent intent = new Intent();
							intent.setType("image/*");
							intent.setAction(Intent.ACTION_PICK);
							startActivityForResult(intent, PHOTO_LOCAL);
						}else if(which == 1){
							Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
							// Asks the camera to return the picture as a Bitmap in the result
							// extras under "data".
							intent.putExtra("return-data", true);
							startActivityForResult(intent, PHOTO_GRAPH); // 采用ForResult打开
						}

						
					}
				});
				builder.create();
				builder.show();
			}
			break;

		case R.id.up_img_btn_move:
			removeImage();
			break;
			
		case R.id.send_need_btn:
			sendNeed();					//发送请求
			break;
			
		default:
			break;
		}
	}
	
	private void resetRadioButton(){
		releaseRadioB1.setChecked(false);
		releaseRadioB2.setChecked(false);
		releaseRadioB3.setChecked(false);
	}
	
	private void resetRadioButton2(){
		relaseNeedHaveMoney.setChecked(false);
		relaseNeedNotMoney.setChecked(false);
	}
	/**
	 * Clears the last filled slot, checked 3, 2, 1, and drops the last file; e.g. with two
	 * pictures, slot 2 is cleared and listFiles goes from two files to one.
	 */
	private void removeImage() {      
        //删除最后一张图片
        if (upImage3.getDrawable() != null) {
        	upImage3.setVisibility(View.GONE);
        	upImage3.setImageDrawable(null);
        	listFiles.remove(listFiles.size()-1);
        	upImgAddBtn.setVisibility(View.VISIBLE);
		} else if (upImage2.getDrawable() != null) {
			upImage2.setVisibility(View.GONE);
			upImage2.setImageDrawable(null);
        	listFiles.remove(listFiles.size()-1);
        	upImgAddBtn.setVisibility(View.VISIBLE);
		}else if (upImage1.getDrawable() != null) {
			upImage1.setVisibility(View.GONE);
			upImage1.setImageDrawable(null);
        	// When the first slot empties no picture is left, so the list is cleared and the
        	// remove button hidden.
        	listFiles.clear();
        	upImgMoveBtn.setVisibility(View.GONE);
		}else {
        	upImgAddBtn.setVisibility(View.VISIBLE);
		}
    } 
	
	//回调函数处理图片显示 （三张）

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		// Cancelled pickers are ignored; for a gallery pick the picture is decoded from the
		// returned URI, for a camera shot it is taken from the extras, and either way it is shown,
		// given a temp path, recorded and saved there.
		if (resultCode == RESULT_OK) {  
		    if (requestCode == PHOTO_LOCAL) {  
		        Uri uri = data.getData();  
		        ContentResolver cr = this.getContentResolver();  
		        try {
		            InputStream in = cr.openInputStream(uri);
		            Bitmap bitmap = BitmapFactory.decodeStream(in);
		            in.close();
		            // Shows the picture in the next empty slot before the temp file is made and
		            // recorded.
		            checkImage(bitmap);	
		            String imagePath = FileUtils.createSdTempPNG();
	            	checkImageFile(imagePath);
	            	BitmapManager.saveImage(ReleaseNeedActivity.this, imagePath, bitmap);
		        } catch (Exception e) {  
		            e.printStackTrace();  
		        }  
		    }else if(requestCode == PHOTO_GRAPH && data != null){
		    	Bundle extras = data.getExtras();
		    	if (extras != null) {
			    	// This is the picture the camera returned through the "return-data" extra set
			    	// when the camera was opened.
			    	Bitmap bitmap = (Bitmap)extras.get("data");
			    	ByteArrayOutputStream stream = new ByteArrayOutputStream(); 
			    	bitmap.compress(Bitmap.CompressFormat.JPEG,75, stream); 
		            checkImage(bitmap);
		            String imagePath = BitmapManager.createSdTempPNG();
		            try {
		            	checkImageFile(imagePath);
					} catch (IOException e) {
						e.printStackTrace();
					}
		            BitmapManager.saveImage(ReleaseNeedActivity.this, imagePath, bitmap);
				}
		    }  
		}
    }

    /**
     * 保存图片并存放在listFiles中
     * @param imagePath
     * @throws IOException
     */
	private void checkImageFile(String imagePath) throws IOException {
		// Because all three fields are cleared first, the imageFile1 branch runs on every call and
		// appends the new file to listFiles; e.g. after three picks the list holds three files in
		// pick order.
		setFileNull();
		if(imageFile1 == null){
			imageFile1 = new File(imagePath);
			if(!imageFile1.exists()){
				// An empty file is made at the path so it exists before BitmapManager.saveImage
				// writes the picture into it.
				imageFile1.createNewFile();
			}
			listFiles.add(imageFile1);
		}else if(imageFile1 != null && imageFile2 == null){
			imageFile2 = new File(imagePath);
			if(!imageFile2.exists()){
				imageFile2.createNewFile();
			}
			listFiles.clear();
			listFiles.add(imageFile1);
			listFiles.add(imageFile2);
		}else if(imageFile1 != null && imageFile2 != null && imageFile3 == null){
			imageFile3 = new File(imagePath);
			if(!imageFile3.exists()){
				imageFile3.createNewFile();
			}
			listFiles.clear();
			listFiles.add(imageFile1);
			listFiles.add(imageFile2);
			listFiles.add(imageFile3);
		}
	}

	/**
	 * 初始化file 
	 */
	private void setFileNull() {
		imageFile1 = null;
		imageFile2 = null;
		imageFile3 = null;
	}
    
    /**
     * Fills the first empty slot of three; filling the third hides the add button because no slot
     * is left, and a call with all three full changes nothing.
     */
    private void checkImage(Bitmap bitmap){
    	if (upImage1.getDrawable() == null) {
    		upImage1.setVisibility(View.VISIBLE);
    		upImage1.setImageBitmap(bitmap);
    		upImgAddBtn.setVisibility(View.VISIBLE);
    		upImgMoveBtn.setVisibility(View.VISIBLE);
		}else if(upImage1.getDrawable() != null && upImage2.getDrawable() == null){
			upImage2.setVisibility(View.VISIBLE);
			upImage2.setImageBitmap(bitmap);
    		upImgAddBtn.setVisibility(View.VISIBLE);
    		upImgMoveBtn.setVisibility(View.VISIBLE);
		}else if(upImage1.getDrawable() != null && upImage2.getDrawable() != null && upImage3.getDrawable() == null){
			upImage3.setVisibility(View.VISIBLE);
			upImage3.setImageBitmap(bitmap);
    		upImgAddBtn.setVisibility(View.GONE);
    		upImgMoveBtn.setVisibility(View.VISIBLE);
		}
    }

	/**
	 * Checks run in order: empty content first, then a missing reward when a reward was chosen;
	 * only when both pass is the request sent.
	 */
	private void sendNeed() {
		System.out.println("nType = " + nType);
		if(StringUtils.isNullOrEmpty(needContent)){
			needContentEt.requestFocus();
			// needContent was trimmed in onClick, so content of only spaces fails here too.
			DisplayUtils.toast(this, "需求内容不能为空!");
		}else if(isRewarded && StringUtils.isNullOrEmpty(rewardText)){
			releaseMoneyEdittext.requestFocus();
			DisplayUtils.toast(this, "赏金不能为空!");
		}else{
			// The progress dialog opened here is hidden in both onSuccess and onFail.
			DisplayUtils.showDialog(this);
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new NameValuePair("user_id", infoModel.getUser_id()));
			// The type label goes in brackets before the text, e.g. type "X" and content "help"
			// give "【X】help".
			pairs.add(new NameValuePair("content", "【"+needType+"】" + needContent));
			pairs.add(new NameValuePair("show_range", String.valueOf(show_range)));
			// The reward is sent whenever the field is not empty; the no-reward option clears it,
			// so it is left out then.
			if(!StringUtils.isNullOrEmpty(rewardText)){
				pairs.add(new NameValuePair("reward", rewardText));
			}
			pairs.add(new NameValuePair("type", String.valueOf(nType)));
			jsonService.postUploadJson(this, Urls.APPEALS_ADD, pairs, listFiles, null,new JSONCallBack() {
				
				@Override
				public void onSuccess(HttpResponseModel jsonModel) {
					DisplayUtils.hideDialog(ReleaseNeedActivity.this);
					// Status "1" means the post was accepted: the server message is shown and the
					// caller gets RESULT_OK; any other status keeps the screen open and shows the
					// message.
					if(jsonModel.getStatus().equals("1")){
						DisplayUtils.toast(ReleaseNeedActivity.this, jsonModel.getMsg());
						setResult(RESULT_OK);
						finish();
					}else{
						DisplayUtils.toast(ReleaseNeedActivity.this, jsonModel.getMsg());
									
					}
					
				}
				
				@Override
				public void onFail() {
					DisplayUtils.hideDialog(ReleaseNeedActivity.this);
					DisplayUtils.toast(ReleaseNeedActivity.this, "网络错误!");
				}
			});
		}
		
	}

	/**
	 * Requests the type list for this user; on status "1" the JSON in data is turned into
	 * AppealsTypeModel objects and appended to the list the popup adapter shows.
	 */
	private void loadDatas() {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("user_id", infoModel.getUser_id()));
		jsonService.getHttpJson(this, Urls.APPEALS_TYPE, pairs, null, new JSONCallBack() {
			
			@Override
			public void onSuccess(HttpResponseModel jsonModel) {
				if(jsonModel.getStatus().equals("1")){
					Gson gson = GsonUtils.getInstance();
					Type type = new TypeToken<List<AppealsTypeModel>>(){}.getType();
					List<AppealsTypeModel> models = gson.fromJson(jsonModel.getData(), type);
					// A null or empty result adds nothing, so the popup keeps whatever list it
					// had.
					if(models != null && models.size() > 0){
						appealsTypeModels.addAll(models);
					}
					if(appealsTypeModels.size() < 0){
						popupWindow.dismiss();
					}
					adapter.notifyDataSetChanged();
				}else{
					// When the server gives no message, a generic request-error text is shown
					// instead.
					DisplayUtils.toast(ReleaseNeedActivity.this, StringUtils.isNullOrEmpty(jsonModel.getMsg()) ? "请求数据错误" : jsonModel.getMsg());
				}
				
			}
			
			@Override
			public void onFail() {
				DisplayUtils.toast(ReleaseNeedActivity.this, "网络错误");
			}
		});
		
	}
	
	/**
	 * Restores full window opacity after showWindow dimmed it, however the popup was closed.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener{
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
}
