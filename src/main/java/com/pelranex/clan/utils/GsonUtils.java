/*
 * Holds one Gson instance that every caller of getInstance shares.
 */
package com.pelranex.clan.utils;

import com.google.gson.Gson;

/**
 * 共用的Gson
 * */
public class GsonUtils {

	private static final Gson gson = new Gson();

	public static Gson getInstance() {
		return gson;
	}
}
