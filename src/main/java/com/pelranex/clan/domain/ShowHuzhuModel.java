/*
 * Holds one recent-help item: the request ID, the helper's name and image path, a text and a time,
 * all read-only strings.
 */
package com.pelranex.clan.domain;

/**
 * @ClassName: ShowHuzhuModel
 * @Description: 帮助的近况
 */
public class ShowHuzhuModel {
	private String topic_id;	// 求助ID
	private String content;
	private String real_name;	// 帮助人姓名
	private String user_img;	// 帮助人头像路径
	private String time;

	public String getTopic_id() {
		return topic_id;
	}

	public String getContent() {
		return content;
	}

	public String getReal_name() {
		return real_name;
	}

	public String getUser_img() {
		return user_img;
	}

	public String getTime() {
		return time;
	}
}
