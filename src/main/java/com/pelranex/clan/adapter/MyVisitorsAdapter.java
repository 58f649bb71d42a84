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
import com.pelranex.clan.domain.MyVisitorModel;
import com.pelranex.clan.utils.BitmapManager;

import java.util.List;

/**
 * Binds MyVisitorModel rows to RelatedPersonAdapter's row layout (related_person_item): a visitor
 * has only an avatar and a name, so the sex, description and distance views stay hidden. It keeps
 * the caller's list, not a copy, so changes to that list need notifyDataSetChanged.
 */
public class MyVisitorsAdapter extends BaseAdapter {
    private Context context;
    private List<MyVisitorModel> list;

    public MyVisitorsAdapter(Context context, List<MyVisitorModel> list) {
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
            convertView = LayoutInflater.from(context).inflate(R.layout.related_person_item, null);
            holder = new ViewHolder();
            holder.userImg = (ImageView) convertView.findViewById(R.id.user_img);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            convertView.findViewById(R.id.user_sex).setVisibility(View.GONE);
            convertView.findViewById(R.id.user_sex_m).setVisibility(View.GONE);
            convertView.findViewById(R.id.user_desc).setVisibility(View.GONE);
            convertView.findViewById(R.id.distance_tv).setVisibility(View.GONE);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MyVisitorModel info = list.get(position);
        holder.userName.setText(info.getReal_name());
        BitmapManager.loadImage(context, Urls.SERVER_HOST + info.getUser_img(), holder.userImg, R.drawable.user_img, R.drawable.user_img, true);
        return convertView;
    }

    class ViewHolder {
        public ImageView userImg;
        public TextView userName;
    }
}
