/*
 * Robolectric tests of the news screen, started directly after logging in with a province-level
 * residence. Its four tabs are fragments in a view pager, found by the tag the support library's
 * pager adapter gives them; each holds a pull-to-refresh list whose wrapped adapter yields article
 * titles and whose footer shows the load state. Helpers load more, make one load fail by taking
 * the news endpoint out of the stub's api map, and pull down by dispatching a drag. The tests
 * check paging, refresh, region picks, and opening and sharing an article.
 */
package com.pelranex.clan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.pelranex.clan.activity.ConsultDetailActivity;
import com.pelranex.clan.activity.ConsultMessageActivity;
import com.pelranex.clan.db.DbOpenHelper;
import com.pelranex.clan.domain.NewsListModel;
import com.pelranex.clan.view.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

/**
 * Jobs E1–E4: the four news tabs of 宗亲会 (资讯 type 4, 新闻 1, 咨询 2, 消息 3) for the user's
 * residence, refresh and load-more, the region pick, an article and its share link.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {
	/**
	 * Pager positions of the four tabs, used to build each fragment's tag.
	 */
	private static final int ZIXUN = 0, NEWS = 1, CONSULT = 2, MESSAGE = 3;
	private StubServer server;
	private AppRunner app;

	@Before
	public void setUp() {
		server = StubServer.start(90);
		app = new AppRunner();
		// Residence code 44 is at province level, so the lists cover the whole province.
		Screens.logIn(app, server, "44", "广东省");
		app.start(new Intent(app.current, ConsultMessageActivity.class));
	}

	@After
	public void tearDown() {
		DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
		server.stop();
	}

	private PullToRefreshListView list(int tab) {
		// The tag "android:switcher:<pager id>:<position>" is the name FragmentPagerAdapter gives
		// its fragments, so the tab's page must already have been created.
		View page = ((FragmentActivity) app.current).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + tab).getView();
		return (PullToRefreshListView) page.findViewById(R.id.list_view);
	}

	private List<String> titles(int tab) {
		// The header and footer wrap the adapter, so it is unwrapped to read article rows only.
		ListAdapter rows = ((HeaderViewListAdapter) list(tab).getAdapter()).getWrappedAdapter();
		List<String> titles = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			titles.add(((NewsListModel) rows.getItem(i)).getTitle());
		}
		return titles;
	}

	private boolean showsEmpty(int tab) {
		// The empty view is a sibling of the list, found through the list's parent.
		View empty = ((View) list(tab).getParent()).findViewById(R.id.comment_not_data_layout);
		return empty.getVisibility() == View.VISIBLE;
	}

	private String footer(int tab) {
		View layout = list(tab).findViewById(R.id.pull_load_layout);
		// Gives the tip text only while the footer is visible, and an empty string when it is
		// hidden.
		return layout.getVisibility() == View.VISIBLE
				? ((TextView) list(tab).findViewById(R.id.load_tip_tv)).getText().toString() : "";
	}

	private void loadMore(int tab) {
		list(tab).findViewById(R.id.pull_load_layout).performClick();
		app.settle();
	}

	/** A load-more that fails (the server's list endpoint is down), then the user's next try. */
	private void loadMoreAfterAFailedTry(int tab) {
		Map<String, Object> api = ReflectionHelpers.getField(server, "api");
		// Only the news list endpoint is taken out, and it is put back before the retry.
		Object down = api.remove("news/list");
		loadMore(tab);
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		api.put("news/list", down);
		loadMore(tab);
	}

	/** Pulls the list down from its top by 400 px and lets go. */
	private void pullDown(int tab) {
		PullToRefreshListView list = list(tab);
		long t = SystemClock.uptimeMillis();
		// A drag from y=10 to 410 in 50 px steps, with event times advancing with y, then a
		// release at 500 ms.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		for (int y = 60; y <= 410; y += 50) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 410, 0));
		app.settle();
	}

	@Test
	public void eachTabListsItsTypeForTheResidence() {
		assertEquals("广东省", ((Button) app.current.findViewById(R.id.address_change)).getText().toString());
		// Eight fills the first page; the other tabs have fewer rows and show that all are loaded.
		assertEquals(8, titles(ZIXUN).size());
		assertEquals(List.of("福田区宗亲服务中心揭牌", "天河区宗亲会获评优秀社团", "广州宗亲文化节将于五月举行"), titles(NEWS));
		assertEquals(List.of("宗亲会会员如何申请助学金", "如何为族谱补录新生儿"), titles(CONSULT));
		assertEquals(List.of("罗湖区宗亲会召开理事会议", "宗亲会办公室端午节值班安排"), titles(MESSAGE));
		assertEquals("已全部加载", footer(NEWS));
	}

	@Test
	public void loadMoreAsksForTheNextPageUntilAShortPageThenRefreshStartsOver() {
		// 9 资讯 in 广东: a full first page of 8, then a page of 1
		assertEquals("加载更多", footer(ZIXUN));
		loadMoreAfterAFailedTry(ZIXUN);
		List<String> titles = titles(ZIXUN);
		assertEquals(9, titles.size());
		// All nine titles are distinct, so page two does not repeat page one.
		assertEquals(9, titles.stream().distinct().count());
		assertEquals("天河区宗亲会换届大会顺利召开", titles.get(8));
		assertEquals("已全部加载", footer(ZIXUN));
		// after a short page, load-more asks for nothing more
		loadMore(ZIXUN);
		// An unchanged list shows that no further page was added after the short page.
		assertEquals(titles, titles(ZIXUN));

		pullDown(ZIXUN);
		// Refresh drops back to the first 8 and turns load-more back on.
		assertEquals(titles.subList(0, 8), titles(ZIXUN));
		assertEquals("加载更多", footer(ZIXUN));
	}

	@Test
	public void pickingACountyReloadsAllFourTabsAndAnEmptyOneShowsTheEmptyView() {
		// 7 older articles of each other type in 越秀区, so that 广东's lists page too
		for (String type : new String[] { "1", "2", "3" }) {
			for (int i = 1; i <= 7; i++) {
				// Article ids join the type, a zero and the index, so type 2 item 3 becomes 203;
				// their older times sort them after the existing articles.
				server.store().seed("news").add(Map.of("article_id", type + "0" + i, "type", type,
						"region_id", "440104", "title", "越秀" + type + "-" + i, "time", "2020-01-0" + i + " 09:00:00"));
			}
		}
		// each list past its first page (after a load-more that failed once): a pick starts at page 1
		for (int tab : new int[] { NEWS, CONSULT, MESSAGE }) {
			// Each tab refreshes first to see the seeded rows, then pages once: 新闻 goes from 3 to
			// 10 (8 + 2), the other two from 2 to 9.
			pullDown(tab);
			loadMoreAfterAFailedTry(tab);
			assertEquals(tab == NEWS ? 10 : 9, titles(tab).size());
		}
		// 资讯 is also taken past page one before the pick.
		loadMore(ZIXUN);
		app.click(R.id.address_change);
		Screens.pick(app, "广东省");
		Screens.pick(app, "广州市");
		Screens.pick(app, "天河区");
		assertEquals("天河区", ((Button) app.current.findViewById(R.id.address_change)).getText().toString());
		assertEquals(List.of("天河区宗亲会新春团拜会回顾", "天河宗亲企业家沙龙第三期", "天河区宗亲助学金名单公布",
				"天河宗亲联谊茶话会报名开始", "天河区宗亲会换届大会顺利召开"), titles(ZIXUN));
		assertEquals(List.of("天河区宗亲会获评优秀社团", "广州宗亲文化节将于五月举行"), titles(NEWS));
		assertEquals(List.of("宗亲会会员如何申请助学金"), titles(CONSULT));
		assertEquals(List.of("宗亲会办公室端午节值班安排"), titles(MESSAGE));
		// a pull-down keeps the picked county
		for (int tab : new int[] { ZIXUN, NEWS, CONSULT, MESSAGE }) {
			List<String> picked = titles(tab);
			pullDown(tab);
			assertEquals(picked, titles(tab));
		}

		app.click(R.id.address_change);
		Screens.pick(app, "福建省");
		Screens.pick(app, "福州市");
		Screens.pick(app, "鼓楼区");
		// A district with no articles empties all four lists and shows each tab's empty view.
		for (int tab : new int[] { ZIXUN, NEWS, CONSULT, MESSAGE }) {
			assertEquals(List.of(), titles(tab));
			assertTrue(showsEmpty(tab));
		}
	}

	@Test
	public void anArticleOpensItsPageAndSharesALinkToIt() throws Exception {
		app.click(R.id.news_tv);
		PullToRefreshListView list = list(NEWS);
		// row 0 is the pull-down header
		list.performItemClick(list.getChildAt(2), 2, 0);
		assertTrue(app.settle() instanceof ConsultDetailActivity);
		// The URL the web view last loaded is fetched from the stub server to confirm the article
		// content.
		String link = shadowOf((WebView) app.current.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(Screens.page(link).contains("天河区宗亲会获评优秀社团"));

		app.current.findViewById(R.id.shared_tv).performClick();
		Intent chooser = shadowOf(app.current).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(text, text.startsWith("分享了 天河区宗亲会获评优秀社团("));
		// The shared link is the text after the last space.
		String shared = text.substring(text.lastIndexOf(' ') + 1);
		assertTrue(Screens.page(shared).contains("天河区宗亲会获评优秀社团"));
	}
}
