/*
 * Shows the group chat home page by inflating its layout; it holds no logic beyond that.
 */
package com.pelranex.clan.activity;

import android.os.Bundle;

import com.pelranex.clan.R;

/**
 * Description: 群聊主页.
 */
public class GroupsChatActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.groups_chat_zone_view);
    }
}
