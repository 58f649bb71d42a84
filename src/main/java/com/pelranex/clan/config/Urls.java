package com.pelranex.clan.config;

/**
 * @description 接口地址配置
 */
public class Urls {
	//服务器地址
	public final static String SERVER_HOST = "https://www.clan-app.example:90/";
	/**
	 * Every endpoint below is BASE_HOST plus a relative path. Keep this trailing slash, and keep
	 * each path free of a leading slash. For example, NEED_DETAIL resolves to SERVER_HOST followed
	 * by "pelranex/app_interface/appeals/info". DOWNLOAD_URL is SERVER_HOST itself. The html5
	 * page addresses repeat the host as a literal and use the "application/pelranex" path, so a
	 * host change must be made in them too. These are compile-time constants that Java inlines
	 * into the classes using them, so those classes need recompiling after a change.
	 */
	public final static String BASE_HOST = SERVER_HOST + "pelranex/app_interface/";
	/** 需求详情 */
    public final static String NEED_DETAIL = BASE_HOST + "appeals/info";

	/** 修改头像 */
    public final static String UPDATE_USER_IMG = BASE_HOST + "update/user/img";
	
	/*************************** 注册 *****************************/
	/** 注册 */
    public final static String REGISTER = BASE_HOST + "register/add";

	/*************************** 首页相关接口开始 *****************************/
	/** 添加需求 */
    public final static String APPEALS_ADD = BASE_HOST + "appeals/add";

	/** 获取需求类型 */
    public final static String APPEALS_TYPE = BASE_HOST + "appeals/type";

	/** 获取需求列表 */
    public final static String APPEALS_LIST = BASE_HOST + "appeals/list";

    /** 获取需求列表 */
	public final static String APPEALS_INFO_LIST = BASE_HOST + "appeals/info/appeals_list";

	/** 获取同行动态 */
    public final static String NEWS_LIST = BASE_HOST + "news/list";

	/** 获取广告列表 */
    public final static String ADVERT_LIST = BASE_HOST + "appads/list";

	/*************************** 首页相关接口结束 *****************************/
	
	/*************************** 找圈相关接口开始 *****************************/
	/** 地域添加列表 */
    public final static String ADDED_ZONE = BASE_HOST + "get/user/by/group";

	/** 地域查询 */
    public final static String FIND_ZONE_LIST = BASE_HOST + "find/by/group/list";

	/** 同业圈 */
    public final static String PROFESSION_LIST = BASE_HOST + "profession/list";

	/** 获取活动列表 */
    public final static String ACTIVITY_LIST = BASE_HOST + "activity/list";

	/** 发布活动 */
    public final static String ACTIVITY_ADD = BASE_HOST + "activity/add";

	/** 活动详情 */
    public final static String ACTIVITY_DETAIL = BASE_HOST + "activity/info";

	/** 从三度人脉里查询 */
    public final static String ACTIVITY_PEOPLE_ZONE = BASE_HOST + "find/to/three/list";
	
	/*************************** 找圈相关接口结束 *****************************/

    /*************************** 找人相关接口开始 *****************************/
    /**附近的人*/
    public final static String NEARBY_USER_LIST = BASE_HOST + "nearby/user/list";

    /**同业*/
    public final static String PROFESSION_USER_LIST = BASE_HOST + "profession/user/list";

    /**地域列表*/
    public final static String NATION_LIST = BASE_HOST + "nation/list";
    /**省份地域*/
    public final static String USER_ADDRESS = BASE_HOST + "region/list";

    /**同乡同校同学同事*/
    public final static String SAME_DATA = BASE_HOST + "find/seniority/by/user/list";

    /**我的访客*/
    public final static String MY_VISITOR = BASE_HOST + "user/visitor";
    /*************************** 找人相关接口结束 *****************************/

	/***************************相关接口开始*****************************/
	/** 登录 */
	public final static String LOGIN = BASE_HOST + "user/login";

	/** 拨打电话消耗的短信 */
	public final static String SENDMOBILE = BASE_HOST + "sendMsg";

	/** 忘记密码重置 */
	public final static String FORGET_PASS = BASE_HOST + "forget/the/password";

	/** 修改密码 */
    public final static String UPDATE_PASSWORD = BASE_HOST + "update/password";

	/** 修改昵称 */
	public final static String UPDATE_CHANGE_DATA = BASE_HOST + "update/surname/by/id";
	
	/*************************** 个人中心相关接口开始 *****************************/
	/** 我的需求 */
    public final static String MY_NEED = BASE_HOST + "user/appeals";

	/** 我的活动 */
    public final static String MY_ACTIVITY = BASE_HOST + "user/activity";

	/** 关注我的 */
    public final static String CONCERN_INFO_LIST = BASE_HOST + "activity/info/concern_list";

	/** 取消报名 */
    public final static String CANCEL_ENROLLING = BASE_HOST + "activity/canceljoin";
	
	/** 发表对需求的评论 */
    public final static String SEND_APPEALS_REPLY = BASE_HOST + "appeals/reply";

    /** 业务处理：我赞过的 */
    public final static String DONE_LIST = BASE_HOST + "appeals/doneList";

    /** 关闭需求 */
    public final static String CLOSE_NEED = BASE_HOST + "appeals/finish";
	/*************************** 个人中心相关接口结束 *****************************/

	/*************************** 头条相关接口开始 *****************************/
	/** 需求点赞 */
    public final static String NEED_PRAISE = BASE_HOST + "appeals/concern";

	/** 报名 */
    public final static String ENROLLING = BASE_HOST + "activity/join";

	/** 评论 */
    public final static String SEND_COMMENT = BASE_HOST + "activity/reply";


	/*************************** 头条像管接口开始 *****************************/
	/** 标签查询 */
    public final static String USER_LIKE = BASE_HOST + "hobby/list";

	/** 商机 */
    public final static String SEARCH_TRADE = BASE_HOST + "query/user/info/list";
	
	/*************************** 通讯录相关接口开始 *****************************/
		/** 新的通讯录接口 */
        public final static String CONTACTS_LIST_NEW = BASE_HOST + "get/user/by/name/new";

		/** 通讯录(标签查询) */
        public final static String CONTACTS_LIST = BASE_HOST + "get/user/by/name";

        /**
         * A group-scoped contact lookup. It shares the BASE_HOST prefix with CONTACTS_LIST but has
         * its own server path.
         */
        public final static String CONTACTS_LIST_BY_GROUPID = BASE_HOST + "get/group/user/by/name";

		/** 删除好友 */
        public final static String DELETE_FRIENDS = BASE_HOST + "delete/friends";

		/** 更新个人信息 */
        public final static String UPDATE_USER = BASE_HOST + "update/user/info";

		/** 提交个人坐标更新 */
        public final static String UPDATE_LNGLAT = BASE_HOST + "update/coordinate";
	/*************************** 通讯录相关接口结束 *****************************/

	/*************************** 我的名片相关接口开始 *****************************/
	/** 查询用户信息 */
    public final static String USER_DATA = BASE_HOST + "user/user_card";

	/*************** 下载地址 **************/
	public final static String DOWNLOAD_URL = SERVER_HOST;

	/** 拉取邀请通知，通知，好友等数据 */
    public final static String PULL_DATA = BASE_HOST + "select/query/data";

	/**
	 * @description 同业圈详情URL
	 */
	public static final String ATTENTION = "https://www.clan-app.example:90/application/pelranex/app_interface/html5/web/wb/attention";
}
