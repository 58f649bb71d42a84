/*
 * Lists the stored friend invitations as one text row each and, on a tap, opens UserDetailActivity
 * for that invitation's sender. onCreate binds the adapter to rows once. onResume rebuilds msgs
 * and rows from the invitation table every time the screen returns, so the two lists stay
 * index-aligned.
 */
package com.pelranex.clan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.pelranex.clan.R;
import com.pelranex.clan.db.InviteMessgeDao;
import com.pelranex.clan.domain.InviteMessage;

import java.util.ArrayList;
import java.util.List;

/**
 * 申请与通知：收到的好友邀请（InviteMessgeDao），点一条打开邀请人的名片，在名片上同意或拒绝。
 */
public class NewFriendsMsgActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * msgs and rows run in parallel: rows.get(i) is the text shown for msgs.get(i), and
	 * onItemClick relies on that to find the tapped message.
	 */
	private List<InviteMessage> msgs = new ArrayList<InviteMessage>();
	private List<String> rows = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_friends_msg_view);
		ListView listView = (ListView) findViewById(R.id.list);
		// The adapter holds the rows list itself, so onResume refills that same list and notifies
		// rather than building a new adapter.
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clearing both lists first stops the rows from doubling each time the screen resumes.
		msgs.clear();
		rows.clear();
		msgs.addAll(new InviteMessgeDao(this).getMessagesList());
		for (InviteMessage msg : msgs) {
			String state = msg.getStatus() == InviteMessage.InviteMesageStatus.AGREED ? "（已同意）" : "";
			rows.add(msg.getFrom() + "：" + msg.getReason() + state);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		InviteMessage msg = msgs.get(position);
		// addOrRefuse is true only for status BEINVITEED; any other status, AGREED included,
		// passes false.
		startActivity(new Intent(this, UserDetailActivity.class)
				.putExtra("userName", msg.getFrom())
				.putExtra("titleName", msg.getFrom())
				.putExtra("addOrRefuse", msg.getStatus() == InviteMessage.InviteMesageStatus.BEINVITEED)
				.putExtra("msgInv", msg));
	}
}
