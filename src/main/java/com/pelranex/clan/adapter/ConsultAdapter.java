/*
 * Shows news articles as consult_item rows, putting each article's title into news_title_tv
 * through TextItemAdapter's shared row binding.
 */
package com.pelranex.clan.adapter;

import android.content.Context;

import com.pelranex.clan.R;
import com.pelranex.clan.domain.NewsListModel;

import java.util.List;

/**
 * 资讯列表：每行显示文章标题
 */
public class ConsultAdapter extends TextItemAdapter<NewsListModel> {

	public ConsultAdapter(Context context, List<NewsListModel> list) {
		super(context, list, R.layout.consult_item, R.id.news_title_tv);
	}

	@Override
	protected String getText(NewsListModel item) {
		return item.getTitle();
	}
}
