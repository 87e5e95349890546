/*
 * Holds one row of DP_MPP_CFG_DTL, the detail of a data-conversion mapping: it ties one target
 * column to its mapping formula, its order within the mapping, a unique-key flag and a
 * duplicate-handling type, plus a comment and five reserved columns. Every field is a String
 * except seqNo, and the accessors store and return values as given, with no checks or defaults.
 */
package com.bridator.dataproc.model;

/**
 * DP_MPP_CFG_DTL
 * 数据转换映射明细配置表实体对象
 */
public class DpMppCfgDtl {
	//映射明细ID	MPP_DTL_ID
	private String mppDtlId;
	//映射ID
	private String mppId;
	//顺序号
	private Short seqNo;
	//目标表字段名
	private String destColName;
	//列映射公式
	private String colFormula;
	//是否唯一键
	private String ukFlag;
	//重复处理类型
	private String dupProcType;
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
	
	public String getMppDtlId() {
		return mppDtlId;
	}
	public void setMppDtlId(String mppDtlId) {
		this.mppDtlId = mppDtlId;
	}
	public String getMppId() {
		return mppId;
	}
	public void setMppId(String mppId) {
		this.mppId = mppId;
	}
	/**
	 * seqNo is a boxed Short, so it is null until set, and unboxing it without a null check throws
	 * a NullPointerException.
	 */
	public Short getSeqNo() {
		return seqNo;
	}
	public void setSeqNo(Short seqNo) {
		this.seqNo = seqNo;
	}
	public String getDestColName() {
		return destColName;
	}
	public void setDestColName(String destColName) {
		this.destColName = destColName;
	}
	public String getColFormula() {
		return colFormula;
	}
	public void setColFormula(String colFormula) {
		this.colFormula = colFormula;
	}
	public String getUkFlag() {
		return ukFlag;
	}
	public void setUkFlag(String ukFlag) {
		this.ukFlag = ukFlag;
	}
	public String getDupProcType() {
		return dupProcType;
	}
	public void setDupProcType(String dupProcType) {
		this.dupProcType = dupProcType;
	}
	public String getComments() {
		return comments;
	}
	public void setComments(String comments) {
		this.comments = comments;
	}
	/**
	 * The five reserved columns rsv1 to rsv5 are carried through unchanged; nothing here reads or
	 * interprets them.
	 */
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
