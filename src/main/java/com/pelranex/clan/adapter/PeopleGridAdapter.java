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
import com.pelranex.clan.domain.ActivityDetailModel;
import com.pelranex.clan.utils.BitmapManager;

import java.util.List;

/**
 * Shared base of the people grids (people following an appeal, its helpers, an activity's enrolled
 * and interested people). Every cell shows one person's avatar and real name. It keeps the caller's
 * list, not a copy, so changes to that list need notifyDataSetChanged.
 */
public class PeopleGridAdapter<T extends ActivityDetailModel.joinArray> extends BaseAdapter {
    private Context context;
    private List<T> list;
    private int layoutId;

    public PeopleGridAdapter(Context context, List<T> list) {
        this(context, list, R.layout.people_grid_item);
    }

    /** Rows of another layout holding the same user_img and user_name views. */
    protected PeopleGridAdapter(Context context, List<T> list, int layoutId) {
        this.context = context;
        this.list = list;
        this.layoutId = layoutId;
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
            convertView = LayoutInflater.from(context).inflate(layoutId, null);
            holder = new ViewHolder();
            holder.userImg = (ImageView) convertView.findViewById(R.id.user_img);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        T info = list.get(position);
        holder.userName.setText(info.getReal_name());
        BitmapManager.loadImage(context, Urls.SERVER_HOST + info.getUser_img(), holder.userImg, R.drawable.user_img, R.drawable.user_img, true);
        return convertView;
    }

    class ViewHolder {
        public ImageView userImg;
        public TextView userName;
    }
}
