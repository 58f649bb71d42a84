/*
 * Holds one notice or activity entry as plain mutable state: a title, the content, contact details
 * and an int type flag. The constructor fills all four and the setters replace them, with no
 * checks, so any String field may be null.
 */
package com.pelranex.clan.domain;

public class ActivitiesInfo {
	/**
	 * 公告或活动标题
	 */
	private   String ac_title;
	/**
	 * 公告或活动内容
	 */
	private   String ac_content;
	
	/*
	 * 联系方式
	 */
	private String contactsWay;
	/**
	 * 标志
	 */
    private int type;
    
    
	/**
	 * Stores the four values in field order exactly as given, with no copying or validation.
	 */
	public ActivitiesInfo(String ac_title, String ac_content,
			String contactsWay, int type) {
		super();
		this.ac_title = ac_title;
		this.ac_content = ac_content;
		this.contactsWay = contactsWay;
		this.type = type;
	}
	public String getAc_title() {
		return ac_title;
	}
	public void setAc_title(String ac_title) {
		this.ac_title = ac_title;
	}
	public String getAc_content() {
		return ac_content;
	}
	public void setAc_content(String ac_content) {
		this.ac_content = ac_content;
	}
	public String getContactsWay() {
		return contactsWay;
	}
	public void setContactsWay(String contactsWay) {
		this.contactsWay = contactsWay;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
    
    
}
