/*
 * Stores and reads the logged-in user, the current surname, the family tree, the map position and
 * the region ID, each group in its own private SharedPreferences file. Every save writes its keys
 * and commits synchronously. Every get builds a new model, with null for missing strings and 0 for
 * missing coordinates. Every clear removes the listed keys and also clears the whole file before
 * committing. The surname is kept both in user_info and in its own sur_info file.
 */
package com.pelranex.clan.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelranex.clan.domain.LatLngModel;
import com.pelranex.clan.domain.SurModel;
import com.pelranex.clan.domain.UserInfoModel;

public class SharedPreferenceManager {

	/**
	 * Preference file names; the keys inside each file are the string literals used by the methods
	 * below, and reads must use exactly the same keys as writes.
	 */
	private static final String SHARED_NAME = "user_info";
	private static final String SUR_INFO = "sur_info";
	private static final String FAMILY_TREE = "family_tree";
	private static final String LATLNG_NAME = "lat_lng";
	private static final String ADDRESS_INFO = "address_info";
	
	/**
	 * Writes all ten user keys at once; a null field removes its key, which then reads back as
	 * null.
	 */
	public static void saveUserInfo(Context context,UserInfoModel infoModel){
		SharedPreferences sp = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit(); // 获取编辑器
		ed.putString("userId",infoModel.getUser_id());
		ed.putString("userName", infoModel.getUser_name());
		ed.putString("userImg", infoModel.getUser_img());
		ed.putString("position", infoModel.getPosition());
		ed.putString("realName", infoModel.getReal_name());
		ed.putString("residenceName", infoModel.getResidence_name());
		ed.putString("residenceId", infoModel.getResidence_id());
		ed.putString("mobilePhone", infoModel.getMobile_phone());
		ed.putString("current_surname_id", infoModel.getCurrent_surname_id());
		ed.putString("current_surname", infoModel.getCurrent_surname());
		// commit blocks until the file is written; its boolean result is ignored.
		ed.commit(); // 保存数据信息
	}
	
	/**
	 * Always returns a model, even when nobody has logged in, so fields such as the mobile phone
	 * may be null.
	 */
	public static UserInfoModel getUserInfo(Context context){
		SharedPreferences sp = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE); 
		UserInfoModel model = new UserInfoModel();
		model.setUser_id(sp.getString("userId", null));
		model.setUser_name(sp.getString("userName", null));
		model.setUser_img(sp.getString("userImg", null));
		model.setPosition(sp.getString("position", null));
		model.setReal_name(sp.getString("realName", null));
		model.setResidence_id(sp.getString("residenceId", null));
		model.setResidence_name(sp.getString("residenceName", null));
		model.setMobile_phone(sp.getString("mobilePhone", null));
		model.setCurrent_surname(sp.getString("current_surname", null));
		model.setCurrent_surname_id(sp.getString("current_surname_id", null));
		return model;
	}
	
	public static void clearUserInfo(Context context){
		SharedPreferences sp = context.getSharedPreferences(SHARED_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit(); //先获取Editor对象
        editor.remove("userId");
        editor.remove("userName");
        editor.remove("userImg");
        editor.remove("position");
        editor.remove("residenceName");
        editor.remove("residenceId");
        editor.remove("realName");
        editor.remove("mobilePhone");
        editor.remove("current_surname");
        editor.remove("current_surname_id");
        // clear empties the whole user_info file on commit, including any key not removed above.
        editor.clear(); //清空所有记录
        editor.commit(); //提交
	}
	
	/**
	 * Separate from the surname fields in user_info; saving here leaves those unchanged.
	 */
	public static void saveCurrentSurInfo(Context context,SurModel infoModel){
		SharedPreferences sp = context.getSharedPreferences(SUR_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit(); // 获取编辑器
		ed.putString("sur_name",infoModel.getCurrent_surname());
		ed.putString("sur_id", infoModel.getCurrent_surname_id());
		ed.commit(); // 保存数据信息
	}
	
	public static SurModel getCurrentSurInfo(Context context){
		SharedPreferences sp = context.getSharedPreferences(SUR_INFO, Context.MODE_PRIVATE); 
		SurModel infoModel = new SurModel();
		infoModel.setCurrent_surname(sp.getString("sur_name", null));
		infoModel.setCurrent_surname_id(sp.getString("sur_id", null));
		return infoModel;
	}
	
	public static void clearCurrentSurInfo(Context context){
		SharedPreferences sp = context.getSharedPreferences(SUR_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit(); //先获取Editor对象
        editor.remove("sur_name");
        editor.remove("sur_id");
        editor.clear(); //清空所有记录
        editor.commit(); //提交
	}
	
	/**
	 * Only the model's family tree field is stored.
	 */
	public static void saveCurrentFamilyTree(Context context,UserInfoModel infoModel){
		SharedPreferences sp = context.getSharedPreferences(FAMILY_TREE, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit(); // 获取编辑器
		ed.putString("familyTree",infoModel.getFamily_tree());
		ed.commit(); // 保存数据信息
	}
	
	/**
	 * The returned model carries only the family tree, which is null if it was never saved.
	 */
	public static UserInfoModel getCurrentFamilyTree(Context context){
		SharedPreferences sp = context.getSharedPreferences(FAMILY_TREE, Context.MODE_PRIVATE); 
		UserInfoModel infoModel = new UserInfoModel();
		infoModel.setFamily_tree(sp.getString("familyTree", null));
		return infoModel;
	}
	
	public static void clearCurrentFamilyTree(Context context){
		SharedPreferences sp = context.getSharedPreferences(FAMILY_TREE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit(); //先获取Editor对象
        editor.remove("familyTree");
        editor.clear(); //清空所有记录
        editor.commit(); //提交
	}

	
	
	//#####################地图经纬度保存 start#################
	/**
	 * 保存地图经纬度
	 * @param context
	 * @param infoModel
	 */
	public static void saveLatLng(Context context,LatLngModel infoModel){
		SharedPreferences sp = context.getSharedPreferences(LATLNG_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit(); // 获取编辑器
		// Coordinates are narrowed from double to float, which keeps about seven significant
		// digits, so 116.404269 is stored as roughly 116.40427.
		ed.putFloat("lat",(float)infoModel.getLat());
		ed.putFloat("lng", (float)infoModel.getLng());
		ed.commit(); // 保存数据信息
	}
	
	/**
	 * 获取存储的经纬度
	 * @param context
	 * @return
	 */
	public static LatLngModel getLatLng(Context context){
		SharedPreferences sp = context.getSharedPreferences(LATLNG_NAME, Context.MODE_PRIVATE); 
		LatLngModel model = new LatLngModel();
		// Missing values read as 0, so an unsaved position looks the same as latitude 0, longitude
		// 0.
		model.setLat(sp.getFloat("lat", 0));
		model.setLng(sp.getFloat("lng", 0));
		return model;
	}
	
	//#####################地图经纬度保存 end#################
	
	//#####################个人地址保存开始start#################
	
	/**
	 * 保存地址区域ID
	 * @param context
	 * @param region_id
	 */
	public static void saveAddressInfo(Context context,String region_id){
		SharedPreferences sp = context.getSharedPreferences(ADDRESS_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit(); // 获取编辑器
		// A null region_id removes the key.
		ed.putString("regionId",region_id);
		ed.commit(); // 保存数据信息
	}
	
	/**
	 * 获取存储的地址区域
	 * @param context
	 * @return
	 */
	public static String getRegionId(Context context){
		SharedPreferences sp = context.getSharedPreferences(ADDRESS_INFO, Context.MODE_PRIVATE); 
		// Null when no region has been saved.
		return sp.getString("regionId", null);
	}
	
	public static void clearRegionId(Context context){
		SharedPreferences sp = context.getSharedPreferences(ADDRESS_INFO, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sp.edit(); //先获取Editor对象
        editor.remove("regionId");
        // Empties the whole address_info file, not only regionId.
        editor.clear(); //清空所有记录
        editor.commit(); //提交
	}
	
	//#####################个人地址保存 end#################
	
	
}
