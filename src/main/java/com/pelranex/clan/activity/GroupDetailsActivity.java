/*
 * Group detail screen that reads the groupId extra and fetches the group from the chat server on
 * the thread pool. It then fills the name, owner, description and member list on the UI thread.
 * Success and failure both hide the progress bar; failure shows a toast instead of the details.
 */
package com.pelranex.clan.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelranex.clan.R;
import com.pelranex.clan.utils.ThreadManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;

/**
 * 群详情：群名称、群主、群简介和群成员 (extra groupId)，给群成员看。
 */
public class GroupDetailsActivity extends BaseActivity {

    private TextView groupName;
    private TextView groupOwner;
    private TextView groupDesc;
    private TextView memberCount;
    private ProgressBar progressBar;
    private ListView memberList;

    private String groupId;
    /**
     * Backs the ArrayAdapter directly, so showGroup edits it in place and then notifies.
     */
    private List<String> members = new ArrayList<String>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_details_view);
        groupId = getIntent().getStringExtra("groupId");
        initView();
        loadGroup();
    }

    private void initView() {
        groupName = (TextView) findViewById(R.id.group_name);
        groupOwner = (TextView) findViewById(R.id.group_owner);
        groupDesc = (TextView) findViewById(R.id.group_desc);
        memberCount = (TextView) findViewById(R.id.group_member_count);
        progressBar = (ProgressBar) findViewById(R.id.loading);
        memberList = (ListView) findViewById(R.id.group_member_list);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, members);
        memberList.setAdapter(adapter);
    }

    /** 从服务器获取群信息 */
    private void loadGroup() {
        ThreadManager.getPool().execute(new Runnable() {
            public void run() {
                try {
                    // A blocking server call, hence the pool thread; views are changed only inside
                    // runOnUiThread.
                    final EMGroup group = EMGroupManager.getInstance().getGroupFromServer(groupId);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            showGroup(group);
                        }
                    });
                } catch (final EaseMobException e) {
                    e.printStackTrace();
                    // The failure text is this resource string followed by the exception message,
                    // read on the worker thread before posting.
                    final String loadFailedMsg = getResources().getString(R.string.Failed_to_get_group_chat_information);
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getApplicationContext(), loadFailedMsg + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });
    }

    private void showGroup(EMGroup group) {
        groupName.setText(group.getGroupName());
        groupOwner.setText(group.getOwner());
        groupDesc.setText(group.getDescription());
        // Cleared first so that a repeat call does not duplicate rows.
        members.clear();
        for (String member : group.getMembers()) {
            // Members equal to the owner get a suffix: with members a and b and owner a, the rows
            // read "a (群主)" and "b", and the count reads "群成员 (2)".
            members.add(member.equals(group.getOwner()) ? member + " (群主)" : member);
        }
        // The count is taken from the built list, so it always matches the number of rows.
        memberCount.setText("群成员 (" + members.size() + ")");
        adapter.notifyDataSetChanged();
    }
}
