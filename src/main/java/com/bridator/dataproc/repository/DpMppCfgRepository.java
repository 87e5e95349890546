/*
 * Declares data access for the data-processing jobs: their configuration and detail rows, run
 * logs, table definitions with their column rows, and raw SQL queries.
 */
package com.bridator.dataproc.repository;

import com.bridator.dataproc.model.DpMppCfg;
import com.bridator.dataproc.model.DpMppCfgDtl;
import com.bridator.dataproc.model.DpMppLog;
import com.bridator.dataproc.model.DpTable;
import com.bridator.dataproc.model.DpTableDtl;

import java.util.List;
import java.util.Map;

/**
 * 数据加工配置表接口
 * 
 *
 */
public interface DpMppCfgRepository {
	
	 /**
     * 根据数据加工编号查询对象
     *
     * @param mppId
     * @return  DpMppCfg
     */
    public DpMppCfg queryDpMppCfg(String mppId);

    /**
     * 根据数据加工编号查询明细对象
     *
     * @param mppId
     * @return
     */
    public List<DpMppCfgDtl> queryDpMppCfgDtlList(String mppId);

    /**
     * 插入执行日志
     *
     * @param dpMppLog
     * @return
     */
    public int insertDpMppLog(DpMppLog dpMppLog);

    /**
     * Looks up a table definition by its name.
     */
    public DpTable queryDpTable(String tableName);

    /**
     * Returns a table's detail rows by table id, ordered by col_id.
     */
    public List<DpTableDtl> queryDpTableList(String tableId);
    
    /**
     * Runs the given SQL and returns rows as column-name maps.
     */
    public List<Map<String,Object>> queryList(String sql);
}
