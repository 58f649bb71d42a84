package com.pelranex.clan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Shared base of the adapters whose rows show one text per item (popup lists, the appeal type
 * grid, the profession list). It keeps the caller's list, not a copy, so changes to that list need
 * notifyDataSetChanged. Each subclass names the row layout, the TextView in it and the text of an
 * item.
 */
public abstract class TextItemAdapter<T> extends BaseAdapter {
    private Context context;
    private List<T> list;
    private int layoutId;
    private int textId;

    protected TextItemAdapter(Context context, List<T> list, int layoutId, int textId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
        this.textId = textId;
    }

    /** The text a row shows for this item. */
    protected abstract String getText(T item);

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
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            holder = new ViewHolder();
            holder.text = (TextView) convertView.findViewById(textId);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.text.setText(getText(list.get(position)));
        return convertView;
    }

    class ViewHolder {
        public TextView text;
    }
}
