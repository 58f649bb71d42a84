/*
 * Holds one hobby option: an ID kept as numeric text and its display name, both read-only.
 */
package com.pelranex.clan.domain;

/**
 * @ClassName: InterestModel
 * @Description: 兴趣爱好
 */
public class InterestModel {
	private String hobby_id;	// 数字
	private String hobby_name;

	public String getHobby_id() {
		return hobby_id;
	}

	public String getHobby_name() {
		return hobby_name;
	}
}
