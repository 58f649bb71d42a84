/*
 * Shows one clan activity's detail screen, combining the activity passed in by the launching
 * Intent with a server request for sign-ups, interested people and the current user's join state.
 * onCreate runs in a fixed order: read the Intent and stored user, bind views, start the request,
 * then attach listeners. The request's success callback fills the shared lists, sets which
 * sections and buttons are visible, and calls setViewData to fill the texts, web page and grid
 * adapters. Sign-up and cancel share one request method whose endpoint is chosen by the
 * enroll_cancel field; a successful change reloads the detail and sends a broadcast. Sharing and
 * inviting build a Base64-wrapped link and pass it to the application's share method.
 */
package com.pelranex.clan.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelranex.clan.config.StringConfig;
import com.pelranex.clan.config.Urls;
import com.pelranex.clan.ClanApplication;
import com.pelranex.clan.R;
import com.pelranex.clan.adapter.InterestNumberAdapter;
import com.pelranex.clan.adapter.JoinNumberAdapter;
import com.pelranex.clan.domain.ActivitiesListModel;
import com.pelranex.clan.domain.ActivityDetailModel;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.SurModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.BitmapManager;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.EncryptUtil;
import com.pelranex.clan.utils.GsonUtils;
import com.pelranex.clan.utils.SharedPreferenceManager;
import com.pelranex.clan.utils.StringUtils;
import com.pelranex.clan.view.CustomScrollView;
import com.pelranex.clan.widget.ExpandGridView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * Handles every button on the screen itself through onClick, dispatching on the clicked view's id.
 */
public class ActivitiesDetailActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Set only by a successful detail response in loadData; the ask-for button handler reads its
	 * is_join value.
	 */
	private ActivityDetailModel detailModel;
	private UserInfoModel infoModel;
	private JSONService jsonService = new JSONServiceImpl();
	/**
	 * Comes from the "activitisInfo" Intent extra and supplies the id, title, group and status
	 * used by every request, link and visibility rule here.
	 */
	private ActivitiesListModel activitiesListModel;
	private TextView titleTv, acTitle, acType, acTime, endTime, acAddress,
			acUser, acCost, addNumber, interestNumber;
	private WebView acContentWebView;
	private ImageView userImg;
	private Button shared2Btn, enrolling2Btn, cancleEnrolling2Btn, commentBtn,
			askForBtn, yaoqingBtn;
	private EditText commentEt;
	private RelativeLayout sharedBtn, moreImgBtn, moreInterestBtn,
			commentLayout;
	private LinearLayout buttonLayout;
	private ExpandGridView numberGridView, tasteGrideView;
	private LinearLayout enrollLayout, joinNumberTv, interestTv, commentTv,
			layout_wrap;
	private JoinNumberAdapter joinAdapter;
	private InterestNumberAdapter interestNumberAdapter;
	/**
	 * The grid adapters wrap these same list objects, so the lists are filled in place and the
	 * adapters are told to refresh rather than given new lists.
	 */
	private List<ActivityDetailModel.joinArray> joinList = new ArrayList<ActivityDetailModel.joinArray>();
	private List<ActivityDetailModel.followArray> followList = new ArrayList<ActivityDetailModel.followArray>();
	private TextView enrollingTv;
	/**
	 * 1 means sign up and 2 means cancel; onClick sets it just before calling enrollingAndCancel,
	 * which picks the endpoint from it. With 0 the url stays empty.
	 */
	private int enroll_cancel = 0;
	/**
	 * Starts true so the first response clears both lists; loadData resets it to false after
	 * clearing, and a successful sign-up change sets it true again so the reload replaces the
	 * lists. While it is false, a response appends to the lists already held.
	 */
	private boolean isRefresh = true;
	/**
	 * Captured from the comment box at the start of every click, so commentActivity and its
	 * callback read trimmed text.
	 */
	private String commentContent;
	private SurModel currentSurInfo;
	private CustomScrollView scrollview;

	@Override
	protected void onCreate(Bundle saveInstanceState) {
		super.onCreate(saveInstanceState);
		// Android requires window features to be requested before setContentView adds the content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activities_detail_view);
		// initIntentData and initView must run before loadData, because the request and its
		// callback read activitiesListModel, infoModel and the bound views.
		initIntentData();
		initView();
		loadData();
		initEvent();
	}

	private void initIntentData() {
		// The launching Intent must carry this extra; the next lines read it with no null check.
		activitiesListModel = (ActivitiesListModel) getIntent()
				.getSerializableExtra("activitisInfo");
		titleTv = (TextView) findViewById(R.id.title_tv);
		titleTv.setText(activitiesListModel.getTitle());
		// The stored logged-in user; its user id is sent with every request and built into the web
		// page and share links.
		infoModel = SharedPreferenceManager.getUserInfo(this);
	}

	@SuppressLint("NewApi")
	private void initView() {
		acTitle = (TextView) findViewById(R.id.ac_title);
		acType = (TextView) findViewById(R.id.ac_type);
		acTime = (TextView) findViewById(R.id.ac_time);
		endTime = (TextView) findViewById(R.id.end_time);
		acAddress = (TextView) findViewById(R.id.ac_address);
		acUser = (TextView) findViewById(R.id.ac_user);
		acCost = (TextView) findViewById(R.id.ac_cost);
		acContentWebView = (WebView) findViewById(R.id.ac_content);
		layout_wrap = (LinearLayout) findViewById(R.id.layout_wrap);
		// Wide viewport, overview mode and an initial scale of 100 together make the loaded page
		// fit the view's width; single-column layout reflows text into that width.
		WebSettings webSettings = acContentWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		acContentWebView.setInitialScale(100);
		webSettings.setDisplayZoomControls(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		numberGridView = (ExpandGridView) findViewById(R.id.number_gridview);
		tasteGrideView = (ExpandGridView) findViewById(R.id.taste_gridview);
		askForBtn = (Button) findViewById(R.id.ask_for_btn);
		enrollLayout = (LinearLayout) findViewById(R.id.enroll_layout);
		enrollingTv = (TextView) findViewById(R.id.enrolling_tv);
		commentLayout = (RelativeLayout) findViewById(R.id.comment_layout);
		joinNumberTv = (LinearLayout) findViewById(R.id.join_number_tv);
		interestTv = (LinearLayout) findViewById(R.id.interest_tv);
		commentTv = (LinearLayout) findViewById(R.id.comment_tv);
		addNumber = (TextView) findViewById(R.id.add_number);
		interestNumber = (TextView) findViewById(R.id.interest_number);
		commentEt = (EditText) findViewById(R.id.comment_et);
		commentBtn = (Button) findViewById(R.id.comment_btn);
		sharedBtn = (RelativeLayout) findViewById(R.id.shared_btn);
		yaoqingBtn = (Button) findViewById(R.id.yaoqing);
		enrolling2Btn = (Button) findViewById(R.id.enrolling2_btn);
		cancleEnrolling2Btn = (Button) findViewById(R.id.cancle_enrolling2_btn);
		shared2Btn = (Button) findViewById(R.id.shared2_btn);
		userImg = (ImageView) findViewById(R.id.user_img);
		moreImgBtn = (RelativeLayout) findViewById(R.id.more_img_btn);
		moreInterestBtn = (RelativeLayout) findViewById(R.id.more_interest_btn);
		buttonLayout = (LinearLayout) findViewById(R.id.button_layout);
		scrollview = (CustomScrollView) findViewById(R.id.scrollview);
	}

	/**
	 * Runs after each successful load, not at start-up, so the header texts stay unset until the
	 * server answers; each call reloads the web page and builds fresh adapters over the same two
	 * lists.
	 */
	private void setViewData() {
		acTitle.setText(activitiesListModel.getTitle());
		acType.setText("来自：" + activitiesListModel.getGroup_name());
		acTime.setText("活动时间：" + activitiesListModel.getTime());
		endTime.setText("结束时间：" + activitiesListModel.getActivity_end());
		acAddress.setText("活动地点：" + activitiesListModel.getPlace());
		acUser.setText("发起人：" + activitiesListModel.getReal_name());
		// A null or empty cost shows the fixed "free" label instead of an empty value.
		if (StringUtils.isNullOrEmpty(activitiesListModel.getCost()))
			acCost.setText("费用：免费");
		else
			acCost.setText("费用：" + activitiesListModel.getCost());
		// The page URL is ACTIVITY_DETAIL with id and user_id query parameters, for example id 7
		// and user 42 give "?id=7&user_id=42"; the values are appended as plain text.
		acContentWebView.loadUrl(StringConfig.ACTIVITY_DETAIL + "?id="
				+ activitiesListModel.getId() + "&user_id="
				+ infoModel.getUser_id());
		BitmapManager.loadImage(this,
				Urls.SERVER_HOST + activitiesListModel.getUser_img(),
				userImg, R.drawable.user_img, R.drawable.user_default_bg, true);
		joinAdapter = new JoinNumberAdapter(this, joinList);
		numberGridView.setAdapter(joinAdapter);
		interestNumberAdapter = new InterestNumberAdapter(this, followList);
		tasteGrideView.setAdapter(interestNumberAdapter);
	}

	private void initEvent() {
		// The clicked position indexes joinList directly, which matches because the adapter shows
		// that same list in order; the phone number is passed as "userName" and the real name as
		// "titleName".
		numberGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ActivitiesDetailActivity.this,
						UserDetailActivity.class);
				intent.putExtra("user_id", joinList.get(position).getId());
				intent.putExtra("userName", joinList.get(position)
						.getMobile_phone());
				intent.putExtra("titleName", joinList.get(position)
						.getReal_name());
				startActivity(intent);
			}
		});
		// Same as the sign-up grid, but for the interested people held in followList.
		tasteGrideView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(ActivitiesDetailActivity.this,
						UserDetailActivity.class);
				intent.putExtra("user_id", followList.get(position).getId());
				intent.putExtra("userName", followList.get(position)
						.getMobile_phone());
				intent.putExtra("titleName", followList.get(position)
						.getReal_name());
				startActivity(intent);
			}
		});
		commentBtn.setOnClickListener(this);
		askForBtn.setOnClickListener(this);
		sharedBtn.setOnClickListener(this);
		yaoqingBtn.setOnClickListener(this);
		enrolling2Btn.setOnClickListener(this);
		shared2Btn.setOnClickListener(this);
		cancleEnrolling2Btn.setOnClickListener(this);
		moreImgBtn.setOnClickListener(this);
		moreInterestBtn.setOnClickListener(this);
	}

	/**
	 * Reads the current surname info from preferences on each call; the message quotes the surname
	 * twice and the user's real name, with the link appended in parentheses.
	 */
	private void openYaoqin() {
		ClanApplication application = (ClanApplication) getApplication();
		currentSurInfo = SharedPreferenceManager.getCurrentSurInfo(this);
		// The inner link is Base64-encoded and put into parameter t of the same page:
		// "COMMON_INFO_HTML?type=yqzq&user_id=42&zqh=zqh" becomes "COMMON_INFO_HTML?t=" followed
		// by its encoding.
		String qqshares = StringConfig.COMMON_INFO_HTML + "?type=yqzq&user_id="
				+ infoModel.getUser_id() + "&zqh=zqh";
		String shareUrl = EncryptUtil.encryptBASE64(qqshares);
		String urls = StringConfig.COMMON_INFO_HTML + "?t=" + shareUrl;
		String shareContent = currentSurInfo.getCurrent_surname()
				+ "家人注意了：100%特大惊喜！保证有你！我是" + infoModel.getReal_name() + "，"
				+ currentSurInfo.getCurrent_surname()
				+ "家人都在这里！寻根修谱、交流互助，参与家族活动，你还在等什么？马上邀请你身边的家人，一起来吧！（"
				+ urls + "）";
		application.share(this, "", urls, shareContent,
				Urls.SERVER_HOST + "res/images/logo.png");
	}

	/**
	 * Builds a share link the same way as the invite, but with type hdxq and the activity id in
	 * the encoded inner URL.
	 */
	private void openShared() {
		ClanApplication application = (ClanApplication) getApplication();
		String qqshares = StringConfig.COMMON_INFO_HTML + "?type=hdxq&id="
				+ activitiesListModel.getId() + "&user_id="
				+ infoModel.getUser_id() + "&zqh=zqh";
		String shareUrl = EncryptUtil.encryptBASE64(qqshares);
		String urls = StringConfig.COMMON_INFO_HTML + "?t=" + shareUrl;
		String shareContent = "我正在使用我们家族的宗亲APP。狂按（" + urls
				+ "）即可通过手机下载，加入我们的宗亲会。";
		application.share(this, "", urls, shareContent,
				Urls.SERVER_HOST + "res/images/logo.png");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The WebView is detached from its parent layout before destroy, so it is no longer part
		// of the view tree when released.
		layout_wrap.removeView(acContentWebView);
		acContentWebView.destroy();
	}

	/**
	 * Shows a progress dialog and posts the activity id and user id; both the success and failure
	 * callbacks hide it.
	 */
	private void loadData() {
		DisplayUtils.showDialog(this);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("activity_id", activitiesListModel.getId()));
		pairs.add(new NameValuePair("user_id", infoModel.getUser_id()));
		jsonService.getHttpJson(this, Urls.ACTIVITY_DETAIL, pairs,
				null, new JSONCallBack() {
					public void onSuccess(HttpResponseModel jsonModel) {
						DisplayUtils.hideDialog(ActivitiesDetailActivity.this);
						// Only status "1" with a data string other than "" counts as success;
						// anything else shows a generic error toast and leaves the screen
						// unchanged.
						if (jsonModel.getStatus().equals("1")
								&& !"".equals(jsonModel.getData())) {
							Gson gson = GsonUtils.getInstance();
							Type type = new TypeToken<ActivityDetailModel>() {
							}.getType();
							detailModel = gson.fromJson(jsonModel.getData(),
									type);
							if (isRefresh) {
								joinList.clear();
								followList.clear();
								isRefresh = false;
							}
							// A null or empty list from the server adds nothing, so the matching
							// section is then hidden below.
							if (detailModel.getJoin_list() != null
									&& detailModel.getJoin_list().size() > 0) {// 报名的人
								joinList.addAll(detailModel.getJoin_list());
							}

							if (detailModel.getConcern_list() != null
									&& detailModel.getConcern_list().size() > 0) {// 感兴趣的人
								followList.addAll(detailModel
										.getConcern_list());
							}

							// Each people section and its "more" button appear only when its list
							// holds at least one entry.
							if (joinList.size() > 0) {
								joinNumberTv.setVisibility(View.VISIBLE);
								moreImgBtn.setVisibility(View.VISIBLE);
							} else {
								joinNumberTv.setVisibility(View.GONE);
								moreImgBtn.setVisibility(View.GONE);
							}
							if (followList.size() > 0) {
								interestTv.setVisibility(View.VISIBLE);
								moreInterestBtn.setVisibility(View.VISIBLE);
							} else {
								interestTv.setVisibility(View.GONE);
								moreInterestBtn.setVisibility(View.GONE);
							}

							// Only "0" counts as not signed up; any other value shows the
							// signed-up state with the cancel and group chat buttons.
							if (detailModel.getIs_join().equals("0")) {// 未报名
								enrolling2Btn.setVisibility(View.VISIBLE);
								enrollingTv.setVisibility(View.VISIBLE);
								enrollingTv.setText("未报名");
								cancleEnrolling2Btn.setVisibility(View.GONE);

							} else {// 已报名
								enrolling2Btn.setVisibility(View.GONE);
								enrollingTv.setVisibility(View.VISIBLE);
								enrollingTv.setText("已报名");
								cancleEnrolling2Btn.setVisibility(View.VISIBLE);
								askForBtn.setVisibility(View.VISIBLE);
							}
							// Status is read from the list model passed in, not the fresh detail.
							// "1" shows the action bar and hides the comment area; "2" hides every
							// action; other values keep the visibility set above.
							if (activitiesListModel.getActivity_status().equals(
									"1")) {
								buttonLayout.setVisibility(View.VISIBLE);
								enrollLayout.setVisibility(View.VISIBLE);
								commentLayout.setVisibility(View.GONE);
								shared2Btn.setVisibility(View.VISIBLE);
								yaoqingBtn.setVisibility(View.VISIBLE);
							} else if (activitiesListModel.getActivity_status()
									.equals("2")) {
								enrollingTv.setVisibility(View.VISIBLE);
								enrollingTv.setText("活动已结束");
								enrollLayout.setVisibility(View.GONE);
								commentLayout.setVisibility(View.GONE);
								enrolling2Btn.setVisibility(View.GONE);
								cancleEnrolling2Btn.setVisibility(View.GONE);
								askForBtn.setVisibility(View.GONE);
								shared2Btn.setVisibility(View.GONE);
								yaoqingBtn.setVisibility(View.GONE);
								buttonLayout.setVisibility(View.GONE);
								// With the bottom button bar gone, the scroll view's bottom margin
								// is zeroed so content fills that space; the cast assumes the
								// scroll view sits in a FrameLayout.
								FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) scrollview
										.getLayoutParams();
								lp.bottomMargin = 0;
								scrollview.setLayoutParams(lp);
							}
							// The counts are shown as the server sends them, independent of how
							// many entries the lists hold.
							addNumber.setText(detailModel.getJoin_num());
							interestNumber.setText(detailModel.getConcern_num());
							// setViewData runs after the lists are filled, and the adapters are
							// then notified of the new contents.
							setViewData();
							joinAdapter.notifyDataSetChanged();
							interestNumberAdapter.notifyDataSetChanged();
						} else {
							DisplayUtils.toast(ActivitiesDetailActivity.this,
									"请求数据错误");
						}
					}

					public void onFail() {
						DisplayUtils.hideDialog(ActivitiesDetailActivity.this);
						DisplayUtils.toast(ActivitiesDetailActivity.this,
								"网络错误!");
					}
				});
	}

	@Override
	public void onClick(View v) {
		// Read before the switch so the comment case sees the current text; other cases ignore it.
		commentContent = commentEt.getText().toString().trim();
		switch (v.getId()) {
		case R.id.shared_btn:
			openShared();
			break;
		case R.id.yaoqing:
			openYaoqin();
			break;
		case R.id.more_img_btn:
			// Opens the full list of signed-up people; acType 1 selects that list, while the
			// interested-people case below passes 2.
			Intent intent = new Intent(this, MorePeopleActivity.class);
			intent.putExtra("title_name", "报名的人");
			intent.putExtra("activity_id", activitiesListModel.getId());
			intent.putExtra("acType", 1);
			startActivity(intent);
			break;
		case R.id.more_interest_btn:
			Intent interestIntent = new Intent(this, MorePeopleActivity.class);
			interestIntent.putExtra("title_name", "感兴趣的人");
			interestIntent.putExtra("acType", 2);
			interestIntent.putExtra("activity_id", activitiesListModel.getId());
			startActivity(interestIntent);
			break;
		case R.id.comment_btn:
			commentActivity();
			break;
		case R.id.enrolling2_btn:
			enroll_cancel = 1;
			enrollingAndCancel();
			break;
		case R.id.cancle_enrolling2_btn:
			enroll_cancel = 2;
			enrollingAndCancel();
			break;
		case R.id.ask_for_btn:
			// Signing up is required first; only is_join "1" opens the activity group's chat,
			// keyed by the group id from the list model.
			if (detailModel.getIs_join().equals("0")) {
				DisplayUtils.toast(this, "进入群聊之前，请先报名");
			} else if (detailModel.getIs_join().equals("1")) {
				Intent liveIntent = new Intent(this, ZQZoneItemActivity.class);
				liveIntent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
				liveIntent.putExtra("groupId", activitiesListModel.getGroup_id());
				startActivity(liveIntent);
			}
			break;
		case R.id.shared2_btn:
			openShared();
			break;
		default:
			break;
		}
	}

	/**
	 * Sends an action-only broadcast, "update_activity_detail", so any receiver registered for
	 * that action learns the sign-up state changed.
	 */
	private void sendBroadCast() {
		Intent intent = new Intent();
		intent.setAction("update_activity_detail");
		sendBroadcast(intent);
	}

	// 报名 取消报名
	private void enrollingAndCancel() {
		DisplayUtils.showDialog(this);
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("activity_id", activitiesListModel.getId()));
		pairs.add(new NameValuePair("user_id", infoModel.getUser_id()));
		// The type parameter is always "1" here, for both sign-up and cancel.
		pairs.add(new NameValuePair("type", String.valueOf(1)));
		String url = "";
		if (enroll_cancel == 1) {
			url = Urls.ENROLLING;
		} else if (enroll_cancel == 2) {
			url = Urls.CANCEL_ENROLLING;
		}
		jsonService.getHttpJson(this, url, pairs, null, new JSONCallBack() {
			public void onSuccess(HttpResponseModel jsonModel) {
				DisplayUtils.hideDialog(ActivitiesDetailActivity.this);
				// On success the server message is shown, then isRefresh is set before loadData so
				// the reload replaces the lists instead of appending to them.
				if (jsonModel.getStatus().equals("1")) {
					DisplayUtils.toast(ActivitiesDetailActivity.this,
							jsonModel.getMsg());
					isRefresh = true;
					loadData();
					sendBroadCast();
				} else {
					// Shows the server message when present, otherwise a generic request error.
					DisplayUtils.toast(ActivitiesDetailActivity.this,
							StringUtils.isNullOrEmpty(jsonModel.getMsg()) ? "请求数据错误"
									: jsonModel.getMsg());
				}
			}

			public void onFail() {
				DisplayUtils.hideDialog(ActivitiesDetailActivity.this);
				DisplayUtils
						.toast(ActivitiesDetailActivity.this, "网络错误！");
			}
		});
	}

	private void commentActivity() {
		// Empty or blank text (trimmed in onClick) shows a toast and returns focus to the box
		// without sending anything.
		if (StringUtils.isNullOrEmpty(commentContent)) {
			DisplayUtils.toast(this, "评论内容不能为空!");
			commentEt.requestFocus();
		} else {
			DisplayUtils.showDialog(this);
			ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new NameValuePair("activity_id", activitiesListModel
					.getId()));
			pairs.add(new NameValuePair("user_id", infoModel.getUser_id()));
			pairs.add(new NameValuePair("type", String.valueOf(1)));
			pairs.add(new NameValuePair("content", commentContent));
			// Copied into a final local so the callback can use the name after this method
			// returns.
			final String usName = infoModel.getUser_name();
			System.out.println("infoModel.getUser_id() = "
					+ infoModel.getUser_id() + "usName = " + usName);
			jsonService.getHttpJson(this, Urls.SEND_COMMENT,
					pairs, null, new JSONCallBack() {
						public void onSuccess(HttpResponseModel jsonModel) {
							DisplayUtils.hideDialog(ActivitiesDetailActivity.this);
							// On success the comment section is hidden and the input box cleared;
							// commentContent is read again here, when the response arrives.
							if (jsonModel.getStatus().equals("1")) {
								DisplayUtils.toast(
										ActivitiesDetailActivity.this,
										jsonModel.getMsg());
								List<ActivityDetailModel.replyArray> commentList = new ArrayList<ActivityDetailModel.replyArray>();
								ActivityDetailModel.replyArray object = new ActivityDetailModel.replyArray();
								object.setContent(commentContent);
								object.setUser_name(usName);
								object.setTime(StringUtils.getDateTime());
								commentList.add(object);
								commentTv.setVisibility(View.GONE);
								commentEt.setText("");
							} else {
								DisplayUtils
										.toast(
												ActivitiesDetailActivity.this,
												StringUtils
														.isNullOrEmpty(jsonModel
																.getMsg()) ? "请求数据错误"
														: jsonModel.getMsg());
							}
						}

						public void onFail() {
							DisplayUtils.hideDialog(ActivitiesDetailActivity.this);
							DisplayUtils.toast(ActivitiesDetailActivity.this,
									"网络错误！");
						}
					});
		}
	}
}
