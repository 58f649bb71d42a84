package com.pelranex.clan.domain;

/**
 * @ClassName: AppealsTypeModel
 * @Description: 求助类型
 */
public class AppealsTypeModel {
	private String text;	// 名称
	private String value;	// 类型值

	public String getText() {
		return text;
	}

	public String getValue() {
		return value;
	}
}
