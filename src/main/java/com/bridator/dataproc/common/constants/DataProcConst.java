/*
 * Configuration codes for the data processing jobs, nearly all read from properties by key when
 * the class is first loaded: file types, processing types, duplicate and error handling modes,
 * flag values, placeholder tokens and Excel settings. FILE_NEED_YES and FILE_NEED_NO come from
 * CommonUtil instead, which falls back to 1 and 0 when the property is blank or not a number. That
 * call initializes CommonUtil, so this class can only load once AppCtxUtil holds the Spring
 * context. Code compares configuration values against these with equals, so changing a property
 * value changes which branch is taken.
 */
package com.bridator.dataproc.common.constants;

import com.bridator.dataproc.common.util.CommonUtil;
import com.bridator.dataproc.common.util.PropertiesUtil;

/**
 * 公用常量类
 */
public class DataProcConst {

	//文件类型:定长文本文件
	public static final String FILE_TYPE_FIXED_TXT = PropertiesUtil.getPropertiesValue("FILE_TYPE_FIXED_TXT");
	//文件类型:文本文件
	public static final String FILE_TYPE_TXT = PropertiesUtil.getPropertiesValue("FILE_TYPE_TXT");
	//文件类型:csv
	public static final String FILE_TYPE_CSV = PropertiesUtil.getPropertiesValue("FILE_TYPE_CSV");
	//文件类型:excel
	public static final String FILE_TYPE_EXCEL = PropertiesUtil.getPropertiesValue("FILE_TYPE_EXCEL");
	//文件类型:dbf
	public static final String FILE_TYPE_DBF = PropertiesUtil.getPropertiesValue("FILE_TYPE_DBF");
	//文件类型:xml
	public static final String FILE_TYPE_XML = PropertiesUtil.getPropertiesValue("FILE_TYPE_XML");
	//文件是否为必须文件，是
	public static final int FILE_NEED_YES = CommonUtil.getFileNeedYes();
	//文件是否为必须文件，否
	public static final int FILE_NEED_NO = CommonUtil.getFileNeedNo();
	//处理类型为存储过程
	public static final String PROC_TYPE_SP = PropertiesUtil.getPropertiesValue("PROC_TYPE_SP");
	//处理类型为sql
	public static final String PROC_TYPE_SQL = PropertiesUtil.getPropertiesValue("PROC_TYPE_SQL");
	//处理类型为配置文件
	public static final String PROC_TYPE_CFG = PropertiesUtil.getPropertiesValue("PROC_TYPE_CFG");
	//处理类型为java类
	public static final String PROC_TYPE_CLASS = PropertiesUtil.getPropertiesValue("PROC_TYPE_CLASS");
	//重复数据处理类型为忽略处理
	public static final String DUP_PROC_TYPE_IGNORE = PropertiesUtil.getPropertiesValue("DUP_PROC_TYPE_IGNORE");
	//重复数据处理类型为自动覆盖
	public static final String DUP_PROC_TYPE_AUTO = PropertiesUtil.getPropertiesValue("DUP_PROC_TYPE_AUTO");
	//错误数据处理类型为强制导入
	public static final String ERR_PROC_TYPE_FORCE = PropertiesUtil.getPropertiesValue("ERR_PROC_TYPE_FORCE");
	//错误数据处理类型为延迟导入
	public static final String ERR_PROC_TYPE_DELAY = PropertiesUtil.getPropertiesValue("ERR_PROC_TYPE_DELAY");
	
	//唯一键标识:是
	public static final String UK_FLAG_YES = PropertiesUtil.getPropertiesValue("UK_FLAG_YES");
	//唯一键标识:否
	public static final String UK_FLAG_NO = PropertiesUtil.getPropertiesValue("UK_FLAG_NO");
	//字段头标识
	public static final String FIELD_TITLE_YES = PropertiesUtil.getPropertiesValue("FIELD_TITLE_YES");//是
	/**
	 * CommonUtil's header helpers test the export title flag against CommonConst.YES, not against
	 * these two values.
	 */
	public static final String FIELD_TITLE_NO = PropertiesUtil.getPropertiesValue("FIELD_TITLE_NO");//否
	//分隔符
	public static final String FILE_SEPARATOR = PropertiesUtil.getPropertiesValue("FILE_SEPARATOR");

	//MPP类型:导入
	public static final String MPP_TYPE_IMP = PropertiesUtil.getPropertiesValue("MPP_TYPE_IMP");
	//MPP类型:中间
	public static final String MPP_TYPE_MPP = PropertiesUtil.getPropertiesValue("MPP_TYPE_MPP");
	//MPP类型:导出
	public static final String MPP_TYPE_EXP = PropertiesUtil.getPropertiesValue("MPP_TYPE_EXP");
	//导入导出标志:导入
	public static final String IO_FLAG_IMP = PropertiesUtil.getPropertiesValue("IO_FLAG_IMP");
	//导入导出标志:导出
	public static final String IO_FLAG_EXP = PropertiesUtil.getPropertiesValue("IO_FLAG_EXP");
	//导入结果为真
	public static final String IMP_RESULT_TRUE = PropertiesUtil.getPropertiesValue("IMP_RESULT_TRUE");
	//导入结果为假
	public static final String IMP_RESULT_FALSE = PropertiesUtil.getPropertiesValue("IMP_RESULT_FALSE");
	
	//字段边界开始符号
	public static final String fieldBorder_start = PropertiesUtil.getPropertiesValue("fieldBorder_start");
	//字段边界结束符号
	public static final String fieldBorder_end = PropertiesUtil.getPropertiesValue("fieldBorder_end");

	

	/**
	 * Placeholder tokens: CommonUtil.fileExpressionHandle and sqlExpressionHandle look for each
	 * token in a file path, file name or SQL text and replace every occurrence, in the order
	 * listed here, with the project, branch, batch and sequence values from the configuration
	 * record.
	 */
	public static final String PROJ_ID = PropertiesUtil.getPropertiesValue("PROJ_ID");//项目编号
	public static final String BRANCH_ID = PropertiesUtil.getPropertiesValue("BRANCH_ID");//机构号
	public static final String BATCH_NO = PropertiesUtil.getPropertiesValue("BATCH_NO");//批次号
	public static final String SEQ_NO = PropertiesUtil.getPropertiesValue("SEQ_NO");//顺序号
	/**
	 * Replaced by the work date from ProcCommonService.queryWorkDate, queried once for each string
	 * that contains the token.
	 */
	public static final String WORK_DATE = PropertiesUtil.getPropertiesValue("WORK_DATE");//工作日期
	/**
	 * Replaced by the current time in yyyyMMddHHmmss form, fourteen digits.
	 */
	public static final String SYSTEM_TIME = PropertiesUtil.getPropertiesValue("SYSTEM_TIME");//系统时间
	/**
	 * Replaced by a fresh value from GenRdmGUID.getGUID, so two calls on the same text give
	 * different results.
	 */
	public static final String UUID = PropertiesUtil.getPropertiesValue("UUID");//UUID生成表达式
	
	//excel数据配置描述
	public static final String EXCEL_SHEET_NAME = PropertiesUtil.getPropertiesValue("EXCEL_SHEET_NAME");//excel页名
	public static final String EXCEL_CELL_PATTERN = PropertiesUtil.getPropertiesValue("EXCEL_CELL_PATTERN");//excel格定位模式

	public static final String DP_EXPR_CLASS_NAME = PropertiesUtil.getPropertiesValue("DP_EXPR_CLASS_NAME");//表达式处理接口类

}
