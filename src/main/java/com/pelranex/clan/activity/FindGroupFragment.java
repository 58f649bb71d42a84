/*
 * Lists the groups returned by getGroupInfos and shows an empty-state layout when there are none.
 * A tap opens either a detail screen or a group chat, depending on the group's join flag.
 * onCreateView calls initView, which fetches the list and builds the adapter, and then initEvent,
 * which adds a click listener that reads the same infos field. notifyData fetches the list again
 * and rebuilds the adapter. It relies on listView and commentNotDataLayout, so it works only after
 * onCreateView has run.
 */
package com.pelranex.clan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.R;
import com.pelranex.clan.domain.ActivityPeopleZoneModel.GroupInfo;
import com.pelranex.clan.utils.BitmapManager;

import java.util.List;

/**
 * Shows the groups held by the host activity. It must be attached to
 * FindActivitiesPeopleZoneActivity, because getGroupInfos casts getActivity() to it, unless a
 * subclass (GroupsFragment) overrides getGroupInfos.
 */
public class FindGroupFragment extends Fragment {
	private ListView listView;
	private LinearLayout commentNotDataLayout;
	/**
	 * The adapter and the click listener both index this list. notifyData replaces it together
	 * with the adapter, so list positions and clicked positions stay matched.
	 */
	private List<GroupInfo> infos;
	private Myadapter adapter;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.find_activity_people_number,null);
		initView(view);
		initEvent();
		return view;
	}
	
	private void initView(View view) {
		listView = (ListView) view.findViewById(R.id.list_view);
		// getGroupInfos is called while the view is being built, so the source must already hold a
		// non-null list, because size() is called on it straight away.
		infos = getGroupInfos();
		commentNotDataLayout = (LinearLayout) view.findViewById(R.id.comment_not_data_layout);
		if(infos.size() > 0) {
			commentNotDataLayout.setVisibility(View.GONE);
		} else {
			commentNotDataLayout.setVisibility(View.VISIBLE);
		}
		// The adapter keeps a reference to this same list object, not a copy of its contents made
		// here.
		adapter = new Myadapter(getActivity(), infos);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	private void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				// The position is used directly as an index into infos. This is valid because the
				// adapter was given the same list.
				GroupInfo vo = infos.get(position);
				// Joined groups open the chat, others the detail page
				if("0".equals(vo.getIsjoin()) || Integer.parseInt(vo.getIsjoin()) <= 0){
					GroupToDetail(vo);
				} else{
					GroupToChat(vo);
				}
			}
		});
	}

	/**
	 * Sends the id, name, owner and description under the extra keys shown here. A receiving
	 * screen has to read those exact strings.
	 */
	private void GroupToDetail(GroupInfo vo) {
		Intent i = new Intent(getActivity(),GroupSimpleDetailActivity.class);
		i.putExtra("groupId", vo.getGroupid());
		i.putExtra("groupName", vo.getGroupname());
		i.putExtra("groupOwer", vo.getOwner());
		i.putExtra("groupDesc", vo.getDescscription());
		startActivity(i);
	}

	private void GroupToChat(GroupInfo vo) {
		Intent intent = new Intent(getActivity(),ZQZoneItemActivity.class);
		intent.putExtra("chatType",ChatActivity.CHATTYPE_GROUP);
		intent.putExtra("groupId",vo.getGroupid());
		// Started with request code 0 through the fragment, so any result comes back to this
		// fragment.
		startActivityForResult(intent,0);
	}

	/**
	 * The list shown. By default the host's, which must then be FindActivitiesPeopleZoneActivity;
	 * a subclass with another source overrides this and calls notifyData when it changes.
	 */
	protected List<GroupInfo> getGroupInfos() {
		return ((FindActivitiesPeopleZoneActivity)getActivity()).getGroupInfos();
	}

	/**
	 * Builds a new adapter instead of changing the old one. The click listener reads the infos
	 * field, so it picks up the new list without being set again.
	 */
	public void notifyData(){
		infos = getGroupInfos();
		if(infos.size() > 0) {
			commentNotDataLayout.setVisibility(View.GONE);
		} else {
			commentNotDataLayout.setVisibility(View.VISIBLE);
		}
		adapter = new Myadapter(getActivity(), infos);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
	
	private class Myadapter extends BaseAdapter{
		private Context context;
		private List<GroupInfo> list;
		public Myadapter(Context context, List<GroupInfo> list) {
			super();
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
			// The row position doubles as the item id, so ids are not stable across a data reload.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A newly inflated row stores its holder as a tag. A recycled row gets its holder back
			// from that tag, which avoids repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.group_item, null);
				holder = new ViewHolder();
				holder.imageView = (ImageView) convertView.findViewById(R.id.group_img);
				holder.textView = (TextView) convertView.findViewById(R.id.group_name_tv);
				holder.tip_tv = (TextView) convertView.findViewById(R.id.tip_tv);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder)convertView.getTag();
			}
			GroupInfo info = list.get(position);
			// The image URL is Urls.SERVER_HOST followed by the item's group_img path, with
			// nothing placed between them.
			BitmapManager.loadImage(context, Urls.SERVER_HOST  + info.getGroup_img(), holder.imageView,R.drawable.user_img, R.drawable.user_img, true);
			holder.textView.setText(info.getGroupname());
			// Uses the same join test as the click handler, so the joined tag appears exactly on
			// rows that open the chat. Change both places together.
			if("0".equals(info.getIsjoin()) || Integer.parseInt(info.getIsjoin()) <= 0){
				holder.tip_tv.setVisibility(View.GONE);
			} else{
				holder.tip_tv.setVisibility(View.VISIBLE);
				holder.tip_tv.setText("已加入");
			}
			return convertView;
		}

		class ViewHolder {
			public TextView textView;
			public ImageView imageView;
			public TextView tip_tv;
		}
	}
}
