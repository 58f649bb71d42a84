/*
 * Checks the launch path without a server. On a first run the splash screen shows the version and
 * goes to the guide, and leaving the guide clears the isFirstIn flag in first_pref and opens
 * login. With the flag already cleared, launch lands on login with its fields visible.
 */
package com.pelranex.clan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.pelranex.clan.activity.GuideActivity;
import com.pelranex.clan.activity.LoginActivity;
import com.pelranex.clan.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs A1, A2: the start, the first-run guide and the login screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstStartShowsTheVersionAndGoesToTheGuide() {
		AppRunner app = new AppRunner();
		// Built directly so the version text can be read before settle moves on to the guide.
		app.current = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals("1.0", ((TextView) app.current.findViewById(R.id.tv_version)).getText().toString());
		assertTrue(app.settle() instanceof GuideActivity);
	}

	@Test
	public void leavingTheGuideRecordsTheFirstRunAndOpensLogin() {
		AppRunner app = new AppRunner();
		app.launch().findViewById(R.id.guide_enter).performClick();
		assertTrue(app.settle() instanceof LoginActivity);
		assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE)
				.getBoolean("isFirstIn", true));
	}

	@Test
	public void loginScreenShowsItsFields() {
		// Marks the first run as done, so launch skips the guide.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		Activity login = new AppRunner().launch();
		assertTrue(login instanceof LoginActivity);
		for (int id : new int[] { R.id.username, R.id.password, R.id.login_btn, R.id.register_btn,
				R.id.find_password, R.id.user_img }) {
			assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
		}
	}
}
