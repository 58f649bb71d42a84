/*
 * Holds one entry of an activity list: the activity's id, title, times, place and cost, its group,
 * the viewer's enrol, interest and public flags, the two counts, and who started it. Every field
 * is a String, so flags are compared as text and counts must be parsed before any arithmetic. The
 * class is Serializable, so a whole entry can be placed in an Intent or Bundle.
 */
package com.pelranex.clan.domain;

import java.io.Serializable;

/**
 * @ClassName: ActivitiesListModel
 * @Description: 活动列表项
 */
public class ActivitiesListModel implements Serializable {
	/**
	 * A fixed serialVersionUID keeps Java from computing one from the fields, so a compatible
	 * field change does not by itself break reading older serialized entries.
	 */
	private static final long serialVersionUID = 1L;

	private String id;	// 活动ID
	private String title;	// 标题
	/**
	 * The status is the text "1" or "2", not a number, so it has to be compared with equals.
	 */
	private String activity_status;	// "1"进行中 "2"已结束
	private String activity_end;	// 结束时间
	private String time;	// 开始时间
	private String place;	// 地点
	private String cost;	// 费用
	private String group_id;	// 所属群ID
	private String group_name;	// 所属群名称
	/**
	 * Only "0" is spelled out as not enrolled here; ActivityDetailModel uses "1" for enrolled.
	 */
	private String is_join;	// "0"未报名
	private String is_concern;	// 是否感兴趣
	private String is_public;	// 是否公开
	/**
	 * Both counts are text; Integer.parseInt on a null or non-numeric value throws
	 * NumberFormatException.
	 */
	private String join_num;	// 报名人数
	private String concern_num;	// 感兴趣人数
	private String mobile_phone;	// 发起人手机号
	private String real_name;	// 发起人姓名
	private String type;	// 类型
	private String typename;	// 类型名称
	private String user_id;	// 发起人ID
	private String user_img;	// 发起人头像
	private String user_name;	// 发起人用户名

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getActivity_status() {
		return activity_status;
	}

	public void setActivity_status(String activity_status) {
		this.activity_status = activity_status;
	}

	public String getActivity_end() {
		return activity_end;
	}

	public void setActivity_end(String activity_end) {
		this.activity_end = activity_end;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	/**
	 * cost, group_id and real_name have getters but no setters, so no method in this class changes
	 * them.
	 */
	public String getCost() {
		return cost;
	}

	public String getGroup_id() {
		return group_id;
	}

	public String getGroup_name() {
		return group_name;
	}

	public void setGroup_name(String group_name) {
		this.group_name = group_name;
	}

	public String getIs_join() {
		return is_join;
	}

	public void setIs_join(String is_join) {
		this.is_join = is_join;
	}

	public String getIs_concern() {
		return is_concern;
	}

	public void setIs_concern(String is_concern) {
		this.is_concern = is_concern;
	}

	public String getIs_public() {
		return is_public;
	}

	public void setIs_public(String is_public) {
		this.is_public = is_public;
	}

	public String getJoin_num() {
		return join_num;
	}

	public void setJoin_num(String join_num) {
		this.join_num = join_num;
	}

	public String getConcern_num() {
		return concern_num;
	}

	public void setConcern_num(String concern_num) {
		this.concern_num = concern_num;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public String getReal_name() {
		return real_name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getTypename() {
		return typename;
	}

	public void setTypename(String typename) {
		this.typename = typename;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_img() {
		return user_img;
	}

	public void setUser_img(String user_img) {
		this.user_img = user_img;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}
