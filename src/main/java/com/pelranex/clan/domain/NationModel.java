/*
 * Holds one ethnic group option, an ID and a name, as read-only strings.
 */
package com.pelranex.clan.domain;

/**
 * @ClassName: NationModel
 * @Description: 民族
 */
public class NationModel {
	private String nation_id;
	private String nation_name;

	public String getNation_id() {
		return nation_id;
	}

	public String getNation_name() {
		return nation_name;
	}
}
