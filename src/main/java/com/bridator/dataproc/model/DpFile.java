/*
 * File layout settings: type and encoding, the delimiter for separated text, and how many rows to
 * commit per batch. It also sets how many leading and trailing rows to skip, the per-field widths
 * for fixed-length text, and, for Excel, the sheet and column range. Every numeric setting is a
 * wrapper type and may be null.
 */
package com.bridator.dataproc.model;

/**
 * DP_FILE
 * 文件配置表实体对象
 */
public class DpFile {
	
	//文件ID
	private String fileId;
	//文件类型
	private String fileType;
	//文件编码
	private String fileEncoding;
	//分隔符
	private String delimiter;
	//单次提交行数，0为全量提交
	private Long commitCount;
	//首部忽略行数
	private Integer srowIgnrNum;
	//尾部忽略行数
	private Integer erowIgnrNum;
	//定长字段长度配置，逗号分隔
	private String fixedLenCfg;
	//excel页号，从1开始
	private Integer sheetNo;
	//excel开始列，从1开始
	private Integer startColumn;
	//excel结束列
	private Integer endColumn;
	
	public String getFileId() {
		return fileId;
	}
	public void setFileId(String fileId) {
		this.fileId = fileId;
	}
	public String getFileType() {
		return fileType;
	}
	public void setFileType(String fileType) {
		this.fileType = fileType;
	}
	public String getFileEncoding() {
		return fileEncoding;
	}
	public void setFileEncoding(String fileEncoding) {
		this.fileEncoding = fileEncoding;
	}
	public String getDelimiter() {
		return delimiter;
	}
	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	public Long getCommitCount() {
		return commitCount;
	}
	public void setCommitCount(Long commitCount) {
		this.commitCount = commitCount;
	}
	public Integer getSrowIgnrNum() {
		return srowIgnrNum;
	}
	public void setSrowIgnrNum(Integer srowIgnrNum) {
		this.srowIgnrNum = srowIgnrNum;
	}
	public Integer getErowIgnrNum() {
		return erowIgnrNum;
	}
	public void setErowIgnrNum(Integer erowIgnrNum) {
		this.erowIgnrNum = erowIgnrNum;
	}
	/**
	 * For example, "10,8,20" describes three fields of those widths, in order.
	 */
	public String getFixedLenCfg() {
		return fixedLenCfg;
	}
	public void setFixedLenCfg(String fixedLenCfg) {
		this.fixedLenCfg = fixedLenCfg;
	}
	public Integer getSheetNo() {
		return sheetNo;
	}
	public void setSheetNo(Integer sheetNo) {
		this.sheetNo = sheetNo;
	}
	public Integer getStartColumn() {
		return startColumn;
	}
	public void setStartColumn(Integer startColumn) {
		this.startColumn = startColumn;
	}
	public Integer getEndColumn() {
		return endColumn;
	}
	public void setEndColumn(Integer endColumn) {
		this.endColumn = endColumn;
	}
}
