/*
 * One node of an XML file layout, arranged as a tree through parent node IDs. Each node says where
 * its value comes from and with what configuration, whether it is written as an attribute, and how
 * it is formatted. Level and the leaf flag are plain ints, so until something sets them every node
 * reads as level 0 and not a leaf.
 */
package com.bridator.dataproc.model;

/**
 * DP_XML_FILE_DTL
 * XML文件结构明细表实体对象
 */
public class DpXmlFileDtl {
	
	//节点ID
	private String nodeId;
	//父节点ID，空为根
	private String pNodeId;
	//节点值来源
	private String nodeSource;
	//节点来源配置
	private String sourceCfg;
	//是否属性节点
	private String isAttribute;
	//格式化方法：类全名.方法名
	private String formatMethod;
	//层级（程序计算）
	private int level;
	//是否叶子节点：1是 0否（程序计算）
	private int connectByIsleaf;
	
	public String getNodeId() {
		return nodeId;
	}
	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}
	/**
	 * The lowercase p in getpNodeId and setpNodeId makes bean introspection name the property
	 * pNodeId.
	 */
	public String getpNodeId() {
		return pNodeId;
	}
	public void setpNodeId(String pNodeId) {
		this.pNodeId = pNodeId;
	}
	public String getNodeSource() {
		return nodeSource;
	}
	public void setNodeSource(String nodeSource) {
		this.nodeSource = nodeSource;
	}
	public String getSourceCfg() {
		return sourceCfg;
	}
	public void setSourceCfg(String sourceCfg) {
		this.sourceCfg = sourceCfg;
	}
	public String getIsAttribute() {
		return isAttribute;
	}
	public void setIsAttribute(String isAttribute) {
		this.isAttribute = isAttribute;
	}
	public String getFormatMethod() {
		return formatMethod;
	}
	public void setFormatMethod(String formatMethod) {
		this.formatMethod = formatMethod;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public int getConnectByIsleaf() {
		return connectByIsleaf;
	}
	public void setConnectByIsleaf(int connectByIsleaf) {
		this.connectByIsleaf = connectByIsleaf;
	}
}
