package com.pelranex.clan.domain;

/**
 * @ClassName: MyVisitorModel
 * @Description: 访客
 */
public class MyVisitorModel {
	private String user_id;
	private String mobile_phone;
	private String real_name;
	private String user_img;	// 头像路径

	public String getUser_id() {
		return user_id;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public String getReal_name() {
		return real_name;
	}

	public String getUser_img() {
		return user_img;
	}
}
