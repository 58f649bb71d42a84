/*
 * Holds one visitor: the fields it inherits from joinArray plus its own user_id string.
 */
package com.pelranex.clan.domain;

/**
 * @ClassName: MyVisitorModel
 * @Description: 访客（手机号、姓名、头像同ActivityDetailModel.joinArray）
 */
public class MyVisitorModel extends ActivityDetailModel.joinArray {
	private String user_id;

	public String getUser_id() {
		return user_id;
	}
}
