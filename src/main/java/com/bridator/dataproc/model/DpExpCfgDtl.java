/*
 * One output field of an export configuration: the file field name and the formula whose result
 * fills it.
 */
package com.bridator.dataproc.model;

/**
 * DP_EXP_CFG_DTL
 * 数据导出配置明细表实体对象
 */
public class DpExpCfgDtl {
	
	//文件字段名
	private String fieldName;
	//字段转换公式
	private String fieldFormula;
	
	public String getFieldName() {
		return fieldName;
	}
	public void setFieldName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getFieldFormula() {
		return fieldFormula;
	}
	public void setFieldFormula(String fieldFormula) {
		this.fieldFormula = fieldFormula;
	}
}
