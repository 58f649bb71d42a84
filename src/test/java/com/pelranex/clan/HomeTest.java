/*
 * Robolectric tests that drive the home screen reached after logging in against a stub server.
 * Each test starts a fresh server and app runner in setUp, logs in with a residence code and
 * district name, and keeps the resulting activity in main for its assertions. Tests act through
 * views, then call app.settle so pending work finishes before they check the next activity,
 * toasts, popups or started intents. tearDown closes the shared database helper and stops the
 * server, so the next test begins with a new store.
 */
package com.pelranex.clan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.pelranex.clan.activity.ConsultMessageActivity;
import com.pelranex.clan.activity.FindZQActivity;
import com.pelranex.clan.activity.HuzhuZQactivity;
import com.pelranex.clan.activity.MyGroupActivity;
import com.pelranex.clan.activity.WebViewActivity;
import com.pelranex.clan.activity.WebViewActivity2;
import com.pelranex.clan.activity.ZQActivtiesActivity;
import com.pelranex.clan.adapter.ImageAdapter;
import com.pelranex.clan.config.StringConfig;
import com.pelranex.clan.db.DbOpenHelper;
import com.pelranex.clan.domain.ChangeModel;
import com.pelranex.clan.utils.SharedPreferenceManager;
import com.pelranex.clan.view.MyGallery;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** Jobs B1–B6: the home tab's banner, surname switch, invitation and circle menu. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	/**
	 * Fresh for each test; its store is read directly to check what the app wrote, such as the
	 * user's current surname.
	 */
	private StubServer server;
	private AppRunner app;
	private Activity main;

	@Before
	public void setUp() {
		// Started before the app runner so that the login done next has a server to talk to.
		server = StubServer.start(90);
		app = new AppRunner();
		// Leaves app.current on the screen that login lands on, which every test here treats as
		// the home screen.
		Screens.logIn(app, server, "440106", "天河区");
		main = app.current;
	}

	@After
	public void tearDown() {
		// The helper is obtained as one instance per application, so closing it here keeps one
		// test's open database from carrying into the next.
		DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
		server.stop();
	}

	@Test
	public void bannerShowsTheServersAdvertsAdvancesAndOpensTheTappedOne() throws Exception {
		MyGallery gallery = (MyGallery) main.findViewById(R.id.gallery);
		ImageAdapter adapter = (ImageAdapter) gallery.getAdapter();
		// the three adverts for everyone and the one for 张 (the user's surname), not the one for 李
		assertEquals(4, adapter.getData().size());
		// The fourth advert is the surname-specific one; the surname switch test checks that this
		// same position moves to a different page.
		assertTrue(adapter.getData().get(3).getAd_link().endsWith("res/ads/4.html"));
		int first = gallery.getSelectedItemPosition();
		// Two settle passes give the banner's automatic advance time to move the selection; the
		// comparison only shows that the position changed, not by how much.
		app.settle();
		app.settle();
		assertNotEquals(first, gallery.getSelectedItemPosition());

		int position = gallery.getSelectedItemPosition();
		View banner = gallery.getSelectedView();
		gallery.performItemClick(banner, position, position);
		Activity page = app.settle();
		assertTrue(page instanceof WebViewActivity);
		// The position is reduced modulo 4, the advert count, so a cycling gallery position such
		// as 6 maps to advert 2.
		String link = adapter.getData().get(position % 4).getAd_link();
		assertEquals(link, page.getIntent().getStringExtra("url"));
		assertEquals("详情", page.getIntent().getStringExtra("titleName"));
		// Fetching the link through the stub server and finding markup confirms that the advert
		// URL resolves to a page.
		assertTrue(Screens.page(link).contains("<"));
	}

	@Test
	public void switchingTheSurnameChangesTheButtonTheStoredSurnameAndTheAdverts() {
		Button change = (Button) main.findViewById(R.id.change_btn);
		assertEquals("[ 张 ]", change.getText().toString());
		app.click(R.id.change_btn);
		// The surname list opens as a popup, not an activity, so it is found through the
		// application shadow's latest popup window.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.pop_list);
		assertEquals("张", ((ChangeModel) list.getAdapter().getItem(0)).getSur_name());
		// The target row is found by scanning the rows, because only the first row's surname is
		// asserted.
		int li = -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("李".equals(((ChangeModel) list.getAdapter().getItem(i)).getSur_name())) li = i;
		}
		list.performItemClick(list.getAdapter().getView(li, null, list), li, li);
		app.settle();
		// After settle the switch's reply has arrived; the checks cover the four places it shows:
		// toast, button, local preferences and the server's user record.
		assertEquals("切换成功", ShadowToast.getTextOfLatestToast());
		assertEquals("[ 李 ]", change.getText().toString());
		assertEquals("李", SharedPreferenceManager.getCurrentSurInfo(main).getCurrent_surname());
		assertEquals("李", server.store().userByPhone("13800000001").get("current_surname"));
		ImageAdapter adapter = (ImageAdapter) ((MyGallery) main.findViewById(R.id.gallery)).getAdapter();
		// The adapter is looked up again after the reload; its fourth advert now points to the
		// other surname's page.
		assertTrue(adapter.getData().get(3).getAd_link().endsWith("res/ads/5.html"));
	}

	@Test
	public void invitingFamilyOpensTheShareChooserWithTheInvitationAndItsLink() {
		// Sharing starts the chooser at once, so the next started activity is read without
		// settling.
		main.findViewById(R.id.shared_btn).performClick();
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the actual SEND intent under EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		String text = send.getStringExtra(Intent.EXTRA_TEXT);
		// The message text is passed as the assertion message, so a failure prints it.
		assertTrue(text, text.startsWith("张家人注意了：100%特大惊喜！保证有你！我是张三,"));
		assertTrue(text, text.contains(StringConfig.COMMON_INFO_HTML + "?t="));
	}

	@Test
	public void circleMenuOpensItsSixScreensAndItsCentreFindsPeople() {
		// The menu's children include its centre as well as the six surrounding items, seven in
		// all, which is why seven intents are expected.
		ViewGroup menu = (ViewGroup) main.findViewById(R.id.id_menulayout);
		List<Class<?>> opened = new ArrayList<>();
		List<View> items = new ArrayList<>();
		for (int i = 0; i < menu.getChildCount(); i++) items.add(menu.getChildAt(i));
		for (View item : items) {
			item.performClick();
			// Each click must start an activity; a click that starts none gives null and fails at
			// getComponent.
			Intent next = shadowOf(main).getNextStartedActivity();
			opened.add(classOf(next));
			// Only the WebViewActivity target carries a URL to check, built from the common info
			// page with type 1 and the user id.
			if (next.getComponent().getClassName().equals(WebViewActivity.class.getName())) {
				assertEquals(StringConfig.COMMON_INFO_HTML + "?type=1&user_id=1", next.getStringExtra("url"));
			}
		}
		// containsAll requires all seven distinct classes and the size check rules out extras, so
		// each menu item opens a different screen.
		assertTrue(opened.toString(), opened.containsAll(List.of(ZQActivtiesActivity.class, WebViewActivity.class,
				WebViewActivity2.class, ConsultMessageActivity.class, MyGroupActivity.class, HuzhuZQactivity.class,
				FindZQActivity.class)));
		assertEquals(7, opened.size());
	}

	/**
	 * Turns an intent's component into a Class for comparison with activity classes; a missing
	 * class is rethrown unchecked so tests need not declare it.
	 */
	private static Class<?> classOf(Intent intent) {
		try {
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}
}
