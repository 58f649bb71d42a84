/*
 * Fills rows of the new_need_item layout from a list of AppealsModel appeals, in one of two modes
 * chosen at construction. getView recycles rows through a ViewHolder. It writes the name or status
 * line, an optional reward tag, the content, place, time and counters, then loads the poster's
 * avatar. It also wires the avatar to open UserDetailActivity for that poster.
 */
package com.pelranex.clan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.activity.UserDetailActivity;
import com.pelranex.clan.domain.AppealsModel;
import com.pelranex.clan.utils.BitmapManager;
import com.pelranex.clan.utils.StringUtils;

import java.util.List;

/**
 * Binds AppealsModel rows. When isMyNeed is true, the name field shows the appeal's status
 * instead of the poster's name.
 */
public class NeedAdapter extends BaseAdapter {
    private Context context;
    private List<AppealsModel> list;
    /**
     * Fixed for the adapter's lifetime, since nothing else assigns it.
     */
    private boolean isMyNeed;

    public NeedAdapter(Context context, List<AppealsModel> list, boolean isMyNeed) {
        this.context = context;
        this.list = list;
        this.isMyNeed = isMyNeed;
    }

    @Override
    public int getCount() {
        // Reads the caller's list directly, so changes to it appear after notifyDataSetChanged.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // With no view to recycle, a row is inflated and its child views are cached in a holder
        // tagged onto it.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.new_need_item,null);
            holder.user_img = (ImageView) view.findViewById(R.id.user_img);
            holder.user_name_tv = (TextView) view.findViewById(R.id.user_name_tv);
            holder.job_tv = (TextView) view.findViewById(R.id.job_tv);
            holder.need_title_tv = (TextView) view.findViewById(R.id.need_title_tv);
            holder.address_tv = (TextView) view.findViewById(R.id.address_tv);
            holder.need_time = (TextView) view.findViewById(R.id.need_time);
            holder.concern_num_tv = (TextView) view.findViewById(R.id.concern_num_tv);
            holder.favour_num_tv = (TextView) view.findViewById(R.id.favour_num_tv);
            holder.retweeted_num = (TextView) view.findViewById(R.id.retweeted_num);
            holder.rewared_tv = (TextView) view.findViewById(R.id.rewared_tv);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // Declared final so the click listener below can capture it.
        final AppealsModel info = list.get(position);
        String text = "";
        // Status "1" gives red text and status "2" black. Any other status leaves the text empty
        // and keeps the colour of a recycled row. A null status throws NullPointerException. When
        // isMyNeed is false, the text colour is never set here.
        if(isMyNeed){
            if (info.getStatus().equals("1")) {
                text = "进行中";
                holder.user_name_tv.setTextColor(Color.parseColor("#FF0000"));
            } else if (info.getStatus().equals("2")) {
                text = "已关闭";
                holder.user_name_tv.setTextColor(Color.parseColor("#000000"));
            }
        }else {
            text = info.getUser_name();
        }
        holder.user_name_tv.setText(text);
        // Example: reward "50" shows a one-character prefix followed by 50. A null or empty reward
        // hides the tag, so a recycled row does not keep an old reward.
        if(!StringUtils.isNullOrEmpty(info.getReward())){
            holder.rewared_tv.setVisibility(View.VISIBLE);
            holder.rewared_tv.setText("赏"+info.getReward());
        }else{
            holder.rewared_tv.setVisibility(View.GONE);
        }

        holder.need_title_tv.setText(info.getContent());
        holder.address_tv.setText("地点：" + info.getPlace());
        holder.need_time.setText(info.getTime());
        // The concern and share counts carry text prefixes, while the reply count goes bare into
        // the favour field.
        holder.concern_num_tv.setText("关注:"+ info.getConcern_num());
        holder.favour_num_tv.setText(info.getReply_num());
        holder.retweeted_num.setText("分享:"+info.getRetweeted_num());
        // The avatar URL is the server host followed by the poster's relative image path.
        BitmapManager.loadImage(context, Urls.SERVER_HOST + info.getUser_img(), holder.user_img, R.drawable.user_img, R.drawable.user_default_bg, true);
        // A new listener is set on every bind, so the captured info always matches the row's
        // current item, even after recycling.
        holder.user_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent userDetailIntent = new Intent(context, UserDetailActivity.class);
                // The userName extra carries the poster's mobile phone, titleName carries the
                // display name, and user_id carries the id.
                userDetailIntent.putExtra("userName", info.getMobile_phone());
                userDetailIntent.putExtra("titleName", info.getUser_name());
                userDetailIntent.putExtra("user_id", info.getUser_id());
                context.startActivity(userDetailIntent);
            }
        });
        return view;
    }

    /**
     * Child views of one row, looked up once at inflation.
     */
    class ViewHolder {
        public ImageView user_img;
        public TextView user_name_tv;
        public TextView job_tv;
        public TextView need_title_tv;
        public TextView address_tv;
        public TextView need_time;
        public TextView concern_num_tv;
        public TextView favour_num_tv;
        public TextView retweeted_num;
        public TextView rewared_tv;
    }
}
