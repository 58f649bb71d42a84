/*
 * Holds fixed web page addresses and a list of special characters as shared string constants.
 */
package com.pelranex.clan.config;

public class StringConfig {

    public static final String COMMON_INFO_HTML = "https://www.clan-app.example:90/5.jsp";
    /**
     * 活动详情
     */
    public final static String ACTIVITY_DETAIL = "https://www.clan-app.example:90/application/pelranex/app_interface/html5/web/activity/activitydetail.jsp";

    //公共字符
    public final static String[] SPECIAL_CHARS = new String[]{"！","@","#","￥","$","%",".","&","*","（","）","—","——","+","，","|","*","-","+","~","·",".","。","‘","’","、","；","……","/","“","”","；","：","【","】","[","]","？","「","《","〖","‖","♀","￡","￥","【","｛","｝","】","〗","》","」"};

    public final static String BIG_GUN = "https://www.clan-app.example:90/application/pelranex/app_interface/html5/web/companyInfo.jsp";//企业信息大咖介绍

    /**
     * Starts with "&", so it can only be appended to an address that already has a query part.
     */
    public final static String ZQH = "&zqh=zqh";

    public final static String COMMANY_INFO = "https://www.clan-app.example:90/application/pelranex/app_interface/html5/web/adult/adult.jsp";//成人动态
}
