/*
 * Holds one user's profile as a single serializable object. The snake_case fields carry the
 * profile. The last four fields carry contact-row data, and the one-argument constructor sets only
 * username. Identity fields such as IDs, names, phone, image, sex, distance, residence and surname
 * have setters. Education, contacts, nation, profession, the region lists, interests and followed
 * industries have getters only. The nested RegionAddress, Interest and ConcernProfession types
 * fill the lists and must stay Serializable along with this class.
 */
package com.pelranex.clan.domain;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: UserInfoModel
 * @Description: 用户信息(登录、名片、联系人列表)
 */
public class UserInfoModel implements Serializable {
	/**
	 * Fixed version ID; the list elements are serialized along with the model, so each nested type
	 * keeps its own ID and must remain Serializable or writing this object fails.
	 */
	private static final long serialVersionUID = 1L;

	private String user_id;	// 用户ID
	private String user_name;	// 用户名
	private String real_name;	// 真实姓名
	/**
	 * The phone number doubles as the chat username, so username below may hold the same value in
	 * contact rows; nothing in this class keeps the two in step.
	 */
	private String mobile_phone;	// 手机号(即环信用户名)
	private String user_img;	// 头像路径
	private String position;	// 职务
	/**
	 * Codes are text: compare them with equals, and treat null or any other value as unknown.
	 */
	private String sex;	// 性别 "0"保密 "1"男 "2"女
	/**
	 * Parse with Double.parseDouble before comparing, because string order puts "100" before "20".
	 */
	private String distance;	// 距离(米)
	private String residence_id;	// 现居地ID
	private String residence_name;	// 现居地名称
	private String current_surname;	// 当前姓氏
	private String current_surname_id;	// 当前姓氏ID
	private String family_tree;	// 字辈
	private String company_info;	// 工作单位
	private String education;	// 学历
	private String email;	// 邮箱
	private String experience;	// 经历
	private String generation;	// 辈分
	/**
	 * Use "1".equals(has_relation1) so that a null value counts as not followed instead of
	 * throwing.
	 */
	private String has_relation1;	// "1"已关注 "0"未关注
	private String home_phone;	// 电话
	private String introduction;	// 简介
	private String nation_id;	// 民族ID
	private String nation_name;	// 民族
	private String profession_id;	// 从事行业ID
	private String profession_name;	// 从事行业
	/**
	 * These lists start empty and their getters return the stored list, so callers edit this model
	 * directly, and a serialized copy carries the lists with it.
	 */
	private List<RegionAddress> hometown = new ArrayList<RegionAddress>();	// 出生地
	private List<RegionAddress> residence = new ArrayList<RegionAddress>();	// 现居地
	private List<RegionAddress> often_to_pace = new ArrayList<RegionAddress>();	// 常来往
	private List<Interest> interest = new ArrayList<Interest>();	// 兴趣爱好
	private List<ConcernProfession> concern_profession = new ArrayList<ConcernProfession>();	// 关注行业
	/**
	 * The contact-row fields are set only through setters or the one-argument constructor and are
	 * separate from user_name and user_img above.
	 */
	private String username;	// 环信用户名(联系人列表)
	private String nick;	// 昵称(联系人列表)
	private String header;	// 首字母(联系人列表)
	private String avatar;	// 头像(联系人列表)

	public UserInfoModel() {
	}

	/**
	 * Builds a contact row with only username set; every other string stays null and every list
	 * stays empty.
	 */
	public UserInfoModel(String username) {
		this.username = username;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getUser_name() {
		return user_name;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}

	public String getReal_name() {
		return real_name;
	}

	public void setReal_name(String real_name) {
		this.real_name = real_name;
	}

	public String getMobile_phone() {
		return mobile_phone;
	}

	public void setMobile_phone(String mobile_phone) {
		this.mobile_phone = mobile_phone;
	}

	public String getUser_img() {
		return user_img;
	}

	public void setUser_img(String user_img) {
		this.user_img = user_img;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getResidence_id() {
		return residence_id;
	}

	public void setResidence_id(String residence_id) {
		this.residence_id = residence_id;
	}

	public String getResidence_name() {
		return residence_name;
	}

	public void setResidence_name(String residence_name) {
		this.residence_name = residence_name;
	}

	public String getCurrent_surname() {
		return current_surname;
	}

	public void setCurrent_surname(String current_surname) {
		this.current_surname = current_surname;
	}

	public String getCurrent_surname_id() {
		return current_surname_id;
	}

	public void setCurrent_surname_id(String current_surname_id) {
		this.current_surname_id = current_surname_id;
	}

	public String getFamily_tree() {
		return family_tree;
	}

	public void setFamily_tree(String family_tree) {
		this.family_tree = family_tree;
	}

	public String getCompany_info() {
		return company_info;
	}

	public String getEducation() {
		return education;
	}

	public String getEmail() {
		return email;
	}

	public String getExperience() {
		return experience;
	}

	public String getGeneration() {
		return generation;
	}

	public String getHas_relation1() {
		return has_relation1;
	}

	public String getHome_phone() {
		return home_phone;
	}

	public String getIntroduction() {
		return introduction;
	}

	public String getNation_id() {
		return nation_id;
	}

	public String getNation_name() {
		return nation_name;
	}

	public String getProfession_id() {
		return profession_id;
	}

	public String getProfession_name() {
		return profession_name;
	}

	public List<RegionAddress> getHometown() {
		return hometown;
	}

	public List<RegionAddress> getResidence() {
		return residence;
	}

	public List<RegionAddress> getOften_to_pace() {
		return often_to_pace;
	}

	public List<Interest> getInterest() {
		return interest;
	}

	public List<ConcernProfession> getConcern_profession() {
		return concern_profession;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	/**
	 * 地址(出生地/现居地/常来往)
	 */
	public static class RegionAddress implements Serializable {
		/**
		 * Each nested type carries its own version ID because its instances sit in the outer
		 * model's lists and are serialized with it.
		 */
		private static final long serialVersionUID = 1L;

		private String region_id;	// 区域ID
		private String region_name;	// 区域名称

		public String getRegion_id() {
			return region_id;
		}

		public String getRegion_name() {
			return region_name;
		}
	}

	/**
	 * 兴趣爱好
	 */
	public static class Interest implements Serializable {
		private static final long serialVersionUID = 1L;

		/**
		 * Interest and ConcernProfession have the same id and content shape but are separate
		 * types, so a list of one cannot hold the other.
		 */
		private String id;
		private String content;

		public String getId() {
			return id;
		}

		public String getContent() {
			return content;
		}
	}

	/**
	 * 关注行业
	 */
	public static class ConcernProfession implements Serializable {
		private static final long serialVersionUID = 1L;

		private String id;
		private String content;

		public String getId() {
			return id;
		}

		public String getContent() {
			return content;
		}
	}
}
