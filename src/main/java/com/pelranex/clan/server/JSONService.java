package com.pelranex.clan.server;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;

/**
 * @ClassName: JSONService
 * @Description: 网络层接口
 */
public interface JSONService {

    /**
     * post请求
     * @param context
     * @param url
     * @param pairs
     * @param action
     * @param callBack
     */
    public void postHttpJson(Context context, String url, List<NameValuePair> pairs, String action, JSONCallBack callBack);

    /**
     * get请求
     * @param context
     * @param url
     * @param pairs
     * @param action
     * @param callBack
     */
    public void getHttpJson(Context context, String url, List<NameValuePair> pairs, String action, JSONCallBack callBack);

    /**
     * 图片上传
     * @param context
     * @param url
     * @param pairs
     * @param files
     * @param action
     * @param callBack
     */
    public void postUploadJson(Context context, String url, List<NameValuePair> pairs, List<File> files, String action, JSONCallBack callBack);
}
