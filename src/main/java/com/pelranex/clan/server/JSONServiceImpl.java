/*
 * Runs each network request on a ThreadManager pool thread, turns the returned text into an
 * HttpResponseModel and hands it back through a JSONCallBack on the thread that owns handler. The
 * three methods share one flow. HttpHelper fetches the body, a non-empty body is parsed as a JSON
 * object whose status, msg and data keys fill the model, and the result is posted to handler as
 * onSuccess or onFail. Each method returns at once, and the callback fires once unless an
 * exception other than the caught ones escapes.
 */
package com.pelranex.clan.server;

import android.content.Context;
import android.os.Handler;

import com.pelranex.clan.domain.HttpResponseModel;
import com.pelranex.clan.http.HttpHelper;
import com.pelranex.clan.utils.StringUtils;
import com.pelranex.clan.utils.ThreadManager;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.httpclient.NameValuePair;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: JSONServiceImpl
 * @Description: 网络层接口实现类
 */
public class JSONServiceImpl implements JSONService {

    /**
     * new Handler() binds to the Looper of the thread that constructs this object, so callbacks
     * run there. Constructing it on a thread with no Looper throws a RuntimeException.
     */
    private Handler handler = new Handler();

    /**
     * @param context
     * @param url
     * @param pairs    参数集合
     * @param action
     * @param callBack 回调
     * @return void
     * @Description: Post请求
     */
    @Override
    public void postHttpJson(final Context context, final String url, final List<NameValuePair> pairs, final String action, final JSONCallBack callBack) {
        // The request and the parsing run on the pool thread; this method returns before any of it
        // happens.
        ThreadManager.getPool().execute(new Runnable() {
            public void run() {
                try {
                    String json = HttpHelper.postHttpData(context, url, pairs, action);
                    System.out.println("json = " + json);
                    final HttpResponseModel resVO = new HttpResponseModel();
                    boolean flag = false;
                    // onSuccess means a body arrived and parsed as a JSON object, not that the
                    // server reported success, so callers must check status. A null or empty body,
                    // or one that is not JSON, gives onFail.
                    if (!StringUtils.isNullOrEmpty(json)) {
                        // Throws JSONException when the body is not a JSON object, for example a
                        // JSON array or an HTML error page, and the catch turns that into onFail.
                        JSONObject jsonObject = new JSONObject(json);
                        // optString gives empty text for a missing key, so status and msg are
                        // never null here. A number, such as a status of 1, arrives as the text 1.
                        resVO.setStatus(jsonObject.optString("status"));
                        resVO.setMsg(jsonObject.optString("msg"));
                        // data is set only when present and non-empty. A nested object or array
                        // arrives as its JSON text, for the caller to parse again.
                        if (!StringUtils.isNullOrEmpty(jsonObject.optString("data"))) {
                            resVO.setData(jsonObject.optString("data"));
                        }
                        flag = true;
                    }

                    // The anonymous Runnable can read only a final local, so flag is copied.
                    final boolean f = flag;
                    // Posting moves the callback to the handler's thread, so UI work in the
                    // callback is allowed when that is the main thread.
                    handler.post(new Runnable() {
                        public void run() {
                            if (f) {
                                callBack.onSuccess(resVO);
                            } else {
                                callBack.onFail();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    fail(callBack);
                }
            }
        });

    }

    /**
     * 请求失败（如返回的不是JSON）时在handler的线程上回调onFail
     */
    private void fail(final JSONCallBack callBack) {
        handler.post(new Runnable() {
            public void run() {
                callBack.onFail();
            }
        });
    }

    /**
     * @param context
     * @param url
     * @param pairs    参数集合
     * @param action
     * @param callBack 回调
     * @return void
     * @Description: Get请求
     */
    @Override
    public void getHttpJson(final Context context, final String url, final List<NameValuePair> pairs, final String action, final JSONCallBack callBack) {
        // Same flow as postHttpJson, but the pairs go into the query string. The caller's list is
        // only read, and a null list sends the URL with no parameters.
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String json = HttpHelper.getHttpData(context, url, pairs, action);
                    System.out.println("json = " + json);
                    final HttpResponseModel resVO = new HttpResponseModel();
                    boolean flag = false;
                    if (!StringUtils.isNullOrEmpty(json)) {
                        JSONObject jsonObject = new JSONObject(json);
                        resVO.setStatus(jsonObject.optString("status"));
                        resVO.setMsg(jsonObject.optString("msg"));
                        if (!StringUtils.isNullOrEmpty(jsonObject.optString("data"))) {
                            resVO.setData(jsonObject.optString("data"));
                        }
                        flag = true;
                    }

                    final boolean f = flag;
                    handler.post(new Runnable() {
                        public void run() {
                            if (f) {
                                callBack.onSuccess(resVO);
                            } else {
                                callBack.onFail();
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    fail(callBack);
                }

            }
        });
    }


    /**
     * @param context
     * @param url
     * @param pairs    参数集合
     * @param files    文件集合
     * @param action
     * @param callBack 回调
     * @return void
     * @Description: 文件上传
     */
    @Override
    public void postUploadJson(final Context context, final String url, final List<NameValuePair> pairs, final List<File> files, final String action, final JSONCallBack callBack) {
        // pairs and files must be non-null. pairs gets the common values appended in place. A null
        // in either throws a NullPointerException, which is not caught, so no callback fires.
        ThreadManager.getPool().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    MultipartEntity entity = new MultipartEntity();
                    HttpHelper.addPostAppAttr(context, pairs);

                    for (int i = 0; i < pairs.size(); i++) {
                        NameValuePair nameValuePair = pairs.get(i);
                        // Each value is sent as a UTF-8 text part. This StringBody constructor
                        // declares UnsupportedEncodingException, which the first catch handles.
                        StringBody body = new StringBody(nameValuePair.getValue(), Charset.forName(HttpHelper.UTF_8));
                        entity.addPart(nameValuePair.getName(), body);
                    }

                    if (files.size() > 0) {
                        for (int i = 0; i < files.size(); i++) {
                            if (files != null) {
                                // Every file goes under the same part name img_list with type
                                // image/jpg, in list order, whatever the file's real format.
                                FileBody fileBody = new FileBody(files.get(i), "image/jpg");
                                entity.addPart("img_list", fileBody);
                            }
                        }
                    }

                    // The upload goes to url as given, and the body is parsed whatever the HTTP
                    // status, unlike the GET and POST paths, which need 200.
                    String json = HttpHelper.postUploadHttpData(context, url, entity);
                    System.out.println("json = " + json);
                    final HttpResponseModel resVO = new HttpResponseModel();
                    boolean flag = false;
                    // From here on, the parsing and the callback match postHttpJson.
                    if (!StringUtils.isNullOrEmpty(json)) {
                        JSONObject jsonObject = new JSONObject(json);
                        resVO.setStatus(jsonObject.optString("status"));
                        resVO.setMsg(jsonObject.optString("msg"));
                        if (!StringUtils.isNullOrEmpty(jsonObject.optString("data"))) {
                            resVO.setData(jsonObject.optString("data"));
                        }
                        flag = true;
                    }

                    final boolean f = flag;
                    handler.post(new Runnable() {
                        public void run() {
                            if (f) {
                                callBack.onSuccess(resVO);
                            } else {
                                callBack.onFail();
                            }
                        }
                    });

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                    fail(callBack);
                } catch (JSONException e) {
                    e.printStackTrace();
                    fail(callBack);
                }
            }
        });
    }

}
