package com.bridator.dataproc.common.constants;

import com.bridator.dataproc.model.DpFile;
import com.bridator.dataproc.model.DpFileDtl;
import com.bridator.dataproc.model.DpImpCfg;
import com.bridator.dataproc.model.DpImpCfgDtl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 配置类
 */
public class ImpFileConfig {

	/**
	 * These config parts start as null. Only the setters fill them.
	 */
	private DpFile dpFile;//文件配置表
	private List<DpFileDtl> lDpFileDtl;//文件明细表
	
	private DpImpCfg dpImpCfg;//导入配置即接口表
	private List<DpImpCfgDtl> lDpImpCfgDtl;//导入配置明细表

	/**
	 * Starts as an empty map, so the getter returns null only after setMapCellVal(null).
	 */
	private Map<String, Object> mapCellVal = new HashMap<String, Object>();//excel某一行的cell值
	/**
	 * @return the dpFile
	 */
	public DpFile getDpFile() {
		return dpFile;
	}
	/**
	 * @param dpFile the dpFile to set
	 */
	public void setDpFile(DpFile dpFile) {
		this.dpFile = dpFile;
	}
	/**
	 * @return the dpImpCfg
	 */
	public DpImpCfg getDpImpCfg() {
		return dpImpCfg;
	}
	/**
	 * @param dpImpCfg the dpImpCfg to set
	 */
	public void setDpImpCfg(DpImpCfg dpImpCfg) {
		this.dpImpCfg = dpImpCfg;
	}
	/**
	 * @return the lDpFileDtl
	 */
	public List<DpFileDtl> getlDpFileDtl() {
		// Returns the stored list itself, not a copy. Changes made by the caller change this
		// config.
		return lDpFileDtl;
	}
	/**
	 * @param lDpFileDtl the lDpFileDtl to set
	 */
	public void setlDpFileDtl(List<DpFileDtl> lDpFileDtl) {
		this.lDpFileDtl = lDpFileDtl;
	}
	/**
	 * @return the lDpImpCfgDtl
	 */
	public List<DpImpCfgDtl> getlDpImpCfgDtl() {
		return lDpImpCfgDtl;
	}
	/**
	 * @param lDpImpCfgDtl the lDpImpCfgDtl to set
	 */
	public void setlDpImpCfgDtl(List<DpImpCfgDtl> lDpImpCfgDtl) {
		this.lDpImpCfgDtl = lDpImpCfgDtl;
	}
	/**
	 * @return the mapCellVal
	 */
	public Map<String, Object> getMapCellVal() {
		return mapCellVal;
	}
	/**
	 * @param mapCellVal the mapCellVal to set
	 */
	public void setMapCellVal(Map<String, Object> mapCellVal) {
		// Replaces the map reference. Earlier holders of the old map no longer see updates.
		this.mapCellVal = mapCellVal;
	}
}
