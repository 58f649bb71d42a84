/*
 * Extends the chat helper so that, once initialised, each contact invitation from the chat SDK is
 * recorded as an invited-status InviteMessage. Each message holds the sender, the reason and the
 * current time and is saved through InviteMessgeDao.
 */
package com.pelranex.clan;

import android.content.Context;

import com.easemob.chat.EMContactListener;
import com.easemob.chat.EMContactManager;
import com.pelranex.applib.controller.HXSDKHelper;
import com.pelranex.clan.db.InviteMessgeDao;
import com.pelranex.clan.domain.InviteMessage;

/**
 * 本应用的环信帮助类：收到的好友邀请存入InviteMessgeDao（申请与通知）
 */
public class ClanHXSDKHelper extends HXSDKHelper {

	public static ClanHXSDKHelper getInstance() {
		// The cast relies on the registered instance being this subclass, which
		// ClanApplication.onCreate creates.
		return (ClanHXSDKHelper) HXSDKHelper.getInstance();
	}

	@Override
	public synchronized void onInit(Context context) {
		// Runs first so that appContext is set before any invitation reaches the listener below.
		super.onInit(context);
		EMContactManager.getInstance().setContactListener(new EMContactListener() {
			@Override
			public void onContactInvited(String username, String reason) {
				InviteMessage msg = new InviteMessage();
				msg.setFrom(username);
				msg.setReason(reason);
				msg.setTime(System.currentTimeMillis());
				msg.setStatus(InviteMessage.InviteMesageStatus.BEINVITEED);
				new InviteMessgeDao(appContext).saveMessage(msg);
			}
		});
	}
}
