/*
 * Shows one help request fetched from the server by its id and lets the user comment, thank a
 * commenter, like, share or close it. onCreate reads the intent extras and the stored user, binds
 * views, starts the detail request, then wires listeners. The detail callback refills the image,
 * follower, reply and concern lists that the adapters share, then setDatas fills the header and
 * picks which controls show from the request status and switch_view. Comment, thank, share and
 * close each post to the server and broadcast an update action on success; a posted reply also
 * reloads the detail. reply_id is set by tapping a comment and cleared when the comment box
 * empties, and it ties the thank and close requests to one reply.
 */
package com.pelranex.clan.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranex.clan.config.StringConfig;
import com.pelranex.clan.config.Urls;
import com.pelranex.clan.ClanApplication;
import com.pelranex.clan.R;
import com.pelranex.clan.adapter.ConcernListAdapter;
import com.pelranex.clan.adapter.NeedCommentAdapter;
import com.pelranex.clan.adapter.NeedPeopleAdapter;
import com.pelranex.clan.domain.AppealsDetailModel;
import com.pelranex.clan.domain.AppealsDetailModel.appealsArray;
import com.pelranex.clan.domain.AppealsDetailModel.commentArray;
import com.pelranex.clan.domain.AppealsDetailModel.concernArray;
import com.pelranex.clan.domain.AppealsDetailModel.imgArray;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.BaseDialog;
import com.pelranex.clan.utils.BitmapManager;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.EncryptUtil;
import com.pelranex.clan.utils.GsonUtils;
import com.pelranex.clan.utils.SharedPreferenceManager;
import com.pelranex.clan.utils.StringUtils;
import com.pelranex.clan.view.CustomScrollView;
import com.pelranex.clan.view.ScrollViewAddListview;
import com.pelranex.clan.widget.ExpandGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

public class NeedDetailActivity extends BaseActivity implements OnClickListener {
	/**
	 * Request id from the launching intent; it is sent with every server call on this screen and
	 * passed on to the follower list screen.
	 */
	private String topic_id;
	private ExpandGridView grideView;
	private ExpandGridView grideView2;
	private NeedPeopleAdapter needPeopleAdapter;
	private Button switchBtn;// 关闭求助按钮
	private EditText needContentEt;
	private Button cancelBtn, confirmBtn;
	private BaseDialog dialog;
	private AppealsDetailModel detailModel;
	private EditText commentEt;// 评论文本框
	private Button commentBtn;// 评论按钮
	private ScrollViewAddListview commentListView;
	private NeedCommentAdapter needCommentAdapter;
	private TextView userNameTv;// 姓名
	private TextView jobTv;// 职位
	private TextView needTimeTv;// 需要时间
	private TextView appNumberTv;// 关注人数
	private TextView laudTv;// 点赞数量
	private TextView commentTv;// 评论数量
	private TextView sharedTv;
	private TextView contentTv;// 求助内容
	private LinearLayout appealsListLayout;// 关注的人布局
	private RelativeLayout commentListLayout;// 评论列表布局
	private LinearLayout conListLayout;// 帮忙列表布局
	/**
	 * These lists are shared with the adapters built in initView. loadData clears and refills them
	 * in place, so the adapters keep seeing the same instances and only need notifyDataSetChanged.
	 */
	private List<imgArray> imageList = new ArrayList<imgArray>();
	private List<appealsArray> appList = new ArrayList<appealsArray>();
	private List<commentArray> comList = new ArrayList<commentArray>();
	private List<concernArray> conList = new ArrayList<concernArray>();
	private LinearLayout imageWrapper;
	private JSONService jsonService = new JSONServiceImpl();
	/**
	 * Sent as the type parameter by sendLaud. The like click sets it to 2 before the call, and the
	 * success handler branches on it.
	 */
	private int type;
	private LinearLayout commentLayout;// 评论框
	private ImageView userImageImg;
	private UserInfoModel userModel;// 用户对象
	private RelativeLayout moreImgBtn;// 查看更多的按钮
	private String commentContent;// 评论内容
	private Button acknowledgeBtn;// 感谢按钮
	/**
	 * Empty or null means a plain comment. It is set when a comment row is tapped, cleared when
	 * the comment box becomes empty, and sent by both the thank request and closeNeed.
	 */
	private String reply_id;// 答谢的评论id
	private RelativeLayout sharedLayout;
	private CustomScrollView scrollView;
	private InputMethodManager manager;

	private String topContent;
	/**
	 * Display mode from the launching intent, -1 when absent. Value 2 locks the comment box; while
	 * the request is open, setDatas chooses between the comment bar and the close button from this
	 * value.
	 */
	private int switch_view;
	private TextView topContentTv;
	private String contentString;
	private LinearLayout daxieLayout;
	private TextView bbm_tv;// 悬赏积分
	/**
	 * Set true after a reply post succeeds and not reset anywhere here; the thank button reads it
	 * to decide whether to clear reply_id.
	 */
	private boolean DaXieSuccess = false;
	private TextView rewaredTv;// 悬赏分

	/**
	 * The order matters: initView reads switch_view from initIntentData, and loadData needs
	 * topic_id and userModel before it builds its request.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.need_detail_view);
		initIntentData();
		initView();
		loadData();
		initEvent();
	}

	private void initIntentData() {
		topic_id = getIntent().getStringExtra("topic_id");
		// The stored user's id goes with each request and is compared with the author's id to
		// decide which controls the owner gets.
		userModel = SharedPreferenceManager.getUserInfo(this);
		topContent = getIntent().getStringExtra("topContent");
		switch_view = getIntent().getIntExtra("switch_view", -1);
	}

	private void initView() {
		manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		grideView = (ExpandGridView) findViewById(R.id.grideview);
		// The adapters start with the empty shared lists. The grid adapters are attached only
		// after the detail loads, while the comment adapter is attached here.
		needPeopleAdapter = new NeedPeopleAdapter(this, appList);
		grideView2 = (ExpandGridView) findViewById(R.id.grideview2);
		concernListAdapter = new ConcernListAdapter(this, conList);

		switchBtn = (Button) findViewById(R.id.switch_btn);
		commentEt = (EditText) findViewById(R.id.comment_et);
		commentBtn = (Button) findViewById(R.id.comment_btn);
		commentListView = (ScrollViewAddListview) findViewById(R.id.comment_list);
		commentListView.setLoadEnable(false);
		// In mode 2 the user cannot type in or focus the comment box. The comment tap handler can
		// still fill it through code.
		if (switch_view == 2) {
			commentEt.setEnabled(false);
			commentEt.setFocusable(false);
		}
		needCommentAdapter = new NeedCommentAdapter(this, comList);
		commentListView.setAdapter(needCommentAdapter);

		userNameTv = (TextView) findViewById(R.id.user_name_tv);
		jobTv = (TextView) findViewById(R.id.job_tv);
		needTimeTv = (TextView) findViewById(R.id.need_time_tv);
		appNumberTv = (TextView) findViewById(R.id.app_number_tv);
		laudTv = (TextView) findViewById(R.id.laud_tv);
		commentTv = (TextView) findViewById(R.id.comment_tv);
		sharedTv = (TextView) findViewById(R.id.shared_tv);
		contentTv = (TextView) findViewById(R.id.content_tv);
		appealsListLayout = (LinearLayout) findViewById(R.id.appeals_list_layout);
		commentListLayout = (RelativeLayout) findViewById(R.id.comment_list_layout);
		conListLayout = (LinearLayout) findViewById(R.id.con_list_layout);
		imageWrapper = (LinearLayout) findViewById(R.id.image_wapper_layout);
		commentLayout = (LinearLayout) findViewById(R.id.comment_layout);
		userImageImg = (ImageView) findViewById(R.id.user_img);
		moreImgBtn = (RelativeLayout) findViewById(R.id.more_img_btn);
		acknowledgeBtn = (Button) findViewById(R.id.acknowledge_btn);
		sharedLayout = (RelativeLayout) findViewById(R.id.shared_layout);
		// 滚动布局
		scrollView = (CustomScrollView) findViewById(R.id.scrollView);
		topContentTv = (TextView) findViewById(R.id.top_content_tv);
		// 帮写布局
		daxieLayout = (LinearLayout) findViewById(R.id.daxie_layout);
		// 悬赏积分
		bbm_tv = (TextView) findViewById(R.id.bbm_tv);
		// 悬赏分
		rewaredTv = (TextView) findViewById(R.id.rewared_tv);
	}

	/**
	 * Sections for followers, helpers and replies are only made visible when their list is
	 * non-empty and are never hidden here, so after a reload a section stays shown once it has
	 * appeared.
	 */
	private void setDatas(AppealsDetailModel detailModel) {
		if (detailModel.getAppeals_list().size() > 0) {
			appealsListLayout.setVisibility(View.VISIBLE);// 关注的人
			// The more button shows only above five followers: 6 shows it, 5 does not.
			if (detailModel.getAppeals_list().size() > 5) {
				moreImgBtn.setVisibility(View.VISIBLE);
			}
		}// 显示已经关注的人
		if (detailModel.getConcern_list().size() > 0) {
			conListLayout.setVisibility(View.VISIBLE);// 帮忙的人
		}
		if (detailModel.getReply_list().size() > 0) {
			commentListLayout.setVisibility(View.VISIBLE);
		}
		bbm_tv.setVisibility(View.VISIBLE);
		commentTv.setText(detailModel.getReply_num()+"");
		// addImage works from imageList, which loadData has already refilled before it calls this
		// method.
		addImage(imageList);
		// A favourite flag of "1" swaps the left icon of the like label to the selected drawable.
		if (detailModel.getIs_fav().equals("1")) {
			DisplayUtils.setTextImageLeft(this, laudTv, R.drawable.icon_discuss_selector);
		}
		// Every case except mode 1 on an open request hides the comment bar and drops the scroll
		// view's bottom margin, so the content reaches the bottom of the screen.
		if (detailModel.getStatus().equals("1")) {
			//此时表示求助正在进行中
			switch (switch_view) {
			case 1:
				commentLayout.setVisibility(View.VISIBLE);// 显示评论布局
				if (detailModel.getUser_id().equals(userModel.getUser_id())) {
					switchBtn.setVisibility(View.VISIBLE);// 需要发布者才能关闭求助
				} else {
					switchBtn.setVisibility(View.GONE);
				}
				break;

			case 2:
				commentLayout.setVisibility(View.GONE);// 不显示评论布局
				// Mode 2 shows the close button without checking whether the current user is the
				// author, unlike mode 1.
				switchBtn.setVisibility(View.VISIBLE);
				setScrollViewHeight();
				break;
			case 3:
				commentLayout.setVisibility(View.GONE);// 不显示评论布局
				switchBtn.setVisibility(View.GONE);
				setScrollViewHeight();
				break;
			default:
				commentLayout.setVisibility(View.GONE);// 不显示评论布局
				switchBtn.setVisibility(View.GONE);
				setScrollViewHeight();
				break;
			}
		} else {
			//此时表示求助已经结束
			commentLayout.setVisibility(View.GONE);// 不显示评论布局
			switchBtn.setVisibility(View.GONE);
			setScrollViewHeight();
		}

		userNameTv.setText(detailModel.getUser_name());
		if (!StringUtils.isNullOrEmpty(detailModel.getPosition())) {
			jobTv.setText("职位：" + detailModel.getPosition());
		}
		needTimeTv.setText("时间：" + StringUtils.subTime(detailModel.getTime()));
		appNumberTv.setText("关注:" + detailModel.getConcern_num());
		laudTv.setText("\t" + detailModel.getFavour_num());
		sharedTv.setText("分享:" + detailModel.getRetweeted_num());
		contentTv.setText(detailModel.getContent());

		// The avatar URL is the server host followed by the relative path the server returns; the
		// two drawables are passed to loadImage as its placeholder images.
		BitmapManager.loadImage(this, Urls.SERVER_HOST + detailModel.getUser_img(), userImageImg, R.drawable.user_img, R.drawable.user_default_bg, true);
		// 传递过来的帮写内容
		if (!StringUtils.isNullOrEmpty(topContent)) {
			daxieLayout.setVisibility(View.VISIBLE);
			topContentTv.setText(topContent);
		} else {
			if (!StringUtils.isNullOrEmpty(detailModel.getShow_word())) {
				daxieLayout.setVisibility(View.VISIBLE);
				topContentTv.setText(detailModel.getShow_word());
			}
		}
		// 悬赏分
		if (!StringUtils.isNullOrEmpty(detailModel.getReward())) {
			rewaredTv.setVisibility(View.VISIBLE);
			rewaredTv.setText("赏" + detailModel.getReward());
		}else{
			rewaredTv.setVisibility(View.GONE);
		}

	}

	/**
	 * 去掉CustomScrollView的底部边距
	 */
	private void setScrollViewHeight() {
		// The cast requires the scroll view's parent to be a FrameLayout; any other parent type in
		// the layout would throw ClassCastException here.
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
		lp.bottomMargin = 0;
		scrollView.setLayoutParams(lp);
	}

	/**
	 * Clicks on the like label, buttons, share area, avatar and more button all go to this
	 * activity's onClick. The grid, the comment list and the text watcher get their own listeners.
	 */
	private void initEvent() {
		laudTv.setOnClickListener(this);
		commentBtn.setOnClickListener(this);
		switchBtn.setOnClickListener(this);
		sharedLayout.setOnClickListener(this);
		grideView.setOnItemClickListener(new OnItemClickListener() {

			// Opens the profile of the follower at the tapped position. appList is the same list
			// the adapter shows, so the positions match.
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				Intent userDetailIntent = new Intent(NeedDetailActivity.this, UserDetailActivity.class);
				userDetailIntent.putExtra("user_id", appList.get(position).getId());
				userDetailIntent.putExtra("userName", appList.get(position).getMobile_phone());
				userDetailIntent.putExtra("titleName", appList.get(position).getReal_name());
				userDetailIntent.putExtra("addOrRefuse", false);
				startActivity(userDetailIntent);
			}

		});
		commentListView.setOnItemClickListener(new OnItemClickListener() {

			// Outside mode 2, tapping your own comment is refused. Otherwise, a request with
			// status "2" only hides the keyboard; any other status prefills "@name:", records that
			// reply's id, moves the cursor to the end and opens the keyboard.
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
				commentArray commentInfo = comList.get(position);
				if (switch_view != 2 && commentInfo.getUser_id().equals(userModel.getUser_id())) {
					DisplayUtils.toast(NeedDetailActivity.this, "不能对自己答谢或帮助!");
				} else {
					if (detailModel.getStatus().equals("2")) {
						hideKeyboard();// 隐藏键盘
					} else {
						commentEt.setText("@" + commentInfo.getReal_name() + ":");// @用户名称
						reply_id = commentInfo.getId();
						commentEt.requestFocus();
						commentEt.setSelection(commentEt.getText().toString().length());
						manager.showSoftInput(commentEt, 0);
					}
				}

			}

		});
		commentEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			// Only a fully empty box drops reply_id. Deleting just part of the "@name:" prefix
			// keeps the reply target, and the next thank still goes to it.
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() == 0) {
					reply_id = "";
				}
			}
		});
		userImageImg.setOnClickListener(this);
		moreImgBtn.setOnClickListener(this);
		acknowledgeBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		// The comment text is read and trimmed before every click, whatever view was clicked, for
		// use by the comment and thank cases.
		commentContent = commentEt.getText().toString().trim();
		switch (v.getId()) {
		case R.id.user_img:
			Intent userDetailIntent = new Intent(this, UserDetailActivity.class);
			userDetailIntent.putExtra("user_id", detailModel.getUser_id());
			userDetailIntent.putExtra("userName", detailModel.getMobile_phone());
			userDetailIntent.putExtra("titleName", detailModel.getReal_name());
			userDetailIntent.putExtra("addOrRefuse", false);
			startActivity(userDetailIntent);
			break;
		case R.id.more_img_btn:
			Intent intent1 = new Intent(this, MorePeopleActivity.class);
			intent1.putExtra("title_name", "关注的人");
			intent1.putExtra("topic_id", topic_id);
			startActivity(intent1);
			break;
		case R.id.comment_btn:
			// Passing null makes this a plain comment even if a row was tapped earlier.
			sendAppealsReply(null, commentContent);
			break;
		case R.id.shared_layout:
			sharedNum();
			break;
		case R.id.laud_tv:// 评论点赞或者关注
			type = 2;
			sendLaud();
			break;
		case R.id.switch_btn:// 关闭请求
			// A new dialog is built on each tap. The dialog field keeps the latest one so that
			// closeNeed's callbacks can dismiss it.
			View view = LayoutInflater.from(this).inflate(R.layout.close_need_view, null);
			dialog = new BaseDialog(this, view);
			needContentEt = (EditText) view.findViewById(R.id.content_et);
			cancelBtn = (Button) view.findViewById(R.id.cancel_btn);
			confirmBtn = (Button) view.findViewById(R.id.confirm_btn);
			cancelBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			confirmBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					contentString = needContentEt.getText().toString().trim();
					closeNeed(contentString);
				}
			});
			dialog.show();
			break;
		case R.id.acknowledge_btn:
			// The user must tap a comment row first so that reply_id names the reply being
			// thanked.
			if (StringUtils.isNullOrEmpty(reply_id)) {
				DisplayUtils.toast(this, "请选择要答谢的人");
			} else {
				sendAppealsReply(reply_id, commentContent);
				if(DaXieSuccess){
					reply_id = "";
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 分享
	 */
	private void openShared() {
		// The query string carries the page type, topic id and user id. The whole URL is
		// Base64-encoded into a single t parameter of the same page, and that URL goes into both
		// the link and the share text.
		ClanApplication application = (ClanApplication) getApplication();
		String encode = StringConfig.COMMON_INFO_HTML + "?type=hzxq&id=" + topic_id + "&user_id=" + userModel.getUser_id() + "&zqh=zqh";
		String encodeUrl = EncryptUtil.encryptBASE64(encode);
		String urls = StringConfig.COMMON_INFO_HTML + "?t=" + encodeUrl;
		application.share(this, "", urls, "我正在使用我们家族的宗亲APP。狂按（" + urls + "）即可通过手机下载，加入我们的宗亲会。", Urls.SERVER_HOST + "res/images/logo.png");
	}

	/**
	 * Shows the progress dialog and posts topic_id and user_id. Both callbacks hide the dialog
	 * first, so it never stays on screen after a reply or a network failure.
	 */
	private void loadData() {
		DisplayUtils.showDialog(this);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("topic_id", topic_id));
		pairs.add(new NameValuePair("user_id", userModel.getUser_id()));
		jsonService.getHttpJson(this, Urls.NEED_DETAIL, pairs, null, new JSONCallBack() {

			@Override
			public void onSuccess(HttpResponseModel jsonModel) {
				DisplayUtils.hideDialog(NeedDetailActivity.this);
				if (jsonModel.getStatus().equals("1")) {
					Gson gson = GsonUtils.getInstance();
					Type Type = new TypeToken<AppealsDetailModel>() {
					}.getType();
					detailModel = gson.fromJson(jsonModel.getData(), Type);
					// The author gets the thank button and a hint and no comment button. Everyone
					// else gets the comment button and a comment list that lets its rows take
					// focus.
					if (detailModel.getUser_id().equals(userModel.getUser_id())) {
						acknowledgeBtn.setVisibility(View.VISIBLE);
						commentEt.setHint("请点击帮助人的姓名答谢:");
						commentEt.setHighlightColor(Color.parseColor("#acacac"));
						commentBtn.setVisibility(View.GONE);
					} else {
						acknowledgeBtn.setVisibility(View.GONE);
						commentListView.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
						commentBtn.setVisibility(View.VISIBLE);
					}
					// Each list is cleared, then refilled only when the response list is non-null
					// and non-empty, so a missing list leaves the section empty rather than stale.
					imageList.clear();
					if (detailModel.getImg_list() != null && detailModel.getImg_list().size() > 0) {
						imageList.addAll(detailModel.getImg_list());
					}
					appList.clear();
					if (detailModel.getAppeals_list() != null && detailModel.getAppeals_list().size() > 0) {
						appList.addAll(detailModel.getAppeals_list());
					}
					comList.clear();
					if (detailModel.getReply_list() != null && detailModel.getReply_list().size() > 0) {
						comList.addAll(detailModel.getReply_list());
					}
					conList.clear();
					if (detailModel.getConcern_list() != null && detailModel.getConcern_list().size() > 0) {
						conList.addAll(detailModel.getConcern_list());
					}

					// The grid adapters are attached here instead of in initView and are set again
					// on every reload.
					grideView.setAdapter(needPeopleAdapter);
					grideView2.setAdapter(concernListAdapter);

					needPeopleAdapter.notifyDataSetChanged();
					concernListAdapter.notifyDataSetChanged();
					needCommentAdapter.notifyDataSetChanged();

					// setDatas runs last so that addImage and the visibility checks see the
					// refilled lists.
					setDatas(detailModel);
				} else {
					// A status other than "1" only shows a toast; the views and lists stay as they
					// were.
					DisplayUtils.toast(NeedDetailActivity.this, "请求数据错误!");
				}
			}

			@Override
			public void onFail() {
				DisplayUtils.hideDialog(NeedDetailActivity.this);
				DisplayUtils.toast(NeedDetailActivity.this, "网络错误!");
			}
		});
	}

	/**
	 * @param commentContent
	 *            评论内容
	 */
	private void sendAppealsReply(String reply_id, String commentContent) {
		// With a reply_id, the text after the first colon must be non-empty: "@name:" is rejected,
		// while "@name: thanks" passes and is sent whole. If there is no colon, indexOf returns -1
		// and the whole text is checked. Without a reply_id, the whole text must be non-empty.
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		System.out.println("reply_id = " + reply_id);

		if (!StringUtils.isNullOrEmpty(reply_id)) {

			String content = commentContent.substring(commentContent.indexOf(":") + 1).trim();
			if (StringUtils.isNullOrEmpty(content)) {
				DisplayUtils.toast(this, "答谢内容不能为空!");
				commentEt.requestFocus();
				return;
			}
			pairs.add(new NameValuePair("reply_id", reply_id));
			pairs.add(new NameValuePair("content", commentContent));

		} else {
			if (StringUtils.isNullOrEmpty(commentContent)) {
				DisplayUtils.toast(this, "帮助内容不能为空!");
				commentEt.requestFocus();
				return;
			}
			pairs.add(new NameValuePair("content", commentContent));
		}

		pairs.add(new NameValuePair("topic_id", topic_id));
		pairs.add(new NameValuePair("user_id", userModel.getUser_id()));
		// Type 1 marks a reply; sharedNum sends type 2 to the same endpoint.
		pairs.add(new NameValuePair("type", String.valueOf(1)));
		DisplayUtils.showDialog(this);
		jsonService.getHttpJson(this, Urls.SEND_APPEALS_REPLY, pairs, null, new JSONCallBack() {

			@Override
			public void onSuccess(HttpResponseModel jsonModel) {
				DisplayUtils.hideDialog(NeedDetailActivity.this);
				if (jsonModel.getStatus().equals("1")) {
					DisplayUtils.toast(NeedDetailActivity.this, jsonModel.getMsg());
					Intent intent = new Intent();
					// Other screens listening for this action can refresh; then the detail is
					// reloaded to pick up the new reply.
					intent.setAction("update_need_detail_daxie");
					sendBroadcast(intent);
					/** 重新刷新数据 */
					loadData();
					commentListLayout.setVisibility(View.VISIBLE);
					// Emptying the box fires the text watcher, which clears reply_id, so the next
					// send starts as a plain comment.
					commentEt.setText("");
					DaXieSuccess = true;
				} else {
					DisplayUtils.toast(NeedDetailActivity.this, StringUtils.isNullOrEmpty(jsonModel.getMsg()) ? "请求数据错误" : jsonModel.getMsg());
				}
			}

			@Override
			public void onFail() {
				DisplayUtils.hideDialog(NeedDetailActivity.this);
				DisplayUtils.toast(NeedDetailActivity.this, "网络错误");
			}
		});
	}

	/**
	 * 添加图片
	 * 
	 * @param img
	 */
	private void addImage(List<imgArray> img) {
		// The size check uses imageList while the loop walks the argument; the only caller passes
		// imageList, so both are the same list. Old views are removed first so a reload does not
		// duplicate images.
		if (imageList.size() > 0) {
			imageWrapper.setVisibility(View.VISIBLE);
			imageWrapper.removeAllViews();
			for (int i = 0; i < img.size(); i++) {
				// info is captured per iteration, so each image's click opens the zoom screen with
				// its own URL.
				final imgArray info = img.get(i);
				ImageView imageView = new ImageView(this);
				BitmapManager.loadImage(this, Urls.SERVER_HOST + info.getFile(), imageView, R.drawable.user_img, R.drawable.user_default_bg, false);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) imageView.getLayoutParams();
				// A freshly created ImageView has no layout params yet, so new WRAP_CONTENT params
				// are made and then overwritten with the fixed size and margins.
				if (lp == null) {
					lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				}
				lp.width = 200;
				lp.height = 200;
				lp.leftMargin = 8;
				lp.rightMargin = 8;
				imageView.setLayoutParams(lp);
				imageView.setScaleType(ScaleType.CENTER_CROP);
				imageView.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(NeedDetailActivity.this, ZoonImageActivity.class);
						intent.putExtra("img_url", Urls.SERVER_HOST + info.getFile());
						startActivity(intent);
					}
				});
				imageWrapper.addView(imageView);
			}
		}
	}

	/**
	 * Assigned in initView and attached to the second grid after each successful load.
	 */
	private ConcernListAdapter concernListAdapter;

	/**
	 * type=2,求助点赞或者关注 type=3 查看更多的人
	 */
	private void sendLaud() {
		// On success with type 2, the label is set to the concern count from the last load plus
		// one: 3 concerns shows 4. Repeated taps therefore show the same number until a reload.
		// Status "2" shows the server message; other statuses show nothing.
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("topic_id", topic_id));
		pairs.add(new NameValuePair("user_id", userModel.getUser_id()));
		pairs.add(new NameValuePair("type", String.valueOf(type)));
		jsonService.getHttpJson(NeedDetailActivity.this, Urls.NEED_PRAISE, pairs, null, new JSONCallBack() {

			@Override
			public void onSuccess(HttpResponseModel jsonModel) {
				if (jsonModel.getStatus().equals("1")) {
					if (type == 2) {// 获得关注数量
						laudTv.setText("帮忙:" + (detailModel.getConcern_list().size() + 1));
						DisplayUtils.setTextImageLeft(NeedDetailActivity.this, laudTv, R.drawable.icon_discuss_selector);
					} else if (type == 3) {// 拿到最新关注的人
						needPeopleAdapter.notifyDataSetChanged();
					}
				} else if (jsonModel.getStatus().equals("2")) {
					DisplayUtils.toast(NeedDetailActivity.this, StringUtils.isNullOrEmpty(jsonModel.getMsg()) ? "请求数据错误" : jsonModel.getMsg());
				}
			}

			@Override
			public void onFail() {
				DisplayUtils.toast(NeedDetailActivity.this, "网络错误!");
			}
		});
	}

	/**
	 * 关闭请求
	 * 
	 * @param contentString
	 */
	private void closeNeed(String contentString) {
		// Empty closing text is refused and focus returns to the dialog field, which stays open.
		// The request sends reply_id as it stands, whether or not a comment was tapped.
		if (StringUtils.isNullOrEmpty(contentString)) {
			DisplayUtils.toast(this, "结束语不能为空!");
			needContentEt.requestFocus();
		} else {
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new NameValuePair("user_id", userModel.getUser_id()));
			pairs.add(new NameValuePair("topic_id", topic_id));
			pairs.add(new NameValuePair("reply_id", reply_id));
			pairs.add(new NameValuePair("content", contentString));
			jsonService.getHttpJson(NeedDetailActivity.this, Urls.CLOSE_NEED, pairs, null, new JSONCallBack() {

				@Override
				public void onSuccess(HttpResponseModel jsonModel) {
					// On success the close button is hidden, an update broadcast goes out, the
					// dialog is dismissed and the screen finishes. A server error keeps the dialog
					// open, while a network failure dismisses it.
					if (jsonModel.getStatus().equals("1")) {
						switchBtn.setVisibility(View.GONE);
						Intent intent = new Intent();
						intent.setAction("update_need_detail");
						sendBroadcast(intent);
						dialog.dismiss();
						finish();
					} else {
						DisplayUtils.toast(NeedDetailActivity.this, StringUtils.isNullOrEmpty(jsonModel.getMsg()) ? "请求数据错误" : jsonModel.getMsg());
					}
				}

				@Override
				public void onFail() {
					dialog.dismiss();
					DisplayUtils.toast(NeedDetailActivity.this, "网络错误");
				}
			});

		}
	}

	/**
	 * 分享
	 */
	private void sharedNum() {
		// The share is first recorded through the reply endpoint with type 2, and the share sheet
		// opens only after the server accepts it.
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("topic_id", topic_id));
		pairs.add(new NameValuePair("user_id", userModel.getUser_id()));
		pairs.add(new NameValuePair("type", 2 + ""));
		jsonService.getHttpJson(NeedDetailActivity.this, Urls.SEND_APPEALS_REPLY, pairs, null, new JSONCallBack() {

			@Override
			public void onSuccess(HttpResponseModel jsonModel) {
				if (jsonModel.getStatus().equals("1")) {
					Intent intent = new Intent();
					intent.setAction("update_need_detail_daxie");
					sendBroadcast(intent);
					openShared();
				} else {
					DisplayUtils.toast(NeedDetailActivity.this, StringUtils.isNullOrEmpty(jsonModel.getMsg()) ? "请求数据错误" : jsonModel.getMsg());
				}
			}

			@Override
			public void onFail() {
				DisplayUtils.toast(NeedDetailActivity.this, "网络错误");
			}
		});
	}

	@Override
	public void back(View view) {
		// The result is always RESULT_OK, however the screen was used, so the calling screen can
		// refresh on return.
		setResult(RESULT_OK);
		super.back(view);
	}

	/**
	 * 隐藏键盘
	 */
	private void hideKeyboard() {
		// hideSoftInputFromWindow needs a window token, so the keyboard is hidden only when a view
		// has focus and the window's soft input mode is not already the hidden state.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null) {
				manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
}
