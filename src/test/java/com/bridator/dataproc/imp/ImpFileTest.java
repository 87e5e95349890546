/*
 * Checks the import step end to end: each test configures DP_IMP_CFG and DP_FILE through impCfg,
 * writes an input file into the temporary folder, runs ImpFile for task T023 step S001 and reads
 * txttest back. File fields F_ID, F_NAME and F_AMT are listed in order in DP_FILE_DTL and mapped
 * to txttest columns by DP_IMP_CFG_DTL. A mapping may name a token such as @WORK_DATE@ or
 * @SHEET_NAME@, or a cell such as CELL(1,1), instead of a file field. FILE_TYPE picks the reader:
 * 1 fixed width, 2 delimited, 3 CSV, 4 Excel. Skipped edge rows, batch commits and failures are
 * checked through row counts and messages on stderr.
 */
package com.bridator.dataproc.imp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import cn.com.bridator.jsynframe.batch.batch.BatchParameters;

import com.bridator.dataproc.DbTestSupport;

/**
 * 导入：经 ImpFile 按 DP_FILE.FILE_TYPE 读取文件并写入 txttest
 */
public class ImpFileTest extends DbTestSupport {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void config() {
		row("BAT_CTL", "BAT_DATE", "20240131");
		// Task T023 and step S001 match runImpFile; MAP_TYPE 1 leads to import config I1.
		row("DP_BAT_MPP", "BAT_TASK_ID,BAT_STEP_ID,MAP_TYPE,DP_CFG_ID", "T023", "S001", "1", "I1");
		row("DP_TABLE", "TABLE_ID,TABLE_NAME", "T1", "txttest");
		String cols = "TABLE_ID,COL_ID,COL_NAME,COL_TYPE";
		row("DP_TABLE_DTL", cols, "T1", 1, "ID", "VARCHAR");
		row("DP_TABLE_DTL", cols, "T1", 2, "NAME", "VARCHAR");
		// AMT is the NUMBER column; the tests show its text parsed as a number, with 1,234,567.89
		// becoming 1234567.89 and an empty value becoming 0.
		row("DP_TABLE_DTL", cols, "T1", 3, "AMT", "NUMBER");
		row("DP_TABLE_DTL", cols, "T1", 4, "WORK_DATE", "VARCHAR");
		// Tokens that a mapping may name in place of a file field.
		row("DP_MAP_DICT", "GROUP_CODE,IN_VAL", "0001", "@WORK_DATE@");
		row("DP_MAP_DICT", "GROUP_CODE,IN_VAL", "0001", "@SHEET_NAME@");
		// File field names in file order; the mappings refer to them by these names.
		row("DP_FILE_DTL", "FILE_ID,FIELD_SEQ_NO,FIELD_NAME", "FI", 1, "F_ID");
		row("DP_FILE_DTL", "FILE_ID,FIELD_SEQ_NO,FIELD_NAME", "FI", 2, "F_NAME");
		row("DP_FILE_DTL", "FILE_ID,FIELD_SEQ_NO,FIELD_NAME", "FI", 3, "F_AMT");
	}

	/** 导入配置：文件在临时目录，字段 F_ID、F_NAME、F_AMT 及工作日期写入 txttest */
	private void impCfg(String fileName, String fileType, String nameField, String workDateField) {
		// FILE_PATH ends in / because the file name is appended to it directly, as the
		// missing-file message checked below shows.
		row("DP_IMP_CFG", "IMP_ID,TABLE_NAME,FILE_NAME,FILE_PATH,PROJ_ID", "I1", "txttest", fileName, tmp.getRoot().getPath() + "/", "P01");
		String cols = "IMP_DTL_ID,IMP_ID,FIELD_NAME,COL_NAME";
		row("DP_IMP_CFG_DTL", cols, "D1", "I1", "F_ID", "ID");
		// nameField and workDateField let a test map NAME and WORK_DATE to a file field, a token
		// or CELL(r,c).
		row("DP_IMP_CFG_DTL", cols, "D2", "I1", nameField, "NAME");
		row("DP_IMP_CFG_DTL", cols, "D3", "I1", "F_AMT", "AMT");
		row("DP_IMP_CFG_DTL", cols, "D4", "I1", workDateField, "WORK_DATE");
		// The file name is stored in both DP_IMP_CFG and DP_FILE, and the tests that change it
		// update both.
		row("DP_FILE", "FILE_ID,FILE_NAME,IO_FLAG,FILE_TYPE,FILE_ENCODING,DELIMITER", "FI", fileName, 1, fileType, "GBK", "|");
	}

	private void write(String fileName, String encoding, String... lines) throws Exception {
		// Files.write puts a line separator after every line, including the last.
		Files.write(new File(tmp.getRoot(), fileName).toPath(), Arrays.asList(lines), Charset.forName(encoding));
	}

	/** 与 ExpFile、MppTable 的 main 相同：先启动上下文，再建步骤并执行 */
	private static boolean runImpFile() throws Exception {
		return new ImpFile(new BatchParameters("", 0L, "T023", "S001", 0L, "20240131", "")).execute();
	}

	private static List<Map<String, Object>> txttest() {
		// Ordering by ID and then NAME makes the row indexes stable.
		return jdbc.queryForList("select ID, NAME, AMT, WORK_DATE from txttest order by ID, NAME");
	}

	private static void assertRow(Map<String, Object> row, String id, String name, String amt, String workDate) {
		assertEquals(id, row.get("ID"));
		assertEquals(name, row.get("NAME"));
		// Compares by value, so 12.5 and 12.50 in a NUMERIC column match regardless of scale.
		assertEquals(0, new BigDecimal(amt).compareTo((BigDecimal) row.get("AMT")));
		assertEquals(workDate, row.get("WORK_DATE"));
	}

	@Test
	public void delimitedTextSkipsEdgeRowsAndCommitsInBatches() throws Exception {
		impCfg("in.txt", "2", "F_NAME", "@WORK_DATE@");
		// COMMIT_COUNT 2 commits every two rows; SROW_IGNR_NUM and EROW_IGNR_NUM drop the first
		// and last lines, here the header and the TOTAL line.
		jdbc.update("update DP_FILE set COMMIT_COUNT = 2, SROW_IGNR_NUM = 1, EROW_IGNR_NUM = 1");
		// Seven lines minus the two skipped leave five rows; 1,234,567.89 must lose its
		// separators, and the empty amount after 2|b| becomes 0.
		write("in.txt", "GBK", "ID|NAME|AMT", "1|张三|1,234,567.89", "2|b|", "3|c|7", "4|d|8", "5|e|9", "TOTAL|5|");
		assertTrue(runImpFile());
		List<Map<String, Object>> rows = txttest();
		assertEquals(5, rows.size());
		assertRow(rows.get(0), "1", "张三", "1234567.89", "20240131");
		assertRow(rows.get(1), "2", "b", "0", "20240131");
		assertRow(rows.get(4), "5", "e", "9", "20240131");
	}

	@Test
	public void fixedWidthTextCutsFieldsByConfiguredLengths() throws Exception {
		impCfg("in.dat", "1", "F_NAME", "@WORK_DATE@");
		// The widths 3, 6 and 6 count characters: 张三 plus four spaces fills six, although UTF-8
		// needs six bytes for 张三 alone.
		jdbc.update("update DP_FILE set FIXED_LEN_CFG = '3,6,6', FILE_ENCODING = 'UTF-8'");
		// Each cut piece is trimmed, so 12.5 followed by two spaces reads as 12.5.
		write("in.dat", "UTF-8", "1  张三    12.5  ", "22 bb    3     ");
		assertTrue(runImpFile());
		List<Map<String, Object>> rows = txttest();
		assertEquals(2, rows.size());
		assertRow(rows.get(0), "1", "张三", "12.5", "20240131");
		assertRow(rows.get(1), "22", "bb", "3", "20240131");
	}

	@Test
	public void csvReadsQuotedFields() throws Exception {
		impCfg("in.csv", "3", "F_NAME", "@WORK_DATE@");
		jdbc.update("update DP_FILE set SROW_IGNR_NUM = 1");
		// The header line is skipped; a comma inside quotes stays in the field, and a doubled
		// quote becomes one quote.
		write("in.csv", "GBK", "\"ID\",\"NAME\",\"AMT\"", "\"1\",\"a, b\",\"2.5\"", "2,\"c\"\"d\",3");
		assertTrue(runImpFile());
		List<Map<String, Object>> rows = txttest();
		assertEquals(2, rows.size());
		assertRow(rows.get(0), "1", "a, b", "2.5", "20240131");
		assertRow(rows.get(1), "2", "c\"d", "3", "20240131");
	}

	/** 第2页 DATA：A1 为日期，B..D 列为数据，首行标题、末行合计 */
	private void workbook(Workbook wb, String fileName) throws Exception {
		// An extra first sheet makes SHEET_NO 2 select DATA, so sheet numbers count from 1.
		wb.createSheet("other");
		Sheet sheet = wb.createSheet("DATA");
		// Amounts are numeric cells and IDs text cells; null leaves the cell absent, as in column
		// A below the date.
		Object[][] cells = { { "20240229", "ID", "NAME", "AMT" }, { null, "1", "x", 12.5 }, { null, "2", "y", 3d }, { null, "合计", null, 15.5 } };
		for (int r = 0; r < cells.length; r++) {
			Row row = sheet.createRow(r);
			for (int c = 0; c < cells[r].length; c++) {
				if (cells[r][c] instanceof String) {
					row.createCell(c).setCellValue((String) cells[r][c]);
				} else if (cells[r][c] != null) {
					// Unboxed to the double overload, which makes a numeric cell.
					row.createCell(c).setCellValue((Double) cells[r][c]);
				}
			}
		}
		try (OutputStream out = new FileOutputStream(new File(tmp.getRoot(), fileName))) {
			wb.write(out);
		}
	}

	@Test
	public void excelReadsConfiguredSheetColumnsCellAndSheetName() throws Exception {
		impCfg("in.xlsx", "4", "@SHEET_NAME@", "CELL(1,1)");
		// Columns 2 to 4 are B to D, leaving out the date in A; the first and last rows, the
		// header and 合计, are skipped.
		jdbc.update("update DP_FILE set SHEET_NO = 2, START_COLUMN = 2, END_COLUMN = 4, SROW_IGNR_NUM = 1, EROW_IGNR_NUM = 1");
		workbook(new XSSFWorkbook(), "in.xlsx");
		// Counts this process's open file descriptors through Linux /proc; a handle left open on
		// the workbook would raise the count after the run.
		int openFiles = new File("/proc/self/fd").list().length;
		assertTrue(runImpFile());
		// 读完即关闭工作簿，不留打开的文件
		assertEquals(openFiles, new File("/proc/self/fd").list().length);
		List<Map<String, Object>> rows = txttest();
		assertEquals(2, rows.size());
		// NAME holds the sheet name and WORK_DATE the A1 text 20240229, not the batch date.
		assertRow(rows.get(0), "1", "DATA", "12.5", "20240229");
		assertRow(rows.get(1), "2", "DATA", "3", "20240229");

		// .xls 由 HSSF 读取
		jdbc.update("truncate txttest");
		// Both copies of the name change, so the run reads in.xls.
		jdbc.update("update DP_FILE set FILE_NAME = 'in.xls'");
		jdbc.update("update DP_IMP_CFG set FILE_NAME = 'in.xls'");
		workbook(new HSSFWorkbook(), "in.xls");
		assertTrue(runImpFile());
		assertEquals(2, txttest().size());
		assertRow(txttest().get(1), "2", "DATA", "3", "20240229");
	}

	@Test
	public void missingFileOrBadRowGivesFalseWithItsMessage() throws Exception {
		impCfg("in.txt", "2", "F_NAME", "@WORK_DATE@");
		jdbc.update("update DP_FILE set COMMIT_COUNT = 2");
		PrintStream err = System.err;
		ByteArrayOutputStream captured = new ByteArrayOutputStream();
		// The failure messages are printed to System.err, so it is captured here and restored in
		// finally for later tests.
		System.setErr(new PrintStream(captured, true, "UTF-8"));
		try {
			// First run: in.txt does not exist yet.
			assertFalse(runImpFile());
			// 已提交的批次保留，出错所在批次不写入
			write("in.txt", "GBK", "1|a|1", "2|b|2", "3|c|x", "4|d|4");
			assertFalse(runImpFile());
		} finally {
			System.setErr(err);
		}
		String log = captured.toString("UTF-8");
		assertTrue(log, log.contains("找不到指定的文件:" + tmp.getRoot().getPath() + "/in.txt"));
		// The reported line is 3, counted from 1.
		assertTrue(log, log.contains("解析文件出错,出错行数3"));
		assertEquals(2, txttest().size());
	}
}
