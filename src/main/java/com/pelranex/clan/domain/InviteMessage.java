package com.pelranex.clan.domain;

import java.io.Serializable;

/**
 * @ClassName: InviteMessage
 * @Description: 好友邀请(对应表new_friends_msgs)
 */
public class InviteMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	private String from;	// 邀请人(环信用户名)
	private int id;	// 表中的id
	private InviteMesageStatus status;	// 状态，存入表中时取ordinal()

	public String getFrom() {
		return from;
	}

	public int getId() {
		return id;
	}

	public InviteMesageStatus getStatus() {
		return status;
	}

	public void setStatus(InviteMesageStatus status) {
		this.status = status;
	}

	/**
	 * 邀请状态
	 */
	public enum InviteMesageStatus {
		/** 已同意 */
		AGREED
	}
}
