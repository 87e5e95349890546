/*
 * A plain holder that pairs a configured operation's method name with the name of its return type,
 * both filled and read through accessors.
 */
package com.bridator.dataproc.common.util.expression.bak;

/**
 * 已配置的运算方法：方法名及返回类型
 */
public class Method {

	//方法名
	private String methodName;
	//返回类型
	private String returnType;

	public String getMethodName() {
		return methodName;
	}
	public void setMethodName(String methodName) {
		this.methodName = methodName;
	}
	public String getReturnType() {
		return returnType;
	}
	public void setReturnType(String returnType) {
		this.returnType = returnType;
	}
}
