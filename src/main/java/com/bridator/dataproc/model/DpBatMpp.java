/*
 * Holds one row of DP_BAT_MPP, which ties a task and the execution order of one of its steps to a
 * component type and the configuration ID that step uses; plain getters and setters store values
 * as given, with no checks.
 */
package com.bridator.dataproc.model;

/**
 * DP_BAT_MPP
 * 任务组件映射表实体对象
 */
public class DpBatMpp {
	
	//任务ID
	private String batTaskId;
	//组件执行顺序编号
	private String batStepId;
	//任务组件类型
	private String mapType;
	//任务配置ID
	private String dpCfgId;
	
	public String getBatTaskId() {
		return batTaskId;
	}
	public void setBatTaskId(String batTaskId) {
		this.batTaskId = batTaskId;
	}
	public String getBatStepId() {
		return batStepId;
	}
	public void setBatStepId(String batStepId) {
		this.batStepId = batStepId;
	}
	public String getMapType() {
		return mapType;
	}
	public void setMapType(String mapType) {
		this.mapType = mapType;
	}
	public String getDpCfgId() {
		return dpCfgId;
	}
	public void setDpCfgId(String dpCfgId) {
		this.dpCfgId = dpCfgId;
	}
}
