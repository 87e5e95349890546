/*
 * Import configuration row: which file, by name and path, loads into which target table, plus the
 * project, branch, batch and sequence numbers that place the import within a run. Batch and
 * sequence numbers are wrapper types and may be null.
 */
package com.bridator.dataproc.model;

/**
 * DP_IMP_CFG
 * 导入配置表实体对象
 */
public class DpImpCfg {
	
	//导入ID
	private String impId;
	//目标表名
	private String tableName;
	//文件名
	private String fileName;
	//文件路径
	private String filePath;
	//项目编号
	private String projId;
	//机构号
	private String branchId;
	//批次号
	private Integer batchNo;
	//顺序号
	private Short seqNo;
	
	public String getImpId() {
		return impId;
	}
	public void setImpId(String impId) {
		this.impId = impId;
	}
	public String getTableName() {
		return tableName;
	}
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	public String getFileName() {
		return fileName;
	}
	public void setFileName(String fileName) {
		this.fileName = fileName;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String filePath) {
		this.filePath = filePath;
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
