/*
 * Shows a member's profile card and the actions the viewer may take on it. onCreate reads the
 * intent extras and the cached signed-in user, binds the views, picks the starting buttons,
 * requests the profile from the server and then attaches listeners, in that order. A successful
 * response fills userInfoModel, which setUserData renders into text fields and tag containers.
 * Tapping a tag opens a people-search screen filtered by a "type&id=..." string. Friend-request
 * accept and refuse run on background threads and post results back with runOnUiThread, while
 * follow and unfollow go through the JSON service callbacks.
 */
package com.pelranex.clan.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelranex.clan.config.StringConfig;
import com.pelranex.clan.config.Urls;
import com.pelranex.clan.ClanApplication;
import com.pelranex.clan.R;
import com.pelranex.clan.db.InviteMessgeDao;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.InviteMessage;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.BaseDialog;
import com.pelranex.clan.utils.BitmapManager;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.EncryptUtil;
import com.pelranex.clan.utils.GsonUtils;
import com.pelranex.clan.utils.LoadUserListUtils;
import com.pelranex.clan.utils.SharedPreferenceManager;
import com.pelranex.clan.utils.StringUtils;
import com.pelranex.clan.view.CustomViewGroup;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 用户详情
 */
public class UserDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * The "Tip" views are placeholders that are shown instead of a section when that section has
	 * no data; myData and myTrends are the two tab headers.
	 */
	private TextView myData, myTrends,userName,titleName, userPosition,tradeTv,jobTv,
					 personTv,experienceTv,eduTv,userNation,addressTip,likeTip,tradeTip,
					 familyTip,myTradeTip,nationTip,userIntroducetv;
	/**
	 * Visibility of these buttons is set first in initView from the viewer's relation to the
	 * profile, then changed by setUserData (follow pair), attention and agrren.
	 */
	private Button  editDataBtn,addFriendBtn,toChatBtn,cardSharedBtn,refuseBtn,agrrenBtn,followBtn,cancelFollowBtn;  // addFriendBtn: 添加通讯录
	private ImageView userImg,myDataImg,myTrendsImg;
	/**
	 * Read from the "msgInv" extra and used only by agrren, which dereferences it, so it must be
	 * present whenever the agree button can be shown.
	 */
	private InviteMessage inviteMessage;
	private InviteMessgeDao messgeDao;
	/**
	 * Only consulted when the viewed user is not yet a contact; false when the extra is absent.
	 */
	private boolean addOrRefuse;// 是否显示拒绝按钮
    private CustomViewGroup contactsContainer,addressContainer,likeContainer,gzTradeContainer,familyContainer; //自定义控件
	/**
	 * userNameIntent is the viewed user's mobile phone and chat user name, compared against the
	 * cached user's phone to detect "viewing myself"; user_id may start null and is replaced by
	 * the loaded profile's id.
	 */
	public String userNameIntent,user_id;   // the Intent passed  ,realNameIntent: 标题名 
	private String realNameIntent;
	private LinearLayout userDataFirst,userDataSeccond;
	/**
	 * userInfoModel is the server-loaded profile and stays null until the first successful load;
	 * userInfoModelSP is the signed-in user cached in shared preferences.
	 */
	private UserInfoModel userInfoModel, userInfoModelSP;
	
	/**
	 * Replaced wholesale by setContainerListener, so this initial empty list is only a
	 * placeholder.
	 */
	private List<TextView> textviews = new ArrayList<TextView>();
	private JSONService jsonService = new JSONServiceImpl();
	private BaseDialog addFriendDialog;
	/**
	 * Rebuilt on every setUserData call; cleared first so a reload after editing does not
	 * duplicate entries.
	 */
	private List<String> myContactsList = new ArrayList<String>();
	private static final int UPDATE_REQUEST_CODE = 0;  // 编辑个人资料  成功后
	/**
	 * Selected tab: 1 means the data tab, 2 the trends tab; written by ClickEvent and read by
	 * setTextColor.
	 */
	private int nType = 1;
	private List<TextView> textviews2 = new ArrayList<TextView>();
	
	private RelativeLayout myVisitor,myNeedLayout,myAddActivity,myReleaseActivity,myGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_card_view);
		
		// initIntentData must run before initView, which compares userNameIntent with the cached
		// user, and views must be bound before loadUserData's callback and initEvent touch them.
		initIntentData();
		initView();
		loadUserData();
		initEvent();
	}
	
	private void initIntentData() {
		// Must be non-null: initView, setUserData and the group case of onClick all call equals on
		// it.
		userNameIntent = getIntent().getStringExtra("userName");
		realNameIntent = getIntent().getStringExtra("titleName");
		addOrRefuse = getIntent().getBooleanExtra("addOrRefuse", false);
		inviteMessage = (InviteMessage) getIntent().getSerializableExtra("msgInv");
		
		user_id = getIntent().getStringExtra("user_id"); 
		
		// Must be non-null, since its phone and user id are dereferenced throughout the screen.
		userInfoModelSP=SharedPreferenceManager.getUserInfo(UserDetailActivity.this);
	}

	private void initView() {
		// Used by agrren to persist the accepted invitation's status.
		messgeDao = new InviteMessgeDao(UserDetailActivity.this);
		
		myData = (TextView)findViewById(R.id.my_data);
		myTrends = (TextView)findViewById(R.id.my_trends); 
		
		userName = (TextView)findViewById(R.id.user_name);
		titleName=(TextView)findViewById(R.id.title_name);
		editDataBtn=(Button)findViewById(R.id.edit_data_btn);
		addFriendBtn=(Button)findViewById(R.id.add_friend_btn);
		toChatBtn=(Button)findViewById(R.id.to_chat_btn);
		cardSharedBtn=(Button)findViewById(R.id.card_shared_btn);
		refuseBtn=(Button)findViewById(R.id.refuse_btn);
		agrrenBtn=(Button)findViewById(R.id.agrren_btn);
		contactsContainer = (CustomViewGroup)findViewById(R.id.contacts_container);
		userPosition = (TextView)findViewById(R.id.nick_name);  // 职务
		userImg=(ImageView)findViewById(R.id.user_img);
		followBtn=(Button)findViewById(R.id.follow_btn);
        cancelFollowBtn=(Button)findViewById(R.id.cancel_follow_btn);	
        myDataImg = (ImageView)findViewById(R.id.my_data_img);
		myTrendsImg = (ImageView)findViewById(R.id.my_trends_img);
        userDataFirst=(LinearLayout)findViewById(R.id.user_data_first);
		userDataSeccond=(LinearLayout)findViewById(R.id.user_data_seccond);
        userIntroducetv=(TextView)findViewById(R.id.user_introduce_tv);
        addressContainer=(CustomViewGroup)findViewById(R.id.address_container);
        tradeTv=(TextView)findViewById(R.id.trade_tv);
        likeContainer=(CustomViewGroup)findViewById(R.id.like_container);
        jobTv=(TextView)findViewById(R.id.job_tv);
        familyContainer=(CustomViewGroup)findViewById(R.id.family_container);
        personTv=(TextView)findViewById(R.id.person_tv);
        experienceTv=(TextView)findViewById(R.id.experience_tv);
        eduTv=(TextView)findViewById(R.id.edu_tv);
        gzTradeContainer=(CustomViewGroup)findViewById(R.id.gz_trade_container);
        userNation=(TextView)findViewById(R.id.user_nation);
        addressTip=(TextView)findViewById(R.id.address_tip);
        likeTip=(TextView)findViewById(R.id.like_tip);
        tradeTip=(TextView)findViewById(R.id.trade_tip);
        familyTip=(TextView)findViewById(R.id.family_tip);
        myTradeTip=(TextView)findViewById(R.id.my_trade_tip);
        nationTip=(TextView)findViewById(R.id.nation_tip);
        myVisitor = (RelativeLayout) findViewById(R.id.my_visitor);
		myNeedLayout = (RelativeLayout) findViewById(R.id.my_need_layout);
		myGroup = (RelativeLayout) findViewById(R.id.my_group);
		myAddActivity = (RelativeLayout) findViewById(R.id.my_add_activity);
		myReleaseActivity = (RelativeLayout) findViewById(R.id.my_release_activity);
        // Three-way setup: own profile shows only edit; a non-contact shows add-friend, or agree
        // and refuse when addOrRefuse is set; a contact shows chat. For example, with addOrRefuse
        // true and a stranger, add, edit, chat and share are hidden and agree and refuse appear.
        if(userNameIntent.equals(userInfoModelSP.getMobile_phone())){
		editDataBtn.setVisibility(View.VISIBLE);
		toChatBtn.setVisibility(View.GONE);
		addFriendBtn.setVisibility(View.GONE);
	} else if (notMyFriend(userNameIntent)) { 
		addFriendBtn.setVisibility(View.VISIBLE);
		editDataBtn.setVisibility(View.GONE);
		toChatBtn.setVisibility(View.GONE);
		if (addOrRefuse) { 
			cardSharedBtn.setVisibility(View.GONE);
			addFriendBtn.setVisibility(View.GONE);
			agrrenBtn.setVisibility(View.VISIBLE);
			refuseBtn.setVisibility(View.VISIBLE);
			editDataBtn.setVisibility(View.GONE);
		}

	} else {
		toChatBtn.setVisibility(View.VISIBLE);
		editDataBtn.setVisibility(View.GONE);
		addFriendBtn.setVisibility(View.GONE);
		
	}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void setUserData(UserInfoModel userInfoModel) {
		// The follow pair applies only to other people: has_relation1 "0" shows follow, "1" shows
		// unfollow, and any other value leaves the layout's visibility unchanged; the field must
		// be non-null here.
		if(!userNameIntent.equals(userInfoModelSP.getMobile_phone())){	
		if(userInfoModel.getHas_relation1().equals("0")){
		     followBtn.setVisibility(View.VISIBLE);
		     cancelFollowBtn.setVisibility(View.GONE);
		}else if(userInfoModel.getHas_relation1().equals("1")){   
		    followBtn.setVisibility(View.GONE);
		     cancelFollowBtn.setVisibility(View.VISIBLE);
		}
		}
		myContactsList.clear();
		contactsContainer.removeAllViews();
		// Only non-empty phone and email become lines, each with a label prefix; the phone label
		// text is later matched exactly by onClickListener.
		if (!StringUtils.isNullOrEmpty(userInfoModel.getHome_phone())) {
			myContactsList.add("电话:" + userInfoModel.getHome_phone());
		}
		if (!StringUtils.isNullOrEmpty(userInfoModel.getEmail())) {
			myContactsList.add("邮箱:" + userInfoModel.getEmail());
		}

		userName.setText(userInfoModel.getReal_name());
		titleName.setText(userInfoModel.getReal_name());
		
		if (!StringUtils.isNullOrEmpty(userInfoModel.getPosition())) {
			userPosition.setVisibility(View.VISIBLE);
			userPosition.setText(userInfoModel.getPosition());
		}else{
			userPosition.setVisibility(View.GONE);
		}
		// The profile stores an image path relative to the server host, so the host is prefixed
		// here.
		BitmapManager.loadImage(
				UserDetailActivity.this,
				Urls.SERVER_HOST + userInfoModel.getUser_img(),
				userImg, R.drawable.user_img,
				R.drawable.user_default_bg, false);
		// After the lines are added, setContainerListener tags each TextView with its own text and
		// wires the phone dialog.
		StringUtils.addTextViewToMobile(this, myContactsList,
				contactsContainer, "", 14);
		setContainerListener(contactsContainer);
		
		// Empty or null introduction and experience are shown as "无".
		userIntroducetv.setText(StringUtils.isNullOrEmpty(userInfoModel.getIntroduction())?"无":userInfoModel.getIntroduction());
		experienceTv.setText(StringUtils.isNullOrEmpty(userInfoModel.getExperience())?"无":userInfoModel.getExperience());
		// All tag containers are emptied before repopulating so repeated loads do not stack old
		// tags.
		addressContainer.removeAllViews();
		likeContainer.removeAllViews();
		gzTradeContainer.removeAllViews();
		familyContainer.removeAllViews();
		/**
		 * 地址相关
		 */
		if(userInfoModel.getHometown().size() == 0 && userInfoModel.getResidence().size() == 0
				&& userInfoModel.getOften_to_pace().size() == 0){
			addressTip.setVisibility(View.VISIBLE);
		}else{
			addressTip.setVisibility(View.GONE);
		}
		String strAds;
		// Only the first entry of each group gets a label prefix. For example, hometown [A (id 5),
		// B (id 7)] yields "出生地:A" with filter "hometown&id=5", then "B" with "hometown&id=7";
		// strAds is reused by all three loops.
		for (int i = 0; i < userInfoModel.getHometown().size(); i++) {
			UserInfoModel.RegionAddress vo=userInfoModel.getHometown().get(i);
			if(i==0){
				strAds = "出生地:"+vo.getRegion_name();
			}else{
				strAds = vo.getRegion_name();
			}
			StringUtils.addTextView4One(UserDetailActivity.this, addressContainer,
					"hometown&id="+vo.getRegion_id(), strAds, 14);
		}
	
		for (int i = 0; i < userInfoModel.getResidence().size(); i++) {
			UserInfoModel.RegionAddress vo=userInfoModel.getResidence().get(i);
			if(i==0){
				strAds = "现居地:"+vo.getRegion_name();
			}else{
				strAds = vo.getRegion_name();
			}
			StringUtils.addTextView4One(UserDetailActivity.this, addressContainer,
					"residence&id="+vo.getRegion_id(), strAds, 14);
		}
		for (int i = 0; i < userInfoModel.getOften_to_pace().size(); i++) {
			UserInfoModel.RegionAddress vo=userInfoModel.getOften_to_pace().get(i);
			if(i==0){
				strAds = "常来往:"+vo.getRegion_name();
			}else{
				strAds = vo.getRegion_name();
			}
			StringUtils.addTextView4One(UserDetailActivity.this, addressContainer,
					"often_to_pace&id="+vo.getRegion_id(), strAds, 14);
		}
		// Attaches the people-search listener to every TextView now in the address container.
		setContainerListener2(addressContainer);
		/**
		 * 工作单位及职务
		 */
		final String pos = StringUtils.isNullOrEmpty(userInfoModel.getPosition())?"":"\t\t"+userInfoModel.getPosition();
		jobTv.setText(StringUtils.isNullOrEmpty(userInfoModel.getCompany_info()+pos)?"无":userInfoModel.getCompany_info()+pos);
        /**
         * 兴趣爱好
         */
		if(userInfoModel.getInterest().size() == 0){
			likeTip.setVisibility(View.VISIBLE);
		}else{
			likeTip.setVisibility(View.GONE);
		}
		// Each interest becomes a tag whose filter string is "interest&id=<id>".
		for (int i = 0; i < userInfoModel.getInterest().size(); i++) {
			String textString = userInfoModel.getInterest().get(i).getContent();
			StringUtils.addTextView4One(UserDetailActivity.this, likeContainer,
					"interest&id="+userInfoModel.getInterest().get(i).getId(),  textString, 14);
		}
		
		setContainerListener2(likeContainer);
		/**
		 * 从事行业、关注行业
		 */
		if(StringUtils.isNullOrEmpty( userInfoModel.getProfession_name())){
			tradeTv.setVisibility(View.GONE);
			myTradeTip.setVisibility(View.VISIBLE);
		}else{
			myTradeTip.setVisibility(View.GONE);
			tradeTv.setVisibility(View.VISIBLE);
		}
		tradeTv.setText(userInfoModel.getProfession_name());
		tradeTv.setTextColor(Color.parseColor("#5CACEE"));
		// Opens the same people search as tag clicks, with filter "profession_id&id=<id>", the
		// name as value and byPeople 3.
		tradeTv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(UserDetailActivity.this, NearbyPeopleActivity.class);
				intent.putExtra("type", "profession_id"+"&id="+userInfoModel.getProfession_id());
				intent.putExtra("value", userInfoModel.getProfession_name());
				intent.putExtra("byPeople", 3);
				startActivity(intent);
			}
		});
		if(userInfoModel.getConcern_profession().size() == 0){
			tradeTip.setVisibility(View.VISIBLE);
		}else{
			tradeTip.setVisibility(View.GONE);
		}
		// Followed professions use the filter "concern_profession&id=<id>".
		for (int i = 0; i < userInfoModel.getConcern_profession().size(); i++) {
			String id = userInfoModel.getConcern_profession().get(i).getId();
			String textString = userInfoModel.getConcern_profession().get(i).getContent();
			StringUtils.addTextView4One(UserDetailActivity.this, gzTradeContainer,
					"concern_profession"+"&id="+id,  textString, 14);
		}
		setContainerListener2(gzTradeContainer);
		/**
		 * 家庭树
		 */
		if(StringUtils.isNullOrEmpty(userInfoModel.getFamily_tree())){
			familyContainer.setVisibility(View.GONE);
			familyTip.setVisibility(View.VISIBLE);
		}else{
			familyTip.setVisibility(View.GONE);
			familyContainer.setVisibility(View.VISIBLE);
		}
		// Splits the tree into one-character items: the loop adds every character but the last,
		// and substring(j) adds the remainder. For "ABC" the loop adds "A" and "B", ends with j =
		// 2, and substring(2) adds "C"; for an empty tree the loop does not run and a single empty
		// item is added.
		List<String> familyList= new ArrayList<String>();
		int j = 0;
		String familyTree = StringUtils.isNullOrEmpty(userInfoModel.getFamily_tree()) ? "" : userInfoModel.getFamily_tree();
		for ( j = 0; j < familyTree.length()-1; j++) {
			familyList.add(familyTree.substring(j, j+1));
		}
		familyList.add(familyTree.substring(j));
		// All family items share the filter type "family_tree".
		StringUtils.addTextView(UserDetailActivity.this, familyList,
				familyContainer, "family_tree", 14);
		setContainerListener2(familyContainer);
		
		personTv.setText(StringUtils.isNullOrEmpty(userInfoModel.getGeneration())?"无":userInfoModel.getGeneration());
		eduTv.setText(StringUtils.isNullOrEmpty(userInfoModel.getEducation())?"无":userInfoModel.getEducation());
		// Nation follows the same pattern as profession: a blue link when present, the placeholder
		// otherwise.
		if(StringUtils.isNullOrEmpty(userInfoModel.getNation_name())){
			nationTip.setVisibility(View.VISIBLE);
			userNation.setVisibility(View.GONE);
		}else{
			nationTip.setVisibility(View.GONE);
			userNation.setVisibility(View.VISIBLE);
		}
		userNation.setText(userInfoModel.getNation_name());
		userNation.setTextColor(Color.parseColor("#5CACEE"));
		// Opens people search filtered by "nation&id=<id>".
		userNation.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(UserDetailActivity.this, NearbyPeopleActivity.class);
				intent.putExtra("type", "nation"+"&id="+userInfoModel.getNation_id());
				intent.putExtra("value", userInfoModel.getNation_name());
				intent.putExtra("byPeople", 3);
				startActivity(intent);
				
			}
		});
	}
	
	private void initEvent() {
		// The two tab headers use ClickEvent; every other view routes to this activity's onClick.
		myData.setOnClickListener(new ClickEvent());
		myTrends.setOnClickListener(new ClickEvent());
		editDataBtn.setOnClickListener(this);
		addFriendBtn.setOnClickListener(this);
		toChatBtn.setOnClickListener(this);
		cardSharedBtn.setOnClickListener(this);
		refuseBtn.setOnClickListener(this);
		agrrenBtn.setOnClickListener(this);
		followBtn.setOnClickListener(this);
		cancelFollowBtn.setOnClickListener(this);
		myNeedLayout.setOnClickListener(this);
		myAddActivity.setOnClickListener(this);
		myReleaseActivity.setOnClickListener(this);
		myGroup.setOnClickListener(this);
		myVisitor.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches by view id; after any case, setTextColor re-applies the highlight of the
		// current tab.
		switch (v.getId()) {
			case R.id.follow_btn:
				// A null type means follow; "cancel" means unfollow.
				attention(null);
				break;
			case R.id.cancel_follow_btn:
				attention("cancel");
				break;	
			case R.id.edit_data_btn:
				Intent editUserDataIntent=new Intent(UserDetailActivity.this,EditUserDataActivity.class);
				// Passes the loaded profile, which is still null if no load has succeeded yet.
				editUserDataIntent.putExtra("userInfoModels", userInfoModel);
				// The result comes back through onActivityResult with UPDATE_REQUEST_CODE.
				startActivityForResult(editUserDataIntent, UPDATE_REQUEST_CODE);
				break;
			case R.id.add_friend_btn:
				addContact();
				break;
			case R.id.agrren_btn:
				agrren();
				break;
			case R.id.to_chat_btn:
		        startActivity(new Intent(UserDetailActivity.this,
				ChatActivity.class).putExtra("userId", userNameIntent)  // userName
				.putExtra("titleName", realNameIntent));
				break;
			case R.id.card_shared_btn:
				openShared();
				break;
			case R.id.refuse_btn:
				// Refusal runs on a background thread and the screen closes without waiting for
				// its outcome.
				refuseContacts();
				finish();
				break;
			case R.id.my_visitor:   //我的访客
				Intent myVisitorsIntent = new Intent(UserDetailActivity.this,MyVisitorsActivity.class);
				myVisitorsIntent.putExtra("user_id", user_id);
				startActivity(myVisitorsIntent);
				break;	
			case R.id.my_need_layout:
				Intent myNeedIntent = new Intent(UserDetailActivity.this,NeedListActivity.class);
				myNeedIntent.putExtra("showTitle","发布的求助");
				myNeedIntent.putExtra("user_id",user_id);
			    myNeedIntent.putExtra("isMyNeed",true);
				myNeedIntent.putExtra("myboolean",true);
				// switch_view is 2 when viewing one's own requests and 3 otherwise; user_id must
				// already be set, either from the intent or from the loaded profile.
				if(user_id.equals(userInfoModelSP.getUser_id())){
				myNeedIntent.putExtra("switch_view",2);
				}else{
				myNeedIntent.putExtra("switch_view",3);
				}
				startActivity(myNeedIntent);
				break;
			case R.id.my_add_activity:    //参加的活动
				Intent addActivitiesIntent = new Intent(UserDetailActivity.this,ActivitiesActivity.class);
    			addActivitiesIntent.putExtra("titleName", "参加的活动");
                addActivitiesIntent.putExtra("isShow", true);
    			addActivitiesIntent.putExtra("my_release", 2);
    			addActivitiesIntent.putExtra("user_id", user_id);
    			startActivity(addActivitiesIntent);
				break;     
			case R.id.my_release_activity:    //发起的活动
    			Intent myActivitiesIntent = new Intent(UserDetailActivity.this,ActivitiesActivity.class);
    			myActivitiesIntent.putExtra("titleName", "发起的活动");
    			myActivitiesIntent.putExtra("my_release", 1);
    			myActivitiesIntent.putExtra("isShow", true);
    			myActivitiesIntent.putExtra("user_id", user_id);
    			startActivity(myActivitiesIntent);
				break;
			case R.id.my_group:   //加入的宗亲圈
    		    Intent groupIntent=new Intent(UserDetailActivity.this,MyGroupActivity.class);
    		    groupIntent.putExtra("mobile_phone",userNameIntent);
    		    // current_user is added only when viewing one's own groups.
    		    if(userNameIntent.equals(userInfoModelSP.getMobile_phone())){
    		    groupIntent.putExtra("current_user", true);
    		    }
    		    groupIntent.putExtra("listGroup", false);
    		    groupIntent.putExtra("titleName", "加入的宗亲圈");
    			startActivity(groupIntent);
    			break;
			
			default:
				break;
		}
		setTextColor();
	}

	/**
	 * Only turns the current tab's highlight on; clearing the other tab is left to resetTextColor.
	 */
	private void setTextColor() {
		switch (nType) {
		case 1:
			myData.setTextColor(Color.parseColor("#18c6ff"));
			myDataImg.setVisibility(View.VISIBLE);
			break;
		case 2:
			myTrends.setTextColor(Color.parseColor("#18c6ff"));
			myTrendsImg.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds a share link: the query "…?type=mpfx&user_id=<id>&zqh=zqh" is Base64-encoded into the
	 * t parameter of the same page, so user 42 gives "…?t=" plus the encoding of "…user_id=42…".
	 */
	private void openShared() {
		ClanApplication application = (ClanApplication) getApplication();
		String query=StringConfig.COMMON_INFO_HTML + "?"+"type=mpfx&"+
		               "user_id="+userInfoModel.getUser_id()+"&zqh=zqh";
		String shareUrl=StringConfig.COMMON_INFO_HTML + "?t="+EncryptUtil.encryptBASE64(query);
		application.share(this, "", shareUrl,
				"嗨，同姓的你：我是"+userInfoModel.getReal_name()+"，我正在使用我们家族的宗亲汇，在这儿结交同宗好友，建立家族人脉，是一件快乐而神奇的事情。诚邀你来宗亲汇，找宗亲，享互助，宗亲汇聚，天下一家（"+shareUrl+"）",Urls.SERVER_HOST + "res/images/logo.png");
	}
	
	private void resetTextColor() {
		myData.setTextColor(Color.parseColor("#000000"));
		myTrends.setTextColor(Color.parseColor("#000000"));
		myDataImg.setVisibility(View.GONE);
		myTrendsImg.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {   // 编辑个人资料  成功后 
		super.onActivityResult(requestCode, resultCode, data);
		// After a successful edit, switch back to the data tab and fetch the updated profile.
		if(resultCode == RESULT_OK && requestCode == UPDATE_REQUEST_CODE){
			// performClick runs ClickEvent, so the tab state and panels update as if tapped.
			myData.performClick();  // 模拟点击事件
			loadUserData();
		}
	}

	/**
	 * Returns true only when the name is absent from the contact list; a contact returns false,
	 * and a blacklisted contact also opens an alert explaining the block.
	 */
	private boolean notMyFriend(String userName) {
		if (ClanApplication.getInstance().getContactList().containsKey(userName)) {
			// 已是好友时检查是否在黑名单中(本地保存的黑名单，不在UI线程上访问服务器)
			List<String> usernames = EMContactManager.getInstance().getBlackListUsernames();
			if (usernames.contains(userName)) {
				startActivity(new Intent(UserDetailActivity.this,
						AlertDialog.class).putExtra("msg",
						"此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
				return false;
			}
			return false;
		}
		return true;
	}

	public void addContact() {
		// Refuses self-adds and existing contacts (with a different message when blacklisted);
		// only otherwise builds the request dialog.
		if (ClanApplication.getInstance().getUserName().equals(userNameIntent)) {
			startActivity(new Intent(UserDetailActivity.this,
					AlertDialog.class).putExtra("msg", getString(R.string.not_add_myself)));
			return;
		}
		if (ClanApplication.getInstance().getContactList()
				.containsKey(userNameIntent)) {
			
			// 好友已经被拉黑之后，判断处理
			List<String> blackList=EMContactManager.getInstance().getBlackListUsernames();
			if(blackList.contains(userNameIntent)){
				startActivity(new Intent(UserDetailActivity.this,
						AlertDialog.class).putExtra("msg",
						"此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
			}else{
			startActivity(new Intent(UserDetailActivity.this,
					AlertDialog.class).putExtra("msg", getString(R.string.This_user_is_already_your_friend)));
			}
			return;
		}
		
		// A new dialog is built on each call and kept in a field so the background callbacks can
		// dismiss it.
		View view = LayoutInflater.from(this).inflate(R.layout.add_friends_dialog, null);
		addFriendDialog = new BaseDialog(this, view);
		final EditText toMessage = (EditText)view.findViewById(R.id.to_message);
		Button cancelBtn = (Button)view.findViewById(R.id.cancel_btn);
		Button sureBtn = (Button)view.findViewById(R.id.sure_btn);
		
		sureBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The contact request is sent off the UI thread; dismissal and the toast are
				// posted back, and a failure toast appends the exception message.
				new Thread(new Runnable() {
					public void run() {
						try {
							EMContactManager.getInstance().addContact(userNameIntent, toMessage.getText().toString());
							runOnUiThread(new Runnable() {
								public void run() {
									addFriendDialog.dismiss();
									Toast.makeText(getApplicationContext(),
											getResources().getString(R.string.send_successful), Toast.LENGTH_SHORT).show();
								}
							});
						} catch (final Exception e) {
							runOnUiThread(new Runnable() {
								public void run() {
									addFriendDialog.dismiss();
									Toast.makeText(getApplicationContext(),
											getResources().getString(R.string.Request_add_buddy_failure) + e.getMessage(), Toast.LENGTH_SHORT).show();
								}
							});
						}
					}
				}).start();
			}
		});
		// 取消添加好友
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addFriendDialog.dismiss();
			}
		});
		
		addFriendDialog.show();
	}
	
	private void refuseContacts() {
		// Refusal runs off the UI thread and both outcome toasts are posted back to it.
		new Thread(new Runnable() {
			public void run() {
				try {
					// 拒绝加为好友
					EMChatManager.getInstance().refuseInvitation(userNameIntent);
					runOnUiThread(new Runnable() {
						public void run() {
							DisplayUtils.toast(UserDetailActivity.this, "已拒绝");
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							DisplayUtils.toast(UserDetailActivity.this, "拒绝失败");
						}
					});
				}
			}
		}).start();
	}
	/**
	 * Accepts the invitation from the message's sender and reloads contacts and groups off the UI
	 * thread, then on the UI thread marks the message AGREED, stores it and switches the buttons
	 * to the contact layout.
	 */
	private void agrren(){
		new Thread(new Runnable() {
			public void run() {
				try {
					// 同意添加好友
					EMChatManager.getInstance().acceptInvitation(inviteMessage.getFrom());
					LoadUserListUtils.processContactsAndGroups(UserDetailActivity.this);
					runOnUiThread(new Runnable() {
						public void run() {
							inviteMessage.setStatus(InviteMessage.InviteMesageStatus.AGREED);
							//更新db
							ContentValues values = new ContentValues();
							// The status column stores the enum ordinal, so the order of
							// InviteMesageStatus values must stay stable for stored rows.
							values.put("status", inviteMessage.getStatus().ordinal());
							messgeDao.updateMessage(inviteMessage.getId(), values);		
							toChatBtn.setVisibility(View.VISIBLE);
							addFriendBtn.setVisibility(View.GONE);
							refuseBtn.setVisibility(View.GONE);
							cardSharedBtn.setVisibility(View.VISIBLE);
							agrrenBtn.setVisibility(View.GONE);
							DisplayUtils.toast(UserDetailActivity.this, "已同意!");
						}
					});
				} catch (Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							DisplayUtils.toast(UserDetailActivity.this, "同意失败!");
						}
						
					});
				}
			}
		}).start();
	}

	/**
	 * 获取用户信息
	 */
	public void loadUserData() {
		// Both callbacks hide this progress dialog, so it closes on success, server error and
		// network failure.
		DisplayUtils.showDialog(this);

		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		
		// user_id and mobile_phone are each sent only when non-empty; visitor_id is always the
		// signed-in user.
		if(!StringUtils.isNullOrEmpty(user_id)){
			nameValuePairs.add((new NameValuePair("user_id", user_id)));
		}
		if(!StringUtils.isNullOrEmpty(userNameIntent)){
			nameValuePairs.add((new NameValuePair("mobile_phone", userNameIntent)));
		}
		nameValuePairs.add(new NameValuePair("visitor_id",userInfoModelSP.getUser_id()));
		jsonService.getHttpJson(this, Urls.USER_DATA, nameValuePairs, null, new JSONCallBack() {
			
			@Override
			public void onSuccess(HttpResponseModel jsonModel) {
				DisplayUtils.hideDialog(UserDetailActivity.this);
				// Status "1" marks success; the data is parsed into UserInfoModel and user_id is
				// overwritten with the server's id, which attention and the list screens then use.
				if (jsonModel.getStatus().equals("1")) {
					Gson gson = GsonUtils.getInstance();
					Type type = new TypeToken<UserInfoModel>() {}.getType();
					userInfoModel = gson.fromJson(jsonModel.getData(), type);
					user_id = userInfoModel.getUser_id();
					setUserData(userInfoModel);
				}else{
					// Falls back to a generic message when the server gives none.
					DisplayUtils.toast(UserDetailActivity.this, StringUtils.isNullOrEmpty(jsonModel.getMsg())?"请求数据错误":jsonModel.getMsg());
				}
			}
			
			@Override
			public void onFail() {
				DisplayUtils.hideDialog(UserDetailActivity.this);
				DisplayUtils.toast(UserDetailActivity.this, "网络错误");
			}
		});
		
	}
	
	/**
	 * Tab switcher: hides both panels and clears both highlights, then shows the chosen tab's
	 * panel and records it in nType.
	 */
	class ClickEvent implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			userDataFirst.setVisibility(View.GONE);
			userDataSeccond.setVisibility(View.GONE);
			resetTextColor();
			switch (v.getId()) {
			case R.id.my_data:
				nType = 1;
				myData.setTextColor(Color.parseColor("#18c6ff"));
				myDataImg.setVisibility(View.VISIBLE);
				userDataFirst.setVisibility(View.VISIBLE);
				break;
			case R.id.my_trends:
				nType = 2;
				myTrends.setTextColor(Color.parseColor("#18c6ff"));
				myTrendsImg.setVisibility(View.VISIBLE);
				userDataSeccond.setVisibility(View.VISIBLE);
				break;

			default:
				break;
			}

		}

	}
	
	
	//自定义控件的点击事件
    public void setContainerListener(ViewGroup container){
    	// Each TextView is tagged with its own text, which onClickListener compares with the phone
    	// line, and its id is set to its position plus one.
    	textviews = StringUtils.findAllTextView(container);
        for (int i = 0; i < textviews.size(); i++) {
                TextView v = textviews.get(i);
                v.setOnClickListener(onClickListener);
                v.setTag(v.getText().toString());
                v.setId(i + 1);
        }
    }
    
	/**
	 * Only the phone line reacts: when the tag equals "电话:" plus the home phone, a confirm dialog
	 * opens and confirming starts an ACTION_CALL for that number; other lines such as email do
	 * nothing.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v instanceof TextView) {
				String keywords = (String) v.getTag();
				if(keywords.equals("电话:"+userInfoModel.getHome_phone())){
					android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(UserDetailActivity.this);
					builder.setTitle("提示");
					builder.setMessage(keywords);

					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+userInfoModel.getHome_phone()));
									startActivity(intent);
								}
							}
							);
					// The negative button needs no action, since the builder's buttons close the
					// dialog.
					builder.setNegativeButton("取消",new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					});
					builder.show();
				}
			}

		}
	};
	
	//自定义控件的点击事件
    public void setContainerListener2(ViewGroup container){
    	// Only attaches the click listener; the type each tag passes on comes from the tag the
    	// TextView already carries.
    	textviews2= StringUtils.findAllTextView(container);
        for (int i = 0; i < textviews2.size(); i++) {
                TextView v = textviews2.get(i);
                v.setOnClickListener(onClickListener2);
        }
    }
    
	/**
	 * Opens people search with the tapped view's tag as the filter type and its text as the value.
	 */
	private View.OnClickListener onClickListener2 = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v instanceof TextView) {
				String type = (String) v.getTag();
				String value = ((TextView)v).getText().toString();
				Intent intent = new Intent(UserDetailActivity.this, NearbyPeopleActivity.class);
				intent.putExtra("type", type);
				intent.putExtra("value", value);
				intent.putExtra("byPeople", 3);
				startActivity(intent);
			}

		}
	};
	
	
	/**
	 * Sends the signed-in user as user_id and the viewed user as auid; type is omitted for follow
	 * and "cancel" for unfollow.
	 */
	private void attention(final String type) {
		
		ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new NameValuePair("user_id",userInfoModelSP.getUser_id()));
		nameValuePairs.add(new NameValuePair("auid", user_id));
		if(!StringUtils.isNullOrEmpty(type)){
			nameValuePairs.add(new NameValuePair("type", type));
		}
		jsonService.getHttpJson(UserDetailActivity.this, Urls.ATTENTION,
				nameValuePairs, null, new JSONCallBack() {
					
					@Override
					public void onSuccess(HttpResponseModel jsonModel) {
						// Success is judged by the status text "true"; with no type the follow
						// succeeded, so the unfollow button is shown, and the reverse for cancel.
						if (String.valueOf(jsonModel.getStatus()).equals("true")) {
							if(StringUtils.isNullOrEmpty(type)){
								DisplayUtils.toast(UserDetailActivity.this, "关注成功");
								cancelFollowBtn.setVisibility(View.VISIBLE);
								followBtn.setVisibility(View.GONE);
							}else{
								DisplayUtils.toast(UserDetailActivity.this, "已取消关注");
								cancelFollowBtn.setVisibility(View.GONE);
								followBtn.setVisibility(View.VISIBLE);
							}
						}else{
							// On refusal the server's message is shown as is.
							DisplayUtils.toast(UserDetailActivity.this, jsonModel.getMsg());
						}
					}
					
					@Override
					public void onFail() {
						DisplayUtils.toast(UserDetailActivity.this, "网络错误");
					}
				});
		
	}
	
	@Override
	public void back(View v) {
		finish();
	}

}
