/*
 * Sends HTTP requests for the app and returns the response body as a String, or null on failure.
 * GET and POST go through Commons HttpClient, and each call builds a fresh client with 20-second
 * connect and read timeouts, a browser-compatible cookie policy and UTF-8 content. The multipart
 * upload uses the HttpClient 4 DefaultHttpClient instead. Before a GET or POST is sent, device and
 * app values from DisplayUtils.getInfo are added to the parameters: as raw query text for GET, and
 * as form pairs appended to the caller's list for POST.
 */
package com.pelranex.clan.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pelranex.clan.domain.AppAttrsModel;
import com.pelranex.clan.utils.DisplayUtils;
import com.pelranex.clan.utils.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpException;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.params.HttpMethodParams;
import org.apache.commons.httpclient.util.EncodingUtil;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("deprecation")
public class HttpHelper {

	public static String cookieString = new String();
	public static final String UTF_8 = "UTF-8";
	/**
	 * Both timeouts are in milliseconds. 20000 gives 20 seconds to connect and 20 seconds of
	 * silence while reading, after which the call fails with an IOException that the callers
	 * catch.
	 */
	private static final int TIMEOUT_CONNECTION = 20000;
	private static final int TIMEOUT_SOCKET = 20000;


	/**
	 * A non-null action is joined to url with no separator, so url must already end where the
	 * action begins; for example, base/ plus login gives base/login.
	 */
	private static PostMethod getHttpPost(String url, String action) {
		
		PostMethod method;
		if (action == null) {
			method = new PostMethod(url);
		} else {
			method = new PostMethod(url + action);
		}
		method.getParams().setSoTimeout(TIMEOUT_SOCKET);
		method.setRequestHeader("Host", "http://www.clan.example:90/clan/app_interface/");
		method.setRequestHeader("Connection", "Keep-Alive");

		return method;
	}

	private static GetMethod getHttpGet(String url, String action) {

		GetMethod method;
		if (action == null) {
			method = new GetMethod(url);
		} else {
			method = new GetMethod(url + action);
		}
		method.getParams().setSoTimeout(TIMEOUT_SOCKET);
		method.setRequestHeader("Host", "http://www.clan.example:90/clan/app_interface/");
		method.setRequestHeader("Connection", "Keep-Alive");

		return method;
	}
	
	/**
	 * Each call builds a new client, so its HttpState and cookies last only for that one request.
	 * The default retry handler re-sends a request after recoverable I/O failures.
	 */
	private static HttpClient getHttpClient() {
		HttpClient httpclient = new HttpClient();
		httpclient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		httpclient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
		
		httpclient.getHttpConnectionManager().getParams().setConnectionTimeout(TIMEOUT_CONNECTION);
		httpclient.getHttpConnectionManager().getParams().setSoTimeout(TIMEOUT_SOCKET);
		httpclient.getParams().setContentCharset(UTF_8);

		return httpclient;
	}
	
	 /**
     * @param context
     * @param URL url地址
     * @param parameters 需要传递的参数
     * @param action
     * @return String
     * @Description: Get请求
     */
	public static String getHttpData(Context context, String URL, List<NameValuePair> parameters, String action) {
		// Returns the body only for status 200. Any other status, or an HttpException or
		// IOException, is logged and gives null, so callers cannot tell a server error from a
		// network one.
		HttpClient httpClient = getHttpClient();
		// Common app parameters are added only when the list is non-null, and a null list sends
		// the URL bare. An empty list yields "url?", and addGetAppAttr then appends with no
		// leading "&". Each pair is form-encoded in UTF-8, as a POST body is.
		if(parameters != null) {
			URL += "?";
			boolean isFirst  = true;
			for(NameValuePair pair : parameters) {
				if(!isFirst) {
					URL += "&";
				}
				// Example: the pairs a=1 and b=x y give url?a=1&b=x+y before the common parameters
				// are added.
				URL += EncodingUtil.formUrlEncode(new NameValuePair[] { pair }, UTF_8);
				isFirst = false;
			}
			URL = addGetAppAttr(context, URL);
		}
		System.out.println("url = " + URL);
		GetMethod method = getHttpGet(URL, action);
		
		try {
			if (httpClient.executeMethod(method) == HttpStatus.SC_OK) {
				httpClient.getState().purgeExpiredCookies();
				
				String response = method.getResponseBodyAsString();
				Log.i("HttpHelper", response);
				return response;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}

	 /**
     * @param context
     * @param URL url地址
     * @param entity 需要传递的参数
     * @return String
     * @Description: 文件上传
     */
	public static String postUploadHttpData(Context context, String URL, MultipartEntity entity) {
		// Uses HttpClient 4 with its default settings, so none of the timeouts or the UTF-8
		// content charset from getHttpClient apply here.
		DefaultHttpClient httpClient = new DefaultHttpClient();
		HttpPost httpPost = new HttpPost(URL);
		
		httpPost.setEntity(entity);
		HttpResponse response = null;
		
		try {
			response = httpClient.execute(httpPost);
			// The body is read whatever the status code, unlike the GET and POST helpers, which
			// need 200. Lines are joined with their line breaks removed.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					response.getEntity().getContent(), UTF_8));
			StringBuilder sb = new StringBuilder();
			String line = "";
			while ((line = reader.readLine()) != null) {
				sb = sb.append(line);
			}
			System.out.println(sb.toString());
			return sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}
	
	 /**
     * @param context
     * @param URL url地址
     * @param parameters 需要传递的参数
     * @param action
     * @return String
     * @Description: Post请求
     */
	public static String postHttpData(Context context, String URL, List<NameValuePair> parameters, String action) {
		// parameters is changed in place: the common values are appended to the caller's list, so
		// passing the same list twice sends them twice. A null list sends no parameters at all,
		// not even the common ones.
		HttpClient httpClient = getHttpClient();
		
		if(parameters != null) {
			addPostAppAttr(context, parameters);
		}

		PostMethod method = getHttpPost(URL, action);
		if(parameters != null) {
			for(NameValuePair pair : parameters) {
				method.addParameter(pair);
			}
		}
		try {
			// Same contract as getHttpData: the body for status 200, otherwise null.
			if (httpClient.executeMethod(method) == HttpStatus.SC_OK) {
				httpClient.getState().purgeExpiredCookies();
				
				String response = method.getResponseBodyAsString();
				Log.i("HttpHelper", response);
				return response;
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * @Description: 获取网络图片
	 * @param context
	 * @param url
	 * @return Bitmap
	 */
	public static Bitmap getNetBitmap(Context context, String url) {
		// Returns null when the download or the decoding fails; every exception here is caught and
		// logged.
		Bitmap bitmap = null;

		try {
			bitmap = BitmapFactory.decodeStream(getPicInputStream(context, url));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bitmap;
	}

	/**
	 * Returns the open response stream for status 200 and null otherwise. Nothing is buffered
	 * here, so the caller reads the image straight from the connection.
	 */
	public static InputStream getPicInputStream(Context context, String url) {
		InputStream inputStream = null;
		HttpClient httpClient = getHttpClient();
		GetMethod method = getHttpGet(url, null);
		try {
			if (httpClient.executeMethod(method) == HttpStatus.SC_OK) {
				inputStream = method.getResponseBodyAsStream();
			}
		} catch (HttpException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return inputStream;
	}

	/**
	 * 添加get请求的公众参数
	 * @param context
	 * @param url
	 * @return 带公众参数的url
	 */
	public static String addGetAppAttr(Context context, String url){
		// Appends the common values as raw text with no URL encoding, so a null String field is
		// sent as the word null. url must be non-empty, since substring(length - 1) throws on an
		// empty string.
		AppAttrsModel model = DisplayUtils.getInfo(context);
		String lastChar = url.substring(url.length()-1);
		// A trailing ? means no pair precedes, so the first common value needs no leading &.
		// Example: u?a=1 gives u?a=1&ect=…&inv=…, while u? gives u?ect=…&inv=….
		if(lastChar.equals("?")){
			url += "ect=" + model.getEct() + "&";
			url += "os=" + model.getOs() + "&";
			url += "did=" + model.getDid() + "&";
			url += "osv=" + model.getOsv() + "&";
			url += "mod_tel=" + model.getMod_tel() + "&";
			url += "pver=" + model.getPver() + "&";
			url += "inv=" + model.getInv();
		}else{
			url += "&ect=" + model.getEct() + "&";
			url += "os=" + model.getOs() + "&";
			url += "did=" + model.getDid() + "&";
			url += "osv=" + model.getOsv() + "&";
			url += "mod_tel=" + model.getMod_tel() + "&";
			url += "pver=" + model.getPver() + "&";
			url += "inv=" + model.getInv();
		}

		// This removes every space left in the whole URL; the caller's values are encoded by now,
		// so only the common parameters lose theirs.
		return url.trim().replace(" ", "");

	}

	/**
	 * 添加post请求的公众参数
	 * @param context
	 * @param parameters
	 */
	public static void addPostAppAttr(Context context, List<NameValuePair> parameters){
		// Appends to the caller's list in place: ect always, and each String value only when it is
		// neither null nor empty. Unlike the GET path, a missing value is left out rather than
		// sent as null. A null list throws NullPointerException.
		AppAttrsModel model = DisplayUtils.getInfo(context);
		parameters.add(new NameValuePair("ect", String.valueOf(model.getEct())));
		if(!StringUtils.isNullOrEmpty(model.getOs())){
			parameters.add(new NameValuePair("os", model.getOs()));
		}
		if(!StringUtils.isNullOrEmpty(model.getDid())){
			parameters.add(new NameValuePair("did", model.getDid()));
		}
		if(!StringUtils.isNullOrEmpty(model.getOsv())){
			parameters.add(new NameValuePair("osv", model.getOsv()));
		}
		if(!StringUtils.isNullOrEmpty(model.getMod_tel())){
			parameters.add(new NameValuePair("mod_tel", model.getMod_tel()));
		}
		if(!StringUtils.isNullOrEmpty(model.getPver())){
			parameters.add(new NameValuePair("pver", model.getPver()));
		}
		if(!StringUtils.isNullOrEmpty(model.getInv())){
			parameters.add(new NameValuePair("inv", model.getInv()));
		}
	}
}
