/*
 * One field of a file layout: its name and its length, kept as a nullable Short.
 */
package com.bridator.dataproc.model;

/**
 * DP_FILE_DTL
 * 文件配置明细表实体对象
 */
public class DpFileDtl {
	
	//字段名
	private String fieldName;
	//字段长度
	private Short fieldLen;
	
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public Short getFieldLen() {
		return fieldLen;
	}
	public void setFieldLen(Short fieldLen) {
		this.fieldLen = fieldLen;
	}
}
