/*
 * Holds one region node, with its own ID, its parent's ID, a name and a code, all as settable
 * strings.
 */
package com.pelranex.clan.domain;

/**
 * @ClassName: RegionListModel
 * @Description: 区域
 */
public class RegionListModel {
	private String region_id;	// 数字
	private String parent_id;	// 上级区域ID
	private String region_name;
	/**
	 * Check for null before splitting on commas, since a code that was never set is null.
	 */
	private String region_code;	// 逗号分隔的区域路径

	public String getRegion_id() {
		return region_id;
	}

	public void setRegion_id(String region_id) {
		this.region_id = region_id;
	}

	public void setParent_id(String parent_id) {
		this.parent_id = parent_id;
	}

	public String getRegion_name() {
		return region_name;
	}

	public void setRegion_name(String region_name) {
		this.region_name = region_name;
	}

	public String getRegion_code() {
		return region_code;
	}

	public void setRegion_code(String region_code) {
		this.region_code = region_code;
	}
}
