/*
 * Column definition row that holds only the column name.
 */
package com.bridator.dataproc.model;

/**
 * DP_TABLE_DTL
 * 表字段定义实体对象
 */
public class DpTableDtl {
	
	//字段名
	private String colName;
	
	public String getColName() {
		return colName;
	}
	public void setColName(String colName) {
		this.colName = colName;
	}
}
