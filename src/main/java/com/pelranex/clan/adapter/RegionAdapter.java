/*
 * Shows regions as region_item rows, putting each region's name into region_name_tv; list handling
 * and view reuse come from TextItemAdapter.
 */
package com.pelranex.clan.adapter;

import android.content.Context;

import com.pelranex.clan.R;
import com.pelranex.clan.domain.RegionListModel;

import java.util.List;

/**
 * 城市列表：每行显示地区名称
 */
public class RegionAdapter extends TextItemAdapter<RegionListModel> {

	public RegionAdapter(Context context, List<RegionListModel> list) {
		super(context, list, R.layout.region_item, R.id.region_name_tv);
	}

	@Override
	protected String getText(RegionListModel item) {
		return item.getRegion_name();
	}
}
