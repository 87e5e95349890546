/*
 * Holds a processing result as a success flag plus an explanatory message; the flag is false until
 * setSucess(true) is called.
 */
package com.bridator.dataproc.common.base;

/**
 * 处理结果消息：是否成功及说明
 */
public class BaseMsg {

	//说明
	private String msg;
	//是否成功
	private boolean sucess;

	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	public boolean isSucess() {
		return sucess;
	}
	public void setSucess(boolean sucess) {
		this.sucess = sucess;
	}
}
