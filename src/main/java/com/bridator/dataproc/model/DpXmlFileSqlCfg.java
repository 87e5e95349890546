/*
 * Holds one SQL statement configured to fetch data for an XML file.
 */
package com.bridator.dataproc.model;

/**
 * DP_XML_FILE_SQL_CFG
 * XML文件取数SQL配置表实体对象
 */
public class DpXmlFileSqlCfg {
	
	//SQL语句
	private String sqlCfg;
	
	public String getSqlCfg() {
		return sqlCfg;
	}
	public void setSqlCfg(String sqlCfg) {
		this.sqlCfg = sqlCfg;
	}
}
