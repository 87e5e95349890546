/*
 * Declares the export-side data access: loading an export configuration with its detail rows, file
 * layouts and XML file detail rows, recording an export log entry, and running raw or
 * template-built SQL that returns rows as column-name maps.
 */
package com.bridator.dataproc.repository;

import com.bridator.dataproc.model.DpExpCfg;
import com.bridator.dataproc.model.DpExpCfgDtl;
import com.bridator.dataproc.model.DpExpLog;
import com.bridator.dataproc.model.DpFile;
import com.bridator.dataproc.model.DpFileDtl;
import com.bridator.dataproc.model.DpXmlFileDtl;
import com.bridator.dataproc.model.DpXmlFileSqlCfg;

import java.util.List;
import java.util.Map;

/**
 * 导出DAO接口
 * 
 *
 */
public interface DpExpCfgRepository {
	
	/**
     * 查询导出配置对象
     *
     * @param expId
     * @return
     */
    public DpExpCfg queryDpExpCfg(String expId);

    /**
     * 查询导出配置对象明细表记录
     *
     * @param expId
     * @return
     */
    public List<DpExpCfgDtl> queryDpExpCfgDtlList(String expId);

    /**
     * 插入操作日志表
     *
     * @param dpExpLog
     * @return
     */
    public int insertDpExpLog(DpExpLog dpExpLog);

    /**
     * 查询文件配置对象
     *
     * @param fileId
     * @return
     */
    public DpFile queryDpFile(String fileId);

    /**
     * 查询文件配置对象明细表记录
     *
     * @param fileId
     * @return
     */
    public List<DpFileDtl> queryDpFileList(String fileId);
    
    public List<Map<String,Object>> queryList(String sql);
    
    public List<DpXmlFileDtl> queryDpXmlFileDtlList(String fileId);
    
    DpXmlFileSqlCfg getSQL(String sqlId);
    
    /**
     * Fills the stored SQL template from sysParam and from #table#.#column# entries in sqlParam,
     * then runs it.
     */
    List<Map<String,Object>> querySqlData(DpXmlFileSqlCfg sqlCfg,Map<String,Object> sysParam,Map<String, Map<String, Object>> sqlParam);
    
    /**
     * Returns the in_val and out_val pairs of the dp_map_dict group named by groupCode.
     */
    List<Map<String,Object>> queryMapDict(String groupCode);
}
