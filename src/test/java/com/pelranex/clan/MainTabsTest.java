package com.pelranex.clan;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.pelranex.clan.db.DbOpenHelper;

import stubserver.StubServer;

/** MainActivity, where login lands, shows the home tab and switches to the "me" tab and back. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest {
	private StubServer server;

	@Before
	public void setUp() {
		server = StubServer.start(90);
	}

	@After
	public void tearDown() {
		DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
		server.stop();
	}

	/** Whether the view of the fragment's layout is on screen. */
	private static boolean shown(Activity main, int viewOfTab) {
		View view = main.findViewById(viewOfTab);
		return view != null && view.isShown();
	}

	@Test
	public void homeAndMeTabsSwitch() {
		AppRunner app = new AppRunner();
		Screens.logIn(app, server, "440106", "天河区");
		Activity main = app.current;
		// IndexFragment's circle menu, UserFragment's card row
		assertTrue(shown(main, R.id.id_menulayout) && !shown(main, R.id.my_card_layout));
		app.click(R.id.tab_user);
		assertTrue(shown(main, R.id.my_card_layout) && !shown(main, R.id.id_menulayout));
		app.click(R.id.tab_index);
		assertTrue(shown(main, R.id.id_menulayout) && !shown(main, R.id.my_card_layout));
	}
}
