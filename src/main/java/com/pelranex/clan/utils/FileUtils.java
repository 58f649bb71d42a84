/*
 * Builds file names and paths for the app. Thumbnail URLs get an "m" prefix on their last path
 * segment. Cache names are an upper-case MD5 of the URL without its extension, and isSameFile
 * reuses that name to match a URL to a saved file. The external-storage helpers go through
 * getSextimeBaseFolder, which creates the "clan" folder whenever it is missing, and they add
 * timestamped names below it.
 */
package com.pelranex.clan.utils;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtils {

	public static final String TAG = "FileUtils";

	/**
	 * Example: "a/b/c.jpg" gives "a/b/mc.jpg"; with no "/" the URL comes back unchanged because
	 * fileName stays null.
	 */
	public static String getThumbnailUrl(String oriUrl) {
		String fileName = null;
		String basePath = null;
		int pos = oriUrl.lastIndexOf("/");
		if (pos >= 0) {
			basePath = oriUrl.substring(0,pos);
			fileName = "m"+oriUrl.substring(pos+1,oriUrl.length());
		}
			
		if (fileName != null)
			oriUrl = basePath + "/"+fileName;
		
		Log.i(TAG, "thumbnailUrl ="+ oriUrl);
			
		return oriUrl;

	}

	/**
	 * Hashes the URL without its last extension and appends that extension again, so "x/y.png"
	 * becomes MD5("x/y") + ".png"; with no "." the whole URL is hashed and the name ends in a bare
	 * ".".
	 */
	public static String getFileName(String oriUrl) {

		String fileName = null;
		
		
		int pos = oriUrl.lastIndexOf(".");
		String ext = "";
		
		if(pos >= 0)
			ext= oriUrl.substring(pos+1, oriUrl.length());
		
		if(pos >= 0)
			oriUrl = oriUrl.substring(0,pos);
		fileName = md5(oriUrl);
		fileName += "."+ext;
		
		return fileName;
	}
	
	public static boolean isSameFile(String url, String outFilePath) {
		
		boolean isSame = false;
		
		if(url != null && outFilePath != null){
			String fileName = getFileName(url);
			// Substring match, so any path that contains the hashed name counts as the same file.
			if(outFilePath.indexOf(fileName) != -1)
				isSame = true;
		}
			
		return isSame;
		
	}
	
	public static String getTempFile(Context context) {
		return context.getCacheDir() + File.separator + "temp";
	}

	public static String getSdTempFile() {
		return getSextimeBaseFolder() + "temp";
	}

	public static String getSdTempJPG() {
		return getSextimeBaseFolder() + "temp.jpg";
	}

	/**
	 * Names are unique per millisecond only; two calls within the same millisecond return the same
	 * path.
	 */
	public static String createSdTempAmr() {
		return getSextimeBaseFolder() + System.currentTimeMillis() + ".amr";
	}

	public static String createSdTempJPG() {
		return getSextimeBaseFolder() + System.currentTimeMillis() + ".jpg";
	}
	
	public static String createSdTempPNG() {
		return getSextimeBaseFolder() + System.currentTimeMillis() + ".png";
	}

	public static boolean existSDcard() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state);
	}

	/**
	 * Copies one byte at a time until read returns -1; the output is closed even on failure, while
	 * the input stream stays open for the caller to close.
	 */
	public static void streamToFile(File file, InputStream input) throws IOException {
		FileOutputStream out = new FileOutputStream(file);
		try {
			int b = input.read();
			while (b != -1) {
				out.write(b);
				b = input.read();
			}
		} finally {
			out.close();
		}
	}

	public static String createImageFilePath(String url) {
		// The extension is everything after the last "."; with no ".", lastIndexOf gives -1 and
		// the whole URL becomes the extension.
		int start = url.lastIndexOf(".");
		String ext = url.substring(start + 1, url.length());
		File imgfile = new File(getSextimeBaseFolder() + "images"
				+ File.separator);

		if (!imgfile.exists())
			imgfile.mkdirs();

		return imgfile.getAbsoluteFile() + File.separator + System.currentTimeMillis() + "." + ext;
	}
	
	public static String createVoiceFilePath() {
		String folderPath = getSextimeBaseFolder() + "voice" + File.separator;
		File voiceFolder = new File(folderPath );

		if (!voiceFolder.exists())
			voiceFolder.mkdirs();

		return folderPath + System.currentTimeMillis() + ".amr";
	}
	public static String getSextimeBaseFolder() {
		String root = Environment.getExternalStorageDirectory()
				.getAbsolutePath();
		
		String path = root + File.separator + "clan" + File.separator ;
		File file = new File(path);

		if (!file.exists())
			file.mkdirs();

		return path;
	}

	/**
	 * Hashes the default-charset bytes, then writes each digest byte as two hex digits: negative
	 * bytes are shifted into 0..255 and values below 16 get a leading zero (10 becomes "0a"). The
	 * result is upper-cased to 32 characters, and it is null only if MD5 is unavailable.
	 */
	private static String md5(String temp) {
		byte[] buffer = temp.getBytes();
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(buffer);
			buffer = md5.digest();
			StringBuffer buf = new StringBuffer("");
			int i = 0;
			for (int offset = 0; offset < buffer.length; offset++) {
				i = buffer[offset];
				if (i < 0)
					i += 256;
				if (i < 16)
					buf.append("0");
				buf.append(Integer.toHexString(i));
			}
			temp = buf.toString();
			return temp.toUpperCase();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		return null;
	}
}
