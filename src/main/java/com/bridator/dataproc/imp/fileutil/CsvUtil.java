/*
 * Imports one CSV file into the configured table, using opencsv with the configured encoding. The
 * file is read twice: once to count records, so trailing rows can be skipped, and once to convert
 * rows through ImpHelper and commit them in batches through ProcCommonService. Failures are not
 * thrown. Instead they set errMsg and isReadRight, so a caller runs readFile and then checks
 * isReadRight and getErrMsg.
 */
package com.bridator.dataproc.imp.fileutil;

import au.com.bytecode.opencsv.CSVReader;

import com.bridator.dataproc.common.constants.ImpFileConfig;
import com.bridator.dataproc.common.util.AppCtxUtil;
import com.bridator.dataproc.common.util.LogUtil;
import com.bridator.dataproc.imp.ImpHelper;
import com.bridator.dataproc.service.ProcCommonService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析文件的工具类
 */
public class CsvUtil {
	private static final LogUtil log = new LogUtil(CsvUtil.class);
	private ImpFileConfig impFileConfig;
	/**
	 * Reusable buffer of row parameters. It is cleared after each batch commit.
	 */
	private List<Object[]> insertSqlArray = new ArrayList<Object[]>();
	private File file;
	private boolean isReadRight = true; // 当前文件读取状态
	private String errMsg = ""; // 错误消息

	int row_no = 0; // 当前操作行数
	int total_count = 0; // 文件总行数
	/**
	 * Increases only after a batch commit returns, by that batch's size.
	 */
	int actual_row_count = 0; // 实际完成行数
	int failed_count = 0; // 处理失败行数

	private ProcCommonService procCommonService;


	public CsvUtil(ImpFileConfig fc) {
		procCommonService = (ProcCommonService) AppCtxUtil.getCtx().getBean("procCommonService");
		this.impFileConfig = fc;
	}

	/**
	 * Counts records from the file at the path built in isFileExist, then walks them with row_no
	 * numbered from 1.
	 */
	public void readFile() {

		// 如果文件不存在
		if (!isFileExist()) {
			return;
		}

		String[] line = null;
		InputStream inputStream = null;
		BufferedReader bufferReader = null;
		CSVReader csvReader = null;

		try {
			inputStream = new FileInputStream(file);
			bufferReader = new BufferedReader(
					new InputStreamReader(inputStream, impFileConfig.getDpFile().getFileEncoding()));
			csvReader = new CSVReader(bufferReader);

			// The total must be known before the loop so that trailer rows can be detected.
			// Example: 10 records with 1 head and 2 tail ignored means records 2 through 8 are
			// imported.
			total_count = getTotalLines(); // 获取文件总行数

			int row_count = 0; // 单次提交计数器
			Long commit_count = impFileConfig.getDpFile().getCommitCount();

			String sql = ImpHelper.genInsertSql(impFileConfig);
			while ((line = csvReader.readNext()) != null) {
				row_no++;
				/****
				 * 过滤:首部忽略行数,尾部忽略行数
				 ****/
				// 如果当前行数<=首部忽略行数跳过处理
				if (row_no <= impFileConfig.getDpFile().getSrowIgnrNum()) {
					continue;
				}

				// 如果当前行数>(总行数-末部忽略行数)跳过处理
				if (row_no > total_count - impFileConfig.getDpFile().getErowIgnrNum()) {
					continue;
				}

				// 单次提交样本量为0时,不进行批量提交处理
				if (commit_count == 0) {
					
					insertSqlArray.add(ImpHelper.genSqlParams(line, impFileConfig));
					
					row_count++;
					
					continue;
				}

				// Example: with a commit count of 500, a batch is committed each time 500 rows are
				// buffered, and the remainder is committed after the loop.
				if (row_count < commit_count) {

					insertSqlArray.add(ImpHelper.genSqlParams(line, impFileConfig));
					
					row_count++;
				}

				if (row_count == commit_count) {
					procCommonService.batchCommitSql(sql, insertSqlArray);
					row_count = 0;
					actual_row_count = actual_row_count + insertSqlArray.size();
					insertSqlArray.clear();
				}

			} // end while

			// 处理剩余数据
			if (insertSqlArray.size() > 0) {
				procCommonService.batchCommitSql(sql, insertSqlArray);
				row_count = 0;
				actual_row_count = actual_row_count + insertSqlArray.size();
				insertSqlArray.clear();
			}

		} catch (Exception e) {
			setErrMsg("解析文件出错,出错行数" + String.valueOf(row_no) + ",出错信息:" + e.getMessage());
			setReadRight(false);
			log.error(e.getMessage());
			return;
		} finally {
			try {
				// 打开失败时部分读取器可能为null
				if (inputStream != null)
					inputStream.close();
				if (bufferReader != null)
					bufferReader.close();
				if (csvReader != null)
					csvReader.close();
			} catch (Exception e) {
				setErrMsg("解析文件出错,出错行数" + String.valueOf(row_no) + ",出错信息:" + e.getMessage());
				setReadRight(false);
				log.error(getErrMsg());
			}
		}

	}
	

	/**
	 * 判断文件是否存在
	 */
	private boolean isFileExist() {
		// The path is a plain concatenation, so FilePath must end with a separator; for example
		// "/data/in/" + "a.csv". This also sets the file field that both readers use, so it must
		// run before them.
		String filePath = impFileConfig.getDpImpCfg().getFilePath() + impFileConfig.getDpImpCfg().getFileName();
		file = new File(filePath);
		if (file.isFile() && file.exists()) {
			return true;
		} else {
			setErrMsg("找不到指定的文件:" + filePath);
			setReadRight(false);
			log.error(getErrMsg());
			return false;
		}
	}

	/**
	 * 获取总行数
	 */
	private int getTotalLines() {
		// A local count that shadows the field; readFile stores the returned value. After an
		// IOException, the count reached so far is returned with the failure flag set, and
		// readFile still continues.
		int total_count = 0;

		InputStream inputStream = null;
		BufferedReader bufferReader = null;
		CSVReader csvReader = null;

		try {
			inputStream = new FileInputStream(file);
			bufferReader = new BufferedReader(
					new InputStreamReader(inputStream, impFileConfig.getDpFile().getFileEncoding()));
			
			csvReader = new CSVReader(bufferReader);

			while ((csvReader.readNext()) != null) {
				total_count++;
			}

		} catch (IOException e) {
			setErrMsg("获取文件总行数出错,出错原因:" + e.getMessage());
			setReadRight(false);
			log.error(getErrMsg());
		} finally {
			try {
				inputStream.close();
				bufferReader.close();
			} catch (IOException e) {
				setErrMsg("获取文件总行数出错,出错原因:" + e.getMessage());
				setReadRight(false);
				log.error(getErrMsg());
			}
		}

		return total_count;
	}

	public boolean isReadRight() {
		return isReadRight;
	}

	public void setReadRight(boolean isReadRight) {
		this.isReadRight = isReadRight;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public int getTotal_count() {
		return total_count;
	}

	public void setTotal_count(int total_count) {
		this.total_count = total_count;
	}


	public int getFailed_count() {
		return failed_count;
	}

	public void setFailed_count(int failed_count) {
		this.failed_count = failed_count;
	}

}
