/*
 * Row object for the export configuration table. It records which source table to read and which
 * filter formula to apply, where the output file goes and under what name and title, and whether
 * field titles are written. It also carries the project, branch, batch and sequence numbers that
 * place the export within a run. Its no-argument constructor and accessors suit the bean row
 * mapping and named-parameter binding in JdbcOperationImpl. The batch and sequence numbers are
 * wrapper types, so they can hold null rather than defaulting to zero.
 */
package com.bridator.dataproc.model;

/**
 * DP_EXP_CFG
 * 数据导出配置表实体对象
 */
public class DpExpCfg {
	
	//导出ID
	private String expId;
	//文件ID
	private String fileId;
	//源表名
	private String tableName;
	//源表过滤条件公式
	private String tableFilter;
	//文件路径
	private String filePath;
	//文件名
	private String fileName;
	//文件标题
	private String fileTitle;
	//是否输出字段标题
	private String fieldTitleFlag;
	//项目编号
	private String projId;
	//机构号
	private String branchId;
	//批次号
	private Integer batchNo;
	//顺序号
	private Short seqNo;
	
	public String getExpId() {
		return expId;
	}
	public void setExpId(String expId) {
		this.expId = expId;
	}
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getTableFilter() {
		return tableFilter;
	}
	public void setTableFilter(String tableFilter) {
		this.tableFilter = tableFilter;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFileTitle() {
		return fileTitle;
	}
	public void setFileTitle(String fileTitle) {
		this.fileTitle = fileTitle;
	}
	public String getFieldTitleFlag() {
		return fieldTitleFlag;
	}
	public void setFieldTitleFlag(String fieldTitleFlag) {
		this.fieldTitleFlag = fieldTitleFlag;
	}
	public String getProjId() {
		return projId;
	}
	public void setProjId(String projId) {
		this.projId = projId;
	}
	public String getBranchId() {
		return branchId;
	}
	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}
	public Integer getBatchNo() {
		return batchNo;
	}
	public void setBatchNo(Integer batchNo) {
		this.batchNo = batchNo;
	}
	public Short getSeqNo() {
		return seqNo;
	}
	public void setSeqNo(Short seqNo) {
		this.seqNo = seqNo;
	}
}
