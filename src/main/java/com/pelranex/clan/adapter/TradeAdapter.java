/*
 * Feeds a list view six fixed trade categories, each row showing an icon, a title and a short
 * description. The three arrays are parallel: row pos reads index pos from each, and getCount
 * takes its size from the title array alone, so all three must keep the same length. getView
 * inflates trade_item only when no recycled row is passed in, and caches that row's three child
 * views in a ViewHolder kept as its tag.
 */
package com.pelranex.clan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranex.clan.R;

public class TradeAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	
	/**
	 * getItem returns these title strings, and getCount counts this array.
	 */
	private String[] tradeText = new String[]{"金融", "建筑", "IT", "通信", "制造", "医疗"};
	private String[] tradeDesc = new String[]{"证卷/股票等", "地产/建筑等", "互联网/电商等", "服务商/通信硬件等", "组装/供应链等", "医疗/医疗设备等"};
	/**
	 * Every entry currently points at the same drawable.
	 */
	private int[] tradeImg = new int[]{
			R.drawable.icon_shui, R.drawable.icon_shui, 
			R.drawable.icon_shui, R.drawable.icon_shui, 
			R.drawable.icon_shui, R.drawable.icon_shui};
	
	public TradeAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(this.context);
	}
	
	@Override
	public int getCount() {
		return tradeText.length;
	}

	@Override
	public Object getItem(int pos) {
		return tradeText[pos];
	}

	@Override
	public long getItemId(int pos) {
		// The position doubles as the id, since the data never changes.
		return pos;
	}

	@Override
	public View getView(int pos, View view, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder as its tag, so findViewById runs once per
		// inflated row rather than on every bind.
		if(view == null) {
			view = inflater.inflate(R.layout.trade_item, null);
			holder = new ViewHolder();
			holder.tradeImg = (ImageView) view.findViewById(R.id.trade_img);
			holder.tradeTitle = (TextView) view.findViewById(R.id.trade_title_tv);
			holder.tradeDesc = (TextView) view.findViewById(R.id.trade_desc_tv);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		// All three views are set on every call, because a recycled row still shows the values of
		// the position it last displayed.
		holder.tradeImg.setImageResource(tradeImg[pos]);
		holder.tradeTitle.setText(tradeText[pos]);
		holder.tradeDesc.setText(tradeDesc[pos]);
		
		return view;
	}
	
	class ViewHolder {
		public TextView tradeDesc;
		public TextView tradeTitle;
		public ImageView tradeImg;
	}

}
