/*
 * Returns the regions whose parent_id equals one given value, read from the dw_region table and
 * turned into RegionListModel objects.
 */
package com.pelranex.clan.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pelranex.clan.domain.RegionListModel;

import java.util.ArrayList;
import java.util.List;

public class DBOperator {
	public static final String TABLE_REGION = "dw_region";

	/**
	 * 查询 dw_region 表中 parent_id 符合条件的地区数据。
	 */
	public static List<RegionListModel> getRegionListModel(Context context, int parent_id) {
		// Each call builds a new helper and closes it at the end. The first open creates the
		// database by running the dw_region script.
		DBHelper dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		List<RegionListModel> regionListModels = new ArrayList<RegionListModel>();
		String[] region_params = new String[] {
				"region_id",
				"parent_id",
				"region_name",
				"region_type",
				"agency_id",
				"comm_id",
				"region_code",
				"region_full_name" };
		// parent_id is an int, so the clause is plain digits; for example 12 gives "parent_id =
		// 12".
		String strWhere = "parent_id = " + parent_id;
		Cursor c = db.query(TABLE_REGION, region_params, strWhere, null, null, null, null);
		// Indexes follow the order of region_params: 0 region_id, 1 parent_id, 2 region_name, 6
		// region_code; the other four columns are read but not copied into the model.
		while (c.moveToNext()) {
			int region_id = c.getInt(0);
			int parent_id1 = c.getInt(1);
			String region_name = c.getString(2);
			String region_code = c.getString(6);
			RegionListModel regionListModel = new RegionListModel();
			// Ids are stored as strings, so region 12 becomes "12".
			regionListModel.setRegion_id(String.valueOf(region_id));
			regionListModel.setParent_id(String.valueOf(parent_id1));
			regionListModel.setRegion_name(region_name);
			regionListModel.setRegion_code(region_code);
			regionListModels.add(regionListModel);
		}
		// If no row matches, the list comes back empty; the cursor and helper are closed in either
		// case.
		c.close();
		dbHelper.close();
		return regionListModels;
	}


}
