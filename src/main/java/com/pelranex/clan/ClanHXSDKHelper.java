package com.pelranex.clan;

import com.pelranex.applib.controller.HXSDKHelper;

/**
 * 本应用的环信帮助类
 */
public class ClanHXSDKHelper extends HXSDKHelper {

	public static ClanHXSDKHelper getInstance() {
		return (ClanHXSDKHelper) HXSDKHelper.getInstance();
	}
}
