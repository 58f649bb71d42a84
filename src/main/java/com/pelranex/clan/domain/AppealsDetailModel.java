/*
 * Holds the full detail of one help request: the poster's profile, its text, state flags, counters
 * kept as text, and four lists for images, two groups of people and replies. The two people types
 * add nothing to ActivityDetailModel.joinArray, so they carry exactly its fields under separate
 * names. There are only getters, every list starts empty, and each list getter returns the stored
 * list itself.
 */
package com.pelranex.clan.domain;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: AppealsDetailModel
 * @Description: 求助详情
 */
public class AppealsDetailModel {
	private String user_id;
	private String user_name;
	private String real_name;
	private String mobile_phone;
	private String user_img;
	private String position;
	private String time;
	private String content;
	/**
	 * Status and flag values are strings, so compare them with equals; null or any unlisted value
	 * matches neither state.
	 */
	private String status;	// "1"进行中 "2"已关闭
	private String is_fav;	// "1"已赞
	/**
	 * Counts arrive as text, so parse them before any arithmetic; Integer.parseInt throws
	 * NumberFormatException on null or non-numeric text.
	 */
	private String concern_num;
	private String favour_num;
	private String reply_num;
	private String retweeted_num;
	private String reward;	// 悬赏
	private String show_word;	// 帮写
	private List<imgArray> img_list = new ArrayList<imgArray>();	// 图片
	private List<appealsArray> appeals_list = new ArrayList<appealsArray>();	// 关注的人
	private List<concernArray> concern_list = new ArrayList<concernArray>();	// 帮忙的人
	private List<commentArray> reply_list = new ArrayList<commentArray>();	// 评论

	public String getUser_id() {
		return user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public String getReal_name() {
		return real_name;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public String getUser_img() {
		return user_img;
	}

	public String getPosition() {
		return position;
	}

	public String getTime() {
		return time;
	}

	public String getContent() {
		return content;
	}

	public String getStatus() {
		return status;
	}

	public String getIs_fav() {
		return is_fav;
	}

	public String getConcern_num() {
		return concern_num;
	}

	public String getFavour_num() {
		return favour_num;
	}

	public String getReply_num() {
		return reply_num;
	}

	public String getRetweeted_num() {
		return retweeted_num;
	}

	public String getReward() {
		return reward;
	}

	public String getShow_word() {
		return show_word;
	}

	public List<imgArray> getImg_list() {
		return img_list;
	}

	public List<appealsArray> getAppeals_list() {
		return appeals_list;
	}

	public List<concernArray> getConcern_list() {
		return concern_list;
	}

	public List<commentArray> getReply_list() {
		return reply_list;
	}

	/**
	 * 图片
	 */
	public static class imgArray {
		/**
		 * The only field of an image entry; it stays null if it was never filled.
		 */
		private String file;	// 图片路径

		public String getFile() {
			return file;
		}
	}

	/**
	 * 关注的人(与ActivityDetailModel.joinArray相同)
	 */
	public static class appealsArray extends ActivityDetailModel.joinArray {
	}

	/**
	 * 帮忙的人(与ActivityDetailModel.joinArray相同)
	 */
	public static class concernArray extends ActivityDetailModel.joinArray {
	}

	/**
	 * 评论
	 */
	public static class commentArray {
		/**
		 * Every field of a reply is a string; no format is fixed here for time, so it is shown as
		 * received.
		 */
		private String id;	// 评论ID
		private String user_id;
		private String real_name;
		private String user_img;
		private String content;
		private String time;

		public String getId() {
			return id;
		}

		public String getUser_id() {
			return user_id;
		}

		public String getReal_name() {
			return real_name;
		}

		public String getUser_img() {
			return user_img;
		}

		public String getContent() {
			return content;
		}

		public String getTime() {
			return time;
		}
	}
}
