/*
 * Static helpers shared by import and export code. They record error text into a capped
 * StringBuffer while logging it, build export paths and file names, replace placeholder tokens in
 * names and SQL, write header rows for text and DBF files, trim a trailing delimiter and
 * substitute bordered column names in formulas. The static initializer fetches the
 * procCommonService bean through AppCtxUtil. This class, and every constant class whose
 * initializers call into it, can therefore only load after Spring has handed AppCtxUtil its
 * context; with a null context, initialization fails.
 */
package com.bridator.dataproc.common.util;

import com.linuxense.javadbf.DBFException;
import com.linuxense.javadbf.DBFField;
import com.linuxense.javadbf.DBFWriter;
import com.bridator.dataproc.common.constants.CommonConst;
import com.bridator.dataproc.common.constants.DataProcConst;
import com.bridator.dataproc.common.util.expression.ExpressionHandler;
import com.bridator.dataproc.model.DpExpCfg;
import com.bridator.dataproc.model.DpExpCfgDtl;
import com.bridator.dataproc.model.DpExprParaval;
import com.bridator.dataproc.model.DpFile;
import com.bridator.dataproc.model.DpFileDtl;
import com.bridator.dataproc.model.DpMppCfg;
import com.bridator.dataproc.service.ProcCommonService;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CommonUtil {
	private static final LogUtil log = new LogUtil(CommonUtil.class);
	/**
	 * Used only to look up the work date for WORK_DATE tokens.
	 */
	private static ProcCommonService procCommonService = (ProcCommonService) AppCtxUtil.getCtx().getBean("procCommonService");

	/**
	 * @param 调用
	 *            recordErrMsg()函数记录错误日志信息
	 * @return 总返回false
	 */
	public static boolean recordErrMsg(StringBuffer sbf, String errmsg) {
		return recordErrMsg(sbf, errmsg, null);
	}

	/**
	 * @param 调用
	 *            recordErrMsg()函数记录错误日志信息
	 * @return 总返回false
	 */
	public static boolean recordErrMsg(StringBuffer sbf, String errmsg, Exception e) {
		if (sbf != null) {
			int len_sbf = StringUtil.getStrLength(sbf.toString());
			int len_msg = StringUtil.getStrLength(errmsg);
			// Both lengths are measured by StringUtil.getStrLength, and a message that would push
			// the buffer past the cap is dropped whole, not cut: with a cap of 1024, a buffer of
			// 1000 and a message of 30, the sum is 1030, so nothing is appended, though the
			// message is still logged.
			if ((len_sbf + len_msg) <= CommonConst.max_errmsg_length) {
				sbf.append(errmsg);
			}
		}
		if (e != null) {
			log.error(errmsg, e);
		} else {
			log.error(errmsg);
		}
		// Always false, so callers can use this call directly as their failure result, as
		// createFile does.
		return false;
	}

	/**
	 * @param 调用
	 *            File()创建文件
	 * @return
	 */
	public static boolean createFile(StringBuffer sbf, DpExpCfg dpExpCfg) {
		boolean isSuccess = false;
		String path = dpExpCfg.getFilePath();
		String fileName = dpExpCfg.getFileName();

		// The trailing slash is added before tokens are replaced, and a null path passes through
		// both calls unchanged.
		path = judgePathLastStr(path);
		path = fileExpressionHandle(path, dpExpCfg);
		fileName = fileExpressionHandle(fileName, dpExpCfg);

		try {
			isSuccess = FileUtil.creatFile(path, fileName);
		} catch (IOException e) {
			String errmsg = "文件创建失败！";
			// On an IOException the result becomes false and the message goes to sbf; otherwise
			// the result is whatever FileUtil.creatFile returns.
			isSuccess = recordErrMsg(sbf, errmsg, e);
		}

		return isSuccess;
	}

	/**
	 * 关闭文件流（出错返回前或读取结束后），关闭失败只记日志
	 */
	public static void closeStream(Closeable stream) {
		// Null streams are ignored, so this can be called for streams that were never opened.
		if (stream == null) return;
		try {
			stream.close();
		} catch (IOException e) {
			log.error("关闭文件流失败！", e);
		}
	}

	public static String getFullFileName(DpExpCfg dpExpCfg) {
		String fullFileName = "";
		String path = dpExpCfg.getFilePath();
		String fileName = dpExpCfg.getFileName();
		// A blank path is left out, giving just the file name. Placeholders are replaced on the
		// joined string, so tokens in either part are handled. A null file name is appended as the
		// text null.
		if (StringUtil.isNotTrimEmpty(path)) {
			path = judgePathLastStr(path);
			fullFileName += path;
		}
		fullFileName += fileName;

		fullFileName = fileExpressionHandle(fullFileName, dpExpCfg);
		return fullFileName;
	}

	public static String judgePathLastStr(String path) {
		if (StringUtil.isNotTrimEmpty(path)) {
			// Paths already ending in a slash or a backslash are kept; any other non-blank path
			// gets a slash, so data/out becomes data/out/.
			String lastStr = path.substring(path.length() - 1);
			if ("/".equals(lastStr)) {
			} else if ("\\".equals(lastStr)) {
			} else {
				path += "/";
			}
		}
		return path;
	}

	public static String fileExpressionHandle(String fullFileName, DpExpCfg dpExpCfg) {
		if (fullFileName == null) {
			return fullFileName;
		}
		// Each token is checked once, in a fixed order; a substituted value that itself contains a
		// later token is replaced again by that later step.
		if (fullFileName.contains(DataProcConst.PROJ_ID)) {
			String projId = dpExpCfg.getProjId();
			fullFileName = replaceAll(fullFileName, DataProcConst.PROJ_ID, projId);
		}

		if (fullFileName.contains(DataProcConst.BRANCH_ID)) {
			String branchId = dpExpCfg.getBranchId();
			fullFileName = replaceAll(fullFileName, DataProcConst.BRANCH_ID, branchId);
		}

		if (fullFileName.contains(DataProcConst.BATCH_NO)) {
			String batchNo = String.valueOf(dpExpCfg.getBatchNo());
			fullFileName = replaceAll(fullFileName, DataProcConst.BATCH_NO, batchNo);
		}

		if (fullFileName.contains(DataProcConst.SEQ_NO)) {
			String seqNo = String.valueOf(dpExpCfg.getSeqNo());
			fullFileName = replaceAll(fullFileName, DataProcConst.SEQ_NO, seqNo);
		}

		if (fullFileName.contains(DataProcConst.WORK_DATE)) {
			String workDate = procCommonService.queryWorkDate();
			fullFileName = replaceAll(fullFileName, DataProcConst.WORK_DATE, workDate);
		}

		if (fullFileName.contains(DataProcConst.SYSTEM_TIME)) {
			String systemTime = DateUtil.getNow("yyyyMMddHHmmss");
			fullFileName = replaceAll(fullFileName, DataProcConst.SYSTEM_TIME, systemTime);
		}

		if (fullFileName.contains(DataProcConst.UUID)) {
			String uuid = GenRdmGUID.getGUID();
			fullFileName = replaceAll(fullFileName, DataProcConst.UUID, uuid);
		}

		return fullFileName;
	}

	public static String sqlExpressionHandle(String sql, DpMppCfg dpMppCfg) {
		if (sql == null) {
			return sql;
		}
		// Same token steps as fileExpressionHandle, but the values come from the DpMppCfg record
		// and are written straight into the SQL text.
		if (sql.contains(DataProcConst.PROJ_ID)) {
			String projId = dpMppCfg.getProjId();
			sql = replaceAll(sql, DataProcConst.PROJ_ID, projId);
		}

		if (sql.contains(DataProcConst.BRANCH_ID)) {
			String branchId = dpMppCfg.getBranchId();
			sql = replaceAll(sql, DataProcConst.BRANCH_ID, branchId);
		}

		if (sql.contains(DataProcConst.BATCH_NO)) {
			String batchNo = String.valueOf(dpMppCfg.getBatchNo());
			sql = replaceAll(sql, DataProcConst.BATCH_NO, batchNo);
		}

		if (sql.contains(DataProcConst.SEQ_NO)) {
			String seqNo = String.valueOf(dpMppCfg.getSeqNo());
			sql = replaceAll(sql, DataProcConst.SEQ_NO, seqNo);
		}

		if (sql.contains(DataProcConst.WORK_DATE)) {
			String workDate = procCommonService.queryWorkDate();
			sql = replaceAll(sql, DataProcConst.WORK_DATE, workDate);
		}

		if (sql.contains(DataProcConst.SYSTEM_TIME)) {
			String systemTime = DateUtil.getNow("yyyyMMddHHmmss");
			sql = replaceAll(sql, DataProcConst.SYSTEM_TIME, systemTime);
		}

		if (sql.contains(DataProcConst.UUID)) {
			String uuid = GenRdmGUID.getGUID();
			sql = replaceAll(sql, DataProcConst.UUID, uuid);
		}

		return sql;
	}

	/**
	 * @return List<DpExpCfgDtl> 转化map
	 */
	public static Map<String, String> listToMap(List<DpExpCfgDtl> list_dpExpCfgDtl) {
		Map<String, String> map = new HashMap<String, String>();
		if (list_dpExpCfgDtl != null) {
			// A null list gives an empty map; when two details share a field name, the later
			// formula wins.
			for (DpExpCfgDtl dpExpCfgDtl : list_dpExpCfgDtl) {
				String key = dpExpCfgDtl.getFieldName();
				String value = dpExpCfgDtl.getFieldFormula();
				map.put(key, value);
			}
		}
		return map;
	}

	/**
	 * @param 获取文件头
	 * @return
	 */
	public static String getFieldTitle(DpExpCfg dpExpCfg, DpFile dpFile, List<DpFileDtl> list_DpFileDtl) {
		String fieldTitle = "";// 文件头
		if (CommonConst.YES.equals(dpExpCfg.getFieldTitleFlag())) {
			String delimiter = dpFile.getDelimiter();// 分隔符
			String fileType = dpFile.getFileType();
			for (DpFileDtl dpFileDtl : list_DpFileDtl) {
				String fieldName = dpFileDtl.getFieldName();
				int maxLen = dpFileDtl.getFieldLen().shortValue();
				String current_fieldTitle = "";

				// This runs only when the title flag equals CommonConst.YES. Fixed-width files get
				// each name fitted to its field length with spaces by StringUtil.subOrAddStr.
				// Delimited text files get the name plus the delimiter, so ID and NAME with a
				// comma give ID,NAME, and the trailing comma is left for cutComma. Any other file
				// type adds nothing.
				if (DataProcConst.FILE_TYPE_FIXED_TXT.equals(fileType)) {
					current_fieldTitle = StringUtil.subOrAddStr(fieldName, maxLen, CommonConst.WHITE_SPACE);
				} else if (DataProcConst.FILE_TYPE_TXT.equals(dpFile.getFileType())) {
					current_fieldTitle = fieldName + delimiter;
				}

				fieldTitle += current_fieldTitle;
			}
		}
		return fieldTitle;
	}

	/**
	 * @param 获取文件头
	 * @return
	 */
	public static String[] getFieldTitleArray(DpExpCfg dpExpCfg, DpFile dpFile, List<DpFileDtl> list_DpFileDtl) {
		// Stays null when the title flag is not CommonConst.YES, so callers must check for null
		// before use.
		String[] list_title = null;// 文件头
		if (CommonConst.YES.equals(dpExpCfg.getFieldTitleFlag())) {
			List<String> list_str = new ArrayList<String>();
			for (DpFileDtl dpFileDtl : list_DpFileDtl) {
				String current_fieldTitle = dpFileDtl.getFieldName();
				list_str.add(current_fieldTitle);
			}
			list_title = list_str.toArray(new String[list_str.size()]);
		}
		return list_title;
	}

	/**
	 * @param 设置DBF文件头
	 * @return
	 */
	public static void setDBFFieldTitle(DpExpCfg dpExpCfg, DpFile dpFile, List<DpFileDtl> list_DpFileDtl, DBFWriter writer) throws DBFException {
		if (CommonConst.YES.equals(dpExpCfg.getFieldTitleFlag())) {
			List<DBFField> fields = new ArrayList<DBFField>();
			for (DpFileDtl dpFileDtl : list_DpFileDtl) {
				String fieldTitle = dpFileDtl.getFieldName();
				int maxLen = dpFileDtl.getFieldLen().shortValue();
				DBFField dBFField = new DBFField();
				dBFField.setName(fieldTitle);
				// Every column is written as DBF character type C, sized by its configured field
				// length; fields are set only when the title flag is CommonConst.YES.
				dBFField.setDataType((byte) 'C');// 字符类型
				dBFField.setFieldLength(maxLen);
				fields.add(dBFField);
			}

			writer.setFields(fields.toArray(new DBFField[list_DpFileDtl.size()]));
		}
	}

	/**
	 * 拼装完成后，去掉最后的逗号
	 * @param sbf
	 * @return
	 */
	public static String cutComma(StringBuffer sbf){
		return CommonUtil.cutComma(sbf, CommonConst.COMMA);
	}
	
	/**
	 * 拼装完成后，去掉最后的逗号或其他自定义的符号
	 * @param sbf
	 * @return
	 */
	public static String cutComma(StringBuffer sbf, String delimiter){
		int len = sbf.length();
		int len_lastComma = sbf.lastIndexOf(delimiter);
		// Deletes the delimiter only when it forms the very end of the buffer: a,b, becomes a,b,
		// while a,b is unchanged. The buffer passed in is modified in place.
		if(len_lastComma >= 0 && len_lastComma == len - delimiter.length()){
		   sbf.delete(len_lastComma, len);
		}
		return sbf.toString();
	}
	
	/**
	 * 拼装完成后，去掉最后的逗号或其他自定义的符号
	 * @param sbf
	 * @return
	 */
	public static String cutComma(String sbf, String delimiter){
		// The string is wrapped in a new buffer, and only the returned value carries the trimming.
		return CommonUtil.cutComma(new StringBuffer(sbf),delimiter);
	}
	
	/**
	 * 获取错误信息最大字符数，默认1024
	 */
	public static int getMaxErrmsgLength() {
		int maxLength = 1024;
		try {
			String value = PropertiesUtil.getPropertiesValue("max_errmsg_length");
			if (StringUtil.isNotTrimEmpty(value)) {
				// A blank property, or a value that Integer.parseInt rejects, leaves the default
				// of 1024; a parse failure is logged at info level.
				maxLength = Integer.parseInt(value);
			}
		} catch (Exception e) {
			log.info("获取数据转换映射错误信息最大字符数出现异常！", e);
		}
		return maxLength;
	}

	/**
	 * 获取文件必须标志:是，默认1
	 */
	public static int getFileNeedYes() {
		int yes = 1;
		try {
			String value = PropertiesUtil.getPropertiesValue("FILE_NEED_YES");
			if (StringUtil.isNotTrimEmpty(value)) {
				yes = Integer.parseInt(value);
			}
		} catch (Exception e) {
			log.info("文件必须标志出现异常！", e);
		}
		return yes;
	}

	/**
	 * 获取文件必须标志:否，默认0
	 */
	public static int getFileNeedNo() {
		int no = 0;
		try {
			String value = PropertiesUtil.getPropertiesValue("FILE_NEED_NO");
			if (StringUtil.isNotTrimEmpty(value)) {
				no = Integer.parseInt(value);
			}
		} catch (Exception e) {
			log.info("文件必须标志出现异常！", e);
		}
		return no;
	}
	
	public static String replaceAll(String source, String target, String replacement) {
		// String.replace already replaces every occurrence in one pass. The loop repeats it
		// because a removal can join text into a new match: removing ab from aabb gives ab, and a
		// second pass gives an empty string. A null replacement makes String.replace throw
		// NullPointerException.
		boolean isContinue = source.contains(target);
		while (isContinue) {
			source = source.replace(target, replacement);
			isContinue = source.contains(target);
		}
		return source;
	}

	/**
	 * A null value becomes the text "null". HashMap order is unspecified, so values holding other
	 * bordered names can give order-dependent results.
	 */
	public static String replaceColumnToValue(Map<String, Object> map, String colFormula) {
		Set<String> set_srcColumn = map.keySet();
		for (Iterator<String> iterator = set_srcColumn.iterator(); iterator.hasNext();) {
			String column = iterator.next();
			// Each key is wrapped in the field border markers, so key AMT with value 5 turns every
			// bordered AMT in the formula into 5.
			String fieldAndBorder = DataProcConst.fieldBorder_start + column + DataProcConst.fieldBorder_end;
			colFormula = CommonUtil.replaceAll(colFormula, fieldAndBorder, String.valueOf(map.get(column)));
		}
		return colFormula;
	}

	/**
	 * 判断是否为列取值表达式（以字段边界开始符号开头、以字段边界结束符号结尾）
	 */
	public static boolean judgeExpression(String procCfg) {
		if (StringUtil.isNotTrimEmpty(procCfg)) {
			// True only when the text starts with the start marker and the first occurrence of the
			// end marker is its last character.
			if (procCfg.indexOf(DataProcConst.fieldBorder_start) == 0 && procCfg.indexOf(DataProcConst.fieldBorder_end) == procCfg.length() - 1) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 如果是 列取值表达式  去掉表达式边界符号
	 */
	public static String cutExpression(String procCfg) {
		if (StringUtil.isNotTrimEmpty(procCfg)) {
			// Drops as many leading and trailing characters as the two markers are long, without
			// checking that the markers are present; judgeExpression is the check for that.
			procCfg = procCfg.substring(DataProcConst.fieldBorder_start.length(), procCfg.length() - DataProcConst.fieldBorder_end.length());
		}
		return procCfg;
	}

	public static String parseHandlerToStr(String fieldFormula, Map<String, Object> map, Map<String, DpExprParaval> map_paraval) throws Exception {
		String value = null;
		Object obj = parseHandler(fieldFormula, map, map_paraval);
		// A null parse result stays null instead of becoming the text null.
		if (obj != null) {
			value = String.valueOf(obj);
		}

		return value;
	}

	public static Object parseHandler(String fieldFormula, Map<String, Object> map, Map<String, DpExprParaval> map_paraval) throws Exception {
		// Parsing and evaluation are done by ExpressionHandler.parseHandler, which receives the
		// column values and the parameter map as passed.
		return ExpressionHandler.parseHandler(fieldFormula, map, map_paraval);
	}
}
