/*
 * Shared database name and schema version, plus a mutable static oldVersion that starts at -1.
 */
package com.pelranex.clan.db;

public class Configuration {
	public static final String DB_NAME = "region.db";
	public static final int DB_VERSION = 1;
	public static int oldVersion = -1;

}
