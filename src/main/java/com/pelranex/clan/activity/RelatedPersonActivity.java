/*
 * Shows a list of related people under a title passed in the Intent, and opens a person's detail
 * screen when a row is tapped. The list is built in code from nine generated entries rather than
 * loaded from anywhere.
 */
package com.pelranex.clan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.pelranex.clan.R;
import com.pelranex.clan.adapter.RelatedPersonAdapter;
import com.pelranex.clan.domain.UserInfoModel;

import java.util.ArrayList;

public class RelatedPersonActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private ListView listView;
    private RelatedPersonAdapter adapter;
    private ArrayList<UserInfoModel> list;
    private UserInfoModel infoModel;
    private TextView titleName;
    private String relatedTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.related_person_view);
        // Must run before initView, which puts relatedTitle into the title view.
        initIntentData();

        initView();
        initEvent();

    }

    private void initEvent() {
        listView.setOnItemClickListener(this);
    }

    private void initIntentData() {
        relatedTitle = getIntent().getStringExtra("related_title");
    }

    private void initView() {
        listView = (ListView)findViewById(R.id.listview);
        list = new ArrayList<>();
        // Creates nine distinct entries, 张三0 to 张三8, each with a matching position string; after
        // the loop infoModel points at the last one.
        for(int i=0;i<9;i++){
            infoModel = new UserInfoModel();
            infoModel.setUser_name("张三"+i);
            infoModel.setPosition("华为董事长"+i);
            list.add(infoModel);
        }
        adapter = new RelatedPersonAdapter(this,list,false);
        listView.setAdapter(adapter);
        titleName = (TextView)findViewById(R.id.name);
        titleName.setText(relatedTitle);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only the tapped entry's user name is passed, under the key "userName"; position indexes
        // list directly.
        Intent userDetailIntent = new Intent(this,UserDetailActivity.class);
        userDetailIntent.putExtra("userName",list.get(position).getUser_name());
        startActivity(userDetailIntent);
    }
}
