/*
 * Runs one configured report-export step. execute maps the task and step to an export config id
 * through the batch mapping, and logicHandle loads that config, its detail rows and the target
 * file definition, then passes them to a writer chosen by file type. Each writer gets this service
 * and the shared error buffer sbf, so it can call back into querySrcData or the XML query methods
 * and add messages to the same buffer. writeLog should follow execute on the same instance,
 * because it reads the dpExpCfg field and the sbf text the run left behind.
 */
package com.bridator.dataproc.service;

import com.bridator.dataproc.common.constants.CommonConst;
import com.bridator.dataproc.common.constants.DataProcConst;
import com.bridator.dataproc.common.util.CommonUtil;
import com.bridator.dataproc.common.util.GenRdmGUID;
import com.bridator.dataproc.common.util.LogUtil;
import com.bridator.dataproc.common.util.StringUtil;
import com.bridator.dataproc.exp.util.CsvUtil;
import com.bridator.dataproc.exp.util.DBFUtil;
import com.bridator.dataproc.exp.util.ExcelUtil;
import com.bridator.dataproc.exp.util.TxtUtil;
import com.bridator.dataproc.exp.util.XMLUtil;
import com.bridator.dataproc.model.DpBatMpp;
import com.bridator.dataproc.model.DpExpCfg;
import com.bridator.dataproc.model.DpExpCfgDtl;
import com.bridator.dataproc.model.DpExpLog;
import com.bridator.dataproc.model.DpExprParaval;
import com.bridator.dataproc.model.DpFile;
import com.bridator.dataproc.model.DpFileDtl;
import com.bridator.dataproc.model.DpTable;
import com.bridator.dataproc.model.DpTableDtl;
import com.bridator.dataproc.model.DpXmlFileDtl;
import com.bridator.dataproc.model.DpXmlFileSqlCfg;
import com.bridator.dataproc.repository.DpExpCfgRepository;
import com.bridator.dataproc.repository.DpMppCfgRepository;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Prototype scope gives each lookup or injection its own instance, so the per-run fields sbf and
 * dpExpCfg are not shared between callers that each obtain a separate bean.
 */
@Service("procDpExpCfgService")
@Scope("prototype")
public class DpExpCfgServiceImpl implements DpExpCfgService {

	/**
	 * One static logger serves every instance; per-run error text goes to sbf instead.
	 */
	private static final LogUtil log = new LogUtil(DpExpCfgServiceImpl.class);

	/**
	 * The export config repository reads the config, detail, file and XML tables and writes the
	 * export log; the mapping repository supplies table definitions and runs the dynamic select.
	 */
	@Resource
	// 配置导出repo
	private DpExpCfgRepository dpExpCfgRepository;
	// 导入导出公共service
	@Resource
	private ProcCommonService procCommonService;
	// 映射配置repo
	@Resource
	private DpMppCfgRepository dpMppCfgRepository;

	// 错误信息记录StringBuffer
	private StringBuffer sbf = new StringBuffer();

	// DP_EXP_CFG取数配置全局变量，所有方法均可使用
	private DpExpCfg dpExpCfg;

	/**
	 * 实现接口方法，执行导出方法
	 * 
	 * @param taskId
	 *            任务id
	 * @param stepId
	 *            步骤id
	 */
	@Override
	@Transactional
	public boolean execute(String taskId, String stepId) {
		// 根据taskId和stepId，从DP_BAT_MPP中查询到配置id
		DpBatMpp dpBatMpp = procCommonService.getDpBatMpp(taskId, stepId);
		// A missing mapping returns false before logicHandle runs, so dpExpCfg stays unset for a
		// later writeLog on this instance.
		if (dpBatMpp == null) {
			log.info("没有查询到对应的映射配置！taskId:" + taskId + " stepId:" + stepId);
			return false;
		}

		String expId = dpBatMpp.getDpCfgId();
		String mapType = dpBatMpp.getMapType();
		// A blank config id stops here, before the type check, so no export config is queried.
		if (!StringUtil.isNotTrimEmpty(expId)) {
			log.info("映射Id为空！");
			return false;
		}

		// 判断是否为导出类型
		if (!DataProcConst.MPP_TYPE_EXP.equals(mapType)) {
			// Only mappings of the export type are handled; any other type is logged and refused.
			log.info("当前获取的映射配置非报表导出类型！taskId:" + taskId + " stepId:" + stepId + " mapType:"
					+ mapType);
			return false;
		}

		// 执行业务逻辑
		return logicHandle(expId);
	}

	/**
	 * 执行导出方法
	 * 
	 * @param expId
	 *            导出id
	 */
	private boolean logicHandle(String expId) {
		boolean isSuccess = false;
		String errmsg = "";
		String fileType = null; // 文件类型

		try {
			// 判断是否查到对应的导出配置
			if (!StringUtil.isNotTrimEmpty(expId)) {
				// This message goes into the buffer left from earlier use, because sbf is replaced
				// only after this check.
				errmsg = "映射Id为空！";
				isSuccess = CommonUtil.recordErrMsg(sbf, errmsg);
				return isSuccess;
			}

			// 初始化错误信息StringBuffer
			sbf = new StringBuffer();

			// The loaded config is kept in a field because writeLog and the writers read it after
			// this method returns.
			dpExpCfg = dpExpCfgRepository.queryDpExpCfg(expId);
			if (dpExpCfg == null) {
				errmsg = "没有查询到对应的映射配置！";
				isSuccess = CommonUtil.recordErrMsg(sbf, errmsg);
				return isSuccess;
			}

			// The same file id selects both the file header and its detail rows.
			String fileId = dpExpCfg.getFileId();

			// 获取导出从表配置
			List<DpExpCfgDtl> list_dpExpCfgDtl = dpExpCfgRepository
					.queryDpExpCfgDtlList(expId);

			// 查询文件属性
			DpFile dpFile = dpExpCfgRepository.queryDpFile(fileId);
			// 查询文件从表属性
			List<DpFileDtl> list_DpFileDtl = dpExpCfgRepository.queryDpFileList(fileId);

			// 获取文件类型
			fileType = dpFile.getFileType();
			// The file type picks exactly one writer. Every branch except XML also gets the file
			// detail list; the XML writer instead receives procCommonService. An unknown type
			// records an error and returns at once.
			if (DataProcConst.FILE_TYPE_FIXED_TXT.equals(fileType)) {
				// 调用固定文本文件导出方法
				TxtUtil txtUtil = new TxtUtil(sbf, this);
				isSuccess = txtUtil.fixedTxtHandle(dpExpCfg, list_dpExpCfgDtl,
						dpFile, list_DpFileDtl);
			} else if (DataProcConst.FILE_TYPE_TXT.equals(fileType)) {
				// 调用文本文件导出方法
				TxtUtil txtUtil = new TxtUtil(sbf, this);
				isSuccess = txtUtil.txtHandle(dpExpCfg, list_dpExpCfgDtl,
						dpFile, list_DpFileDtl);
			} else if (DataProcConst.FILE_TYPE_CSV.equals(fileType)) {
				// 调用CSV文件导出方法
				CsvUtil csvUtil = new CsvUtil(sbf, this);
				isSuccess = csvUtil.csvHandle(dpExpCfg, list_dpExpCfgDtl,
						dpFile, list_DpFileDtl);
			} else if (DataProcConst.FILE_TYPE_EXCEL.equals(fileType)) {
				// 调用Excel文件导出方法
				ExcelUtil excelUtil = new ExcelUtil(sbf, this);
				isSuccess = excelUtil.excelHandle(dpExpCfg, list_dpExpCfgDtl,
						dpFile, list_DpFileDtl);
			} else if (DataProcConst.FILE_TYPE_DBF.equals(fileType)) {
				// 调用DBF文件导出方法
				DBFUtil dbfUtil = new DBFUtil(sbf, this);
				isSuccess = dbfUtil.dbfHandle(dpExpCfg, list_dpExpCfgDtl,
						dpFile, list_DpFileDtl);
			} else if (DataProcConst.FILE_TYPE_XML.equals(fileType)) {
				// 调用xml文件导出方法
				XMLUtil xmlUtil = new XMLUtil(sbf, this, procCommonService);
				isSuccess = xmlUtil.xmlHandle(dpExpCfg, list_dpExpCfgDtl,
						dpFile);
			} else {
				errmsg = "暂不支持的文件类型！";
				isSuccess = CommonUtil.recordErrMsg(sbf, errmsg);
				return isSuccess;
			}
		} catch (Exception e) {
			// Any exception from loading or writing, including the RuntimeExceptions thrown by
			// querySrcData, ends here and becomes the step result.
			errmsg = " 出现异常，终止！ ";
			log.error(errmsg, e);
			isSuccess = CommonUtil.recordErrMsg(sbf, errmsg, e);
			return isSuccess;
		}

		return isSuccess;
	}

	/**
	 * 写日志，描述步骤的执行信息
	 * 
	 * @param starttime
	 *            该步骤开始时间
	 * @param endtime
	 *            该步骤结束时间
	 * @param isSucess
	 *            该步骤执行结果是否成功
	 * @param runtimeId
	 *            任务执行的唯一标识符
	 * @param stepId
	 *            该步骤的id
	 * @return 无
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRES_NEW)
	public void writeLog(String starttime, String endtime, boolean isSucess,
			long runtimeId, String stepId) {

		// The boolean outcome is stored as the shared yes or no constant.
		String mppResult = isSucess ? CommonConst.YES : CommonConst.NO;

		DpExpLog dpExpLog = new DpExpLog();

		// Each call makes a fresh GUID as the log key, so calling writeLog twice inserts two rows.
		String mppLogId = GenRdmGUID.getGUID();
		String workDate = procCommonService.queryWorkDate();

		dpExpLog.setExpLogId(mppLogId);
		dpExpLog.setWorkDate(workDate);
		// dpExpCfg is null when execute returned before the config was loaded; the resulting
		// NullPointerException is caught so the log row is still written, without config fields.
		try {
			dpExpLog.setExpId(dpExpCfg.getExpId());
			dpExpLog.setProjId(dpExpCfg.getProjId());
			dpExpLog.setBranchId(dpExpCfg.getBranchId());
			dpExpLog.setBatchNo(dpExpCfg.getBatchNo());
			dpExpLog.setSeqNo(dpExpCfg.getSeqNo());
			dpExpLog.setTableName(dpExpCfg.getTableName());
			dpExpLog.setFileName(dpExpCfg.getFileName());
			dpExpLog.setFilePath(dpExpCfg.getFilePath());
		} catch (NullPointerException e) {
			String errmsg = "映射配置为空！";
			CommonUtil.recordErrMsg(sbf, errmsg, e);
		}

		dpExpLog.setExpResult(mppResult);
		// The error info holds everything appended to sbf during the run, including the note added
		// just above.
		dpExpLog.setExpErrInfo(sbf.toString());
		dpExpLog.setBeginTime(starttime);
		dpExpLog.setEndTime(endtime);
		// The run id and step id are kept in the first two reserve columns; the other three are
		// set to null.
		dpExpLog.setRsv1(String.valueOf(runtimeId));
		dpExpLog.setRsv2(stepId);
		dpExpLog.setRsv3(null);
		dpExpLog.setRsv4(null);
		dpExpLog.setRsv5(null);

		dpExpCfgRepository.insertDpExpLog(dpExpLog);

		log.info(sbf);
	}

	/**
	 * 根据配置，查询源数据
	 * 
	 * @param dpExpCfg
	 *            取数配置
	 * @param map_paraval
	 *            转换后的表达式值
	 */
	@Override
	public List<Map<String, Object>> querySrcDataByDpExpCfg(
			DpExpCfg dpExpCfg, Map<String, DpExprParaval> map_paraval) {
		// Reads from the parameter, not from the field of the same name.
		String tableName = dpExpCfg.getTableName();
		String procCfg = dpExpCfg.getTableFilter();
		return querySrcData(tableName, procCfg, map_paraval);
	}

	/**
	 * 根据配置，查询源数据
	 * 
	 * @param tableName
	 *            表名称
	 * @param procCfg
	 *            取数过滤条件
	 * @param map_paraval
	 *            转换后的表达式值
	 */
	@Override
	public List<Map<String, Object>> querySrcData(String tableName,
			String procCfg, Map<String, DpExprParaval> map_paraval) {
		// query相关
		Map<String, Object> map = new HashMap<String, Object>();

		// 查询表字段定义属性
		List<DpTableDtl> list_dpTableDtl = queryTableDtlByTabName(tableName);
		// Logged, recorded and thrown, so the export stops in logicHandle's error path instead of
		// querying with no columns.
		if (list_dpTableDtl == null || list_dpTableDtl.isEmpty()) {
			// Reached when the table has no definition (null from the lookup) or has no column
			// rows.
			String errmsg = "没有查到表字段配置数据：" + tableName;
			log.error(errmsg);
			CommonUtil.recordErrMsg(sbf, errmsg);
			throw new RuntimeException(errmsg);
		}

		// 动态表数据查询SQL
		StringBuffer sql_slctSource = new StringBuffer();

		// 拼查询SQL
		sql_slctSource.append("select ");
		// Each column name goes into the select list and is also mapped to itself for the filter
		// parser. For table T with columns ID and NAME the text becomes "select  ID, NAME," before
		// cutComma and " from  T ".
		for (DpTableDtl dpTableDtl : list_dpTableDtl) {
			String colName = dpTableDtl.getColName();
			sql_slctSource.append(" " + colName + ",");
			map.put(colName, colName);
		}
		// The comma step follows the loop, so it sees the whole column list.
		CommonUtil.cutComma(sql_slctSource);
		sql_slctSource.append(" from ");
		sql_slctSource.append(" " + tableName + " ");

		// 拼where 条件 ，规则过滤
		String where = "";
		// The parser runs only on a non-empty filter; its output can still be blank.
		if (StringUtil.isNotEmpty(procCfg)) {
			try {
				where = CommonUtil.parseHandlerToStr(procCfg, map, map_paraval);
			} catch (Exception e) {
				// A parse failure stops the export rather than querying every row unfiltered.
				String errmsg = "调用解析公式方法出错！公式为：" + procCfg;
				CommonUtil.recordErrMsg(sbf, errmsg, e);
				throw new RuntimeException(errmsg, e);
			}
		}

		// A blank parse result adds no where clause, so every row of the table is selected.
		if (StringUtil.isNotTrimEmpty(where)) {
			sql_slctSource.append(" where ");
			sql_slctSource.append(where);
		}

		// 查询源数据
		List<Map<String, Object>> list_srcdata = dpMppCfgRepository
				.queryList(sql_slctSource.toString());
		return list_srcdata;
	}

	/**
	 * 根据表名，查询表定义的数据
	 * 
	 * @param tableName
	 */
	@Override
	public List<DpTableDtl> queryTableDtlByTabName(String tableName) {
		List<DpTableDtl> list_dpTableDtl = null;
		DpTable dpTable = dpMppCfgRepository.queryDpTable(tableName);

		// A missing table is recorded in sbf and gives null.
		if (dpTable == null) {
			String errmsg = "没有查到表定义数据：" + tableName + "；";
			log.error(errmsg);
			CommonUtil.recordErrMsg(sbf, errmsg);
			return list_dpTableDtl;
		}

		// The definition's id, not its name, keys the column rows; an empty list from here is
		// caught by querySrcData.
		String tableId = dpTable.getTableId();
		list_dpTableDtl = dpMppCfgRepository.queryDpTableList(tableId);

		return list_dpTableDtl;
	}

	/**
	 * 查询XML样式从表
	 * 
	 * @param fileId
	 */
	@Override
	public List<DpXmlFileDtl> queryDpXmlFileDtlList(String fileId) {
		// Gives the XML writer the layout rows of a file definition.
		return dpExpCfgRepository.queryDpXmlFileDtlList(fileId);
	}

	/**
	 * 查询SQL数据
	 * 
	 * @param sqlId
	 */
	@Override
	public DpXmlFileSqlCfg getSQL(String sqlId) {
		// Loads one stored SQL config by id for the XML writer.
		return dpExpCfgRepository.getSQL(sqlId);
	}

	/**
	 * 根据SQL配置查询SQL数据
	 * 
	 * @param sqlCfg
	 * @param sysParam
	 * @param sqlParam
	 */
	@Override
	public List<Map<String, Object>> querySqlData(DpXmlFileSqlCfg sqlCfg, Map<String, Object> sysParam, Map<String, Map<String, Object>> sqlParam) {
		// The system and per-SQL parameter maps are passed unchanged to the repository, which runs
		// the configured SQL.
		return dpExpCfgRepository.querySqlData(sqlCfg, sysParam, sqlParam);
	}
	
	/**
	 * 查询数据字典表
	 * @param groupCode
	 */
	@Override
	public List<Map<String, Object>> queryMapDict(String groupCode){
		// Returns the dictionary rows for one group code.
		return dpExpCfgRepository.queryMapDict(groupCode);
	}

	/**
	 * Lets writers given this service reach the shared common service.
	 */
	public ProcCommonService getProcCommonService() {
		return procCommonService;
	}

}
