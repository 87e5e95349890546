/*
 * Configuration row for a table-to-table mapping step. It names the source and destination tables,
 * a processing type with its configuration text, and how duplicate rows are handled. It also
 * carries the project, branch, batch and sequence numbers that place the step within a run. All
 * codes are plain strings with no checks here, and the numeric fields are nullable wrappers.
 */
package com.bridator.dataproc.model;

/**
 * DP_MPP_CFG
 * 数据转换映射配置表实体对象
 */
public class DpMppCfg {
	
	//映射ID
	private String mppId;
	//源表名
	private String srcTable;
	//目标表名
	private String destTable;
	//处理类型
	private String procType;
	//处理配置
	private String procCfg;
	//重复数据处理类型
	private String dupProcType;
	//项目编号
	private String projId;
	//机构号
	private String branchId;
	//批次号
	private Integer batchNo;
	//顺序号
	private Short seqNo;
	
	public String getMppId() {
		return mppId;
	}
	public void setMppId(String mppId) {
		this.mppId = mppId;
	}
	public String getSrcTable() {
		return srcTable;
	}
	public void setSrcTable(String srcTable) {
		this.srcTable = srcTable;
	}
	public String getDestTable() {
		return destTable;
	}
	public void setDestTable(String destTable) {
		this.destTable = destTable;
	}
	public String getProcType() {
		return procType;
	}
	public void setProcType(String procType) {
		this.procType = procType;
	}
	public String getProcCfg() {
		return procCfg;
	}
	public void setProcCfg(String procCfg) {
		this.procCfg = procCfg;
	}
	public String getDupProcType() {
		return dupProcType;
	}
	public void setDupProcType(String dupProcType) {
		this.dupProcType = dupProcType;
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
