/*
 * Loads contact lists from the app server and merges them into the local contact store. The two
 * list methods post a phone number, copy status, msg and data from the JSON reply, and parse data
 * with Gson as a list of UserInfoModel. processContactsAndGroups builds a username-keyed map
 * holding two fixed rows plus each server contact. It saves that map to the database and to
 * application memory, then pulls the blacklist and groups from the chat server. setUserHeader
 * picks the index letter used to group contacts.
 */
package com.pelranex.clan.utils;

import android.content.Context;
import android.text.TextUtils;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.ClanApplication;
import com.pelranex.clan.R;
import com.pelranex.clan.db.UserDao;
import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.domain.UserInfoModel;
import com.pelranex.clan.http.HttpHelper;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.util.HanziToPinyin;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.httpclient.NameValuePair;
import org.json.JSONObject;


public class LoadUserListUtils {
    /**
     * 根据用户名获取不是我的联系人列表
     * @param context
     * @param username
     * @return
     * @throws Exception
     */
    public static List<UserInfoModel> getNotContactsList(Context context,String username) throws Exception{  
        ArrayList<NameValuePair> listData = new ArrayList<NameValuePair>();
        listData.add(new NameValuePair("mobile_phone", username));
        String json = HttpHelper.getHttpData(context,Urls.CONTACTS_LIST, listData, "");

        System.out.println("json = " + json);
        HttpResponseModel resVO = new HttpResponseModel();
        // When the reply is empty or has no data, resVO keeps HttpResponseModel's default data and
        // Gson parses that instead.
        if(!StringUtils.isNullOrEmpty(json)){
        	JSONObject object = new JSONObject(json);
            resVO.setStatus(object.optString("status"));
            resVO.setMsg(object.optString("msg"));
            // optString returns "" for a missing key, so only a present, non-empty data field is
            // copied.
            if(!StringUtils.isNullOrEmpty(object.optString("data"))){
            	resVO.setData(object.optString("data"));
            }
        }
        // The anonymous TypeToken subclass keeps the generic List<UserInfoModel> type that erasure
        // would drop, so Gson builds UserInfoModel elements.
        Type type = new TypeToken< List<UserInfoModel>>() {
        }.getType();
        Gson gson = GsonUtils.getInstance();
        List<UserInfoModel> userInfoModels = gson.fromJson(resVO.getData(), type);

        return userInfoModels;
    }
    
    /**
     * 根据用户名获取我的联系人列表
     * @param context
     * @param username
     * @return
     * @throws Exception
     */
    public static List<UserInfoModel> getContactsList(Context context,String username) throws Exception{  
        ArrayList<NameValuePair> listData = new ArrayList<NameValuePair>();
        listData.add(new NameValuePair("mobile_phone", username));
        // Same request and parsing as getNotContactsList, only sent to CONTACTS_LIST_NEW.
        String json = HttpHelper.getHttpData(context,Urls.CONTACTS_LIST_NEW, listData, "");

        System.out.println("json = " + json);
        HttpResponseModel resVO = new HttpResponseModel();
        if(!StringUtils.isNullOrEmpty(json)){
        	JSONObject object = new JSONObject(json);
            resVO.setStatus(object.optString("status"));
            resVO.setMsg(object.optString("msg"));
            if(!StringUtils.isNullOrEmpty(object.optString("data"))){
            	resVO.setData(object.optString("data"));
            }
        }
        Type type = new TypeToken< List<UserInfoModel>>() {
        }.getType();
        Gson gson = GsonUtils.getInstance();
        List<UserInfoModel> userInfoModels = gson.fromJson(resVO.getData(), type);

        return userInfoModels;
    }
    

    /**
     * 处理联系人和群组
     * @param context
     * @throws Exception
     */
    public static void processContactsAndGroups(Context context) throws Exception{
    	
        // 添加user"申请与通知"
        Map<String, UserInfoModel> userlist = new HashMap<String, UserInfoModel>();
        // Fixed row for applications and notifications; setUserHeader is not run for it here, so
        // it keeps the header set below.
        UserInfoModel newFriends = new UserInfoModel();
        newFriends.setUsername("item_new_friends");
        newFriends.setNick(context.getResources().getString(
                R.string.Application_and_notify));
        newFriends.setHeader(" 我的好友");
        userlist.put("item_new_friends", newFriends);
        // 添加"群聊"
        UserInfoModel groupUser = new UserInfoModel();
        groupUser.setUsername("item_groups");
        groupUser.setNick(context.getResources().getString(R.string.group_chat));
        groupUser.setHeader("");
        userlist.put("item_groups", groupUser);
    	
        UserInfoModel myInfo = SharedPreferenceManager.getUserInfo(context);
        // Uses the phone number saved at login; if none is stored, null is sent.
        List<UserInfoModel> userInfoModels = getContactsList(context,myInfo.getMobile_phone());
        
        if(userInfoModels!=null){
	        // 添加好友列表
	        for(int i = 0;i<userInfoModels.size();i++){  
	            UserInfoModel info = userInfoModels.get(i);  
	            UserInfoModel user = new UserInfoModel();
	            user.setUser_id(info.getUser_id());
	            user.setAvatar(info.getUser_img());
	            // Contacts are keyed by phone number, so a repeated number overwrites the earlier
	            // entry, and a number equal to a fixed row's key replaces that row.
	            user.setUsername(info.getMobile_phone());
	            user.setNick(info.getReal_name());
	            // Replaced right away by setUserHeader on the next line.
	            user.setHeader(info.getReal_name());
	            setUserHeader(user.getUsername(), user);
	            userlist.put(user.getUsername(), user);
	        }
        }
        
        // 存入内存
        List<UserInfoModel> users = new ArrayList<UserInfoModel>(userlist.values());
        UserDao dao = new UserDao(context);
        dao.saveContactList(users); 
        // The database and the in-memory list come from the same map, so both hold the same
        // entries.
        ClanApplication.getInstance().setContactList(userlist);
               
        // 获取黑名单列表
        List<String> blackList = EMContactManager.getInstance()
                .getBlackListUsernamesFromServer();
        EMContactManager.getInstance().saveBlackList(blackList);
        
        // 获取群聊列表(群聊里只有groupid和groupname两个属性),sdk会把群组存入到内存和db中
        EMGroupManager.getInstance().getGroupsFromServer();
    }

    /**
     * set user's initial letter based on the nick, or the username when
     * there is no nick
     * 
     * @param username
     * @param user
     */
    protected static void setUserHeader(String username, UserInfoModel user) {
        String headerName = null;
        if (!TextUtils.isEmpty(user.getNick())) {
            headerName = user.getNick();
        } else {
            headerName = user.getUsername();
        }
        if (username.equals("item_new_friends")) {
            user.setHeader("");
        } else if (Character.isDigit(headerName.charAt(0))) {
            user.setHeader("#");
        } else {
            // Only the first character is converted to pinyin, and the upper-cased first letter of
            // the result becomes the header, for example "Z" when the pinyin starts with z. Any
            // letter outside a-z falls back to "#".
            ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance()
                    .get(headerName.substring(0, 1));
            user.setHeader(tokens.get(0).target.substring(0, 1).toUpperCase());
            char header = user.getHeader().toLowerCase().charAt(0);
            if (header < 'a' || header > 'z') {
                user.setHeader("#");
            }
        } 
    }
}
