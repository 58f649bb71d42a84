/*
 * Receives the result of a JSONServiceImpl request, called on that service's handler thread.
 */
package com.pelranex.clan.server;

import com.pelranex.clan.domain.HttpResponseModel;

public interface JSONCallBack {

	/**
	 * 请求成功的回调
	 * @param resVO
	 */
	public void onSuccess(HttpResponseModel resVO);

	public void onFail();
}
