/*
 * Binds a list of ActivitiesListModel items to rows of the activities_item layout. getView
 * inflates each row once and caches its child views in a ViewHolder stored as the row's tag. On
 * every call it fills the row from the item at that position: the title, an enrolment label
 * coloured by activity status, labelled detail lines, the join and concern counts, a cost line and
 * the initiator's avatar.
 */
package com.pelranex.clan.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.domain.ActivitiesListModel;
import com.pelranex.clan.utils.BitmapManager;
import com.pelranex.clan.utils.StringUtils;

import java.util.List;

public class ActivitiesAdapter extends BaseAdapter {
    private Context context;
    /**
     * Held by reference, not copied. A caller that changes this list must call
     * notifyDataSetChanged so getCount and getView see the change.
     */
    private List<ActivitiesListModel> list;

    public ActivitiesAdapter(Context context, List<ActivitiesListModel> list) {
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
        // Uses the position as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A null convertView means there is no row to recycle, so one is inflated and its child
        // views are cached in a holder; later binds of that row skip findViewById.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.activities_item, null);
            holder = new ViewHolder();

            holder.acImg = (ImageView) convertView.findViewById(R.id.ac_img);
            holder.acTitle = (TextView) convertView.findViewById(R.id.ac_title);
            holder.enrolling = (TextView) convertView.findViewById(R.id.enrolling);
            holder.activitiesType = (TextView) convertView.findViewById(R.id.activities_type);
            holder.contactsWay = (TextView) convertView.findViewById(R.id.contacts_way_tv);
            holder.ac_time = (TextView) convertView.findViewById(R.id.ac_time);
            holder.end_time = (TextView) convertView.findViewById(R.id.end_time);
            holder.user = (TextView) convertView.findViewById(R.id.user);
            holder.place = (TextView) convertView.findViewById(R.id.place);
            holder.typename = (TextView) convertView.findViewById(R.id.type_name);
            holder.joinNumber = (TextView) convertView.findViewById(R.id.join_number);
            holder.interestNumber = (TextView) convertView.findViewById(R.id.interest_number);
            holder.cost = (TextView) convertView.findViewById(R.id.cost);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        ActivitiesListModel info = list.get(position);
        holder.acTitle.setText(info.getTitle());
        // Status "1" shows one of two open labels, depending on whether Is_join is "0" (not
        // joined) or anything else. Status "2" shows the ended label on grey. Any other status
        // leaves a recycled row's label and colours as they were. A null status or null join flag
        // throws NullPointerException.
        if (info.getActivity_status().equals("1")) {
            if (info.getIs_join().equals("0")) {
                holder.enrolling.setText("报名中");
            } else {
                holder.enrolling.setText("已报名");
            }
            holder.enrolling.setTextColor(Color.parseColor("#FFFFFF"));
            holder.enrolling.setBackgroundColor(Color.parseColor("#00CCFF"));
        } else if (info.getActivity_status().equals("2")) {
            holder.enrolling.setText("已结束");
            holder.enrolling.setTextColor(Color.parseColor("#000000"));
            holder.enrolling.setBackgroundColor(Color.parseColor("#ACACAC"));
        }
        holder.activitiesType.setText("来自：" + info.getGroup_name());
        holder.ac_time.setText("活动时间：" + info.getTime());
        holder.end_time.setText("结束时间：" + info.getActivity_end());
        holder.user.setText("发起人：" + info.getReal_name());
        holder.place.setText("活动地点：" + info.getPlace());
        holder.contactsWay.setText("联系电话：" + info.getMobile_phone());
        holder.typename.setText("类型：" + info.getTypename());
        // Example: a null or empty cost shows the free label, while cost "20" shows the cost
        // prefix followed by 20.
        if (StringUtils.isNullOrEmpty(info.getCost())) {
            holder.cost.setText("费用：免费");
        } else {
            holder.cost.setText("费用：" + info.getCost());
        }
        holder.joinNumber.setText(info.getJoin_num());
        holder.interestNumber.setText(info.getConcern_num());
        // The avatar URL is the server host with the item's relative image path appended. It is
        // requested on every bind, including for recycled rows.
        BitmapManager.loadImage(context,Urls.SERVER_HOST+info.getUser_img(),holder.acImg,R.drawable.user_img,R.drawable.user_default_bg,true);
        return convertView;
    }

    /**
     * Child views of one row, looked up once at inflation and reused on every later bind of that
     * row.
     */
    class ViewHolder {
        public ImageView acImg;
        public TextView acTitle;
        public TextView enrolling;
        public TextView activitiesType;
        public TextView contactsWay;
        public TextView ac_time;
        public TextView end_time;
        public TextView user;
        public TextView place;
        public TextView typename;
        public TextView joinNumber;
        public TextView interestNumber;
        public TextView cost;
    }
}
