/*
 * Holds one news list entry, an article ID, a title and a detail link as strings; it is
 * Serializable with a fixed version ID of 1.
 */
package com.pelranex.clan.domain;

import java.io.Serializable;

/**
 * @ClassName: NewsListModel
 * @Description: 资讯列表项
 */
public class NewsListModel implements Serializable {
	private static final long serialVersionUID = 1L;

	private String article_id;
	private String title;
	private String link;	// 详情页地址

	public String getArticle_id() {
		return article_id;
	}

	public String getTitle() {
		return title;
	}

	public String getLink() {
		return link;
	}
}
