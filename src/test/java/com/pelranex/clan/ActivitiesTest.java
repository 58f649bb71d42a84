/*
 * Drives the activity lists, the detail screen and publishing under Robolectric against a
 * StubServer that is set up anew for each test, with 李四 added and 张三 logged in through
 * Screens.logIn. Test data is made by calling the server's endpoints over HTTP with call and
 * publish, as another client would. The app is then driven through app.click, app.type and tap,
 * each of which lets the app settle and returns the activity in front. rows and titles read the
 * list's wrapped adapter, so their indexes skip the header, while tap positions count it. Failures
 * are simulated by removing an endpoint from the server's private api map and putting it back
 * afterwards.
 */
package com.pelranex.clan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.DatePickerDialog;
import android.app.Instrumentation;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranex.clan.config.StringConfig;
import com.pelranex.clan.activity.ActivitiesActivity;
import com.pelranex.clan.activity.ActivitiesDetailActivity;
import com.pelranex.clan.activity.FindActivityListActivity;
import com.pelranex.clan.activity.MorePeopleActivity;
import com.pelranex.clan.activity.ReleaseActivitiesActivity;
import com.pelranex.clan.activity.UserDetailActivity;
import com.pelranex.clan.activity.ZQActivtiesActivity;
import com.pelranex.clan.activity.ZQZoneItemActivity;
import com.pelranex.clan.db.DbOpenHelper;
import com.pelranex.clan.domain.ActivitiesListModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

/**
 * Jobs G1–G14: the public and group activity lists with paging and the region pick, all activities
 * from 找圈, my, another user's and a group's activities, the detail (enrol, cancel, people, their
 * cards, the group, comment, share) and publishing in a group, with 张三 (owner of groups 1001 and
 * 1002) and 李四 (owner of 1003).
 */
@RunWith(RobolectricTestRunner.class)
public class ActivitiesTest {
	/**
	 * ZHANG and LI are phone numbers used as keys in the server's store; END is the end time given
	 * to activities that are meant to still be open.
	 */
	private static final String ZHANG = "13800000001", LI = "13800000002", END = "2030-04-05 17:00";
	private StubServer server;
	private AppRunner app;

	@Before
	public void setUp() {
		server = StubServer.start(90);
		app = new AppRunner();
		// 李四 gets the same residence id that logIn is given for 天河区.
		server.store().addUser(LI, "pw", "李四").put("residence_id", "440106");
		Screens.logIn(app, server, "440106", "天河区");
	}

	@After
	public void tearDown() {
		DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
		server.stop();
	}

	private String userId(String phone) {
		// The store keeps user_id as an Object, hence toString.
		return server.store().userByPhone(phone).get("user_id").toString();
	}

	/** Calls an endpoint of the stand-in server as another client would; returns the body. */
	private static String call(String endpoint, String... pairs) throws Exception {
		// Each value is URL-encoded as UTF-8 and the query keeps a trailing '&'; pairs must have
		// an even length, or pairs[i + 1] goes out of range.
		StringBuilder url = new StringBuilder("https://127.0.0.1:90/pelranex/app_interface/" + endpoint + "?");
		for (int i = 0; i < pairs.length; i += 2) {
			url.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8)).append('&');
		}
		return Screens.page(url.toString());
	}

	/** The group owner with that phone publishes an activity; returns its id. */
	private String publish(String phone, String groupId, String title, String isPublic, String end) throws Exception {
		String body = call("activity/add", "user_id", userId(phone), "group_id", groupId, "title", title, "content",
				title + "的内容", "place", "宗祠", "activity_start", "2020-01-01 09:00", "activity_end", end,
				"is_public", isPublic);
		// This takes the first quoted numeric "id" in the JSON reply; passing body as the
		// assertion message shows the reply if none is found.
		Matcher m = Pattern.compile("\"id\":\"(\\d+)\"").matcher(body);
		assertTrue(body, m.find());
		return m.group(1);
	}

	/** Taps an item of the home screen's circle menu (child 0 is 找圈 in its centre). */
	private Activity menu(int child) {
		((ViewGroup) app.current.findViewById(R.id.id_menulayout)).getChildAt(child).performClick();
		// settle returns the activity that is in front once pending work has run.
		return app.settle();
	}

	private ListView list(Activity activity, int id) {
		return (ListView) activity.findViewById(id);
	}

	/** The list of a tab (0 公开活动, 1 族群活动) of ZQActivtiesActivity. */
	private ListView tab(Activity zq, int tab) {
		// "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its
		// fragments, which is how each tab's fragment is found.
		return (ListView) ((FragmentActivity) zq).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab).getView()
				.findViewById(R.id.public_list_view);
	}

	private static List<ActivitiesListModel> rows(ListView list) {
		// The adapter is wrapped by a HeaderViewListAdapter because the list has a header and a
		// footer; the wrapped adapter holds only the activity rows.
		ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		List<ActivitiesListModel> items = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			items.add((ActivitiesListModel) rows.getItem(i));
		}
		return items;
	}

	private static List<String> titles(ListView list) {
		List<String> titles = new ArrayList<>();
		for (ActivitiesListModel row : rows(list)) {
			titles.add(row.getTitle());
		}
		return titles;
	}

	private void loadMore(ListView list) {
		// The load-more view sits inside the list's footer, so it is looked up from the list.
		list.findViewById(R.id.pull_load_layout).performClick();
		app.settle();
	}

	/** A load-more that fails (the server's list endpoint is down), then the user's next try. */
	private void loadMoreAfterAFailedTry(ListView list, String endpoint) {
		// Removing the endpoint's handler makes the next request fail; putting the same handler
		// back lets the retry succeed.
		Map<String, Object> api = ReflectionHelpers.getField(server, "api");
		Object down = api.remove(endpoint);
		loadMore(list);
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		api.put(endpoint, down);
		loadMore(list);
	}

	/** Taps the row at that list position (and lets the app settle). */
	private Activity tap(AdapterView<?> list, int position) {
		// This uses a null view and the position as the row id.
		list.performItemClick(null, position, position);
		return app.settle();
	}

	private boolean shown(int id) {
		return app.current.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String text(int id) {
		return ((TextView) app.current.findViewById(id)).getText().toString();
	}

	/** Goes back to an activity that is still open under the current one. */
	private void back(Activity to) {
		// Only app.current is switched, so the activity underneath must still be open.
		app.current.finish();
		app.current = to;
		app.settle();
	}

	@Test
	public void publicAndGroupTabsPageAndFollowTheRegionPick() throws Exception {
		// Moving 李四 to another residence id keeps his 越秀联谊 out of the 天河区 lists until the region
		// is picked.
		server.store().userByPhone(LI).put("residence_id", "440104");
		// Making 张三 a member of 1003 lets 越秀联谊 appear in his group tab after the pick.
		server.store().groups.get("1003").members.add(ZHANG);
		for (int i = 1; i <= 9; i++) {
			publish(ZHANG, "1001", "天河活动" + i, "1", END);
		}
		publish(ZHANG, "1002", "理事会内部活动", "2", END);
		publish(LI, "1003", "越秀联谊", "1", END);
		Activity zq = menu(1);
		assertTrue(zq instanceof ZQActivtiesActivity);
		assertEquals("天河区", text(R.id.address_change));
		ListView pub = tab(zq, 0), group = tab(zq, 1);
		// Nine activities are published, but the first page shows 8 rows, newest first.
		assertEquals(8, titles(pub).size());
		assertEquals("天河活动9", titles(pub).get(0));
		loadMoreAfterAFailedTry(pub, "activity/list");
		// The retried load-more adds the ninth row, the oldest, at index 8.
		assertEquals(9, titles(pub).size());
		assertEquals("天河活动1", titles(pub).get(8));
		// enrolling from the detail reloads the list from its first page
		tap(pub, 1);
		app.click(R.id.enrolling2_btn);
		back(zq);
		assertEquals(8, titles(pub).size());
		assertEquals("天河活动9", titles(pub).get(0));
		loadMore(pub);
		// 族群活动: the groups 张三 is in, members-only ones too
		assertEquals("理事会内部活动", titles(group).get(0));
		loadMoreAfterAFailedTry(group, "activity/list");
		// The nine 天河活动 rows plus the members-only one give 9 + 1 = 10 rows once the second page
		// loads, while 越秀联谊 stays out until the region pick.
		assertEquals(10, titles(group).size());
		// a pick after load-more starts the region's list at its first page

		app.click(R.id.address_change);
		// The region is picked one level at a time: province, then city, then district.
		Screens.pick(app, "广东省");
		Screens.pick(app, "广州市");
		Screens.pick(app, "越秀区");
		assertEquals("越秀区", text(R.id.address_change));
		assertEquals(List.of("越秀联谊"), titles(pub));
		assertEquals(List.of("越秀联谊"), titles(group));
	}

	@Test
	public void allActivitiesFromFindAreListedAndATappedRowOpensThatActivity() throws Exception {
		for (int i = 1; i <= 9; i++) {
			// Odd i are published by 张三 in 1001 and even i by 李四 in 1003, so the list mixes both
			// publishers.
			publish(i % 2 == 0 ? LI : ZHANG, i % 2 == 0 ? "1003" : "1001", "活动" + i, "1", END);
		}
		menu(0);
		Activity find = app.click(R.id.find_activities_layout);
		assertTrue(find instanceof FindActivityListActivity);
		ListView list = list(find, R.id.listview);
		assertEquals(8, titles(list).size());
		loadMoreAfterAFailedTry(list, "activity/list");
		assertEquals(9, titles(list).size());
		// position 0 is the pull-to-refresh header
		assertTrue(tap(list, 1) instanceof ActivitiesDetailActivity);
		assertEquals("活动9", text(R.id.ac_title));
		back(find);
		// Position 9 is the ninth and oldest row, 活动1, counting the header at position 0.
		tap(list, 9);
		assertEquals("活动1", text(R.id.ac_title));
	}

	@Test
	public void enrolThenCancelTheListsFollowWithThePeopleTheirCardsAndTheGroup() throws Exception {
		String id = publish(LI, "1003", "祭祖大典", "1", END);
		// Fetching the detail as 李四 with concern=1 marks him as interested, which is why
		// interest_number reads 1.
		Screens.page(StringConfig.ACTIVITY_DETAIL + "?id=" + id
				+ "&user_id=" + userId(LI) + "&concern=1");
		Activity zq = menu(1);
		Activity detail = tap(tab(zq, 0), 1);
		assertEquals("未报名", text(R.id.enrolling_tv));
		assertTrue(shown(R.id.enrolling2_btn) && !shown(R.id.cancle_enrolling2_btn) && !shown(R.id.ask_for_btn));
		assertFalse(shown(R.id.join_number_tv));
		assertEquals("1", text(R.id.interest_number));

		app.click(R.id.enrolling2_btn);
		assertEquals("报名成功", ShadowToast.getTextOfLatestToast());
		assertEquals("已报名", text(R.id.enrolling_tv));
		assertTrue(!shown(R.id.enrolling2_btn) && shown(R.id.cancle_enrolling2_btn) && shown(R.id.ask_for_btn));
		assertEquals("1", text(R.id.add_number));
		// The public tab's row is updated in place after enrolling, with no tap on the list.
		assertEquals("1", rows(tab(zq, 0)).get(0).getIs_join());
		assertEquals("1", rows(tab(zq, 0)).get(0).getJoin_num());

		// the enrolled and the interested, and their cards
		assertTrue(tap((AdapterView<?>) detail.findViewById(R.id.number_gridview), 0) instanceof UserDetailActivity);
		assertEquals(ZHANG, app.current.getIntent().getStringExtra("userName"));
		back(detail);
		tap((AdapterView<?>) detail.findViewById(R.id.taste_gridview), 0);
		assertEquals(LI, app.current.getIntent().getStringExtra("userName"));
		back(detail);
		Activity more = app.click(R.id.more_img_btn);
		assertTrue(more instanceof MorePeopleActivity);
		assertTrue(app.visibleTexts().containsAll(List.of("报名的人", "张三")));
		assertEquals(ZHANG, tap(list(more, R.id.listview), 0).getIntent().getStringExtra("userName"));
		back(detail);
		app.click(R.id.more_interest_btn);
		assertTrue(app.visibleTexts().containsAll(List.of("感兴趣的人", "李四")));
		back(detail);

		// enrolling made 张三 a member of the activity's group, whose zone 进入群聊 opens
		Activity zone = app.click(R.id.ask_for_btn);
		assertTrue(zone instanceof ZQZoneItemActivity);
		assertEquals("1003", zone.getIntent().getStringExtra("groupId"));
		// Enrolling is what added 张三 to group 1003.
		assertTrue(server.store().groups.get("1003").members.contains(ZHANG));
		back(detail);

		app.click(R.id.cancle_enrolling2_btn);
		assertEquals("已取消报名", ShadowToast.getTextOfLatestToast());
		assertEquals("未报名", text(R.id.enrolling_tv));
		assertTrue(shown(R.id.enrolling2_btn) && !shown(R.id.cancle_enrolling2_btn));
		assertEquals("0", rows(tab(zq, 0)).get(0).getIs_join());
		// 进入群聊 stays on screen after cancelling, and asks to enrol first
		app.click(R.id.ask_for_btn);
		assertEquals("进入群聊之前，请先报名", ShadowToast.getTextOfLatestToast());
		// The refusal must not open anything, so the detail stays in front.
		assertTrue(app.current == detail);
	}

	@Test
	public void myStartedAndJoinedActivitiesAndAnotherUsers() throws Exception {
		publish(ZHANG, "1001", "张氏春游", "1", END);
		for (int i = 1; i <= 8; i++) {
			publish(ZHANG, "1001", "张氏聚会" + i, "1", END);
		}
		String id = publish(LI, "1003", "李氏秋祭", "1", END);
		// 张三 joins 李四's activity with type 1, and 李四 marks interest, so 李四 shows up in its taste
		// grid.
		call("activity/join", "activity_id", id, "user_id", userId(ZHANG), "type", "1");
		Screens.page(StringConfig.ACTIVITY_DETAIL + "?id=" + id + "&user_id=" + userId(LI) + "&concern=1");
		// The main screen is kept so back can return to it.
		Activity main = app.current;
		app.click(R.id.tab_user);
		Activity mine = app.click(R.id.my_activities_layout);
		assertTrue(mine instanceof ActivitiesActivity);
		assertEquals("我发起的活动", text(R.id.name));
		// Nine started activities give 8 rows on the first page; the oldest, 张氏春游, comes in on the
		// second page at index 8.
		assertEquals(8, titles(list(mine, R.id.listview)).size());
		loadMoreAfterAFailedTry(list(mine, R.id.listview), "user/activity");
		assertEquals("张氏春游", titles(list(mine, R.id.listview)).get(8));
		back(main);
		Activity joined = app.click(R.id.add_activities_layout);
		assertEquals("我参加的活动", text(R.id.name));
		assertEquals(List.of("李氏秋祭"), titles(list(joined, R.id.listview)));
		// 李四's card, from the people interested in that activity, and the activities he started
		tap(list(joined, R.id.listview), 1);
		assertTrue(tap((AdapterView<?>) app.current.findViewById(R.id.taste_gridview), 0) instanceof UserDetailActivity);
		Activity his = app.click(R.id.my_release_activity);
		assertEquals("发起的活动", text(R.id.name));
		assertEquals(List.of("李氏秋祭"), titles(list(his, R.id.listview)));
	}

	@Test
	public void commentAndShareAnActivity() throws Exception {
		String id = publish(LI, "1003", "祭祖大典", "1", END);
		Activity detail = tap(tab(menu(1), 0), 1);
		// the comment box is hidden for an open activity (and an ended one); its button still sends
		assertFalse(shown(R.id.comment_layout));
		app.click(R.id.comment_btn);
		assertEquals("评论内容不能为空!", ShadowToast.getTextOfLatestToast());
		app.type(R.id.comment_et, "一定参加").click(R.id.comment_btn);
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// The input is cleared after a comment succeeds.
		assertEquals("", text(R.id.comment_et));
		assertTrue(Screens.page(StringConfig.ACTIVITY_DETAIL + "?id=" + id).contains("一定参加"));

		detail.findViewById(R.id.shared2_btn).performClick();
		// shared2_btn starts a share chooser, and the link it carries must serve a page containing
		// the title.
		assertTrue(Screens.page(sharedLink(detail)).contains("祭祖大典"));
		detail.findViewById(R.id.yaoqing).performClick();
		String invitation = sharedLink(detail);
		// The text after "?t=" is Base64, and the MIME decoder also accepts line breaks; the
		// decoded text must name the invite type and 张三's user_id.
		assertTrue(new String(Base64.getMimeDecoder().decode(invitation.substring(invitation.indexOf("?t=") + 3)),
				StandardCharsets.UTF_8).contains("type=yqzq&user_id=" + userId(ZHANG)));
	}

	/** The link at the end of the text the share chooser was started with. */
	private static String sharedLink(Activity from) {
		Intent chooser = shadowOf(from).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		// The link is taken as the text after the last space, so it must come last and contain no
		// spaces.
		return text.substring(text.lastIndexOf(' ') + 1);
	}

	/** Picks a date, then a time, in the dialogs the row opens. */
	private void pickTime(int row, int year, int month, int day, int hour, int minute) {
		app.click(row);
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePickerDialog months count from zero, so month 3 shows as 04.
		date.updateDate(year, month, day);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
		TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
		time.updateTime(hour, minute);
		time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		app.settle();
	}

	@Test
	public void ownerPublishesFromTheGroupOnceEachFieldIsGivenAndItShowsInTheGroupAndItsPage() throws Exception {
		// Menu item 5 opens the group list, whose first row is group 1001.
		menu(5);
		Activity zone = tap(list(app.current, R.id.listview), 0);
		assertEquals("1001", zone.getIntent().getStringExtra("groupId"));
		app.click(R.id.activities_tab);
		Activity release = app.click(R.id.release_activities);
		assertTrue(release instanceof ReleaseActivitiesActivity);
		int[] fields = { R.id.ac_title, R.id.ac_content, R.id.address_et };
		String[] values = { "清明祭祖", "一起祭祖扫墓", "张氏祠堂" };
		String[] missing = { "标题不能为空", "活动内容不能为空", "活动地点不能为空" };
		// Each round presses send before filling the next field, so the checks must run in the
		// order title, content, place.
		for (int i = 0; i < fields.length; i++) {
			app.click(R.id.send_btn);
			assertEquals(missing[i], ShadowToast.getTextOfLatestToast());
			app.type(fields[i], values[i]);
		}
		app.type(R.id.cost_et, "50").click(R.id.send_btn);
		assertEquals("请选择活动开始时间", ShadowToast.getTextOfLatestToast());
		pickTime(R.id.start_time_layout, 2030, 3, 5, 9, 30);
		assertEquals("2030-04-05 09:30", text(R.id.ac_s_time));
		app.click(R.id.send_btn);
		assertEquals("请选择活动结束时间", ShadowToast.getTextOfLatestToast());
		pickTime(R.id.end_time_layout, 2030, 3, 5, 17, 0);
		pickTime(R.id.enroll_time_layout, 2030, 3, 1, 18, 0);
		app.click(R.id.send_btn);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		assertTrue(release.isFinishing());

		back(zone);
		// the zone comes back to the front, and its tab page with it
		new Instrumentation().callActivityOnPause(zone);
		new Instrumentation().callActivityOnResume(zone);
		app.settle();
		Activity tabPage = ((ActivityGroup) zone).getLocalActivityManager().getCurrentActivity();
		assertEquals(List.of("清明祭祖"), titles(list(tabPage, R.id.listview)));
		// This is the first activity published on this test's fresh server, so it has id 1; its
		// page must show every value that was entered.
		String page = Screens.page(StringConfig.ACTIVITY_DETAIL + "?id=1");
		for (String shown : List.of("清明祭祖", "2030-04-05 09:30", "2030-04-05 17:00", "报名截止：2030-04-01 18:00", "张氏祠堂", "50", "一起祭祖扫墓")) {
			assertTrue(shown, page.contains(shown));
		}
	}

	@Test
	public void anEndedActivityShowsEndedWithNoButtons() throws Exception {
		// It is published with an end time that has already passed.
		publish(LI, "1003", "去年的祭祖", "1", "2020-01-02 17:00");
		Activity zq = menu(1);
		// The list row itself must carry the 已结束 label.
		assertTrue(app.visibleTexts().contains("已结束"));
		tap(tab(zq, 0), 1);
		assertEquals("活动已结束", text(R.id.enrolling_tv));
		// None of the action views may be visible on an ended activity.
		for (int id : new int[] { R.id.button_layout, R.id.enrolling2_btn, R.id.cancle_enrolling2_btn, R.id.ask_for_btn,
				R.id.comment_layout }) {
			assertFalse(shown(id));
		}
	}
}
