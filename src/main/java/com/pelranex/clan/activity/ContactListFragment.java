/*
 * Contacts tab that copies the application's in-memory contact map into two parallel lists,
 * contact models and their nicknames, and shows the nicknames in a simple list. The copy is
 * rebuilt on resume and whenever the tab is shown again, since MainActivity hides and shows tabs
 * instead of replacing them. A row position indexes both lists, so a tap finds the matching
 * contact.
 */
package com.pelranex.clan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelranex.clan.ClanApplication;
import com.pelranex.clan.R;
import com.pelranex.clan.domain.UserInfoModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * 通讯录（MainActivity的标签）：LoadUserListUtils建好的联系人列表，“申请与通知”和“群聊”在前，
 * 好友按首字母排序。申请与通知 → NewFriendsMsgActivity，群聊 → PublicGroupsActivity，好友 → 名片。
 */
public class ContactListFragment extends Fragment implements AdapterView.OnItemClickListener {
	private List<UserInfoModel> contacts = new ArrayList<UserInfoModel>();
	private List<String> names = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.contact_list_view, container, false);
		ListView listView = (ListView) view.findViewById(R.id.contact_list);
		// The adapter wraps names itself, so refresh edits that list in place and then notifies.
		adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, names);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	/** 重新读取内存中的联系人列表 */
	private void refresh() {
		contacts.clear();
		names.clear();
		// A null map, as after logout, leaves both lists empty.
		Map<String, UserInfoModel> contactList = ClanApplication.getInstance().getContactList();
		if (contactList != null) {
			for (UserInfoModel user : contactList.values()) {
				if (!"item_new_friends".equals(user.getUsername()) && !"item_groups".equals(user.getUsername())) {
					contacts.add(user);
				}
			}
			Collections.sort(contacts, new Comparator<UserInfoModel>() {
				@Override
				public int compare(UserInfoModel a, UserInfoModel b) {
					// String.valueOf turns a null header into "null", so such contacts sort by
					// that text, which falls after uppercase letters such as "Z".
					return String.valueOf(a.getHeader()).compareTo(String.valueOf(b.getHeader()));
				}
			});
			// Each present item is inserted at index 0, groups first and then new friends, so the
			// list starts with new friends, then groups, then the sorted friends.
			for (String item : new String[] { "item_groups", "item_new_friends" }) {
				if (contactList.containsKey(item)) {
					contacts.add(0, contactList.get(item));
				}
			}
		}
		for (UserInfoModel user : contacts) {
			names.add(user.getNick());
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UserInfoModel user = contacts.get(position);
		if ("item_new_friends".equals(user.getUsername())) {
			startActivity(new Intent(getActivity(), NewFriendsMsgActivity.class));
		} else if ("item_groups".equals(user.getUsername())) {
			startActivity(new Intent(getActivity(), PublicGroupsActivity.class));
		} else {
			startActivity(new Intent(getActivity(), UserDetailActivity.class)
					.putExtra("userName", user.getUsername())
					.putExtra("titleName", user.getNick())
					.putExtra("user_id", user.getUser_id()));
		}
	}
}
