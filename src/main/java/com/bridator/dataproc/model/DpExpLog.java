/*
 * Record of one export run. It links a log ID to an export ID, then holds the work date, project,
 * branch, batch and sequence numbers, and the source table, file name and path used. It also
 * stores the outcome and its error text, start and end times as strings, and five spare string
 * columns. All fields are plain properties with no checks, so every value is stored as given. The
 * batch and sequence numbers are wrapper types and stay null until set.
 */
package com.bridator.dataproc.model;

/**
 * DP_EXP_LOG
 * 数据导出日志表实体对象
 */
public class DpExpLog {
	
	//日志ID
	private String expLogId;
	//导出ID
	private String expId;
	//工作日期
	private String workDate;
	//项目编号
	private String projId;
	//机构号
	private String branchId;
	//批次号
	private Integer batchNo;
	//顺序号
	private Short seqNo;
	//源表名
	private String tableName;
	//文件名
	private String fileName;
	//文件路径
	private String filePath;
	//导出结果
	private String expResult;
	//错误信息
	private String expErrInfo;
	//开始时间
	private String beginTime;
	//结束时间
	private String endTime;
	//保留字段1
	private String rsv1;
	//保留字段2
	private String rsv2;
	//保留字段3
	private String rsv3;
	//保留字段4
	private String rsv4;
	//保留字段5
	private String rsv5;
	
	public String getExpLogId() {
		return expLogId;
	}
	public void setExpLogId(String expLogId) {
		this.expLogId = expLogId;
	}
	public String getExpId() {
		return expId;
	}
	public void setExpId(String expId) {
		this.expId = expId;
	}
	public String getWorkDate() {
		return workDate;
	}
	public void setWorkDate(String workDate) {
		this.workDate = workDate;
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
	/**
	 * Integer wrapper, so an unset batch number reads as null, not 0.
	 */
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
	public String getExpResult() {
		return expResult;
	}
	public void setExpResult(String expResult) {
		this.expResult = expResult;
	}
	public String getExpErrInfo() {
		return expErrInfo;
	}
	public void setExpErrInfo(String expErrInfo) {
		this.expErrInfo = expErrInfo;
	}
	/**
	 * Times are plain strings, so their format is whatever the writer supplies; nothing here
	 * parses them.
	 */
	public String getBeginTime() {
		return beginTime;
	}
	public void setBeginTime(String beginTime) {
		this.beginTime = beginTime;
	}
	public String getEndTime() {
		return endTime;
	}
	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
	public String getRsv1() {
		return rsv1;
	}
	public void setRsv1(String rsv1) {
		this.rsv1 = rsv1;
	}
	public String getRsv2() {
		return rsv2;
	}
	public void setRsv2(String rsv2) {
		this.rsv2 = rsv2;
	}
	public String getRsv3() {
		return rsv3;
	}
	public void setRsv3(String rsv3) {
		this.rsv3 = rsv3;
	}
	public String getRsv4() {
		return rsv4;
	}
	public void setRsv4(String rsv4) {
		this.rsv4 = rsv4;
	}
	public String getRsv5() {
		return rsv5;
	}
	public void setRsv5(String rsv5) {
		this.rsv5 = rsv5;
	}
}
