/*
 * Lists every public chat group with a search box, marking the groups the current user already
 * belongs to. onCreate starts a worker thread that fetches the public group list, then fetches
 * each group's details into the groups map, and only after that builds the adapter, row clicks and
 * search handling on the UI thread. GroupsAdapter reads membership from that map while drawing, so
 * the map is filled before the adapter exists. Tapping a row opens a simple detail screen for that
 * group; a failed fetch only hides the progress bar.
 */
package com.pelranex.clan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelranex.clan.ClanApplication;
import com.pelranex.clan.R;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupInfo;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 所有公共的群列表
 * 
 */
public class PublicGroupsActivity extends BaseActivity {

	private ProgressBar pb;
	private ListView listView;
	private GroupsAdapter adapter;
	private EditText query;
	private ImageButton clearSearch;
	/** 各公共群的详情(含成员)，在取列表的线程上取好，绘制列表时不再访问服务器 */
	private final Map<String, EMGroup> groups = new HashMap<String, EMGroup>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_groups);
		pb = (ProgressBar) findViewById(R.id.progressBar);
		listView = (ListView) findViewById(R.id.list);
		new Thread(new Runnable() {
			public void run() {
				try {
					final List<EMGroupInfo> groupsList = EMGroupManager
							.getInstance().getAllPublicGroupsFromServer();
					// One blocking server call per group, in turn; if any fetch throws
					// EaseMobException the catch below only hides the progress bar and no list is
					// built.
					for (EMGroupInfo info : groupsList) {
						groups.put(info.getGroupId(), EMGroupManager.getInstance().getGroupFromServer(info.getGroupId()));
					}
					runOnUiThread(new Runnable() {
						public void run() {
							pb.setVisibility(View.INVISIBLE);
							adapter = new GroupsAdapter(
									PublicGroupsActivity.this, 1, groupsList);
							listView.setAdapter(adapter);
							listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// The adapter returns items from its filtered view, so the
									// position matches what is on screen after a search.
									EMGroupInfo vo = adapter.getItem(position);
									Intent intent = new Intent(
											PublicGroupsActivity.this,
											GroupSimpleDetailActivity.class);
									intent.putExtra("groupName", vo.getGroupName());
									intent.putExtra("groupId", vo.getGroupId());
									intent.putExtra("groupOwer", vo.getGroupName());
									intent.putExtra("groupDesc", vo.getGroupName());
									startActivity(intent);
								}
							});
							// The search views are wired only after the adapter exists, because
							// the text watcher filters through it.
							query = (EditText) findViewById(R.id.query);
							clearSearch = (ImageButton) findViewById(R.id.search_clear);
							query.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void onTextChanged(CharSequence s, int start, int before, int count) {
                                    // ArrayAdapter's filter works on each item's toString text and
                                    // applies its result asynchronously.
                                    adapter.getFilter().filter(s);
                                    if(s.length()>0){
                                        clearSearch.setVisibility(View.VISIBLE);
                                    }else{
                                        clearSearch.setVisibility(View.INVISIBLE);
                                    }
                                }

                                @Override
                                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                                }

                                @Override
                                public void afterTextChanged(Editable s) {

                                }
                            });
							clearSearch.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Clearing the text fires onTextChanged with an empty string,
                                    // which restores the full list and hides this button again.
                                    query.getText().clear();
                                }
                            });

						}
					});

				} catch (EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							pb.setVisibility(View.INVISIBLE);
							
						}
					});
					
				}

			}
		}).start();
	}
	@Override
	public void back(View view) {
        finish();
    }
	// adapter
	private class GroupsAdapter extends ArrayAdapter<EMGroupInfo> {

		private LayoutInflater inflater;

		public GroupsAdapter(Context context, int res, List<EMGroupInfo> groups) {
			super(context, res, groups);
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.row_group, null);
				holder = new ViewHolder();
				holder.tipName = (TextView)convertView.findViewById(R.id.tip_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
			// Rows are recycled, so the tag is hidden first; otherwise a row last drawn for a
			// joined group would keep showing it.
			holder.tipName.setVisibility(View.GONE);
			// 当前用户已在群内时显示"已加入"
			EMGroupInfo groupInfo = getItem(position);
			String groupid = groupInfo.getGroupId();
			// The group was fetched with the list, off the UI thread.
			EMGroup group = groups.get(groupid);
			// Both names are trimmed before comparing, so surrounding spaces on either side still
			// match; the loop continues after a match, which only sets the same tag again.
			List<String> members = group.getMembers();
			for (int i = 0; i < members.size(); i++) {
				if (members.get(i).trim()
						.equals(ClanApplication.getInstance().getUserName().trim())) {
					holder.tipName.setVisibility(View.VISIBLE);
					holder.tipName.setText("已加入");
				}
			}
			// 显示群名称
			((TextView) convertView.findViewById(R.id.name))
					.setText(getItem(position).getGroupName());
			return convertView;
		}
	}
	/**
	 * Holds the tag view for a recycled row so findViewById runs only when a row is first
	 * inflated.
	 */
	class ViewHolder{
		TextView tipName;
	}
}
