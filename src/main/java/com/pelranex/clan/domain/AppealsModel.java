/*
 * Holds one row of the help-request list: the poster, its state, reward, text, place, time and
 * three counters, all kept as strings and exposed through getters only.
 */
package com.pelranex.clan.domain;

/**
 * @ClassName: AppealsModel
 * @Description: 求助列表项
 */
public class AppealsModel {
	private String id;	// 求助ID
	private String user_id;
	private String user_name;
	private String user_img;
	private String mobile_phone;
	/**
	 * Compare against the listed codes with equals; the counters below are also text and must be
	 * parsed before arithmetic.
	 */
	private String status;	// "1"进行中 "2"已关闭
	private String reward;	// 悬赏
	private String content;
	private String place;
	private String time;
	private String concern_num;
	private String reply_num;
	private String retweeted_num;

	public String getId() {
		return id;
	}

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getUser_img() {
		return user_img;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public String getStatus() {
		return status;
	}

	public String getReward() {
		return reward;
	}

	public String getContent() {
		return content;
	}

	public String getPlace() {
		return place;
	}

	public String getTime() {
		return time;
	}

	public String getConcern_num() {
		return concern_num;
	}

	public String getReply_num() {
		return reply_num;
	}

	public String getRetweeted_num() {
		return retweeted_num;
	}
}
