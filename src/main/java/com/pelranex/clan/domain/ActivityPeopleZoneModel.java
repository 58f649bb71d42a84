/*
 * Holds one search result in three lists, for people, groups and activities, each entry made of
 * plain string fields. The outer class and both nested classes have only getters, so values reach
 * the fields by means other than their own methods. Each getter returns the stored list itself,
 * not a copy.
 */
package com.pelranex.clan.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ActivityPeopleZoneModel
 * @Description: 找人、找群、找活动
 */
public class ActivityPeopleZoneModel {
	/**
	 * Starts as an empty list, so a fresh model returns an empty list rather than null; callers
	 * who change the returned list change this model.
	 */
	private List<UserInfo> user = new ArrayList<UserInfo>();
	private List<GroupInfo> group = new ArrayList<GroupInfo>();
	private List<ActivitiesListModel> activity = new ArrayList<ActivitiesListModel>();

	public List<UserInfo> getUser() {
		return user;
	}

	public List<GroupInfo> getGroup() {
		return group;
	}

	public List<ActivitiesListModel> getActivity() {
		return activity;
	}

	/**
	 * 找人
	 */
	public static class UserInfo {
		private String user_id;
		private String user_name;
		private String mobile_phone;
		private String user_img;
		private String distance;
		private String position;
		private String sex;

		public String getUser_id() {
			return user_id;
		}

		public String getUser_name() {
			return user_name;
		}

		public String getMobile_phone() {
			return mobile_phone;
		}

		public String getUser_img() {
			return user_img;
		}

		public String getDistance() {
			return distance;
		}

		public String getPosition() {
			return position;
		}

		public String getSex() {
			return sex;
		}
	}

	/**
	 * 找群
	 */
	public static class GroupInfo {
		private String groupid;	// 环信群ID
		private String groupname;
		private String owner;	// 群主
		private String descscription;	// 群简介
		private String group_img;
		/**
		 * Held as text, so test it with "0".equals(isjoin) and not ==; a null value matches no
		 * state.
		 */
		private String isjoin;	// 数字，"0"未加入

		public String getGroupid() {
			return groupid;
		}

		public String getGroupname() {
			return groupname;
		}

		public String getOwner() {
			return owner;
		}

		public String getDescscription() {
			return descscription;
		}

		public String getGroup_img() {
			return group_img;
		}

		public String getIsjoin() {
			return isjoin;
		}
	}
}
