/*
 * Batch step that imports one file into a target table. execute() loads the import configuration
 * for the task and step IDs captured at construction, then chooses a reader by file type: Excel,
 * CSV, or delimited and fixed-length text. Each reader's readFile() must run before its status and
 * error message are read. A missing configuration, an unsupported type, a read failure or any
 * exception all produce false, with the cause logged.
 */
package com.bridator.dataproc.imp;

import cn.com.bridator.jsynframe.batch.batch.BatchParameters;
import cn.com.bridator.jsynframe.batch.batch.BatchServerBase;
import cn.com.bridator.jsynframe.util.ExceptionBase;

import com.bridator.dataproc.common.constants.DataProcConst;
import com.bridator.dataproc.common.constants.ImpFileConfig;
import com.bridator.dataproc.common.util.LogUtil;
import com.bridator.dataproc.common.util.SpringUtil;
import com.bridator.dataproc.imp.fileutil.CsvUtil;
import com.bridator.dataproc.imp.fileutil.ExcelUtil;
import com.bridator.dataproc.imp.fileutil.TxtUtil;

/**
 * @功能 文件导入
 * 入口，按导入配置读取文件并批量写入目标表
 */
public class ImpFile extends BatchServerBase {
	//日志
	private static final LogUtil log = new LogUtil(ImpFile.class);
	//任务ID
	private String taskId;
	//步骤ID
	private String stepId;

	public ImpFile(BatchParameters batchParameters) throws ExceptionBase {
		super(batchParameters);

		taskId = batchParameters.getTaskId();
		stepId = batchParameters.getStepId();
	}

	@Override
	protected boolean execute() throws ExceptionBase {
		try {
			// A null configuration means nothing matched the task and step. It is reported as a
			// failure, not thrown.
			ImpFileConfig impFileConfig = ImpHelper.initImpFileConfig(taskId, stepId);
			if (impFileConfig == null) {
				log.info("没有查询到对应的导入配置！taskId:" + taskId + " stepId:" + stepId);
				return false;
			}
			// 按文件类型选择读取类
			String fileType = impFileConfig.getDpFile().getFileType();
			boolean isReadRight;
			String errMsg;
			if (DataProcConst.FILE_TYPE_EXCEL.equals(fileType)) {
				ExcelUtil excelUtil = new ExcelUtil(impFileConfig);
				excelUtil.readFile();
				isReadRight = excelUtil.isReadRight();
				errMsg = excelUtil.getErrMsg();
			} else if (DataProcConst.FILE_TYPE_CSV.equals(fileType)) {
				CsvUtil csvUtil = new CsvUtil(impFileConfig);
				csvUtil.readFile();
				isReadRight = csvUtil.isReadRight();
				errMsg = csvUtil.getErrMsg();
			} else if (DataProcConst.FILE_TYPE_TXT.equals(fileType) || DataProcConst.FILE_TYPE_FIXED_TXT.equals(fileType)) {
				TxtUtil txtUtil = new TxtUtil(impFileConfig);
				txtUtil.readFile();
				isReadRight = txtUtil.isReadRight();
				errMsg = txtUtil.getErrMsg();
			} else {
				log.error("暂不支持的文件类型！fileType:" + fileType);
				return false;
			}
			// Only failures are logged here, using the message the reader collected.
			if (!isReadRight) {
				log.error(errMsg);
			}
			return isReadRight;
		} catch (Exception e) {
			log.error("文件导入出现未知异常！", e);
			return false;
		}
	}

	public static void main(String[] args) throws Exception {
		//先初始化Spring上下文，再执行文件导入
		SpringUtil.getBean("procCommonService");
		// Hard-coded parameters for a manual run from the command line.
		BatchParameters batchParameters = new BatchParameters("", 0L, "T023", "S001", 0L, "20131211", "");
		ImpFile imp = new ImpFile(batchParameters);
		// The boolean result is discarded, so a failed run shows only in the log.
		imp.execute();
	}
}
