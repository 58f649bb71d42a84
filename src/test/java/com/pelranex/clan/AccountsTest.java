/*
 * Drives the account screens under Robolectric against a StubServer started afresh for each test.
 * Before each test, setUp sets the isFirstIn flag in first_pref to false, then creates the
 * AppRunner. Its app.type and app.click calls return the activity that is in front afterwards. The
 * login and register helpers chain these calls. Each test then checks the screen it reached, the
 * latest toast, the server's store, the local database or the chat helper's login state.
 */
package com.pelranex.clan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.pelranex.clan.activity.ForgetPassActivity;
import com.pelranex.clan.activity.LoginActivity;
import com.pelranex.clan.activity.MainActivity;
import com.pelranex.clan.activity.RegisterActivity;
import com.pelranex.clan.activity.SettingsActivity;
import com.pelranex.clan.activity.UpdatePasswordActivity;
import com.pelranex.clan.db.DbOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.Set;

import stubserver.StubServer;

/** Jobs A3–A12, H1: register, log in, stay logged in, reset and change the password, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
	private StubServer server;
	private AppRunner app;

	@Before
	public void setUp() {
		// Each test gets its own server, and tearDown stops it.
		server = StubServer.start(90);
		// commit writes the flag synchronously, so it is stored before AppRunner is created.
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		app = new AppRunner();
	}

	@After
	public void tearDown() {
		// This closes the database that DbOpenHelper.getInstance hands out, so it is not left open
		// from one test into the next.
		DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
		server.stop();
	}

	private Activity login(String phone, String password) {
		// This asserts that the launch shows LoginActivity, so it only works while no user is
		// logged in.
		assertTrue(app.launch() instanceof LoginActivity);
		return app.type(R.id.username, phone).type(R.id.password, password).click(R.id.login_btn);
	}

	private void register(String name, String phone, String password) {
		// Logging in with empty fields is only a way to reach the login screen's register button;
		// the result is not checked.
		login("", "");
		assertTrue(app.click(R.id.register_btn) instanceof RegisterActivity);
		app.type(R.id.real_name, name).type(R.id.username, phone).click(R.id.send_validate_btn);
		// The server records each SMS code in smsCodes, keyed by phone, once send_validate_btn is
		// clicked; the test reads the code from there.
		app.type(R.id.validate_et, server.store().smsCodes.get(phone)).type(R.id.password, password)
				.type(R.id.confirm_password, password).click(R.id.register_btn);
		// A successful registration finishes RegisterActivity.
		assertTrue(app.current.isFinishing());
	}

	@Test
	public void registeredUserLogsInSyncsContactsAndStaysLoggedIn() {
		register("张三", "13800000001", "pw1");
		register("李四", "13800000002", "pw2");
		// 张三's phone is mapped to a set holding 李四's phone, so the contact sync at login should
		// bring in 李四.
		server.store().contacts.put("13800000001", Set.of("13800000002"));

		assertTrue(login("13800000001", "pw1") instanceof MainActivity);
		assertEquals("李四", ClanApplication.getInstance().getContactList().get("13800000002").getNick());
		// try-with-resources closes the Cursor; the table name uers is used as it stands.
		try (Cursor c = DbOpenHelper.getInstance(app.current).getReadableDatabase()
				.rawQuery("SELECT nick FROM uers WHERE username = ?", new String[] { "13800000002" })) {
			assertTrue(c.moveToFirst());
		}
		// the next start skips the login screen
		assertTrue(app.launch() instanceof MainActivity);
	}

	@Test
	public void wrongPasswordOrAFailedChatLoginIsRefused() {
		register("张三", "13800000001", "pw1");
		assertTrue(login("13800000001", "bad") instanceof LoginActivity);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());

		// the chat service refuses after the app's own login succeeded: the wait ends with a message
		ReflectionHelpers.<Map<String, ?>>getField(server, "chat").remove("login");
		assertTrue(login("13800000001", "pw1") instanceof LoginActivity);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("登录聊天服务器失败"));
		// The progress dialog must also be closed once the failure is reported.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void wrongCodeIsRefusedAndNothingIsRegistered() {
		login("", "");
		app.click(R.id.register_btn);
		app.type(R.id.real_name, "张三").type(R.id.username, "13800000001").click(R.id.send_validate_btn);
		// This typed code is a fixed string, not the code read from smsCodes.
		app.type(R.id.validate_et, "000000x").type(R.id.password, "pw").type(R.id.confirm_password, "pw")
				.click(R.id.register_btn);
		assertEquals("验证码不匹配", ShadowToast.getTextOfLatestToast());
		// userByPhone gives null because no user was created for this phone.
		assertEquals(null, server.store().userByPhone("13800000001"));
	}

	@Test
	public void forgottenPasswordIsReplaced() {
		register("张三", "13800000001", "old");
		login("", "");
		assertTrue(app.click(R.id.find_password) instanceof ForgetPassActivity);
		app.type(R.id.user_name, "13800000001").click(R.id.send_validate_btn);
		app.type(R.id.validate_et, server.store().smsCodes.get("13800000001")).type(R.id.user_pass, "new")
				.type(R.id.confirm_user_pass, "new").click(R.id.forget_btn);
		assertEquals("找回成功", ShadowToast.getTextOfLatestToast());

		// After the reset, the old password must be refused and the new one accepted.
		assertTrue(login("13800000001", "old") instanceof LoginActivity);
		assertTrue(login("13800000001", "new") instanceof MainActivity);
	}

	@Test
	public void changedPasswordLogsOutAndLogsInAgain() {
		register("张三", "13800000001", "old");
		login("13800000001", "old");
		// UpdatePasswordActivity is started directly with an Intent rather than reached through a
		// screen.
		app.start(new Intent(app.current, UpdatePasswordActivity.class));
		app.type(R.id.history_pwd_et, "old").type(R.id.new_pwd_et, "new pass").type(R.id.confirm_pwd_et, "new pass");
		assertTrue(app.click(R.id.confirm_btn) instanceof LoginActivity);
		assertTrue(login("13800000001", "new pass") instanceof MainActivity);
	}

	@Test
	public void settingsLogOutAndTheNextStartShowsLogin() {
		register("张三", "13800000001", "pw");
		login("13800000001", "pw");
		app.start(new Intent(app.current, SettingsActivity.class));
		assertTrue(app.click(R.id.logout_btn) instanceof LoginActivity);
		// Logging out must also end the chat helper's login, and a fresh launch must show the
		// login screen.
		assertFalse(ClanHXSDKHelper.getInstance().isLogined());
		assertTrue(app.launch() instanceof LoginActivity);
	}

	@Test
	public void backOnLoginLeavesTheApp() {
		Activity login = app.launch();
		((LoginActivity) login).back(null);
		assertTrue(login.isFinishing());
	}
}
