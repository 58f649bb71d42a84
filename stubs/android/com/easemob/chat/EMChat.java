// Stand-in for the chat SDK's entry point, written from the app's callers.
// It keeps the Context whose SharedPreferences hold the chat session, and talks to the
// stand-in chat server over HTTPS.
package com.easemob.chat;

import android.content.Context;
import android.content.SharedPreferences;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class EMChat {
    static final String BASE_URL = "https://www.clan-app.example:90/chat/";
    static final String PREFS = "easemob_session";

    private static final EMChat instance = new EMChat();

    // Requests run here, so that callers on the main thread only wait for them.
    static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "chat-stand-in");
            t.setDaemon(true);
            return t;
        }
    });

    private Context context;

    public static EMChat getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
        // a new start: what is kept in memory is read again from the session
        EMChatManager.getInstance().clearLocal();
        EMGroupManager.getInstance().clearLocal();
        EMContactManager.getInstance().clearLocal();
    }

    /**
     * The app is ready for events: the invitations that reached the server while the user was
     * away go to the contact listener, on a worker thread.
     */
    public void setAppInited() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    EMContactManager.getInstance().deliverInvitations();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /** The session store, or null before init. */
    SharedPreferences prefs() {
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Posts the form to the chat server on a worker thread and waits; returns the "data" value. */
    static Object call(final String op, final String... params) throws EaseMobException {
        Future<Object> future = executor.submit(new java.util.concurrent.Callable<Object>() {
            @Override
            public Object call() throws Exception {
                return post(op, params);
            }
        });
        try {
            return future.get(20, TimeUnit.SECONDS);
        } catch (java.util.concurrent.ExecutionException e) {
            Throwable cause = e.getCause();
            if (cause instanceof EaseMobException) {
                throw (EaseMobException) cause;
            }
            throw new EaseMobException(String.valueOf(cause));
        } catch (Exception e) {
            future.cancel(true);
            throw new EaseMobException(e.toString());
        }
    }

    /** Like call, for answers whose data is an array; a missing array reads as empty. */
    static JSONArray callForArray(String op, String... params) throws EaseMobException {
        Object data = call(op, params);
        return data instanceof JSONArray ? (JSONArray) data : new JSONArray();
    }

    /** Posts the form on the calling thread; status "0" becomes an EaseMobException. */
    static Object post(String op, String... params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (form.length() > 0) {
                form.append('&');
            }
            form.append(URLEncoder.encode(params[i], "UTF-8")).append('=')
                    .append(URLEncoder.encode(params[i + 1] == null ? "" : params[i + 1], "UTF-8"));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + op).openConnection();
        try {
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = conn.getOutputStream();
            out.write(form.toString().getBytes("UTF-8"));
            out.close();
            InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in == null) {
                throw new EaseMobException("HTTP " + conn.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                body.write(buf, 0, n);
            }
            in.close();
            JSONObject answer = new JSONObject(body.toString("UTF-8"));
            if (!"1".equals(answer.optString("status"))) {
                throw new EaseMobException(answer.optString("msg", op + " failed"));
            }
            return answer.opt("data");
        } finally {
            conn.disconnect();
        }
    }
}
