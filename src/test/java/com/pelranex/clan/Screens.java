package com.pelranex.clan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;

import com.pelranex.clan.activity.MainActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;

/** Steps the news, region and page tests share: a logged-in user, picking from a list dialog, fetching a page. */
final class Screens {
	private Screens() {
	}

	/** Registers a user living in residenceId on the server and logs in through the login screen. */
	static void logIn(AppRunner app, StubServer server, String residenceId, String residenceName) {
		Map<String, Object> user = server.store().addUser("13800000001", "pw", "张三");
		user.put("residence_id", residenceId);
		user.put("residence_name", residenceName);
		RuntimeEnvironment.getApplication().getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstIn", false).commit();
		app.launch();
		app.type(R.id.username, "13800000001").type(R.id.password, "pw");
		assertTrue(app.click(R.id.login_btn) instanceof MainActivity);
	}

	/** Taps the item of the open list dialog that reads name. */
	static void pick(AppRunner app, String name) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		CharSequence[] items = shadowOf(dialog).getItems();
		int index = Arrays.asList(items).indexOf(name);
		assertTrue(name + " in " + Arrays.toString(items), index >= 0);
		shadowOf(dialog).clickOnItem(index);
		app.settle();
	}

	/** The body of the page at url, as the stand-in server serves it. */
	static String page(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
