/*
 * Drives the profile screens through Robolectric against a StubServer that each test starts and
 * then stops, closing the app database first. Most tests log in through Screens.logIn and switch
 * MainActivity to its user tab. From there they reach other screens by clicking rows and picking
 * dialog items through AppRunner and Screens. Server state is seeded by writing straight into the
 * store's user maps and contact sets, and a visit is recorded by fetching the user-data page with
 * a visitor id. Results are checked on screen (visible texts, shown views, toasts), in the store
 * and in the shared preferences.
 */
package com.pelranex.clan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelranex.clan.activity.ActivitiesActivity;
import com.pelranex.clan.activity.EditCommontActivity;
import com.pelranex.clan.activity.EditUserDataActivity;
import com.pelranex.clan.activity.MyVisitorsActivity;
import com.pelranex.clan.activity.NeedListActivity;
import com.pelranex.clan.activity.RegionActivity;
import com.pelranex.clan.activity.SettingsActivity;
import com.pelranex.clan.activity.UpdatePasswordActivity;
import com.pelranex.clan.activity.UserDetailActivity;
import com.pelranex.clan.activity.WebViewActivity;
import com.pelranex.clan.config.Urls;
import com.pelranex.clan.db.DbOpenHelper;
import com.pelranex.clan.utils.SharedPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/** Jobs D1–D22: the me tab, a user's card, visitors, follow, call, and editing the profile. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
	private StubServer server;
	private AppRunner app;
	/**
	 * The MainActivity that logIn leaves up. It is never finished, so tests point app.current back
	 * at it to click me-tab rows again after leaving a card open.
	 */
	private Activity main;

	@Before
	public void setUp() {
		server = StubServer.start(90);
		app = new AppRunner();
	}

	@After
	public void tearDown() {
		DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
		server.stop();
	}

	/**
	 * Logs in the seeded user with the residence id and name that Screens.logIn stores on the
	 * server account. It then switches to the user tab, which every profile row click in these
	 * tests assumes is showing.
	 */
	private void logIn() {
		Screens.logIn(app, server, "440106", "天河区");
		main = app.current;
		app.click(R.id.tab_user);
	}

	/**
	 * Builds a two-entry map in insertion order, the shape the seeded list fields such as hometown
	 * and interest hold; for example item("id", "1", "content", "读书") gives {id=1, content=读书}.
	 */
	private static Map<String, Object> item(String k1, String v1, String k2, String v2) {
		Map<String, Object> m = new LinkedHashMap<>();
		m.put(k1, v1);
		m.put(k2, v2);
		return m;
	}

	/** 李四, with every card field filled, who has looked at 张三's card. */
	private void liSiVisited() throws Exception {
		// The final query of followAndUnfollowAnotherUser, which uses user_id=2 and visitor_id=1,
		// relies on this user being created right after the one that logIn adds.
		logIn();
		Map<String, Object> li = server.store().addUser("13800000002", "pw", "李四");
		li.put("position", "会长");
		li.put("company_info", "宗亲实业");
		li.put("home_phone", "13900000000");
		li.put("email", "lisi@example.com");
		li.put("introduction", "热心宗亲事务");
		li.put("experience", "修谱");
		li.put("education", "中山大学");
		li.put("family_tree", "德厚传家");
		li.put("generation", "厚");
		li.put("nation_id", "1");
		li.put("nation_name", "汉族");
		li.put("profession_id", "1");
		li.put("profession_name", "互联网");
		// Wrapping in ArrayList gives mutable lists, where List.of alone would be immutable.
		li.put("hometown", new ArrayList<>(List.of(item("region_id", "440106", "region_name", "天河区"))));
		li.put("interest", new ArrayList<>(List.of(item("id", "1", "content", "读书"))));
		li.put("concern_profession", new ArrayList<>(List.of(item("id", "2", "content", "金融"))));
		// Fetching the user-data page with the logged-in phone and this user's id as visitor_id is
		// what records the visit, so this user is listed among the logged-in user's visitors.
		Screens.page(Urls.USER_DATA + "?mobile_phone=13800000001&visitor_id=" + li.get("user_id"));
	}

	/** From the me tab, through 我的访客, to the card of 李四. */
	private Activity openLiSisCard() {
		// Needs the me tab showing, as logIn leaves it; tapRow then finds the visitor row by its
		// name text in the view tree.
		assertTrue(app.click(R.id.my_visitors_layout) instanceof MyVisitorsActivity);
		Activity card = Screens.tapRow(app, "李四");
		assertTrue(card instanceof UserDetailActivity);
		return card;
	}

	/**
	 * isShown is true only when the view and all its ancestors are visible, so a view inside a
	 * hidden pane counts as not shown.
	 */
	private boolean shown(int id) {
		return app.current.findViewById(id).isShown();
	}

	@Test
	public void meTabShowsTheStoredUserOpensItsRowsAndUploadsAPickedAvatar() throws Exception {
		logIn();
		assertEquals("张三", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
		// For a freshly registered user the nickname view stays hidden; the full edit test checks
		// that it shows once a position is saved.
		assertFalse(shown(R.id.nick_name));
		// rows[i] must open screens[i], so both arrays are kept in the same order; my card and my
		// data both lead to the detail screen.
		int[] rows = {R.id.my_card_layout, R.id.my_data_layout, R.id.my_need_layout, R.id.add_activities_layout,
				R.id.my_activities_layout, R.id.my_visitors_layout, R.id.big_gun_layout, R.id.commany_info_layout,
				R.id.update_pwd_layout, R.id.settings_layout};
		Class<?>[] screens = {UserDetailActivity.class, UserDetailActivity.class, NeedListActivity.class,
				ActivitiesActivity.class, ActivitiesActivity.class, MyVisitorsActivity.class, WebViewActivity.class,
				WebViewActivity.class, UpdatePasswordActivity.class, SettingsActivity.class};
		for (int i = 0; i < rows.length; i++) {
			// Clicking the view directly, without settling, leaves main current, so every row is
			// clicked from the same screen and each started intent is taken off the queue in turn.
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}

		// Reports external storage as mounted for the avatar pick that follows.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Uri photo = Uri.parse("content://media/external/images/media/7");
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// An 8x8 PNG encoded in memory is registered under the content URI, so reading the picked
		// photo yields real image bytes.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		shadowOf(main.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png.toByteArray()));
		app.click(R.id.update_user_img);
		Screens.pick(app, "选择本地照片");
		// Delivers the gallery result straight to main, as if the pick intent had come back with
		// the photo URI and RESULT_OK.
		shadowOf(main).receiveResult(new Intent(Intent.ACTION_PICK).setType("image/*"), Activity.RESULT_OK,
				new Intent().setData(photo));
		// After a pick, the save button takes the place of the change button until the upload
		// completes, when the check at the end sees them swapped back.
		assertTrue(shown(R.id.save_user_img) && !shown(R.id.update_user_img));
		app.click(R.id.save_user_img);
		assertEquals("头像修改成功", ShadowToast.getTextOfLatestToast());
		String img = (String) server.store().userByPhone("13800000001").get("user_img");
		// The server keeps the upload under an upload/ path; the same relative path must be in the
		// shared preferences and be fetchable from SERVER_HOST.
		assertTrue(img, img.startsWith("upload/"));
		assertEquals(img, SharedPreferenceManager.getUserInfo(main).getUser_img());
		assertFalse(Screens.page(Urls.SERVER_HOST + img).isEmpty());
		assertTrue(shown(R.id.update_user_img) && !shown(R.id.save_user_img));
	}

	@Test
	public void aCardShowsEveryFieldSwitchesTabsAndRecordsTheVisit() throws Exception {
		liSiVisited();
		Map<String, Object> zhao = server.store().addUser("13800000004", "pw", "赵六");
		// A second visit, recorded after the first, so the visitor list is expected newest first.
		Screens.page(Urls.USER_DATA + "?mobile_phone=13800000001&visitor_id=" + zhao.get("user_id"));
		assertTrue(app.click(R.id.my_visitors_layout) instanceof MyVisitorsActivity);
		List<String> texts = app.visibleTexts();
		// indexOf gives -1 for a missing name, so the >= 0 check keeps an absent newer visitor
		// from passing the order check.
		assertTrue(texts.toString(), texts.indexOf("赵六") >= 0 && texts.indexOf("赵六") < texts.indexOf("李四"));
		assertTrue(Screens.tapRow(app, "李四") instanceof UserDetailActivity);
		texts = app.visibleTexts();
		// The company and position share one text, split by two tabs, and the seeded family string
		// is expected as four single-character views.
		for (String text : new String[] {"李四", "会长", "电话:13900000000", "邮箱:lisi@example.com", "热心宗亲事务",
				"出生地:天河区", "读书", "宗亲实业\t\t会长", "互联网", "金融", "德", "厚", "传", "家", "修谱", "中山大学", "汉族"}) {
			assertTrue(text + " in " + texts, texts.contains(text));
		}
		// my_trends and my_data switch which of the two content panes is shown.
		app.click(R.id.my_trends);
		assertTrue(shown(R.id.user_data_seccond) && !shown(R.id.user_data_first));
		app.click(R.id.my_data);
		assertTrue(shown(R.id.user_data_first) && !shown(R.id.user_data_seccond));
		app.click(R.id.my_trends);
		// From a card, my_visitor lists the visitors of the card's owner; the logged-in user
		// visited this card, so that name is listed.
		assertTrue(app.click(R.id.my_visitor) instanceof MyVisitorsActivity);
		assertTrue(app.visibleTexts().contains("张三"));
	}

	@Test
	public void cardButtonsFollowWhetherTheUserIsMeAContactOrAStranger() throws Exception {
		// This user and the logged-in one are made contacts both ways in the store before
		// liSiVisited logs in.
		server.store().addUser("13800000003", "pw", "王五");
		server.store().contacts.put("13800000001", new LinkedHashSet<>(List.of("13800000003")));
		server.store().contacts.put("13800000003", new LinkedHashSet<>(List.of("13800000001")));
		liSiVisited();
		// On one's own card only the edit button shows.
		assertTrue(app.click(R.id.my_card_layout) instanceof UserDetailActivity);
		assertTrue(shown(R.id.edit_data_btn) && !shown(R.id.to_chat_btn) && !shown(R.id.add_friend_btn)
				&& !shown(R.id.follow_btn) && !shown(R.id.cancel_follow_btn));
		// A card opened by phone through the userName extra; a contact gets chat and follow but no
		// add-friend.
		app.start(new Intent(main, UserDetailActivity.class).putExtra("userName", "13800000003"));
		assertTrue(shown(R.id.to_chat_btn) && !shown(R.id.edit_data_btn) && !shown(R.id.add_friend_btn)
				&& shown(R.id.follow_btn));
		// start made the contact's card current; resetting to main lets openLiSisCard click the
		// me-tab row again.
		app.current = main;
		openLiSisCard();
		// A user who is not a contact gets add-friend instead of chat.
		assertTrue(shown(R.id.add_friend_btn) && !shown(R.id.edit_data_btn) && !shown(R.id.to_chat_btn));
	}

	@Test
	public void followAndUnfollowAnotherUser() throws Exception {
		liSiVisited();
		openLiSisCard();
		assertTrue(shown(R.id.follow_btn) && !shown(R.id.cancel_follow_btn));
		app.click(R.id.follow_btn);
		assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(R.id.cancel_follow_btn) && !shown(R.id.follow_btn));
		// Reopening the card after returning to main shows that the follow survives a fresh load,
		// not only a button swap.
		app.current = main;
		openLiSisCard();
		assertTrue(shown(R.id.cancel_follow_btn) && !shown(R.id.follow_btn));
		app.click(R.id.cancel_follow_btn);
		assertEquals("已取消关注", ShadowToast.getTextOfLatestToast());
		assertTrue(shown(R.id.follow_btn));
		// has_relation1 of 0 in the user data shows that the server no longer holds the follow.
		assertTrue(Screens.page(Urls.USER_DATA + "?user_id=2&visitor_id=1").contains("\"has_relation1\":\"0\""));
	}

	@Test
	public void callTheUsersPhoneFromTheCardsPhoneTag() throws Exception {
		liSiVisited();
		Activity card = openLiSisCard();
		ViewGroup contacts = (ViewGroup) card.findViewById(R.id.contacts_container);
		// The first child of contacts_container is the phone tag, built from the seeded
		// home_phone.
		contacts.getChildAt(0).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("提示", shadowOf(confirm).getTitle().toString());
		// The call starts only from the positive button; idling the main looper runs any posted
		// work before the started intent is read.
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent call = shadowOf(card).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13900000000", call.getDataString());
	}

	// ---------------------------------------------------------------- editing

	/** From the me tab, through my card, to the editor; returns the card. */
	private Activity openEditor() {
		// The edit button shows only on one's own card, so the editor is reached through my card;
		// the card is returned so that a caller can hand it the editor's result after saving.
		Activity card = app.click(R.id.my_card_layout);
		assertTrue(card instanceof UserDetailActivity);
		assertTrue(app.click(R.id.edit_data_btn) instanceof EditUserDataActivity);
		return card;
	}

	/** Opens the text editor of row, types text and confirms it. */
	private void editText(Activity editor, int row, String text) {
		// Each text row opens EditCommontActivity; confirm finishes it, and returnTo hands its
		// result back to the editor.
		assertTrue(app.click(row) instanceof EditCommontActivity);
		app.type(R.id.commont_et, text).click(R.id.confirm_btn);
		Screens.returnTo(app, editor);
	}

	/** Ticks (or unticks) the items of the open multi-choice dialog, then confirms it. */
	private void tick(String... names) {
		// The dialog is fetched once before the taps, so each tap goes to the same multi-choice
		// dialog; tapping a name a second time unticks it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		for (String name : names) {
			Screens.pick(app, name);
		}
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
	}

	/** Picks birth, home and frequent places in the place picker and confirms them. */
	private void pickPlaces(Activity editor) {
		// Each of the three rows is opened in turn and followed by province, city and county
		// picks; confirm finishes the picker, and its result goes back to the editor.
		assertTrue(app.click(R.id.city_layout) instanceof RegionActivity);
		String[][] places = {{"广东省", "广州市", "天河区"}, {"浙江省", "杭州市", "西湖区"}, {"福建省", "厦门市", "思明区"}};
		int[] rows = {R.id.birth_address_layout, R.id.habitat_address_layout, R.id.constant_address_layout};
		for (int i = 0; i < 3; i++) {
			app.click(rows[i]);
			for (String place : places[i]) Screens.pick(app, place);
		}
		app.click(R.id.confirm_btn);
		Screens.returnTo(app, editor);
	}

	@Test
	public void editEveryFieldSaveAndTheCardAndTheHeaderFollow() throws Exception {
		logIn();
		Activity card = openEditor();
		Activity editor = app.current;
		// The real name row refuses editing with a toast instead of opening an editor.
		app.click(R.id.user_name_layout);
		assertEquals("不能修改真实姓名!", ShadowToast.getTextOfLatestToast());
		app.click(R.id.user_sex_layout);
		Screens.pick(app, "男");
		app.click(R.id.user_nation_layout);
		Screens.pick(app, "回族");
		pickPlaces(editor);
		editText(editor, R.id.mobile_layout, "13911112222");
		editText(editor, R.id.email_layout, "zs@example.com");
		// The own-generation picker needs the family generation string first; once that is set it
		// offers its characters, of which 厚 is picked.
		app.click(R.id.self_zibei_layout);
		assertEquals("请先填写家族字辈", ShadowToast.getTextOfLatestToast());
		app.click(R.id.family_zibei_layout);
		// Latin letters are refused and the editor stays open, so the next typing goes into the
		// same screen.
		app.type(R.id.commont_et, "de hou").click(R.id.confirm_btn);
		assertEquals("只能输入中文", ShadowToast.getTextOfLatestToast());
		app.type(R.id.commont_et, "德厚传家").click(R.id.confirm_btn);
		Screens.returnTo(app, editor);
		app.click(R.id.self_zibei_layout);
		Screens.pick(app, "厚");
		app.click(R.id.trade_layout);
		Screens.pick(app, "教育");
		app.click(R.id.gz_trade_layout);
		// Tapping 金融 twice leaves only 医疗 ticked; the card check at the end confirms 金融 is absent.
		tick("金融", "医疗", "金融"); // ticked, then unticked again
		editText(editor, R.id.enterprise_layout, "宗亲实业");
		editText(editor, R.id.position_layout, "会长");
		editText(editor, R.id.experince_layout, "修谱");
		app.click(R.id.like_layout);
		tick("读书", "书法");
		editText(editor, R.id.edu_layout, "中山大学");
		editText(editor, R.id.introduction_layout, "热心宗亲事务");
		// Saving shows a toast and finishes the editor; returnTo then passes its result to the
		// card, which must show every new value.
		app.click(R.id.save_update_btn);
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		assertTrue(editor.isFinishing());

		Screens.returnTo(app, card);
		List<String> texts = app.visibleTexts();
		for (String text : new String[] {"会长", "电话:13911112222", "邮箱:zs@example.com", "出生地:天河区", "现居地:西湖区",
				"常来往:思明区", "宗亲实业\t\t会长", "教育", "医疗", "读书", "书法", "德", "厚", "修谱", "中山大学", "热心宗亲事务", "回族"}) {
			assertTrue(text + " in " + texts, texts.contains(text));
		}
		assertFalse(texts.toString(), texts.contains("金融"));
		Map<String, Object> me = server.store().userByPhone("13800000001");
		// The store keeps sex as "1" for 男.
		assertEquals("1", me.get("sex"));
		assertEquals("厚", me.get("generation"));
		// Back on main, the header now shows the nickname view and the saved position.
		app.current = main;
		assertTrue(shown(R.id.nick_name));
		assertTrue(app.visibleTexts().contains("会长"));
	}

	@Test
	public void aSexPickedAfterTheOtherPickersLeavesTheirChoices() throws Exception {
		logIn();
		openEditor();
		Activity editor = app.current;
		app.click(R.id.user_nation_layout);
		Screens.pick(app, "回族");
		app.click(R.id.user_sex_layout);
		Screens.pick(app, "男");
		app.click(R.id.trade_layout);
		Screens.pick(app, "教育");
		app.click(R.id.user_sex_layout);
		Screens.pick(app, "男");
		pickPlaces(editor);
		app.click(R.id.user_sex_layout);
		// The dialog item reads " 女 " with spaces, and pick matches the exact item text.
		Screens.pick(app, " 女 ");
		// This test saves with save_btn, while the full edit test uses save_update_btn.
		app.click(R.id.save_btn);
		Map<String, Object> me = server.store().userByPhone("13800000001");
		assertEquals("回族", me.get("nation_name"));
		assertEquals("教育", me.get("profession_name"));
		// The store keeps "2" for 女, as "1" for 男.
		assertEquals("2", me.get("sex"));
	}
}
