/*
 * Holds the detail of one activity: the people enrolled and the people interested, plus the
 * viewer's enrol flag and both counts as text. followArray adds nothing to joinArray, so either
 * kind fits PeopleGridAdapter's joinArray bound. replyArray only has setters, so nothing in this
 * class reads a reply back.
 */
package com.pelranex.clan.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ActivityDetailModel
 * @Description: 活动详情
 */
public class ActivityDetailModel {
	/**
	 * Both lists start empty, so until something replaces them the getters return an empty list,
	 * not null.
	 */
	private List<joinArray> join_list = new ArrayList<joinArray>();	// 报名的人
	private List<followArray> concern_list = new ArrayList<followArray>();	// 感兴趣的人
	private String is_join;	// "0"未报名 "1"已报名
	private String join_num;	// 报名人数
	private String concern_num;	// 感兴趣人数

	public List<joinArray> getJoin_list() {
		return join_list;
	}

	public List<followArray> getConcern_list() {
		return concern_list;
	}

	public String getIs_join() {
		return is_join;
	}

	public String getJoin_num() {
		return join_num;
	}

	public String getConcern_num() {
		return concern_num;
	}

	/**
	 * 报名的人
	 */
	public static class joinArray {
		private String id;	// 用户ID
		private String mobile_phone;
		private String real_name;
		/**
		 * This is a path relative to the server; PeopleGridAdapter prefixes Urls.SERVER_HOST to it
		 * before loading the image.
		 */
		private String user_img;	// 头像路径

		public String getId() {
			return id;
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

	/**
	 * 感兴趣的人(与joinArray相同)
	 */
	public static class followArray extends joinArray {
	}

	/**
	 * 评论(本地生成)
	 */
	public static class replyArray {
		private String content;
		private String user_name;
		private String time;

		public void setContent(String content) {
			this.content = content;
		}

		public void setUser_name(String user_name) {
			this.user_name = user_name;
		}

		public void setTime(String time) {
			this.time = time;
		}
	}
}
