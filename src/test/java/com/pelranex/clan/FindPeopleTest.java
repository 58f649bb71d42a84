/*
 * Exercises the find-members screens. setUp seeds the StubServer store with four users who differ
 * in latitude, residence id and trade, and gives the location manager a GPS position. It then logs
 * in and taps the first child of the home menu layout to reach FindZQActivity. Each test drives
 * lists, dialogs and filters through AppRunner and Screens, then checks names, distances, row
 * counts and toasts. people() narrows the visible texts to names and distances. Some tests remove
 * an entry from the server's api map by reflection to make a request fail, then put it back.
 * Others use Instrumentation pause and resume to replay a return to a screen.
 */
package com.pelranex.clan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.pelranex.clan.activity.ActivitiesDetailActivity;
import com.pelranex.clan.activity.FilterZQActivity;
import com.pelranex.clan.activity.FindActivitiesPeopleZoneActivity;
import com.pelranex.clan.activity.FindActivityListActivity;
import com.pelranex.clan.activity.FindZQActivity;
import com.pelranex.clan.activity.GroupSimpleDetailActivity;
import com.pelranex.clan.activity.MyGroupActivity;
import com.pelranex.clan.activity.NearbyPeopleActivity;
import com.pelranex.clan.activity.RelatedPersonActivity;
import com.pelranex.clan.activity.UserDetailActivity;
import com.pelranex.clan.activity.WebViewActivity;
import com.pelranex.clan.activity.ZQZoneItemActivity;
import com.pelranex.clan.config.StringConfig;
import com.pelranex.clan.config.Urls;
import com.pelranex.clan.db.DbOpenHelper;
import com.pelranex.clan.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Jobs J1–J10: 找宗亲 from the home's centre button. Me (张三) logs in at 23.13, 113.26 in 天河区;
 * 张伟 is 1 km north (天河区, 金融, 字辈 德仁), 张敏 5 km north (越秀区, 互联网, 宗亲科技), 张强 has no point
 * (金融), 李明 is 10 m away but of another surname (天河区).
 */
@RunWith(RobolectricTestRunner.class)
public class FindPeopleTest {
	private StubServer server;
	private AppRunner app;

	@Before
	public void setUp() {
		server = StubServer.start(90);
		app = new AppRunner();
		// Every seeded user with a position shares longitude 113.26 with the device, so distance
		// comes from latitude alone. 23.139 is 0.009° north, which the nearby list shows as 1001m.
		// 23.175 is 0.045° north, shown as 5004m.
		person("13800000011", "张伟", "23.139", "440106", "2").put("family_tree", "德仁");
		person("13800000012", "张敏", "23.175", "440104", "1").put("company_info", "宗亲科技");
		// A latitude of "0.0" also sets the longitude to "0.0" in person(), so this user has no
		// position. The empty residence id leaves them out of region filters as well.
		person("13800000013", "张强", "0.0", "", "2");
		// This user is a few metres away but has another surname and no trade.
		person("13800000002", "李明", "23.1301", "440106", "");
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(23.13);
		here.setLongitude(113.26);
		// The position is simulated before login, so it is already there when the find screens
		// request one.
		shadowOf(lm).simulateLocation(here);
		Screens.logIn(app, server, "440106", "天河区");
		((ViewGroup) app.current.findViewById(R.id.id_menulayout)).getChildAt(0).performClick();
		assertTrue(app.settle() instanceof FindZQActivity);
	}

	@After
	public void tearDown() {
		DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
		server.stop();
	}

	private Map<String, Object> person(String phone, String name, String latitude, String residence, String trade) {
		Map<String, Object> u = server.store().addUser(phone, "pw", name);
		u.put("latitude", latitude);
		u.put("longitude", latitude.equals("0.0") ? "0.0" : "113.26");
		u.put("residence_id", residence);
		u.put("profession_id", trade);
		// The trade id maps to the name the screens show: "2" gives 金融, "1" gives 互联网, and
		// anything else gives an empty name.
		u.put("profession_name", trade.equals("2") ? "金融" : trade.equals("1") ? "互联网" : "");
		return u;
	}

	/** The names a people list (RelatedPersonAdapter rows) shows, each with its distance when shown. */
	private List<String> people() {
		List<String> texts = app.visibleTexts();
		// Keeps texts that start with 张 or 李 (names) or end with m (distances such as "1001m").
		// Everything else is dropped, for example "金融" or a title.
		texts.removeIf(t -> !t.startsWith("张") && !t.startsWith("李") && !t.endsWith("m"));
		return texts;
	}

	/**
	 * Sends a down event at y 10, eight moves every 50 px from 60 to 410, and an up event at 410,
	 * with rising event times. This 400 px drag triggers the list's refresh, and settle then waits
	 * for its request.
	 */
	private void pullDown(PullToRefreshListView list) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 410; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
		app.settle();
	}

	@Test
	public void tradesListAndATradeOpensItsPeople() {
		List<String> texts = app.visibleTexts();
		assertTrue(texts.containsAll(List.of("互联网", "金融", "其他")));
		assertTrue(Screens.tapRow(app, "金融") instanceof NearbyPeopleActivity);
		assertEquals("金融", ((TextView) app.current.findViewById(R.id.title_tv)).getText().toString());
		assertEquals(List.of("张伟", "张强"), people());
	}

	private int rows(PullToRefreshListView list) {
		// Counts only the wrapped adapter's items, so the list's header and footer rows are left
		// out.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void nearbyPeopleOfMySurnameNearestFirstPagedAndARowOpensThatCard() {
		for (int i = 0; i < 21; i++) {
			// Adds 21 users, 13900000010 to 13900000030, whose names are 张 followed by consecutive
			// characters from 甲. Their latitudes run from 23.210 to 23.230, all farther than the
			// two seeded neighbours, so they sort after them. The full list is 23 rows: those two
			// plus these 21.
			person("139000000" + (10 + i), "张" + (char) ('甲' + i), "23.2" + (10 + i), "", "");
		}
		Activity nearby = app.click(R.id.nearby_people_layout);
		PullToRefreshListView list = (PullToRefreshListView) nearby.findViewById(R.id.listview);
		assertEquals(List.of("张伟", "1001m", "张敏", "5004m", "张甲"), people().subList(0, 5));
		// The first page stops at 20 rows out of the 23.
		assertEquals(20, rows(list));
		// a load-more that fails (the server's list is down), then the user's next try
		Map<String, Object> api = ReflectionHelpers.getField(server, "api");
		// With the list endpoint removed, the next load-more request fails and shows the
		// network-error toast. The removed handler is put back before the retry.
		Object down = api.remove("nearby/user/list");
		list.findViewById(R.id.pull_load_layout).performClick();
		app.settle();
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		api.put("nearby/user/list", down);
		list.findViewById(R.id.pull_load_layout).performClick();
		app.settle();
		// The retry brings the remaining 3 rows, 20 + 3 = 23, and the tip reports that everything
		// is loaded.
		assertEquals(23, rows(list));
		assertEquals("已全部加载", ((TextView) list.findViewById(R.id.load_tip_tv)).getText().toString());
		pullDown(list);
		// Pulling down reloads from the first page, so the count falls back to 20.
		assertEquals(20, rows(list));
		// the first row is 张伟's, under the list's header row
		assertTrue(Screens.tapRow(app, "张伟") instanceof UserDetailActivity);
		assertEquals("13800000011", app.current.getIntent().getStringExtra("userName"));
		// back from the card: the list is as it was, pulled down before the new fix arrives too
		new Instrumentation().callActivityOnPause(nearby);
		new Instrumentation().callActivityOnResume(nearby);
		app.current = nearby;
		pullDown(list);
		assertEquals(20, rows(list));
	}

	@Test
	public void sameBranchAsksForTheFamilyTreeRefusingWhatIsNotChineseThenLists() {
		app.click(R.id.same_people_layout);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView tree = (TextView) dialog.findViewById(R.id.family_tree_et);
		// "abc" is not Chinese, so the dialog toasts and stays open. The Chinese entry that
		// follows is accepted, saved as the user's family_tree on the server, and narrows the list
		// to the user whose family_tree matches.
		tree.setText("abc");
		dialog.findViewById(R.id.sure_btn).performClick();
		app.settle();
		assertEquals("只能输入中文", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		tree.setText("德仁");
		dialog.findViewById(R.id.sure_btn).performClick();
		assertTrue(app.settle() instanceof NearbyPeopleActivity);
		assertFalse(dialog.isShowing());
		assertEquals("德仁", server.store().userByPhone("13800000001").get("family_tree"));
		assertEquals(List.of("张伟"), people());
	}

	@Test
	public void filterByRegionTradeOrBoth() {
		app.click(R.id.address_trades_btn);
		// Tapping confirm with neither region nor trade chosen toasts and stays on
		// FilterZQActivity, which then becomes the screen the filters are set on.
		assertTrue(app.click(R.id.sure_btn) instanceof FilterZQActivity);
		assertEquals("区域或行业不能为空", ShadowToast.getTextOfLatestToast());
		Activity filter = app.current;
		app.click(R.id.filter_sel_layout);
		Screens.pick(app, "广东省");
		Screens.pick(app, "广州市");
		Screens.pick(app, "全市");
		app.click(R.id.sure_btn);
		// The whole-city region lists every user with a residence id in it, including the
		// logged-in user and the other surname. The user with an empty residence id is not listed.
		assertEquals(List.of("张伟", "张敏", "李明", "张三"), people());
		// The filter screen is made current again so the trade is added to the region already
		// chosen.
		app.current = filter;
		app.click(R.id.trade_layout);
		Screens.pick(app, "金融");
		app.click(R.id.sure_btn);
		// Region and trade together leave one user. The other 金融 user has no residence id.
		assertEquals(List.of("张伟"), people());
	}

	@Test
	public void cardTradeListsThePeopleInIt() {
		app.click(R.id.nearby_people_layout);
		Screens.tapRow(app, "张伟");
		// The trade shown on a card opens the people list for that trade, titled with its name.
		assertTrue(app.click(R.id.trade_tv) instanceof NearbyPeopleActivity);
		assertEquals("金融", ((TextView) app.current.findViewById(R.id.title_tv)).getText().toString());
		assertEquals(List.of("张伟", "张强"), people());
	}

	@Test
	public void keywordSearchListsPeopleGroupsAndActivitiesEachOpeningItsScreen() throws Exception {
		// Adds a public activity for group 1001 through the server's activity/add page, so the
		// activities results below have something to show.
		Screens.page(Urls.BASE_HOST + "activity/add?title=%E5%AE%97%E4%BA%B2%E7%A5%AD%E7%A5%96&content=x&place=y"
				+ "&activity_start=2030-04-01&activity_end=2030-04-02&group_id=1001&user_id=5&is_public=1");
		// Searching with an empty keyword toasts and stays on FindZQActivity.
		assertTrue(app.click(R.id.confirm_btn) instanceof FindZQActivity);
		assertEquals("关键字不能为空", ShadowToast.getTextOfLatestToast());
		app.type(R.id.search_et, "宗亲");
		Activity search = app.click(R.id.confirm_btn);
		List<String> texts = app.visibleTexts();
		// From the first matching person onward, the results list the people and then the groups,
		// with 已加入 after each joined group. Each "密" text is filtered out before comparing.
		assertEquals(List.of("张敏", "张氏宗亲会", "已加入", "天河宗亲理事会", "已加入", "李氏宗亲联谊会"),
				texts.subList(texts.indexOf("张敏"), texts.size()).stream().filter(t -> !t.equals("密")).toList());
		assertTrue(Screens.tapRow(app, "张敏") instanceof UserDetailActivity);
		// back from the card, a new fix searches again: one who joined meanwhile shows, each once
		person("13800000014", "张亮", "23.14", "", "").put("company_info", "宗亲物流");
		new Instrumentation().callActivityOnPause(search);
		new Instrumentation().callActivityOnResume(search);
		app.current = search;
		app.settle();
		texts = app.visibleTexts();
		assertTrue(texts.contains("张亮"));
		assertEquals(1, java.util.Collections.frequency(texts, "张敏"));
		// A group the user has joined opens its zone, while a group not joined opens the simple
		// detail screen.
		assertTrue(Screens.tapRow(app, "张氏宗亲会") instanceof ZQZoneItemActivity);
		app.current = search;
		assertTrue(Screens.tapRow(app, "李氏宗亲联谊会") instanceof GroupSimpleDetailActivity);
		app.click(R.id.btn_add_to_group);
		app.current = search;
		app.settle();
		texts = app.visibleTexts();
		// After joining from the detail screen and returning, the group's row carries 已加入, and
		// tapping it now opens the zone.
		assertEquals("已加入", texts.get(texts.indexOf("李氏宗亲联谊会") + 1));
		assertTrue(Screens.tapRow(app, "李氏宗亲联谊会") instanceof ZQZoneItemActivity);
		app.current = search;
		// ac_tv switches the results to activities, where the activity added above opens its
		// detail screen.
		search.findViewById(R.id.ac_tv).performClick();
		app.settle();
		assertTrue(Screens.tapRow(app, "宗亲祭祖") instanceof ActivitiesDetailActivity);
	}

	@Test
	public void findZQOpensDoyenPublicGroupsAndAllActivities() {
		Activity zq = app.current;
		assertTrue(app.click(R.id.find_doyen_layout) instanceof WebViewActivity);
		// The doyen page receives the common info page with type=2 and the logged-in user's id, 5.
		assertEquals(StringConfig.COMMON_INFO_HTML + "?type=2&user_id=5", app.current.getIntent().getStringExtra("url"));
		app.current = zq;
		assertTrue(app.click(R.id.find_zone_layout) instanceof MyGroupActivity);
		assertTrue(app.visibleTexts().containsAll(List.of("公开的圈子", "李氏宗亲联谊会")));
		app.current = zq;
		assertTrue(app.click(R.id.find_activities_layout) instanceof FindActivityListActivity);
	}

	@Test
	public void relatedPersonListOpensACard() {
		app.start(new Intent(app.current, RelatedPersonActivity.class).putExtra("related_title", "可能认识的人"));
		// The related-person rows come from the server's list, and their names end in a running
		// number.
		assertTrue(app.visibleTexts().containsAll(List.of("可能认识的人", "张三0", "华为董事长0")));
		assertTrue(Screens.tapRow(app, "张三1") instanceof UserDetailActivity);
		assertEquals("张三1", app.current.getIntent().getStringExtra("userName"));
		// the name reaches the server encoded, which knows no such phone
		assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
	}
}
