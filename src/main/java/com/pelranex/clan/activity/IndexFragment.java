/*
 * Builds a home screen with a six-item circular menu, a share button, a surname switch button with
 * a dropdown list, and an advert gallery that advances itself, with dot indicators under it.
 * onCreateView runs initView, which reads the stored user and current surname, sizes the menu and
 * builds the popup. onActivityCreated then loads adverts and attaches listeners. loadAdvert fills
 * the gallery and dots and starts a Timer whose task posts message 2 to the handler, which moves
 * the gallery forward one item. Choosing a surname in the popup posts it to the server, saves it
 * locally and reloads the adverts.
 */
package com.pelranex.clan.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelranex.clan.config.StringConfig;
import com.pelranex.clan.config.Urls;
import com.pelranex.clan.ClanApplication;
import com.pelranex.clan.R;
import com.pelranex.clan.adapter.ChangePopAdapter;
import com.pelranex.clan.adapter.ImageAdapter;
import com.pelranex.clan.domain.AdvertModel;
import com.pelranex.clan.domain.ChangeModel;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.SurModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.server.JSONCallBack;
import com.pelranex.clan.server.JSONService;
import com.pelranex.clan.server.JSONServiceImpl;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.EncryptUtil;
import com.pelranex.clan.utils.GsonUtils;
import com.pelranex.clan.utils.SharedPreferenceManager;
import com.pelranex.clan.view.CircleMenuLayout;
import com.pelranex.clan.view.MyGallery;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.httpclient.NameValuePair;

/**
 * 图标主页
 */
public class IndexFragment extends Fragment implements
		CircleMenuLayout.OnMenuItemClickListener, View.OnClickListener {

	private CircleMenuLayout mCircleMenuLayout;
	/**
	 * Labels are matched by index to mItemImgs, and the position passed to itemClick follows this
	 * same order, so the two arrays must keep the same length and order.
	 */
	private String[] mItemTexts = new String[] { "活动", "家谱", "达人", "宗亲会",
			"宗亲圈", "互助" };
	private int[] mItemImgs = new int[] { R.drawable.tb_5_selector,
			R.drawable.tb_more_selector, R.drawable.tb_6_selector,
			R.drawable.tb_4_selector, R.drawable.tb_3_selector,
			R.drawable.tb_2_selector };
	private Button sharedBtn, changeBtn;
	private UserInfoModel userInfoModel;
	private SurModel currentSurInfo;
	private LinearLayout dots_wrap;
	private MyGallery mGallery;
	private ImageAdapter adapter;

	private JSONService jsonService = new JSONServiceImpl();

	/**
	 * Scratch value written only by the handler when it computes the next gallery position.
	 */
	private int index = 0;
	/**
	 * Each successful advert load appends one dot per advert to this list and to dots_wrap, and
	 * nothing in this class removes earlier dots.
	 */
	private List<ImageView> mDotImageViews = new ArrayList<ImageView>();
	/**
	 * Divisor for mapping gallery positions to dots; loadAdvert sets it to the advert count, or to
	 * 3 when the adapter falls back to default images.
	 */
	private int imageCount = 3;

	private List<AdvertModel> adverList = new ArrayList<AdvertModel>();
	/**
	 * Refilled in place with clear and addAll, so the instance handed to popupAdapter in initView
	 * stays the one being changed.
	 */
	private List<ChangeModel> changeDataList = new ArrayList<ChangeModel>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_index_view, container,
				false);
		initView(view);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// When the saved state carries isConflict, adverts are not loaded and no listeners are
		// attached, so the menu and buttons ignore taps.
		if (savedInstanceState != null
				&& savedInstanceState.getBoolean("isConflict", false)) {
			return;
		}
		loadAdvert();
		initEvent();
	}

	private void initView(View view) {
		// Both values must be non-null: currentSurInfo is dereferenced a few lines below, and
		// userInfoModel supplies the user_id for every request.
		userInfoModel = SharedPreferenceManager.getUserInfo(getActivity());

		currentSurInfo = SharedPreferenceManager.getCurrentSurInfo(getActivity());

		mCircleMenuLayout = (CircleMenuLayout) view
				.findViewById(R.id.id_menulayout);
		mCircleMenuLayout.setMenuItemIconsAndTexts(mItemImgs, mItemTexts);

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mCircleMenuLayout
				.getLayoutParams();
		// Sizes are raw pixels; on a 1080-pixel-wide screen the menu is 1030 wide with 30-pixel
		// side margins.
		lp.width = DisplayUtils.getScrrenWidth(getActivity()) - 50;
		lp.leftMargin = 30;
		lp.rightMargin = 30;
		lp.height = DisplayUtils.getScrrenHeight(getActivity()) - 50;
		mCircleMenuLayout.setLayoutParams(lp);

		sharedBtn = (Button) view.findViewById(R.id.shared_btn);

		mGallery = (MyGallery) view.findViewById(R.id.gallery);
		mGallery.setOnItemSelectedListener(onItemSelectedListener);
		mGallery.setOnItemClickListener(onItemClickListener);

		dots_wrap = (LinearLayout) view.findViewById(R.id.dots_wrap);

		changeBtn = (Button) view.findViewById(R.id.change_btn);
		changeBtn.setText("[ " + currentSurInfo.getCurrent_surname() + " ]");
		// The popup is built only on the first initView for this fragment instance; a later view
		// reuses the earlier popView and list. Its width is a fifth of the screen, e.g. 216 on a
		// 1080-pixel screen.
		if (popupWindow == null) {
			popView = LayoutInflater.from(getActivity()).inflate(
					R.layout.popu_view, null);
			popListView = (ListView) popView.findViewById(R.id.pop_list);
			popupAdapter = new ChangePopAdapter(getActivity(), changeDataList);
			popListView.setAdapter(popupAdapter);
			popupWindow = new PopupWindow(popView,
					DisplayUtils.getScrrenWidth(getActivity()) / 5,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
	}

	private PopupWindow popupWindow;
	private View popView;
	private ListView popListView;
	private ChangePopAdapter popupAdapter;

	/**
	 * 初始化底部点
	 */
	private void initDotImages() {
		// Side length of each dot comes from 6 dp through DisplayUtils.dp2px, and the loop adds
		// one dot per advert, so an empty adverList adds none.
		int dotSize = DisplayUtils.dp2px(getActivity(), 6);
		for (int i = 0; i < adverList.size(); i++) {
			ImageView dotImageView = new ImageView(getActivity());
			dotImageView.setBackgroundResource(R.drawable.ic_dot_normal);

			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					dotSize, dotSize);
			layoutParams.leftMargin = 10;
			dots_wrap.addView(dotImageView, layoutParams);
			mDotImageViews.add(dotImageView);
		}
	}

	private Timer timer = null;
	private MyTimerTask myTask = null;

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 页面销毁时停止图集定时器
		if (timer != null) {
			// Stops the task from posting more gallery moves once the fragment is gone; myTask is
			// left as it is.
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * 事件监听
	 */
	private void initEvent() {
		mCircleMenuLayout.setOnMenuItemClickListener(this);
		sharedBtn.setOnClickListener(this);
		changeBtn.setOnClickListener(this);

		// Restores full window alpha after showWindow dimmed it, whether the popup closes by a tap
		// outside or by a list choice.
		popupWindow.setOnDismissListener(new poponDismissListener());
	}

	/**
	 * 菜单图标点击事件
	 */
	@Override
	public void itemClick(View view, int position) {
		switch (position) {
		case 0:
			Intent zqActivityIntent = new Intent(getActivity(),
					ZQActivtiesActivity.class);
			startActivity(zqActivityIntent);
			break;
		case 1:
			Intent familyIntent = new Intent(getActivity(),
					WebViewActivity.class);
			// type=1 selects the family-tree page, and the user id goes in the query string.
			familyIntent.putExtra("url",
					StringConfig.COMMON_INFO_HTML + "?type=1&user_id="
							+ userInfoModel.getUser_id());
			familyIntent.putExtra("titleName", "我的家谱");
			startActivity(familyIntent);
			break;
		case 2:
			Intent darenIntent = new Intent(getActivity(),
					WebViewActivity2.class);
			darenIntent.putExtra("url",
					StringConfig.COMMON_INFO_HTML + "?type=2&user_id="
							+ userInfoModel.getUser_id());
			darenIntent.putExtra("titleName", "达人");
			startActivity(darenIntent);
			break;
		case 3:
			Intent consultMessageIntent = new Intent(getActivity(),
					ConsultMessageActivity.class);
			startActivity(consultMessageIntent);
			break;
		case 4:
			Intent groupIntent = new Intent(getActivity(),
					MyGroupActivity.class);
			groupIntent.putExtra("mobile_phone",
					userInfoModel.getMobile_phone());
			groupIntent.putExtra("listGroup", false);
			groupIntent.putExtra("current_user", true);
			groupIntent.putExtra("titleName", "我的圈子");
			startActivity(groupIntent);
			break;
		case 5:
			Intent huZhuIntent = new Intent(getActivity(),
					HuzhuZQactivity.class);
			startActivity(huZhuIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * 中间图标点击事件
	 */
	@Override
	public void itemCenterClick(View view) {
		Intent findZqIntent = new Intent(getActivity(), FindZQActivity.class);
		startActivity(findZqIntent);
	}

	/**
	 * 打开分享面板
	 */
	private void openShared() {
		// Surname is read again here so that a switch made since initView is used in the text.
		ClanApplication application = ((ClanApplication) getActivity()
				.getApplication());
		currentSurInfo = SharedPreferenceManager.getCurrentSurInfo(getActivity());
		String query = StringConfig.COMMON_INFO_HTML + "?type=yqzq&user_id="
				+ userInfoModel.getUser_id() + "&zqh=zqh";
		// The full invite query is Base64-encoded into the t parameter of the shared link.
		String shareUrl = StringConfig.COMMON_INFO_HTML + "?t=" + EncryptUtil.encryptBASE64(query);
		// The same invitation text is passed twice; the second copy also has the share URL
		// appended in parentheses.
		application
				.share(getActivity(), // 分享
						currentSurInfo.getCurrent_surname()
								+ "家人注意了：100%特大惊喜！保证有你！我是"
								+ userInfoModel.getReal_name() + ","
								+ currentSurInfo.getCurrent_surname()
								+ "家人都在这里！寻根修谱、交流互助，参与家族活动，你还在等什么？马上邀请你身边的家人，一起来吧！",
						shareUrl,
						currentSurInfo.getCurrent_surname()
								+ "家人注意了：100%特大惊喜！保证有你！我是"
								+ userInfoModel.getReal_name() + ","
								+ currentSurInfo.getCurrent_surname()
								+ "家人都在这里！寻根修谱、交流互助，参与家族活动，你还在等什么？马上邀请你身边的家人，一起来吧！"
								+ "（" + shareUrl + "）",
						Urls.SERVER_HOST + "res/images/logo.png");
	}

	/**
	 * 按钮点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.shared_btn:
			openShared();
			break;
		case R.id.change_btn:
			// changeData is asynchronous, so the popup opens at once with the previous list, and
			// it refreshes when the response calls notifyDataSetChanged.
			changeData();
			showWindow(changeBtn);
			break;
		default:
			break;
		}
	}

	/**
	 * 加载广告
	 */
	private void loadAdvert() {
		// Requests the advert list for this user; on status "1" it rebuilds the adapter, the dots
		// and the timer, and otherwise it shows a toast.
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("user_id", userInfoModel.getUser_id()));
		jsonService
				.getHttpJson(
						getActivity(),
						Urls.ADVERT_LIST,
						pairs, null, new JSONCallBack() {

							@Override
							public void onSuccess(
									HttpResponseModel jsonModel) {

								if (jsonModel.getStatus().equals("1")) {
									Type type = new TypeToken<List<AdvertModel>>() {
									}.getType();
									Gson gson = new Gson();

									// Replaces the adverList reference with the parsed list, so
									// the initial empty list is dropped.
									adverList = gson.fromJson(
											jsonModel.getData(), type);
									imageCount = adverList.size();
									adapter = new ImageAdapter(getActivity());
									initDotImages();
									// With no adverts the adapter shows its default images and
									// imageCount becomes 3, even though no dots were created for
									// them.
									if (adverList.size() > 0) {
										adapter.setShowDefault(false);
									} else {
										adapter.setShowDefault(true);
										imageCount = 3;
									}

									adapter.setData(adverList);

									// Hides every dot, then shows only the first imageCount; the
									// bound on mDotImageViews.size() covers the default-image
									// case, which has no dots.
									for (int i = 0; i < mDotImageViews.size(); i++) {
										ImageView imageView = mDotImageViews
												.get(i);
										imageView.setVisibility(View.GONE);
									}

									// 默认图片时可能没有对应的点
									for (int i = 0; i < imageCount
											&& i < mDotImageViews.size(); i++) {
										mDotImageViews.get(i)
												.setVisibility(View.VISIBLE);
									}

									// This branch is reached only with exactly one advert, since
									// an empty list sets imageCount to 3; the single dot is hidden
									// and auto-advance stops.
									if (imageCount <= 1) {
										mDotImageViews.get(0)
												.setVisibility(View.GONE);
										if (timer != null) {
											timer.cancel();
											timer = null;
										}
										if (myTask != null) {
											myTask.cancel();
											myTask = null;
										}
									} else {
										// An already running timer is kept, so a reload after a
										// surname switch does not start a second one; the first
										// move comes after 3000 ms and repeats every 3000 ms.
										if (timer == null) {
											timer = new Timer();
											if (myTask != null) {
												myTask.cancel();
												myTask = null;
											}
											myTask = new MyTimerTask();
											timer.schedule(myTask, 3000, 3000);
										}
									}

									mGallery.setAdapter(adapter);
									if (imageCount > 1) {
										// Selection starts at a multiple of imageCount so the
										// modulus in onItemSelected gives dot 0; e.g. 4 adverts
										// select 4000, and 4000 % 4 = 0.
										mGallery.setSelection(imageCount * 1000);
									}
								} else {
									DisplayUtils.toast(getActivity(),
											"请求数据错误");
								}
							}

							@Override
							public void onFail() {
								DisplayUtils.toast(getActivity(), "网络错误");
							}
						});
	}

	/**
	 * 定时器
	 */
	private class MyTimerTask extends TimerTask {
		@Override
		public void run() {

			// The timer runs on its own thread, so it only posts a message and leaves the gallery
			// change to the handler.
			Message message = new Message();
			message.what = 2;
			handler.sendMessage(message);
		}
	}

	/**
	 * 图集事件
	 */
	private AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position,
				long id) {
			// Maps the position onto a dot index, e.g. position 4001 with 4 adverts gives dot 1.
			int pos = position % imageCount;

			for (int i = 0; i < mDotImageViews.size(); i++) {
				mDotImageViews.get(i).setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_dot_normal));
			}
			// With default images pos can reach 2 while there are no dots, so the bound check
			// avoids an index error.
			if (pos < mDotImageViews.size()) {
				mDotImageViews.get(pos).setImageDrawable(getResources()
						.getDrawable(R.drawable.ic_dot_focused));
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * 图集点击事件
	 */
	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// The URL opened is the string form of the tag on the clicked item's imageView1.
			ImageView iv = (ImageView) view.findViewById(R.id.imageView1);
			Intent intent = new Intent(getActivity(), WebViewActivity.class);
			intent.putExtra("url", iv.getTag().toString());
			intent.putExtra("titleName", "详情");
			startActivity(intent);
		}
	};

	/**
	 * Created with the no-argument constructor while the fragment is constructed, so messages run
	 * on that thread's looper.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				// Moves one item past the current selection; the modulus in onItemSelected brings
				// the dot index back to 0 after the last advert.
				index = mGallery.getSelectedItemPosition();
				index = index + 1;
				mGallery.setSelection(index);// 切换图片
				break;
			}
		};
	};

	/**
	 * 显示popupwindows
	 * 
	 * @param v
	 */
	private void showWindow(View v) {

		// A background drawable is set before showing, which goes with the outside-touchable
		// setting from initView so taps outside can close the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Dims the activity window to 0.8 while the popup is open; poponDismissListener restores
		// it to 1.
		backgroundAlpha(0.8f);

		popupWindow.showAsDropDown(v, 0, 0);
		// The listener is attached again on every show and reads changeDataList at tap time, so it
		// sees the latest fetched list.
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				ChangeModel iModel = changeDataList.get(position);
				// Button text changes before the server confirms the switch and stays as it is if
				// updateChange fails.
				changeBtn.setText("[ " + iModel.getSur_name() + " ]");
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				updateChange(iModel.getSurname_id(),iModel.getSur_name());

			}
		});
	}
	
	private void changeData() {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("user_id", userInfoModel.getUser_id()));
		jsonService
				.getHttpJson(
						getActivity(),
						Urls.PULL_DATA,
						pairs, null, new JSONCallBack() {

							@Override
							public void onSuccess(
									HttpResponseModel jsonModel) {

								if (jsonModel.getStatus().equals("1")) {
									// The list is cleared only on status "1"; on error or network
									// failure the previous entries stay in the popup.
									changeDataList.clear();
									Type type = new TypeToken<List<ChangeModel>>() {
									}.getType();
									Gson gson = GsonUtils.getInstance();
									List<ChangeModel> models = gson.fromJson(
											jsonModel.getData(), type);
									if (models != null && models.size() > 0) {
										changeDataList.addAll(models);
									}

									if (changeDataList.size() < 0) {
										popupWindow.dismiss();
									}
									// Refreshes the popup rows from changeDataList, which may be
									// empty if the server returned no models.
									popupAdapter.notifyDataSetChanged();

								} else {
									DisplayUtils.toast(getActivity(),
											"请求数据错误");
								}
							}

							@Override
							public void onFail() {
								DisplayUtils.toast(getActivity(), "网络错误");
							}
						});
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 */
	private void backgroundAlpha(float bgAlpha) {
		// Alpha is applied to the attributes of the whole activity window, not to the popup.
		WindowManager.LayoutParams lph = getActivity().getWindow().getAttributes();
		lph.alpha = bgAlpha;
		getActivity().getWindow().setAttributes(lph);
	}

	/**
	 * 每次点击popupwindow的选项后window消失，背景变亮
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}

	/**
	 * Sends the chosen surname_id for this user; on status "1" it stores a new SurModel with both
	 * name and id and reloads the adverts for that surname.
	 */
	private void updateChange(final String surname_id,final String sur_name) {
		ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new NameValuePair("user_id", userInfoModel.getUser_id()));
		pairs.add(new NameValuePair("surname_id", surname_id));
		jsonService
				.getHttpJson(
						getActivity(),
						Urls.UPDATE_CHANGE_DATA,
						pairs, null, new JSONCallBack() {

							@Override
							public void onSuccess(
									HttpResponseModel jsonModel) {

								if (jsonModel.getStatus().equals("1")) {
									DisplayUtils.toast(getActivity(), "切换成功");
									SurModel sModel = new SurModel();
									sModel.setCurrent_surname(sur_name);
									sModel.setCurrent_surname_id(surname_id);
									SharedPreferenceManager.saveCurrentSurInfo(getActivity(), sModel);
									// Reload keeps the running timer, rebuilds the adapter and
									// resets the gallery selection; the dots it creates are added
									// after the existing ones.
									loadAdvert();

								} else {
									DisplayUtils.toast(getActivity(),
											"请求数据错误");
								}
							}

							@Override
							public void onFail() {
								DisplayUtils.toast(getActivity(), "网络错误");
							}
						});
	}

}
