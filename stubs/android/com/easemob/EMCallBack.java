// Stand-in for the chat SDK's callback interface, written from the app's callers.
package com.easemob;

public interface EMCallBack {

    void onSuccess();

    void onProgress(int progress, String status);

    void onError(int code, String message);
}
