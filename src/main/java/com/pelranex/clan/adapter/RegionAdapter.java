package com.pelranex.clan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelranex.clan.R;
import com.pelranex.clan.domain.RegionListModel;

import java.util.List;

/**
 * 地区列表：每行显示地区名称
 */
public class RegionAdapter extends BaseAdapter {
	private Context context;
	private List<RegionListModel> list;

	public RegionAdapter(Context context, List<RegionListModel> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.region_item, null);
			holder.nameTv = (TextView) convertView.findViewById(R.id.region_name_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.nameTv.setText(list.get(position).getRegion_name());
		return convertView;
	}

	class ViewHolder {
		public TextView nameTv;
	}
}
