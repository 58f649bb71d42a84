package com.pelranex.clan.domain;

/**
 * @ClassName: ChangeModel
 * @Description: 切换姓氏
 */
public class ChangeModel {
	private String sur_name;	// 姓氏
	private String surname_id;	// 姓氏ID

	public String getSur_name() {
		return sur_name;
	}

	public String getSurname_id() {
		return surname_id;
	}
}
