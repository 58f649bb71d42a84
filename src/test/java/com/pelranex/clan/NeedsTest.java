/*
 * Robolectric tests of the mutual-help needs feature, mixing UI driving with direct calls to the
 * stub server's app interface to set up data. setUp logs in one user, reads his id from the server
 * store and adds a neighbour in the same residence. Helpers post needs, help and close them, open
 * the help screen from the home menu, count list rows, and make one load-more fail by taking an
 * endpoint out of the server's api map and putting it back. The row counts below expect a first
 * page of eight rows. tearDown closes the database helper and stops the server.
 */
package com.pelranex.clan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranex.clan.activity.HuzhuZQactivity;
import com.pelranex.clan.activity.MorePeopleActivity;
import com.pelranex.clan.activity.NeedDetailActivity;
import com.pelranex.clan.activity.NeedListActivity;
import com.pelranex.clan.activity.NewTrendsActivity;
import com.pelranex.clan.activity.ReleaseNeedActivity;
import com.pelranex.clan.activity.ShowHuzhuActivity;
import com.pelranex.clan.activity.UserDetailActivity;
import com.pelranex.clan.activity.ZoonImageActivity;
import com.pelranex.clan.db.DbOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Jobs F1–F23: the 互助 home (categories, latest and helped needs, region), a category's and a
 * user's needs, publishing with images, and a need's detail with help, thanks, 帮忙, shares and
 * closing, between 张三 (logged in) and his neighbour 李四, both of 天河区.
 */
@RunWith(RobolectricTestRunner.class)
public class NeedsTest {
	private StubServer server;
	private AppRunner app;
	/**
	 * User ids as the store returns them: the logged-in user and a neighbour with the same
	 * residence.
	 */
	private String zhang, li;

	@Before
	public void setUp() {
		server = StubServer.start(90);
		app = new AppRunner();
		Screens.logIn(app, server, "440106", "天河区");
		zhang = (String) server.store().userByPhone("13800000001").get("user_id");
		// Residence 440106 matches the login's code, so the neighbour's needs appear in the
		// default region.
		li = user("13800000002", "李四", "440106");
	}

	@After
	public void tearDown() {
		DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
		server.stop();
	}

	/**
	 * Sets the residence on the map that addUser returns and gives back the new user's id.
	 */
	private String user(String phone, String name, String residence) {
		Map<String, Object> u = server.store().addUser(phone, "pw", name);
		u.put("residence_id", residence);
		return (String) u.get("user_id");
	}

	/**
	 * Builds a GET URL to the stub server on port 90 from name/value pairs, URL-encoding each
	 * value as UTF-8, and returns the page body; call("x", "a", "b c") requests .../x?a=b+c& with
	 * its trailing ampersand. Pairs must come in twos.
	 */
	private static String call(String endpoint, String... pairs) throws Exception {
		StringBuilder url = new StringBuilder("https://127.0.0.1:90/pelranex/app_interface/" + endpoint + "?");
		for (int i = 0; i < pairs.length; i += 2) {
			url.append(pairs[i]).append('=').append(URLEncoder.encode(pairs[i + 1], StandardCharsets.UTF_8)).append('&');
		}
		return Screens.page(url.toString());
	}

	/** A need of 找工作 (type 2) that userId publishes; returns its id. */
	private static String post(String userId, String text) throws Exception {
		String answer = call("appeals/add", "user_id", userId, "content", "【找工作】" + text, "type", "2", "show_range", "1");
		// The id is taken from the JSON text with a regex, so a reply containing "data":"12"
		// yields 12; if the pattern does not match, the whole reply comes back unchanged.
		return answer.replaceAll(".*\"data\":\"(\\d+)\".*", "$1");
	}

	/** helper helps on the need, and its poster closes it with words. */
	private static void helpAndClose(String topic, String poster, String helper, String words) throws Exception {
		// Type 1 marks the reply as help; the poster then closes the need with the given closing
		// words.
		call("appeals/reply", "topic_id", topic, "user_id", helper, "type", "1", "content", "我来帮忙");
		call("appeals/finish", "topic_id", topic, "user_id", poster, "content", words);
	}

	/** Home → 互助 (the sixth item of the circle menu; child 0 is its centre). */
	private HuzhuZQactivity huzhu() {
		((ViewGroup) app.current.findViewById(R.id.id_menulayout)).getChildAt(6).performClick();
		// settle returns the newly started screen, cast to the help activity.
		return (HuzhuZQactivity) app.settle();
	}

	private int rows(int listId) {
		ListView list = (ListView) app.current.findViewById(listId);
		// Lists with a header or footer wrap their adapter, so the inner adapter is unwrapped to
		// count data rows only.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private boolean shows(String text) {
		return app.visibleTexts().contains(text);
	}

	private boolean visible(int id) {
		return app.current.findViewById(id).isShown();
	}

	/** A load-more that fails (the server's list endpoint is down), then the user's next try. */
	private void loadMoreAfterAFailedTry(int moreId, String endpoint) {
		// The stub's endpoint table is reached by reflection; without its entry the next request
		// fails and the app shows its network error, and the handler is restored before the retry.
		Map<String, Object> api = ReflectionHelpers.getField(server, "api");
		Object down = api.remove(endpoint);
		app.current.findViewById(moreId).performClick();
		app.settle();
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		// After a failure the load-more control must stay visible so the user can try again.
		assertEquals(View.VISIBLE, app.current.findViewById(moreId).getVisibility());
		api.put(endpoint, down);
		app.current.findViewById(moreId).performClick();
		app.settle();
	}

	private String text(int id) {
		return ((TextView) app.current.findViewById(id)).getText().toString();
	}

	@Test
	public void huzhuHomeShowsCategoriesLatestAndHelpedNeedsAndPagesToTheEnd() throws Exception {
		// Nine needs, one more than a first page, so a load-more fetches the last one.
		for (int i = 1; i <= 9; i++) {
			post(li, "需求" + i);
		}
		// Relies on the first need posted in a fresh store getting id 1.
		helpAndClose("1", li, zhang, "多谢张三");
		huzhu();
		assertTrue(app.visibleTexts().containsAll(List.of("找关系", "找工作", "找人才", "找合作", "找资金", "其他")));
		assertEquals(8, rows(R.id.new_trends_listview));
		// Newest first: the ninth need is on page one, and the first appears only after loading
		// more.
		assertTrue(shows("【找工作】需求9") && !shows("【找工作】需求1"));
		loadMoreAfterAFailedTry(R.id.load_more_btn, "appeals/list");
		assertEquals(9, rows(R.id.new_trends_listview));
		assertTrue(shows("【找工作】需求1") && shows("已加载全部数据"));

		app.click(R.id.show_huzhu_tv);
		assertTrue(visible(R.id.show_huzhu_layout) && !visible(R.id.new_trends_layout));
		assertTrue(shows("多谢张三") && shows("张三"));
		app.click(R.id.new_trends_tv);
		assertTrue(visible(R.id.new_trends_layout) && !visible(R.id.show_huzhu_layout));
	}

	@Test
	public void aNewRegionReloadsBothListsAndIsKeptForACategory() throws Exception {
		// A third user in another district (440305), used to check that region filtering hides
		// each district's needs from the other.
		String wang = user("13800000003", "王五", "440305");
		helpAndClose(post(li, "天河的需求"), li, zhang, "天河结束");
		helpAndClose(post(wang, "南山的需求"), wang, zhang, "南山结束");
		post(wang, "南山的新需求");
		huzhu();
		// The open need from the other district stays hidden while the login's district is
		// selected.
		assertTrue(shows("【找工作】天河的需求") && !shows("【找工作】南山的新需求"));

		app.click(R.id.address_change);
		// The region is picked level by level: province, city, district.
		Screens.pick(app, "广东省");
		Screens.pick(app, "深圳市");
		Screens.pick(app, "南山区");
		assertEquals("南山区", text(R.id.address_change));
		// Two rows in the new district, the closed need and the open one, so the latest list also
		// holds closed needs.
		assertEquals(2, rows(R.id.new_trends_listview));
		assertTrue(shows("【找工作】南山的新需求") && !shows("【找工作】天河的需求"));
		app.click(R.id.show_huzhu_tv);
		assertTrue(shows("南山结束") && !shows("天河结束"));

		// The category list opened afterwards keeps the picked district rather than the login's.
		assertTrue(Screens.tapRow(app, "找工作") instanceof NeedListActivity);
		assertEquals("找工作", text(R.id.title_name_tv));
		assertTrue(shows("【找工作】南山的新需求") && !shows("【找工作】天河的需求"));
	}

	/** Lets the app run until the current screen starts an activity, and returns its intent. */
	private Intent nextStarted() throws InterruptedException {
		// Polls up to 50 times, 100 ms apart (about five seconds), idling the main looper each
		// time, because the share starts after background work; returns null if nothing starts.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(app.current).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void aCategorysNeedsPageAndRefreshAndMineAndAnotherUsersShowTheirStatus() throws Exception {
		// Two of the user's own needs, one closed through the neighbour's help, plus nine of the
		// neighbour's give eleven in the category: a page of 8, then 3.
		post(zhang, "我的需求");
		helpAndClose(post(zhang, "我的旧需求"), zhang, li, "谢谢李四");
		for (int i = 1; i <= 9; i++) {
			post(li, "需求" + i);
		}
		Activity main = app.current;
		huzhu();
		assertTrue(Screens.tapRow(app, "找工作") instanceof NeedListActivity);
		assertEquals(8, rows(R.id.listview));
		loadMoreAfterAFailedTry(R.id.pull_load_layout, "appeals/list");
		assertEquals(11, rows(R.id.listview));
		// pulled down from its top by 400 px
		View list = app.current.findViewById(R.id.listview);
		// A drag from y=10 down to 410 in 50 px steps, then a release, triggers pull-to-refresh;
		// the list drops back to its first page of 8.
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 410; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
		app.settle();
		assertEquals(8, rows(R.id.listview));

		Activity needs = app.current;
		// Page two is loaded again, so the reload on returning from a detail shows as a drop back
		// to 8.
		app.current.findViewById(R.id.pull_load_layout).performClick();
		app.settle();

		// a neighbour's need: comment box without the close button; the poster's card lists his needs
		assertTrue(Screens.tapRow(app, "【找工作】需求9") instanceof NeedDetailActivity);
		// On someone else's need only the comment button shows; thanks and close belong to the
		// poster.
		assertTrue(visible(R.id.comment_btn) && !visible(R.id.acknowledge_btn) && !visible(R.id.switch_btn));
		assertFalse(visible(R.id.con_list_layout));
		// back from the detail reloads the category from its first page
		((NeedDetailActivity) app.current).back(null);
		Screens.returnTo(app, needs);
		assertEquals(8, rows(R.id.listview));
		assertTrue(Screens.tapRow(app, "【找工作】需求9") instanceof NeedDetailActivity);
		assertTrue(app.click(R.id.user_img) instanceof UserDetailActivity);
		assertTrue(app.click(R.id.my_need_layout) instanceof NeedListActivity);
		assertEquals(8, rows(R.id.listview));
		assertTrue(shows("发布的求助") && shows("进行中") && !visible(R.id.release));
		assertTrue(Screens.tapRow(app, "【找工作】需求9") instanceof NeedDetailActivity);
		// Opened from a user's needs list, the detail hides both the comment box and the close
		// control.
		assertTrue(!visible(R.id.comment_layout) && !visible(R.id.switch_btn));

		// me → my needs, open and closed; an open one can be closed but takes no comment, and
		// closing one after 加载更多 reloads the list from its first page
		for (int i = 1; i <= 7; i++) {
			// Seven more of the user's own needs bring him to nine, the two earlier ones plus
			// these, so his list pages 8 and then 1.
			post(zhang, "招聘会计" + i);
		}
		// Goes back to the main screen saved before the help screen opened, then switches to the
		// me tab.
		app.current = main;
		app.click(R.id.tab_user);
		assertTrue(app.click(R.id.my_need_layout) instanceof NeedListActivity);
		assertTrue(shows("我发布的求助") && shows("进行中") && !visible(R.id.release));
		assertEquals(8, rows(R.id.listview));
		Activity mine = app.current;
		app.current.findViewById(R.id.pull_load_layout).performClick();
		app.settle();
		assertEquals(9, rows(R.id.listview));
		assertTrue(Screens.tapRow(app, "【找工作】招聘会计7") instanceof NeedDetailActivity);
		assertTrue(!visible(R.id.comment_layout) && visible(R.id.switch_btn));
		app.click(R.id.switch_btn);
		// Closing asks for words in a dialog, reached through the latest dialog shadow.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.content_et)).setText("已招到，谢谢");
		dialog.findViewById(R.id.confirm_btn).performClick();
		// With the list screen current again, it reloads from page one (8 rows) and shows the
		// closed need first, its status in the name field.
		app.current = mine;
		app.settle();
		assertEquals(8, rows(R.id.listview));
		ListView listView = (ListView) app.current.findViewById(R.id.listview);
		View row = ((HeaderViewListAdapter) listView.getAdapter()).getWrappedAdapter().getView(0, null, listView);
		assertEquals("【找工作】招聘会计7", ((TextView) row.findViewById(R.id.need_title_tv)).getText().toString());
		assertEquals("已关闭", ((TextView) row.findViewById(R.id.user_name_tv)).getText().toString());
	}

	@Test
	public void aNeedPublishedWithImagesShowsInTheListsAndItsDetail() throws Exception {
		Activity main = app.current;
		huzhu();
		ReleaseNeedActivity release = (ReleaseNeedActivity) app.click(R.id.release_need_layout);
		assertEquals("找关系", text(R.id.show_tv));
		app.click(R.id.type_layout);
		// the type popup is the newest window
		List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		ListView types = (ListView) windows.get(windows.size() - 1).findViewById(R.id.pop_list);
		// Row 1 picks the second type, replacing the default first one.
		types.performItemClick(types.getAdapter().getView(1, null, types), 1, 1);
		app.settle();
		assertEquals("找工作", text(R.id.show_tv));
		app.click(R.id.send_need_btn);
		assertEquals("需求内容不能为空!", ShadowToast.getTextOfLatestToast());
		app.type(R.id.need_content_et, "招一名会计");
		// With the reward option on, sending without an amount is refused.
		app.click(R.id.relase_need_radio2);
		app.click(R.id.relase_need_have_money);
		app.click(R.id.send_need_btn);
		assertEquals("赏金不能为空!", ShadowToast.getTextOfLatestToast());
		app.type(R.id.release_money_edittext, "500");

		// Picking an image needs mounted external storage; a small PNG in a temp file is the image
		// delivered on each pick.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File png = File.createTempFile("need", ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Three picks: each opens the add menu, chooses the local photo option and hands the file
		// to the release screen as a pick result.
		for (int i = 0; i < 3; i++) {
			app.click(R.id.up_img_btn_add);
			Screens.pick(app, "选择本地照片");
			shadowOf(release).receiveResult(new Intent(Intent.ACTION_PICK).setType("image/*"), Activity.RESULT_OK,
					new Intent().setData(Uri.fromFile(png)));
		}
		// At three images the add button hides; removing one brings it back, so the need goes out
		// with two.
		assertTrue(visible(R.id.up_3_img) && !visible(R.id.up_img_btn_add));
		app.click(R.id.up_img_btn_move);
		assertTrue(!visible(R.id.up_3_img) && visible(R.id.up_img_btn_add));
		app.click(R.id.send_need_btn);
		assertTrue(release.isFinishing());
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		app.current = main;
		huzhu();
		assertTrue(Screens.tapRow(app, "【找工作】招一名会计") instanceof NeedDetailActivity);
		assertEquals("赏500", text(R.id.rewared_tv));
		ViewGroup images = (ViewGroup) app.current.findViewById(R.id.image_wapper_layout);
		// Two image views, matching the two images left after the removal.
		assertEquals(2, images.getChildCount());
		images.getChildAt(0).performClick();
		assertTrue(app.settle() instanceof ZoonImageActivity);
		// The zoomed image's URL must fetch non-empty content from the stub server.
		assertTrue(Screens.page(app.current.getIntent().getStringExtra("img_url")).length() > 0);
	}

	@Test
	public void aNeighbourHelpsThePosterThanksAndClosesItAndItIsAmongTheHelped() throws Exception {
		// The neighbour's need, first seen by the logged-in user, who helps on it.
		post(li, "求推荐工作");
		HuzhuZQactivity home = huzhu();
		assertTrue(Screens.tapRow(app, "【找工作】求推荐工作") instanceof NeedDetailActivity);
		app.click(R.id.comment_btn);
		assertEquals("帮助内容不能为空!", ShadowToast.getTextOfLatestToast());
		app.type(R.id.comment_et, "我认识人事经理").click(R.id.comment_btn);
		// comment_tv counts the replies, now 1.
		assertTrue(shows("我认识人事经理") && text(R.id.comment_tv).equals("1"));
		app.click(R.id.laud_tv);
		assertEquals("帮忙:1", text(R.id.laud_tv));
		app.current.findViewById(R.id.shared_layout).performClick();
		assertEquals(Intent.ACTION_CHOOSER, nextStarted().getAction());
		// Back on the help home after settling, the latest list's counters show the follow and the
		// share.
		app.current = home;
		app.settle();
		assertTrue(shows("关注:1") && shows("分享:1"));

		// Switches to the poster, who thanks the helper and closes the need.
		Screens.logOut(app);
		Screens.logInAs(app, "13800000002");
		Activity main = app.current;
		huzhu();
		assertTrue(Screens.tapRow(app, "【找工作】求推荐工作") instanceof NeedDetailActivity);
		assertTrue(visible(R.id.acknowledge_btn) && !visible(R.id.comment_btn) && visible(R.id.switch_btn));
		app.click(R.id.acknowledge_btn);
		assertEquals("请选择要答谢的人", ShadowToast.getTextOfLatestToast());
		// Tapping a helper's reply fills the box with an @ mention of that helper.
		Screens.tapRow(app, "我认识人事经理");
		assertEquals("@张三:", text(R.id.comment_et));
		app.click(R.id.acknowledge_btn);
		assertEquals("答谢内容不能为空!", ShadowToast.getTextOfLatestToast());
		app.type(R.id.comment_et, "@张三:谢谢你").click(R.id.acknowledge_btn);
		assertTrue(shows("@张三:谢谢你"));
		Screens.tapRow(app, "@张三:谢谢你");
		// Tapping the poster's own thanks row is refused with a toast.
		assertEquals("不能对自己答谢或帮助!", ShadowToast.getTextOfLatestToast());

		Activity closing = app.current;
		app.click(R.id.switch_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.confirm_btn).performClick();
		assertEquals("结束语不能为空!", ShadowToast.getTextOfLatestToast());
		((TextView) dialog.findViewById(R.id.content_et)).setText("问题已解决");
		dialog.findViewById(R.id.confirm_btn).performClick();
		app.settle();
		// Closing finishes the detail screen.
		assertTrue(closing.isFinishing());
		// the helped needs load when 互助 opens (closing refreshes only the latest needs)
		app.current = main;
		huzhu();
		app.click(R.id.show_huzhu_tv);
		assertTrue(shows("问题已解决"));
		assertTrue(Screens.tapRow(app, "问题已解决") instanceof NeedDetailActivity);
		// A closed need's detail shows its closing words at the top and no reply or close
		// controls.
		assertTrue(!visible(R.id.comment_layout) && !visible(R.id.switch_btn) && text(R.id.top_content_tv).equals("问题已解决"));
	}

	@Test
	public void theFollowersOfANeedListAndOpenTheirCards() throws Exception {
		// Six other users of the district follow the need (type 2).
		String topic = post(li, "搬家缺人手");
		for (int i = 3; i <= 8; i++) {
			call("appeals/concern", "topic_id", topic, "user_id", user("1380000000" + i, "宗亲" + i, "440106"), "type", "2");
		}
		huzhu();
		assertTrue(Screens.tapRow(app, "【找工作】搬家缺人手") instanceof NeedDetailActivity);
		assertTrue(visible(R.id.more_img_btn) && visible(R.id.con_list_layout));
		// All six followers appear in the detail's grid.
		assertEquals(6, ((ViewGroup) app.current.findViewById(R.id.grideview2)).getChildCount());
		Activity detail = app.current;
		assertTrue(Screens.tapRow(app, "宗亲3") instanceof UserDetailActivity);
		app.current = detail;
		assertTrue(app.click(R.id.more_img_btn) instanceof MorePeopleActivity);
		assertEquals("关注的人", text(R.id.title_name_tv));
		assertEquals(6, ((ListView) app.current.findViewById(R.id.listview)).getAdapter().getCount());
		assertTrue(Screens.tapRow(app, "宗亲8") instanceof UserDetailActivity);
	}

	@Test
	public void theStandaloneListsShowTheLatestAndTheHelpedNeeds() throws Exception {
		// Nine closed needs and one open one: ten in the latest list and nine in the helped list,
		// each paging 8 and then the rest.
		helpAndClose(post(li, "需求一"), li, zhang, "圆满解决");
		for (int i = 2; i <= 9; i++) {
			helpAndClose(post(li, "已办" + i), li, zhang, "谢谢" + i);
		}
		post(li, "需求二");
		// The standalone list screens are started directly, not through the menu.
		app.start(new Intent(app.current, NewTrendsActivity.class));
		assertEquals(8, rows(R.id.new_trends_listview));
		assertTrue(shows("【找工作】需求二"));
		loadMoreAfterAFailedTry(R.id.load_more_btn, "appeals/list");
		assertEquals(10, rows(R.id.new_trends_listview));
		assertTrue(shows("已加载全部数据"));
		app.start(new Intent(app.current, ShowHuzhuActivity.class));
		assertEquals(8, rows(R.id.show_huzhu_listview));
		// The helped list has its own endpoint, so that is the one taken down for the failing try.
		loadMoreAfterAFailedTry(R.id.load_more_btn, "appeals/doneList");
		assertEquals(9, rows(R.id.show_huzhu_listview));
		assertTrue(Screens.tapRow(app, "谢谢9") instanceof NeedDetailActivity);
	}
}
