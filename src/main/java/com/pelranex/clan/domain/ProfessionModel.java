/*
 * Holds one industry option, an ID kept as numeric text and a name, with getters only.
 */
package com.pelranex.clan.domain;

/**
 * @ClassName: ProfessionModel
 * @Description: 行业
 */
public class ProfessionModel {
	private String profession_id;	// 数字
	private String name;

	public String getProfession_id() {
		return profession_id;
	}

	public String getName() {
		return name;
	}
}
