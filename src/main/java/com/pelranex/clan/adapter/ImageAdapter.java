/*
 * Supplies pages for an advert carousel. Pages show network images for a list of AdvertModel
 * entries, or a fixed set of bundled drawables when setShowDefault(true) has been called. getCount
 * reports a practically endless count so positions can keep increasing, and getView maps each
 * position back onto the real entries with a modulo.
 */
package com.pelranex.clan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.pelranex.clan.R;
import com.pelranex.clan.domain.AdvertModel;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private Context context;
    private int[] defaultImage = {R.drawable.a_1, R.drawable.a_2, R.drawable.a_5};
    private List<AdvertModel> data;
    private boolean isShowDefault = false;

    public ImageAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        // Example: with three ads, or in default mode, the count is Integer.MAX_VALUE. With one ad
        // it is 1, and with none it is 0. Outside default mode, setData must be called first, or
        // size() throws NullPointerException.
        return isShowDefault || getData().size() > 1 ? Integer.MAX_VALUE : getData().size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolders holder;
        if (convertView == null) {
            holder = new ViewHolders();
            convertView = View.inflate(context, R.layout.adver_item, null);
            holder.mImage = (ImageView) convertView.findViewById(R.id.imageView1);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolders) convertView.getTag();
        }
        if (!isShowDefault) {
            // Example: position 7 over three ads gives index 1, so the ads repeat in order. The
            // ad's link is stored as the image view's tag for whatever reads that view.
            AdvertModel bean = getData().get(position % getData().size());
            holder.mImage.setTag(bean.getAd_link());
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.advert_bg)
                    .showImageForEmptyUri(R.drawable.advert_bg)
                    .showImageOnFail(R.drawable.advert_bg)
                    .cacheInMemory(true)
                    .cacheOnDisc(true)
                    .resetViewBeforeLoading(true)
                    .displayer(new RoundedBitmapDisplayer(0))
                    .build();
            ImageLoader.getInstance().displayImage(bean.getAd_code(), holder.mImage, options);

        } else {
            // The bundled images cycle the same way, so position 4 shows index 1 of the three.
            holder.mImage.setImageResource(defaultImage[position % defaultImage.length]);
        }
        return convertView;
    }

    public void setShowDefault(boolean isShowDefault) {
        this.isShowDefault = isShowDefault;
    }

    static class ViewHolders {
        ImageView mImage;
    }

    public List<AdvertModel> getData() {
        return data;
    }

    public void setData(List<AdvertModel> data) {
        this.data = data;
    }
}
