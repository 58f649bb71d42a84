/*
 * Holds the action names for the app's broadcasts; a sender and its receivers must use the same
 * constant for the broadcast to reach them.
 */
package com.pelranex.clan.config;

/**
 * @description 广播相关配置
 */
public class BroadCastConfig {
	public static final String UPDATE_USER_DATA = "update_user_data";
	public static final String UPDATE_JOIN_GROUP = "update_join_group";
	public static final String UPDATE_ADDRESS_HUZHU = "update_address_huzhu";
	/**
	 * 需求详情更新广播
	 */
	public static final String UPDATE_NEED_DETAIL = "update_need_detail";
	/**
	 * 需求详情更新广播
	 */
	public static final String UPDATE_NEED_DETAIL_DAXIE = "update_need_detail_daxie";
	/**
	 * 活动详情更新广播
	 */
	public static final String UPDATE_ACTIVITY_DETAIL = "update_activity_detail";
}
