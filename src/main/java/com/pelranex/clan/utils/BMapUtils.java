/*
 * Receives location fixes from the Baidu location SDK through an inner listener and keeps the
 * latest distinct fix in a static field that every instance shares. A fix is stored only when it
 * is non-null and its latitude or longitude differs from the one already held.
 */
package com.pelranex.clan.utils;

import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

public class BMapUtils {

	LocationClient mLocClient;
	public MyLocationListenner myListener = new MyLocationListenner();

	/**
	 * Null until the first fix arrives, so the first non-null fix is always stored; shared by all
	 * instances because it is static.
	 */
	static BDLocation lastLocation = null;

	/**
	 * 监听函数，收到新位置时记录下来
	 */
	public class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}

			Log.d("map", "On location change received:" + location);
			Log.d("map", "addr:" + location.getAddrStr());

			if (lastLocation != null) {
				// Exact double comparison, so a repeat fix with identical coordinates is dropped
				// even if its address or accuracy changed.
				if (lastLocation.getLatitude() == location.getLatitude()
						&& lastLocation.getLongitude() == location
								.getLongitude()) {
					Log.d("map", "same location, skip refresh");
					return;
				}
			}
			lastLocation = location;

			// 将火星坐标转换为百度坐标
			LatLng llA = new LatLng(lastLocation.getLatitude(),
					lastLocation.getLongitude());
			CoordinateConverter converter = new CoordinateConverter();
			converter.coord(llA);
			converter.from(CoordinateConverter.CoordType.COMMON);
		}

		@Override
		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
}
