package com.pelranex.clan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranex.clan.R;
import com.pelranex.clan.config.Urls;
import com.pelranex.clan.utils.BitmapManager;
import com.pelranex.clan.utils.StringUtils;

import java.util.List;

/**
 * Shared base of the rows that show who wrote something (avatar and name), when, and what
 * (content_row_item): comments, recent help, chat messages. It keeps the list it is given, not a
 * copy, so changes to that list need notifyDataSetChanged. Each subclass says where an item's
 * avatar path, name, time and text come from.
 */
public abstract class ContentRowAdapter<T> extends BaseAdapter {
    protected Context context;
    private List<T> list;

    protected ContentRowAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
    }

    /** The avatar's path relative to the server host, or null for the default avatar. */
    protected abstract String getUserImg(T item);

    protected abstract String getName(T item);

    /** The time as the server or the chat gives it ("yyyy-MM-dd HH:mm:ss" loses its seconds). */
    protected abstract String getTime(T item);

    protected abstract String getContent(T item);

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
            convertView = LayoutInflater.from(context).inflate(R.layout.content_row_item, null);
            holder = new ViewHolder();
            holder.userImg = (ImageView) convertView.findViewById(R.id.user_img);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.time = (TextView) convertView.findViewById(R.id.time_tv);
            holder.content = (TextView) convertView.findViewById(R.id.content_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        T item = list.get(position);
        holder.userName.setText(getName(item));
        holder.time.setText(StringUtils.subTime(getTime(item)));
        holder.content.setText(getContent(item));
        // Without a path the row shows the default avatar, so a recycled row never keeps another
        // person's picture.
        String img = getUserImg(item);
        if (StringUtils.isNullOrEmpty(img)) {
            holder.userImg.setImageResource(R.drawable.user_img);
        } else {
            BitmapManager.loadImage(context, Urls.SERVER_HOST + img, holder.userImg, R.drawable.user_img, R.drawable.user_img, true);
        }
        return convertView;
    }

    class ViewHolder {
        public ImageView userImg;
        public TextView userName;
        public TextView time;
        public TextView content;
    }
}
