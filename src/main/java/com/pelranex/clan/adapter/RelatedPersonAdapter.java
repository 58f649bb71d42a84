/*
 * Binds UserInfoModel users to related_person_item rows. getView reuses each row's cached child
 * views and loads the avatar from the server. It then shows the name, an optional position line
 * and a sex marker, plus a distance when the mode flag allows.
 */
package com.pelranex.clan.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.utils.BitmapManager;
import com.pelranex.clan.utils.StringUtils;

import java.util.List;

/**
 * Binds UserInfoModel rows. When showDistance is true, each row also shows the distance in metres.
 */
public class RelatedPersonAdapter extends BaseAdapter {
    private List<UserInfoModel> list;
    private Context context;
    /**
     * Set at construction and never changed, so one adapter shows distances either for every row
     * or for none.
     */
    private boolean showDistance;

    public RelatedPersonAdapter(Context context, List<UserInfoModel> list, boolean showDistance) {
        this.context = context;
        this.list = list;
        this.showDistance = showDistance;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the model at that position from the caller's list itself.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids do not stay stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Child views are inflated and cached only when there is no row to recycle; a recycled row
        // brings its holder in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.related_person_item, null);
            holder.userImg = (ImageView) convertView.findViewById(R.id.user_img);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.userSex = (ImageView) convertView.findViewById(R.id.user_sex);
            holder.userDesc = (TextView) convertView.findViewById(R.id.user_desc);
            holder.userDistance = (TextView) convertView.findViewById(R.id.distance_tv);
            holder.userSexM = (TextView) convertView.findViewById(R.id.user_sex_m);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserInfoModel info = list.get(position);
        // The avatar URL is the server host plus the user's relative image path.
        BitmapManager.loadImage(context, Urls.SERVER_HOST + info.getUser_img(), holder.userImg, R.drawable.user_img, R.drawable.user_default_bg, true);
        holder.userName.setText(info.getUser_name());
        // A null or empty position hides the description, and any other value shows it, so
        // recycled rows are reset either way.
        if (!StringUtils.isNullOrEmpty(info.getPosition())) {
            holder.userDesc.setVisibility(View.VISIBLE);
            holder.userDesc.setText(info.getPosition());
        } else {
            holder.userDesc.setVisibility(View.GONE);
        }

        // Both icons are decoded from resources on every bind, whichever one the sex value
        // selects.
        Bitmap nan = BitmapFactory.decodeResource(context.getResources(), R.drawable.nan);
        Bitmap nv = BitmapFactory.decodeResource(context.getResources(), R.drawable.nv);
        // Sex "1" and "2" show an icon, and "0" shows a text label instead. Any other value
        // changes nothing, so a recycled row keeps its previous icon or label.
        if ("1".equals(info.getSex())) {
            holder.userSex.setImageBitmap(nan);
            holder.userSex.setVisibility(View.VISIBLE);
            holder.userSexM.setVisibility(View.GONE);
        } else if ("2".equals(info.getSex())) {
            holder.userSex.setImageBitmap(nv);
            holder.userSex.setVisibility(View.VISIBLE);
            holder.userSexM.setVisibility(View.GONE);
        } else if ("0".equals(info.getSex())) {
            holder.userSexM.setText("密");
            holder.userSexM.setVisibility(View.VISIBLE);
            holder.userSex.setVisibility(View.GONE);
        }
        // Example: distance 250 shows "250m". When showDistance is false the field is never set and
        // keeps its layout text.
        if (showDistance) {
            holder.userDistance.setText(info.getDistance() + "m");
        }
        return convertView;
    }

    /**
     * Child views of one row, found once at inflation and reused by later binds.
     */
    class ViewHolder {
        public ImageView userImg;
        public TextView userName;
        public ImageView userSex;
        public TextView userDesc;
        public TextView userDistance;
        public TextView userSexM;
    }
}
