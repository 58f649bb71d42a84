package com.pelranex.clan.domain;

/**
 * @ClassName: ShowHuzhuModel
 * @Description: 帮助的近况
 */
public class ShowHuzhuModel {
	private String topic_id;	// 求助ID
	private String content;

	public String getTopic_id() {
		return topic_id;
	}

	public String getContent() {
		return content;
	}
}
