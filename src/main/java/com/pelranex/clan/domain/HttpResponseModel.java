/*
 * Holds the outer envelope of a server reply as three strings, each null until its setter is
 * called.
 */
package com.pelranex.clan.domain;

/**
 * @ClassName: HttpResponseModel
 * @Description: 接口返回的外层数据 {"status","msg","data"}，由JSONServiceImpl逐项填入
 */
public class HttpResponseModel {
	private String status;	// 状态，"1"为成功
	private String msg;	// 提示信息
	/**
	 * Kept as raw text, so the inner payload can be parsed later into whichever model fits it.
	 */
	private String data;	// 数据(JSON文本，再由Gson解析)

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
