package com.pelranex.clan.domain;

/**
 * @ClassName: AdvertModel
 * @Description: 广告
 */
public class AdvertModel {
	private String ad_link;	// 链接
	private String ad_code;	// 图片地址

	public String getAd_link() {
		return ad_link;
	}

	public String getAd_code() {
		return ad_code;
	}
}
