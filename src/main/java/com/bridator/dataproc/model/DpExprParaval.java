/*
 * One stored expression parameter. Its sequence number identifies the entry, and its type says
 * whether the value is a literal, a column name or a nested call. Nested calls refer to other
 * entries by sequence number, as in addition(S2, S5).
 */
package com.bridator.dataproc.model;

/**
 * DP_EXPR_PARAVAL
 * 表达式参数值表实体对象
 */
public class DpExprParaval {
	
	//序列号
	private String seqNo;
	//参数类型：1字符串 2字段 3嵌套表达式
	private String paramType;
	//参数值
	private String paramValue;
	
	public String getSeqNo() {
		return seqNo;
	}
	public void setSeqNo(String seqNo) {
		this.seqNo = seqNo;
	}
	public String getParamType() {
		return paramType;
	}
	public void setParamType(String paramType) {
		this.paramType = paramType;
	}
	public String getParamValue() {
		return paramValue;
	}
	public void setParamValue(String paramValue) {
		this.paramValue = paramValue;
	}
}
