/*
 * Loads one import's configuration from the database and turns parsed file rows into parameters
 * for a single parameterized insert. initImpFileConfig must run first, because the other methods
 * read the configuration object it builds. genInsertSql and genSqlParams walk the same detail list
 * in the same order, so placeholder i always receives parameter i. Each value comes from one of
 * three sources, checked in order: a custom variable, an Excel cell map, or a positional field.
 * Values for numeric column types are then turned into numbers.
 */
package com.bridator.dataproc.imp;

import com.bridator.dataproc.common.constants.DataProcConst;
import com.bridator.dataproc.common.constants.ImpFileConfig;
import com.bridator.dataproc.common.util.AppCtxUtil;
import com.bridator.dataproc.common.util.DateUtil;
import com.bridator.dataproc.common.util.GenRdmGUID;
import com.bridator.dataproc.common.util.LogUtil;
import com.bridator.dataproc.jdbc.JdbcOperation;
import com.bridator.dataproc.model.DpBatMpp;
import com.bridator.dataproc.model.DpFile;
import com.bridator.dataproc.model.DpImpCfg;
import com.bridator.dataproc.model.DpImpCfgDtl;
import com.bridator.dataproc.model.DpTable;
import com.bridator.dataproc.service.ProcCommonService;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImpHelper {
	public static final LogUtil log = new LogUtil(ImpHelper.class);

	// 根据文件配置文件生成sql语句
	public static String genInsertSql(ImpFileConfig ifc) {
		StringBuffer sbKey = new StringBuffer();
		StringBuffer sbValue = new StringBuffer();
		List<DpImpCfgDtl> ldicd = ifc.getlDpImpCfgDtl();

		for (int i = 0; i < ldicd.size(); i++) {
			if (i > 0) {
				sbKey.append(",");
				sbValue.append(",");
			}
			sbKey.append(ldicd.get(i).getColName());
			sbValue.append("?");
		}
		
		StringBuffer rtnSb = new StringBuffer();
		rtnSb.append("insert into ")
			.append(ifc.getDpImpCfg().getTableName())
			.append("(").append(sbKey.toString()).append(") ")
			.append("values (").append(sbValue.toString()).append(")");
		
		return rtnSb.toString();

	}

	// 根据文件每行数据与文件配置文件生成对应的sql参数
	public static Object[] genSqlParams(String line, ImpFileConfig ifc) {
		String[] ts = null;
		if (DataProcConst.FILE_TYPE_EXCEL.equals(ifc.getDpFile().getFileType())) {
			ts = line.split("\\|", -1); // excel按"|"分割
		} else if (DataProcConst.FILE_TYPE_TXT.equals(ifc.getDpFile().getFileType())) {
			// The delimiter is prefixed with a backslash so that a single regex-special character
			// such as "|" is matched literally.
			ts = line.split("\\" + ifc.getDpFile().getDelimiter(), -1);
		} else if (DataProcConst.FILE_TYPE_FIXED_TXT.equals(ifc.getDpFile().getFileType())) {
			// Fixed-length lines are cut by the comma-separated widths. Example: widths "3,5" on
			// "abcdefghij" give "abc" and "defgh", each trimmed. A line shorter than the sum of
			// the widths makes substring throw.
			String[] flcs = ifc.getDpFile().getFixedLenCfg().split(",",-1);
			int len = 0;
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < flcs.length; i++) {
				if (i != 0)
					sb.append(DataProcConst.FILE_SEPARATOR);
				sb.append(line.substring(len, Integer.valueOf(flcs[i]) + len).trim());
				len = len + Integer.valueOf(flcs[i]);
			}
			// The pieces are joined with FILE_SEPARATOR and split again, so every file type
			// reaches the array overload as a String array.
			ts = sb.toString().split(DataProcConst.FILE_SEPARATOR,-1);
		}

		return genSqlParams(ts, ifc);
	}
	
	
	/**
	 * Builds one parameter per configured detail, in detail order. The custom-variable table is
	 * queried again on every call, which means once per imported row.
	 */
	public static Object[] genSqlParams(String[] line, ImpFileConfig ifc) {
		Map<String, String> mDefVar = getDefVarArr();//获取所有的自定义变量
		Pattern p = Pattern.compile(DataProcConst.EXCEL_CELL_PATTERN);
		
		List<DpImpCfgDtl> ldicd = ifc.getlDpImpCfgDtl();
		Object[] rtnArrayStr = new Object[ldicd.size()];
		
		for(int i=0 ;i<ldicd.size() ; i++) {
			String field_name = ldicd.get(i).getFieldName();
			
			// 首先判断字段是否自定义变量
			if(mDefVar.get(field_name)!=null) {
				rtnArrayStr[i] = getDefVarVal(field_name,ifc).trim();
			}else {//再判断是否 excel Cell 格式
				if ((DataProcConst.FILE_TYPE_EXCEL.equals(ifc.getDpFile().getFileType())
						&& p.matcher(field_name.trim().toUpperCase()).matches())
					) {
					rtnArrayStr[i] = ifc.getMapCellVal().get(field_name.trim().toUpperCase());
				}
				// txt格式直接读取对应值
				else {
					// FIELD_SEQ_NO is 1-based. Example: sequence number 3 reads line[2].
					rtnArrayStr[i] = line[ (ldicd.get(i).getFieldSeqNo().shortValue())-1 ].trim();
				}
			}
			
			// Numeric types get a BigDecimal, with commas removed first. Example: "1,234.50"
			// becomes 1234.50. A missing or empty value becomes Integer 0. Values for other types
			// stay trimmed strings, or null when an Excel cell is absent.
			String colType = ldicd.get(i).getColType();//字段类型是数值或浮点或整时，确保值为数字
			if("NUMBER".equals(colType.toUpperCase()) || "INTEGER".equals(colType.toUpperCase())
					 || "DECIMAL".equals(colType.toUpperCase()) || "INT".equals(colType.toUpperCase())){
				if (rtnArrayStr[i] == null || "".equals(rtnArrayStr[i])) {
					rtnArrayStr[i] = 0;
				}
				else {
					rtnArrayStr[i] = new BigDecimal(((String.valueOf(rtnArrayStr[i])).replaceAll(",", "")));
				}
			}
		}
		return rtnArrayStr;
	}
	
	
	
	
	// 读取自定义变量
		public static Map<String, String> getDefVarArr() {
			// Only rows with GROUP_CODE '0001' are read. Each IN_VAL is both key and value, so the
			// map serves as a set: callers only test whether a key is present.
			JdbcOperation jdbcOperation = (JdbcOperation) AppCtxUtil.getCtx().getBean("jdbcOperation");
			// 从表dp_map_dict读取自定义变量
			List<Map<String, Object>> lDefVar = jdbcOperation.queryForList("SELECT * FROM DP_MAP_DICT WHERE GROUP_CODE='0001'");
			// 将list转换为map
			Map<String, String> mDefVar = new HashMap<String, String>();
			if (lDefVar != null && lDefVar.size() > 0) {
				for (int i = 0; i < lDefVar.size(); i++) {
					String IN_VAL = String.valueOf(lDefVar.get(i).get("IN_VAL"));
					mDefVar.put(IN_VAL, IN_VAL);
				}
			}
			return mDefVar;
		}
	
	
	
	/**
	 * 获取自定义变量的值
	 * @param in_val  自定义变量
	 * @param ifc			导入配置文件
	 */
	public static String getDefVarVal(String in_val,ImpFileConfig ifc) {
		// Resolves a known variable name from the import configuration, the service, the clock or
		// a generated GUID. The sheet name applies only to Excel files. A name listed in the table
		// but not handled here is logged and yields "".
		if(DataProcConst.PROJ_ID.equals(in_val)) {
			return ifc.getDpImpCfg().getProjId();
		}else
		if(DataProcConst.BRANCH_ID.equals(in_val)) {
			return ifc.getDpImpCfg().getBranchId();
		}else
		if(DataProcConst.BATCH_NO.equals(in_val)) {
			return String.valueOf(ifc.getDpImpCfg().getBatchNo());
		}else
		if(DataProcConst.SEQ_NO.equals(in_val)) {
			return String.valueOf(ifc.getDpImpCfg().getSeqNo());
		}else
		if(DataProcConst.WORK_DATE.equals(in_val)) {
			ProcCommonService procCommonService = (ProcCommonService) AppCtxUtil.getCtx().getBean("procCommonService");
			return procCommonService.queryWorkDate();
		}else
		if(DataProcConst.SYSTEM_TIME.equals(in_val)) {
			return DateUtil.getNow("yyyyMMddHHmmss");
		}else
		if(DataProcConst.UUID.equals(in_val)) {
			return GenRdmGUID.getGUID();
		}else
		if(DataProcConst.EXCEL_SHEET_NAME.equals(in_val)
				&& DataProcConst.FILE_TYPE_EXCEL.equals(ifc.getDpFile().getFileType())) {
			return String.valueOf(ifc.getMapCellVal().get(DataProcConst.EXCEL_SHEET_NAME));
		} else {
			log.error("未找到自定义变量!");
			return "";
		}
	}
	
	

	/**
	 * Follows a chain of lookups: mapping, then import config, then table, then file, then detail
	 * rows. Any missing link returns null rather than throwing, so callers must check for null.
	 * Errors are rethrown as a new Exception that carries only the message.
	 */
	public static ImpFileConfig initImpFileConfig(String taskId, String stepId) throws Exception {
		JdbcOperation jdbcOperation = (JdbcOperation) AppCtxUtil.getCtx().getBean("jdbcOperation");
		ProcCommonService procCommonService = (ProcCommonService) AppCtxUtil.getCtx().getBean("procCommonService");

		try {
			// 获取关联信息
			DpBatMpp dpBatMpp = procCommonService.getDpBatMpp(taskId, stepId);
			// Only mappings of the import type are handled; any other mapping type returns null.
			if (dpBatMpp == null || !DataProcConst.MPP_TYPE_IMP.equals(dpBatMpp.getMapType())) {
				return null;
			}

			ImpFileConfig impFileConfig = new ImpFileConfig();

			// 获取导入配置信息
			String dpCfgId = dpBatMpp.getDpCfgId();
			String sqlDpImpCfg = "select * from DP_IMP_CFG where IMP_ID = ?";
			DpImpCfg dpImpCfg = jdbcOperation.queryForObject(sqlDpImpCfg, new Object[] { dpCfgId },
					DpImpCfg.class);
			if (dpImpCfg == null) {
				return null;
			}
			impFileConfig.setDpImpCfg(dpImpCfg);

			// 获取表配置信息
			String tableName = dpImpCfg.getTableName();
			String sqlDpTable = "select * from DP_TABLE where TABLE_NAME = ?";
			// The table row is used only for its id in the detail join and is not stored on the
			// result.
			DpTable dpTable = jdbcOperation.queryForObject(sqlDpTable, new Object[] { tableName }, DpTable.class);
			if (dpTable == null) {
				return null;
			}

			// 获取文件配置信息
			String fileName = dpImpCfg.getFileName();
			String sqlDpFile = "select * from DP_FILE where FILE_NAME = ?";
			DpFile dpFile = jdbcOperation.queryForObject(sqlDpFile, new Object[] { fileName }, DpFile.class);
			if (dpFile == null) {
				return null;
			}
			impFileConfig.setDpFile(dpFile);

			// 获取导入配置明细信息
			String sqlDpImpCfgDtl = "select DICD.IMP_DTL_ID,DICD.IMP_ID,DICD.FIELD_NAME,DICD.COL_NAME,"
					+ "DFD.FIELD_ID,DFD.FILE_ID,DFD.FIELD_SEQ_NO,DFD.FIELD_DESC,DFD.FIELD_LEN,"
					+ "DFD.CUT_FLAG,DFD.COMMENTS,"
					+ "DTD.COL_TYPE,DTD.COL_LEN from DP_IMP_CFG_DTL DICD "
					+ "LEFT JOIN DP_FILE_DTL DFD ON DICD.FIELD_NAME = DFD.FIELD_NAME AND DFD.FILE_ID = ? "
					+ "LEFT JOIN DP_TABLE_DTL DTD ON DICD.COL_NAME = DTD.COL_NAME AND DTD.TABLE_ID = ? "
					+ "WHERE DICD.IMP_ID = ? ";
			
			List<DpImpCfgDtl> lDpImpCfgDtl = jdbcOperation.queryForList(sqlDpImpCfgDtl,
					new Object[] { dpFile.getFileId(),dpTable.getTableId(), dpImpCfg.getImpId() }, DpImpCfgDtl.class);

			if (lDpImpCfgDtl == null || lDpImpCfgDtl.size() == 0) {
				return null;
			}

			impFileConfig.setlDpImpCfgDtl(lDpImpCfgDtl);
			return impFileConfig;

		} catch (Exception e) {
			log.error("获取导入配置信息出错,信息:" + e.getMessage());
			throw new Exception(e.getMessage());
		}
	}
	
	
	/**
	 * Standalone check that a "Cell(row,col)" string matches the cell pattern; it prints "yes" for
	 * "Cell(1,2)".
	 */
	public static void main(String[] args) {
		Pattern p = Pattern.compile("^Cell\\(\\d+,\\d+\\)$");
		Matcher m = p.matcher("Cell(1,2)");
		if (!m.matches()) {
			System.out.println("no");
		}else {
			System.out.println("yes");
		}
	}
	
}
