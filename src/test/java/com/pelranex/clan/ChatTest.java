/*
 * Runs the invitation and one-to-one chat flow end to end. Each test starts a StubServer, logs in
 * through Screens, seeds two more users in the server's store and drives screens with AppRunner by
 * tapping views and reading their visible texts. Assertions check on-screen texts and toasts, and
 * also the store's contacts map, so the app's requests and the store must agree. AppRunner follows
 * only the newest started activity, so the test sets app.current back by hand to act on an earlier
 * screen.
 */
package com.pelranex.clan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.pelranex.clan.activity.ChatActivity;
import com.pelranex.clan.activity.MainActivity;
import com.pelranex.clan.activity.NewFriendsMsgActivity;
import com.pelranex.clan.activity.PublicGroupsActivity;
import com.pelranex.clan.activity.UserDetailActivity;
import com.pelranex.clan.db.DbOpenHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/**
 * Jobs H2–H5, H8: inviting a contact from their card, the invitation reaching them (申请与通知 in
 * the contacts tab), accepting and refusing it on the inviter's card, and a 1:1 chat both read.
 * 张三 13800000001, 李四 13800000002 and 王五 13800000003.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
	private StubServer server;
	private AppRunner app;

	@Before
	public void setUp() {
		server = StubServer.start(90);
		app = new AppRunner();
		Screens.logIn(app, server, "440106", "天河区");
		server.store().addUser("13800000002", "pw", "李四");
		server.store().addUser("13800000003", "pw", "王五");
	}

	@After
	public void tearDown() {
		// The helper comes from getInstance and is shared across tests, so its database is closed
		// here before the server stops.
		DbOpenHelper.getInstance(RuntimeEnvironment.getApplication()).closeDB();
		server.stop();
	}

	private Activity card(String phone, String name) {
		return app.start(new Intent(app.current, UserDetailActivity.class).putExtra("userName", phone)
				.putExtra("titleName", name));
	}

	/** Asks to add 王五 from their card, with a message. */
	private void invite(String message) {
		card("13800000003", "王五");
		// A card of someone who is not yet a contact shows the add and share buttons but no
		// send-message button. This check proves the card opened in that state before the add is
		// tapped.
		assertTrue(app.visibleTexts().containsAll(List.of("加为好友", "分享名片")) && !app.visibleTexts().contains("发消息"));
		app.click(R.id.add_friend_btn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((TextView) dialog.findViewById(R.id.to_message)).setText(message);
		dialog.findViewById(R.id.sure_btn).performClick();
		// The dialog's button is clicked directly rather than through app.click, so settle is
		// called to let the request finish before the toast is read.
		app.settle();
		assertEquals("发送请求成功，等待对方验证", ShadowToast.getTextOfLatestToast());
	}

	private Activity send(Activity chat, String text) {
		((TextView) chat.findViewById(R.id.chat_input)).setText(text);
		return app.click(R.id.chat_send);
	}

	@Test
	public void invitationAcceptedOrRefusedThenOneToOneChat() {
		invite("我是张三");
		// The invitee's list later holds exactly two rows, so this repeated request must not add a
		// second row for the same inviter.
		invite("我是张三"); // asked twice before an answer: one pending invitation
		Screens.logOut(app);
		Screens.logInAs(app, "13800000002");
		invite("我是李四");
		Screens.logOut(app);
		Screens.logInAs(app, "13800000003");
		Activity main = app.current;
		app.click(R.id.tab_contacts);
		assertTrue(app.visibleTexts().containsAll(List.of("申请与通知", "群聊")));
		Activity invitations = Screens.tapRow(app, "申请与通知");
		assertTrue(invitations instanceof NewFriendsMsgActivity);
		// subList(2, 4) skips the screen's first two texts. The rows are newest first, so the
		// second inviter's request comes before the earlier one.
		assertEquals(List.of("13800000002：我是李四", "13800000001：我是张三"), app.visibleTexts().subList(2, 4));
		Screens.tapRow(app, "13800000002：我是李四");
		assertTrue(app.visibleTexts().containsAll(List.of("同意", "拒绝")) && !app.visibleTexts().contains("分享名片"));
		app.click(R.id.refuse_btn);
		assertEquals("已拒绝", ShadowToast.getTextOfLatestToast());
		// Refusing leaves the card showing, so app.current is set back to the invitation list
		// before tapping the other row.
		app.current = invitations;
		Screens.tapRow(app, "13800000001：我是张三");
		app.click(R.id.agrren_btn);
		assertEquals("已同意!", ShadowToast.getTextOfLatestToast());
		assertTrue(app.visibleTexts().contains("发消息") && !app.visibleTexts().contains("同意"));
		assertTrue(server.store().contacts.get("13800000003").contains("13800000001"));
		// After the refusal, the store holds no contacts entry for 13800000002.
		assertFalse(server.store().contacts.containsKey("13800000002"));
		Activity card = app.current;
		app.current = main;
		// The test leaves the contacts tab and comes back to it, and the accepted contact must
		// then be listed by name.
		app.click(R.id.tab_index);
		app.click(R.id.tab_contacts);
		assertTrue(app.visibleTexts().contains("张三"));
		app.current = card;
		Activity chat = app.click(R.id.to_chat_btn);
		assertTrue(chat instanceof ChatActivity);
		send(chat, "你好，张三");
		assertTrue(app.visibleTexts().containsAll(List.of("王五", "你好，张三")));

		Screens.logOut(app);
		Screens.logInAs(app, "13800000001");
		app.click(R.id.tab_contacts);
		assertTrue(Screens.tapRow(app, "王五") instanceof UserDetailActivity);
		assertTrue(app.visibleTexts().contains("发消息") && !app.visibleTexts().contains("加为好友"));
		chat = app.click(R.id.to_chat_btn);
		assertTrue(app.visibleTexts().containsAll(List.of("王五", "你好，张三")));
		send(chat, "收到");
		assertTrue(app.visibleTexts().containsAll(List.of("张三", "收到")));
		// Starting MainActivity afresh returns to the tabs, where the contacts tab's group-chat
		// row must open PublicGroupsActivity.
		app.start(new Intent(app.current, MainActivity.class));
		app.click(R.id.tab_contacts);
		assertTrue(Screens.tapRow(app, "群聊") instanceof PublicGroupsActivity);
	}
}
