/*
 * One column mapping for an import: which file field, given by name and position, feeds which
 * target table column, together with that column's declared type. The position is a nullable
 * Short.
 */
package com.bridator.dataproc.model;

/**
 * DP_IMP_CFG_DTL
 * 导入配置明细实体对象（关联文件明细与表明细）
 */
public class DpImpCfgDtl {
	
	//文件字段名
	private String fieldName;
	//表字段名
	private String colName;
	//表字段类型
	private String colType;
	//文件字段顺序号，从1开始
	private Short fieldSeqNo;
	
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getColName() {
		return colName;
	}
	public void setColName(String colName) {
		this.colName = colName;
	}
	public String getColType() {
		return colType;
	}
	public void setColType(String colType) {
		this.colType = colType;
	}
	public Short getFieldSeqNo() {
		return fieldSeqNo;
	}
	public void setFieldSeqNo(Short fieldSeqNo) {
		this.fieldSeqNo = fieldSeqNo;
	}
}
