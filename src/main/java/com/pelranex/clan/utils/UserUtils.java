/*
 * Resolves a username to a contact from the in-memory list held by ClanApplication and loads that
 * contact's avatar into an ImageView. A username that is not in the list gets a new UserInfoModel
 * built from the name. AsyncTaskImageLoad fetches the non-contact list for a phone number on a
 * background thread, then loads each entry's image into a single ImageView.
 */
package com.pelranex.clan.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.pelranex.clan.config.Urls;
import com.pelranex.clan.ClanApplication;
import com.pelranex.clan.R;
import com.pelranex.clan.domain.UserInfoModel;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class UserUtils{

	/**
	 * 根据username获取相应user
	 * @param username
	 * @return
	 */
	public static UserInfoModel getUserInfo(String username){
		UserInfoModel user = ClanApplication.getInstance().getContactList().get(username);
		// The model built from the bare username is not added back to the contact list.
		if(user == null){
			user = new UserInfoModel(username);
		}
			
		if(user != null){
			user.setAvatar(user.getAvatar());
		}
		return user;
	}
	
	/**
	 * 设置用户头像
	 * @param username
	 */
	public static void setUserAvatar(Context context, String username, ImageView imageView){
		UserInfoModel user = getUserInfo(username);
		if(user != null){
    	    // The avatar path is appended to SERVER_HOST, and user_img serves as both the
    	    // placeholder and the error image.
    	    BitmapManager.loadImage(context, Urls.SERVER_HOST+user.getAvatar(), imageView, R.drawable.user_img, R.drawable.user_img, true);
    	}else{
    	    Picasso.with(context).load(R.drawable.user_img).into(imageView);
    	}
 
	}
	
	private static void LoadImage(Context context,ImageView imageView,String url){
		AsyncTaskImageLoad task = new AsyncTaskImageLoad(context,imageView);
		task.execute(url);
	}
	
	public static class AsyncTaskImageLoad extends AsyncTask<String, Integer, List<UserInfoModel>> {
			
		private Context context;
		private ImageView imageView = null;
		public AsyncTaskImageLoad(Context context,ImageView imageView) {
			this.imageView = imageView;
			this.context = context;
		}
		// 后台处理的函数
		@Override
		protected List<UserInfoModel> doInBackground(String... params) {
			List<UserInfoModel> infoModels = new ArrayList<UserInfoModel>();
			try {
				// On any exception the empty list created above is returned; a successful call may
				// still return null, which onPostExecute checks.
				infoModels = LoadUserListUtils.getNotContactsList(context,params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return infoModels;
		}
		
		// 更新结果的函数
		@Override
		protected void onPostExecute(List<UserInfoModel> result) {
			
			// onPostExecute runs on the main thread, where the view can be updated.
			if(imageView != null){
				if(result != null){
					// Every entry targets the same ImageView.
					for(int i = 0;i<result.size();i++){
						UserInfoModel info = result.get(i);
						BitmapManager.loadImage(context, Urls.SERVER_HOST+info.getUser_img(), imageView, R.drawable.user_img, R.drawable.user_img, true);
					}
				}
			}
			super.onPostExecute(result);
		}
	}
}
