/*
 * Table definition row that holds only the table identifier.
 */
package com.bridator.dataproc.model;

/**
 * DP_TABLE
 * 表定义实体对象
 */
public class DpTable {
	
	//表ID
	private String tableId;
	
	public String getTableId() {
		return tableId;
	}
	public void setTableId(String tableId) {
		this.tableId = tableId;
	}
}
