/*
 * Record of one mapping run. It links a log ID to a mapping ID and holds the work date, the
 * project, branch, batch and sequence numbers, the destination and source tables, and the
 * processing type and configuration used. It also stores the outcome, error text, start and end
 * times as strings, a free-text comment and five spare string columns. Nothing here validates or
 * derives values; each property holds exactly what was set.
 */
package com.bridator.dataproc.model;

/**
 * DP_MPP_LOG
 * 数据转换映射日志表实体对象
 */
public class DpMppLog {
	
	//日志ID
	private String mppLogId;
	//映射ID
	private String mppId;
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
	//目标表名
	private String destTable;
	//源表名
	private String srcTalbe;
	//处理类型
	private String procType;
	//处理配置
	private String procCfg;
	//映射结果
	private String mppResult;
	//错误信息
	private String mppErrInfo;
	//开始时间
	private String beginTime;
	//结束时间
	private String endTime;
	//说明
	private String comments;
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
	
	public String getMppLogId() {
		return mppLogId;
	}
	public void setMppLogId(String mppLogId) {
		this.mppLogId = mppLogId;
	}
	public String getMppId() {
		return mppId;
	}
	public void setMppId(String mppId) {
		this.mppId = mppId;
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
	public String getDestTable() {
		return destTable;
	}
	public void setDestTable(String destTable) {
		this.destTable = destTable;
	}
	/**
	 * Bean introspection sees this property as srcTalbe, so any property-based binding must use
	 * that exact name, for example SRC_TALBE or :srcTalbe.
	 */
	public String getSrcTalbe() {
		return srcTalbe;
	}
	public void setSrcTalbe(String srcTalbe) {
		this.srcTalbe = srcTalbe;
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
	public String getMppResult() {
		return mppResult;
	}
	public void setMppResult(String mppResult) {
		this.mppResult = mppResult;
	}
	public String getMppErrInfo() {
		return mppErrInfo;
	}
	public void setMppErrInfo(String mppErrInfo) {
		this.mppErrInfo = mppErrInfo;
	}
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
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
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
