/*
 * Shows a filterable list of MyGroupModel groups, each row with an avatar, a name and a joined
 * label. The displayed list and an unfiltered snapshot live side by side. Every
 * notifyDataSetChanged outside a filter pass copies the displayed rows into the snapshot. The
 * Filter matches typed text against that snapshot on a worker thread and writes the matches back
 * into the displayed list. Because the snapshot starts empty, callers must call
 * notifyDataSetChanged after filling the list and before filtering.
 */
package com.pelranex.clan.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.domain.MyGroupModel;
import com.pelranex.clan.utils.BitmapManager;
import com.pelranex.clan.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Filtering rewrites `list` in place. copyGroupList holds the unfiltered snapshot that each prefix
 * is matched against and that an empty prefix restores.
 */
public class MyGroupsAdapter extends BaseAdapter implements Filterable {

    private Context context;
    private List<MyGroupModel> list;
    private List<MyGroupModel> copyGroupList;
    /**
     * True only while publishResults is notifying. It tells the override not to copy the filtered
     * rows over the snapshot.
     */
    private boolean notifyByFilter;

    public MyGroupsAdapter(Context context, List<MyGroupModel> list) {
        this.context = context;
        this.list = list;
        // Starts empty and is filled only by notifyDataSetChanged.
        copyGroupList = new ArrayList<MyGroupModel>();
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
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.row_group, null);
            holder = new ViewHolder();

            holder.imageView = (ImageView) view.findViewById(R.id.avatar);
            holder.textView = (TextView) view.findViewById(R.id.name);
            holder.tipName = (TextView) view.findViewById(R.id.tip_name);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        MyGroupModel info = list.get(position);
        BitmapManager.loadImage(context, Urls.SERVER_HOST + info.getGroup_img(), holder.imageView, R.drawable.user_img, R.drawable.user_img, true);
        holder.textView.setText(info.getGroupname());
        // Isjoin is parsed as an integer. For example, "2" shows the joined label, "0" or a
        // negative value hides it, and non-numeric text throws NumberFormatException. A null or
        // empty value also hides the label, so a recycled row is always reset.
        if (!StringUtils.isNullOrEmpty(info.getIsjoin())) {
            System.out.println("info.getGroupname() = " + info.getGroupname() + "info.isJoin = " + info.getIsjoin());
            if (Integer.parseInt(info.getIsjoin()) > 0 && !"0".equals(info.getIsjoin())) {
                holder.tipName.setVisibility(View.VISIBLE);
                holder.tipName.setText("已加入");
            } else {
                holder.tipName.setVisibility(View.GONE);
            }
        } else {
            holder.tipName.setVisibility(View.GONE);
        }


        return view;
    }

    @Override
    public Filter getFilter() {
        // The filter is created once over the snapshot, not over `list`, which publishResults
        // rewrites, so a new prefix matches against all groups, not the rows currently shown.
        if (myFilter == null) {
            myFilter = new MyFilter(copyGroupList);
        }
        return myFilter;
    }

    class ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public TextView tipName;
    }

    private MyFilter myFilter;

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Filter passes skip this copy. Any other notify refreshes the snapshot from the current
        // rows, so new data replaces the old before the next filter.
        if (!notifyByFilter) {
            copyGroupList.clear();
            copyGroupList.addAll(list);
        }
    }

    private class MyFilter extends Filter {
        /**
         * The same list object as copyGroupList, so later snapshot refreshes are seen here too.
         */
        List<MyGroupModel> mOriginalList = null;

        public MyFilter(List<MyGroupModel> myList) {
            mOriginalList = myList;
        }

        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();

            if (mOriginalList == null) {
                mOriginalList = new ArrayList<MyGroupModel>();
            }
            // Returns the snapshot list itself. publishResults copies it into list, so the two
            // remain separate objects.
            if (prefix == null || prefix.length() == 0) {
                results.values = copyGroupList;
                results.count = copyGroupList.size();
            } else {
                String prefixString = prefix.toString();
                final int count = mOriginalList.size();
                final ArrayList<MyGroupModel> newValues = new ArrayList<MyGroupModel>();

                for (int i = 0; i < count; i++) {
                    final MyGroupModel group = mOriginalList.get(i);
                    String groupName = group.getGroupname();

                    // Matching is case-sensitive and finds the text anywhere in the name; for
                    // example, "club" matches "Book club". A group with a null name throws
                    // NullPointerException.
                    if (groupName.contains(prefixString)) {
                        newValues.add(group);
                    } else {
                        final String[] words = groupName.split(" ");
                        final int wordCount = words.length;

                        for (int k = 0; k < wordCount; k++) {
                            if (words[k].startsWith(prefixString)) {
                                newValues.add(group);
                                break;
                            }
                        }
                    }
                }

                results.values = newValues;
                results.count = newValues.size();
            }

            return results;
        }

        @Override
        protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread after performFiltering. The list is cleared and refilled in
            // place, so the adapter keeps the same list object.
            list.clear();
            list.addAll((List<MyGroupModel>) results.values);
            if (results.count > 0) {
                // The flag is raised only around this notify, so the override leaves copyGroupList
                // untouched.
                notifyByFilter = true;
                notifyDataSetChanged();
                notifyByFilter = false;
            } else {
                // When nothing matches, the rows are emptied and the adapter invalidates instead
                // of notifying. That path does not go through the override, so the snapshot stays
                // intact.
                notifyDataSetInvalidated();
            }
        }
    }
}
