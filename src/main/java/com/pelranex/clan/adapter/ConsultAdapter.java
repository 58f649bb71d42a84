package com.pelranex.clan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelranex.clan.R;
import com.pelranex.clan.domain.NewsListModel;

import java.util.List;

/**
 * 资讯列表：每行显示文章标题
 */
public class ConsultAdapter extends BaseAdapter {
	private Context context;
	private List<NewsListModel> list;

	public ConsultAdapter(Context context, List<NewsListModel> list) {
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
			convertView = LayoutInflater.from(context).inflate(R.layout.consult_item, null);
			holder.titleTv = (TextView) convertView.findViewById(R.id.news_title_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.titleTv.setText(list.get(position).getTitle());
		return convertView;
	}

	class ViewHolder {
		public TextView titleTv;
	}
}
