/*
 * Holds one friend invitation as a mutable, serializable record: the inviter, a row ID, a status,
 * a note and a time.
 */
package com.pelranex.clan.domain;

import java.io.Serializable;

/**
 * @ClassName: InviteMessage
 * @Description: 好友邀请(对应表new_friends_msgs)
 */
public class InviteMessage implements Serializable {
	/**
	 * Fixed version ID for Java serialization; changing it makes copies serialized earlier fail to
	 * load.
	 */
	private static final long serialVersionUID = 1L;

	private String from;	// 邀请人(环信用户名)
	private int id;	// 表中的id
	/**
	 * Only the ordinal is stored, so reordering or inserting enum constants changes what stored
	 * numbers mean; add new states at the end.
	 */
	private InviteMesageStatus status;	// 状态，存入表中时取ordinal()
	private String reason;	// 附言
	private long time;

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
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
		/** 被邀请，未处理 */
		BEINVITEED,
		/** 已同意 */
		AGREED
	}
}
