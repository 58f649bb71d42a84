/*
 * Shows a group's name, owner and description and lets the current user join it. The name, owner
 * and description come from intent extras, while the full group is fetched from the server on a
 * background thread and stored in the group field. The fetched member list decides whether the
 * join button or the enter-chat button is visible. addToGroup reads that field, so it needs the
 * fetch to have finished first. It applies to members-only groups and joins other groups directly,
 * then swaps the buttons and broadcasts update_join_group. joinToGroup opens a chat screen for the
 * group id.
 */
package com.pelranex.clan.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pelranex.clan.R;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

public class GroupSimpleDetailActivity extends BaseActivity{
	
	private TextView tv_name;
	private TextView tv_admin;
	private ProgressBar progressBar;
	private TextView tv_introduction;
	private Button btn_add_group;
	private Button btn_join_to_group;
	
	/**
	 * Read once from the intent in onCreate; gId drives the server fetch and the join calls, while
	 * gOwer and gDesc are only displayed.
	 */
	private String gId,gName,gOwer,gDesc;
	/**
	 * Set by the background fetch in onCreate and null until that fetch succeeds.
	 */
	private EMGroup group;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_simle_details);
		
		tv_name = (TextView) findViewById(R.id.name);
        tv_admin = (TextView) findViewById(R.id.tv_admin);
        btn_add_group = (Button) findViewById(R.id.btn_add_to_group);
        btn_join_to_group = (Button) findViewById(R.id.btn_join_to_group);
        tv_introduction = (TextView) findViewById(R.id.tv_introduction);
        progressBar = (ProgressBar) findViewById(R.id.loading);

		this.gId = getIntent().getStringExtra("groupId");
		this.gName = getIntent().getStringExtra("groupName");
		this.gOwer = getIntent().getStringExtra("groupOwer");
		this.gDesc = getIntent().getStringExtra("groupDesc");
		
		System.out.println("gOwer = "+gOwer+"--gDesc="+gDesc);

		// The name from the intent appears at once and is replaced by the server's group name when
		// the fetch returns.
		tv_name.setText(gName);
		// The server call runs off the UI thread, and every view change it causes is posted back
		// through runOnUiThread.
		new Thread(new Runnable() {
            public void run() {
                try {
                   group = EMGroupManager.getInstance().getGroupFromServer(gId);
                    
                    runOnUiThread(new Runnable() {
                        public void run() {
                            progressBar.setVisibility(View.INVISIBLE);
                            tv_name.setText(group.getGroupName());
                            tv_admin.setText(gOwer);
                            tv_introduction.setText(gDesc);
                            
                			// A user missing from the member list is offered the join button; a
                			// member sees the button that enters the group chat.
                			if(!group.getMembers().contains(EMChatManager.getInstance().getCurrentUser())){
                				btn_add_group.setVisibility(View.VISIBLE);
                				btn_join_to_group.setVisibility(View.GONE);
                			}else{
                				btn_add_group.setVisibility(View.GONE);
                				btn_join_to_group.setVisibility(View.VISIBLE);
                				
                			}
                        }
                    });
                    
                } catch (final EaseMobException e) {
                	e.printStackTrace();
                	// The failure text is resolved on the worker thread and captured by the UI
                	// runnable, which appends the exception message to it.
                	final String loadFailedMsg = getResources().getString(R.string.Failed_to_get_group_chat_information);
                    runOnUiThread(new Runnable() {
                        public void run() {
                        	progressBar.setVisibility(View.INVISIBLE);
                            Toast.makeText(GroupSimpleDetailActivity.this, loadFailedMsg + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
	}
	
	public void addToGroup(View view){
        final String sendingMsg = getResources().getString(R.string.Is_sending_a_request);
        final String joinReason = getResources().getString(R.string.Request_to_join);
        final String requestSentMsg = getResources().getString(R.string.send_the_request_is);
        final String joinedMsg = getResources().getString(R.string.Join_the_group_chat);
        final String joinFailedMsg = getResources().getString(R.string.Failed_to_join_the_group_chat);
		// The dialog cannot be dismissed by touching outside it, so it stays up until the request
		// reports back.
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(sendingMsg);
		pd.setCanceledOnTouchOutside(false);
        pd.show();
        new Thread(new Runnable() {
            public void run() {
                try {
                	// Members-only groups get an application carrying the request-to-join text as
                	// its reason; other groups are joined directly.
                	if(group.isMembersOnly()){
                		EMGroupManager.getInstance().applyJoinToGroup(gId, joinReason);
                	}else{
                		EMGroupManager.getInstance().joinGroup(gId);
                	}
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            // The same members-only check picks the feedback: an application only
                            // confirms that the request was sent, while a direct join also swaps
                            // the buttons and broadcasts update_join_group.
                            if(group.isMembersOnly()){
                            	Toast.makeText(GroupSimpleDetailActivity.this,requestSentMsg, Toast.LENGTH_SHORT).show();
                            }else{
                            	Toast.makeText(GroupSimpleDetailActivity.this,joinedMsg, Toast.LENGTH_SHORT).show();
                            	btn_add_group.setVisibility(View.GONE);
                            	btn_join_to_group.setVisibility(View.VISIBLE);
                            	
            					Intent intent = new Intent();
            					intent.setAction("update_join_group");
            					sendBroadcast(intent);
                            }
                        }
                    });
                } catch (final EaseMobException e) {
                	e.printStackTrace();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            pd.dismiss();
                            Toast.makeText(GroupSimpleDetailActivity.this,joinFailedMsg + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }).start();
	}
	
	/**
	 * 进入群聊页面
	 * 
	 * @param view
	 */
    public void joinToGroup(View view) {
        // The chat-type extra marks a group chat, and groupId tells the opened screen which group
        // to show.
        Intent intent = new Intent(this, ZQZoneItemActivity.class);
		// 2: group chat
		intent.putExtra("chatType", ChatActivity.CHATTYPE_GROUP);
		intent.putExtra("groupId", gId);
        startActivity(intent);
    }

	/**
	 * Overrides the BaseActivity back handler so that it just closes this screen.
	 */
	@Override
	public void back(View view) {
		finish();
	}
}
