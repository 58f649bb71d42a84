package com.pelranex.clan;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.content.Intent;

import com.pelranex.clan.activity.LoginActivity;
import com.pelranex.clan.activity.MainActivity;
import com.pelranex.clan.activity.SettingsActivity;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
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

	/** Logs out through the settings screen, which leaves the login screen up. */
	static void logOut(AppRunner app) {
		app.start(new Intent(app.current, SettingsActivity.class));
		assertTrue(app.click(R.id.logout_btn) instanceof LoginActivity);
	}

	/** Logs a registered user (password "pw") in through the login screen. */
	static void logInAs(AppRunner app, String phone) {
		app.launch();
		app.type(R.id.username, phone).type(R.id.password, "pw");
		assertTrue(app.click(R.id.login_btn) instanceof MainActivity);
	}

	/** The screen the group zone (an ActivityGroup) shows in its current tab. */
	static Activity embedded(AppRunner app) {
		return ((ActivityGroup) app.current).getLocalActivityManager().getCurrentActivity();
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

	/** Taps the row of a list on screen that shows text, as a finger would, and lets the app settle. */
	static Activity tapRow(AppRunner app, String text) {
		View row = withText(app.current.getWindow().getDecorView(), text);
		assertTrue(text + " on screen", row != null);
		while (!(row.getParent() instanceof AdapterView)) {
			row = (View) row.getParent();
		}
		AdapterView<?> list = (AdapterView<?>) row.getParent();
		int position = list.getPositionForView(row);
		list.performItemClick(row, position, list.getItemIdAtPosition(position));
		return app.settle();
	}

	private static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = withText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Hands the result that the screen that finished (the current one) held at finish to parent, which is up again. */
	static Activity returnTo(AppRunner app, Activity parent) {
		Activity child = app.current;
		assertTrue(child.isFinishing());
		FinishedResultShadow result = Shadow.extract(child);
		shadowOf(parent).receiveResult(child.getIntent(), result.finishedResultCode, result.finishedResultIntent);
		app.current = parent;
		return app.settle();
	}

	/** The body of the page at url, as the stand-in server serves it. */
	static String page(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
