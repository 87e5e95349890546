package com.bridator.dataproc.service;

import com.bridator.dataproc.model.DpExpCfg;
import com.bridator.dataproc.model.DpExprParaval;
import com.bridator.dataproc.model.DpTableDtl;
import com.bridator.dataproc.model.DpXmlFileDtl;
import com.bridator.dataproc.model.DpXmlFileSqlCfg;

import java.util.List;
import java.util.Map;

/**
 * Step service for export. writeLog relies on state left by the previous execute on the same
 * instance, so call both on one instance, execute first.
 */
public interface DpExpCfgService {
	
	/**
	 * 执行方法
	 * @param taskId 任务id
	 * @param stepId 步骤id
	 */
	public boolean execute(String taskId, String stepId);
	

	/**
	 * 记录导出日志
	 * @param starttime 该步骤开始时间
	 * @param endtime 该步骤结束时间
	 * @param isSucess 该步骤执行结果是否成功
	 * @param runtimeId 任务执行的唯一标识符
	 * @param stepId 该步骤的id
	 * @return 无
	 */
	public void writeLog(String starttime, String endtime, boolean isSucess, long runtimeId, String stepId);
	
	/**
	 * 查询源表数据
	 * @param dpExpCfg 取数配置
	 * @param map_paraval 转换后的表达式值
	 */
	public List<Map<String, Object>> querySrcDataByDpExpCfg(DpExpCfg dpExpCfg,
			Map<String, DpExprParaval> map_paraval) ;
	
	/**
	 * 查询源表数据
	 * @param tableName 表名称
	 * @param procCfg 取数过滤条件
	 * @param map_paraval 转换后的表达式值
	 */
	public List<Map<String, Object>> querySrcData(String tableName, String procCfg,
			Map<String, DpExprParaval> map_paraval);
	
	/**
	 * 根据表名，查询表定义的数据
	 * @param tableName
	 */
	public List<DpTableDtl> queryTableDtlByTabName(String tableName);
	
	/*
	 * XML开始
	 */
	
	/**
	 * 查询XML样式从表
	 */
	public List<DpXmlFileDtl> queryDpXmlFileDtlList(String fileId);

	/**
	 * 查询SQL数据
	 * @param sqlId
	 */
	public DpXmlFileSqlCfg getSQL(String sqlId);

	/**
	 * 根据SQL配置查询SQL数据
	 * @param sqlCfg
	 * @param sysParam
	 * @param sqlParam
	 */
	public List<Map<String, Object>> querySqlData( DpXmlFileSqlCfg sqlCfg, Map<String, Object> sysParam, Map<String, Map<String, Object>> sqlParam);
	
	/**
	 * 查询数据字典表
	 * @param groupCode
	 */
	public List<Map<String, Object>> queryMapDict(String groupCode);

	/*
	 * XML结束
	 */
	
}
