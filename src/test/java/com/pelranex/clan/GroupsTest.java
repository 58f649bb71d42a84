/*
 * Tests group lists and the group zone. setUp starts a StubServer, logs in through Screens and
 * adds a second user, and the tests switch users with Screens.logOut and logInAs. groups() opens
 * MyGroupActivity either as the public list or as one phone's own groups. Assertions read visible
 * texts and toasts and the member sets in the server store's groups map, which one test also
 * changes directly. The zone shows its tabs in an embedded activity reached through
 * Screens.embedded. removeMember and textView find rows and buttons by their text.
 */
package com.pelranex.clan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranex.clan.activity.AlertDialog;
import com.pelranex.clan.activity.GroupDetailsActivity;
import com.pelranex.clan.activity.GroupSimpleDetailActivity;
import com.pelranex.clan.activity.GroupsChatActivity;
import com.pelranex.clan.activity.GuangChangActivity;
import com.pelranex.clan.activity.MyGroupActivity;
import com.pelranex.clan.activity.PublicGroupsActivity;
import com.pelranex.clan.activity.UserDetailActivity;
import com.pelranex.clan.activity.ZQZoneItemActivity;
import com.pelranex.clan.db.DbOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Set;

import stubserver.StubServer;

/**
 * Jobs I1–I14 (H6, H7): public and my groups with the name filter, join versus apply, the group
 * zone's chat, activities and members tabs, clearing the chat, group details, owner-only removal,
 * and the orphan group screens. 张三 (13800000001) owns 1001 and 1002; 王五 (13800000003) joins.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsTest {
	private StubServer server;
	private AppRunner app;

	@Before
	public void setUp() {
		server = StubServer.start(90);
		app = new AppRunner();
		Screens.logIn(app, server, "440106", "天河区");
		server.store().addUser("13800000003", "pw", "王五");
	}

	@After
	public void tearDown() {
		DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
		server.stop();
	}

	private Activity groups(String phone, boolean publicList) {
		// listGroup picks the public list. current_user is always its opposite, and mobile_phone
		// says whose groups are shown.
		return app.start(new Intent(app.current, MyGroupActivity.class).putExtra("listGroup", publicList)
				.putExtra("current_user", !publicList).putExtra("mobile_phone", phone).putExtra("titleName", "圈子"));
	}

	private Set<String> members(String groupId) {
		return server.store().groups.get(groupId).members;
	}

	/** Opens the zone's members tab and taps 删除 on the row of name; returns the member names shown after. */
	private String removeMember(String name) {
		app.click(R.id.number_tab);
		ListView list = (ListView) Screens.embedded(app).findViewById(R.id.number_listview);
		// Only the list's child views are scanned, which are the rows currently laid out. 删除 is
		// tapped in each row that contains the name.
		for (int i = 0; i < list.getChildCount(); i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			if (textView(row, name) != null) {
				textView(row, "删除").performClick();
			}
		}
		app.settle();
		// The texts are joined with List.toString, so callers test for a name with
		// String.contains.
		return app.visibleTexts().toString();
	}

	private static View textView(View view, String text) {
		// contentEquals compares the whole text without converting it. The search goes depth first
		// and returns the first match, or null when none is found.
		if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = textView(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void joinPublicGroupChatInZoneAndOwnerReadsClearsAndRemoves() {
		Screens.logOut(app);
		Screens.logInAs(app, "13800000003");
		Activity list = groups("13800000003", true);
		assertTrue(app.visibleTexts().containsAll(java.util.List.of("张氏宗亲会", "天河宗亲理事会", "李氏宗亲联谊会")));
		// type returns the runner, so settle runs right after the filter text changes.
		app.type(R.id.query, "张氏").settle();
		assertFalse(app.visibleTexts().contains("李氏宗亲联谊会"));
		// another name matches against all the groups, not the rows the last one left
		app.type(R.id.query, "李氏").settle();
		assertTrue(app.visibleTexts().contains("李氏宗亲联谊会"));
		app.type(R.id.query, "张氏").settle();
		assertTrue(Screens.tapRow(app, "张氏宗亲会") instanceof GroupSimpleDetailActivity);
		app.click(R.id.btn_add_to_group);
		assertEquals("已加入群聊", ShadowToast.getTextOfLatestToast());
		assertTrue(members("1001").contains("13800000003"));
		// update_join_group reloads the list behind: the row now opens the zone
		app.current = list;
		// An empty query shows every row again, now with the joined badge.
		app.type(R.id.query, "").settle();
		assertTrue(app.visibleTexts().contains("已加入"));
		assertTrue(Screens.tapRow(app, "张氏宗亲会") instanceof ZQZoneItemActivity);
		// The chat input and send button belong to the zone's embedded activity, so they are
		// looked up there and settle is called after the click.
		Activity chat = Screens.embedded(app);
		((TextView) chat.findViewById(R.id.chat_input)).setText("大家好");
		chat.findViewById(R.id.chat_send).performClick();
		app.settle();
		assertTrue(app.visibleTexts().containsAll(java.util.List.of("王五", "大家好")));
		app.click(R.id.activities_tab);
		// A member who is not the owner sees no publish-activity entry on the activities tab. The
		// owner does see it, as checked later.
		assertFalse(app.visibleTexts().contains("发布活动"));
		app.click(R.id.number_tab);
		assertTrue(app.visibleTexts().containsAll(java.util.List.of("张三", "群主", "王五")));
		assertTrue(app.click(R.id.container_to_group) instanceof GroupDetailsActivity);
		// After the join, the details count two members, and the owner is marked next to their
		// phone.
		assertTrue(app.visibleTexts().containsAll(java.util.List.of("群成员 (2)", "13800000001 (群主)", "13800000003")));

		Screens.logOut(app);
		Screens.logInAs(app, "13800000001");
		groups("13800000001", false);
		Activity zone = Screens.tapRow(app, "张氏宗亲会");
		assertTrue(app.visibleTexts().contains("大家好"));
		app.click(R.id.activities_tab);
		assertTrue(app.visibleTexts().contains("发布活动"));
		// The clear-history button is found by its text, and tapping it opens the AlertDialog
		// activity. Screens.returnTo then hands the zone the result the dialog held when it
		// finished.
		textView(zone.getWindow().getDecorView(), "清空记录").performClick();
		assertTrue(app.settle() instanceof AlertDialog);
		app.click(R.id.alert_ok);
		Screens.returnTo(app, zone);
		app.click(R.id.groups_tab);
		assertFalse(app.visibleTexts().contains("大家好"));
		// The owner removing themselves is refused with a toast, and the other member stays in the
		// list.
		assertTrue(removeMember("张三").contains("王五"));
		assertEquals("不能删除自己", ShadowToast.getTextOfLatestToast());
		// Removing the other member takes them off the shown list and out of the server's member
		// set.
		assertFalse(removeMember("王五").contains("王五"));
		assertFalse(members("1001").contains("13800000003"));
	}

	@Test
	public void membersOnlyGroupTakesAnApplicationAndOnlyTheOwnerRemoves() {
		// Adding the user straight into 1001's member set makes them a member who is not the
		// owner, without going through the app.
		members("1001").add("13800000003");
		Screens.logOut(app);
		Screens.logInAs(app, "13800000003");
		groups("13800000003", true);
		Screens.tapRow(app, "天河宗亲理事会");
		app.click(R.id.btn_add_to_group);
		// Group 1002 takes an application rather than a join, so the user is not added and the
		// button's text changes to 申请加入该群.
		assertEquals("已发送加群请求，等待群主同意", ShadowToast.getTextOfLatestToast());
		assertFalse(members("1002").contains("13800000003"));
		assertTrue(app.visibleTexts().contains("申请加入该群"));
		// a member who is not the owner is refused
		groups("13800000003", false);
		Screens.tapRow(app, "张氏宗亲会");
		// A member who is not the owner is refused with a toast, and the owner stays in the list
		// and in the server's member set.
		assertTrue(removeMember("张三").contains("张三"));
		assertEquals("对不起,你不是群管理员", ShadowToast.getTextOfLatestToast());
		assertTrue(members("1001").contains("13800000001"));
		// a member's card from the list
		assertTrue(Screens.tapRow(app, "张三") instanceof UserDetailActivity);
		assertEquals("13800000001", app.current.getIntent().getStringExtra("userName"));
	}

	@Test
	public void orphanGroupScreensShowTheirPages() {
		// These screens are started directly by intent, and each one must show its page.
		app.start(new Intent(app.current, PublicGroupsActivity.class));
		assertTrue(app.visibleTexts().containsAll(java.util.List.of("张氏宗亲会", "已加入", "李氏宗亲联谊会")));
		app.type(R.id.query, "李氏").settle();
		assertTrue(app.visibleTexts().contains("李氏宗亲联谊会") && !app.visibleTexts().contains("已加入"));
		assertTrue(Screens.tapRow(app, "李氏宗亲联谊会") instanceof GroupSimpleDetailActivity);
		app.start(new Intent(app.current, GuangChangActivity.class));
		assertTrue(app.visibleTexts().contains("张氏宗亲会"));
		assertTrue(app.start(new Intent(app.current, GroupsChatActivity.class)) instanceof GroupsChatActivity);
	}
}
