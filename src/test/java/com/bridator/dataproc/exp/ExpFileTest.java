/*
 * Checks the export step end to end against a database seeded in config: each test adjusts the
 * DP_FILE, DP_EXP_CFG or parameter rows, runs ExpFile for task 00001 step 00003, and reads the
 * written file back with a reader for that format, sometimes with the DP_EXP_LOG row as well. The
 * setup has three txttest rows, but filter parameter P9 keeps only those with amt above zero, so
 * every successful export holds rows 1 and 2 in id order. Field values come from the
 * DP_EXPR_PARAVAL entries P1 to P3, which name source columns, and the file layout comes from
 * DP_FILE_DTL. In these tests FILE_TYPE picks the format: 1 fixed width, 2 delimited, 3 CSV, 4
 * Excel, 5 DBF and 6 XML.
 */
package com.bridator.dataproc.exp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

import au.com.bytecode.opencsv.CSVReader;
import cn.com.bridator.jsynframe.batch.batch.BatchParameters;

import com.bridator.dataproc.DbTestSupport;
import com.linuxense.javadbf.DBFReader;

/**
 * 导出：经 ExpFile 按 DP_FILE.FILE_TYPE 写出各类文件，并写 DP_EXP_LOG
 */
public class ExpFileTest extends DbTestSupport {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Before
	public void config() {
		// Work date 20240131; it fills @WORK_DATE@ in FILE_NAME, giving the out_20240131.dat that
		// outFile expects.
		row("BAT_CTL", "BAT_DATE", "20240131");
		// Links task 00001 and step 00003, the ids runExpFile passes, to export config E1 with
		// MAP_TYPE 3; the last test shows that changing MAP_TYPE makes the run fail.
		row("DP_BAT_MPP", "BAT_TASK_ID,BAT_STEP_ID,MAP_TYPE,DP_CFG_ID", "00001", "00003", "3", "E1");
		// Table and column definitions for txttest; deleting the DP_TABLE rows stops the export
		// with a missing-definition message.
		row("DP_TABLE", "TABLE_ID,TABLE_NAME", "T1", "txttest");
		row("DP_TABLE_DTL", "TABLE_ID,COL_ID,COL_NAME", "T1", 1, "id");
		row("DP_TABLE_DTL", "TABLE_ID,COL_ID,COL_NAME", "T1", 2, "name");
		row("DP_TABLE_DTL", "TABLE_ID,COL_ID,COL_NAME", "T1", 3, "amt");
		// Three source rows: the Chinese name checks the encoding, b&<c> passes unchanged through
		// the text formats and must be escaped in XML, and the zero amount is dropped by the
		// filter.
		row("txttest", "ID,NAME,AMT", "1", "张三", 12.5);
		row("txttest", "ID,NAME,AMT", "2", "b&<c>", 3);
		row("txttest", "ID,NAME,AMT", "3", "zero", 0);
		// FIELD_TITLE_FLAG 1 adds a header line of field names after the FILE_TITLE line;
		// TABLE_FILTER names parameter P9 rather than holding SQL, and PROJ_ID P01 is what
		// @PROJ_ID@ becomes in the XML test.
		row("DP_EXP_CFG", "EXP_ID,FILE_ID,TABLE_NAME,TABLE_FILTER,FILE_PATH,FILE_NAME,FILE_TITLE,FIELD_TITLE_FLAG,PROJ_ID,BRANCH_ID,BATCH_NO,SEQ_NO",
				"E1", "F1", "txttest", "P9", tmp.getRoot().getPath(), "out_@WORK_DATE@.dat", "标题", "1", "P01", "B01", 7, 2);
		// PARAM_TYPE 2 entries name a source column.
		paraval("P1", "2", "id");
		paraval("P2", "2", "name");
		paraval("P3", "2", "amt");
		// PARAM_TYPE 1 is literal text, here the where clause and ordering used as the export
		// filter.
		paraval("P9", "1", "amt > 0 order by id");
		// Each output field takes its value from the parameter named here; a file field with no
		// row here is written empty.
		row("DP_EXP_CFG_DTL", "EXP_ID,FIELD_NAME,FIELD_FORMULA", "E1", "ID", "P1");
		row("DP_EXP_CFG_DTL", "EXP_ID,FIELD_NAME,FIELD_FORMULA", "E1", "NAME", "P2");
		row("DP_EXP_CFG_DTL", "EXP_ID,FIELD_NAME,FIELD_FORMULA", "E1", "AMT", "P3");
		// FILE_TYPE 1 is fixed width until a test calls fileType; the | delimiter shows up only in
		// the delimited output.
		row("DP_FILE", "FILE_ID,IO_FLAG,FILE_TYPE,FILE_ENCODING,DELIMITER", "F1", 2, "1", "GBK", "|");
		// FIELD_LEN gives the widths 3, 6 and 4 used by the fixed-width output and as the DBF
		// field lengths.
		row("DP_FILE_DTL", "FILE_ID,FIELD_SEQ_NO,FIELD_NAME,FIELD_LEN", "F1", 1, "ID", 3);
		row("DP_FILE_DTL", "FILE_ID,FIELD_SEQ_NO,FIELD_NAME,FIELD_LEN", "F1", 2, "NAME", 6);
		row("DP_FILE_DTL", "FILE_ID,FIELD_SEQ_NO,FIELD_NAME,FIELD_LEN", "F1", 3, "AMT", 4);
	}

	/**
	 * Adds a parameter for config E1 under mapping type 3, the same type as the DP_BAT_MPP row.
	 */
	private static void paraval(String seqNo, String paramType, String paramValue) {
		row("DP_EXPR_PARAVAL", "SEQ_NO,DP_CFG_ID,MAP_TYPE,PARAM_TYPE,PARAM_VALUE", seqNo, "E1", "3", paramType, paramValue);
	}

	private static void fileType(String fileType) {
		// Updates every DP_FILE row; the setup has only F1.
		jdbc.update("update DP_FILE set FILE_TYPE = ?", fileType);
	}

	/** 与 main 相同：先启动上下文，再建步骤并执行 */
	private static boolean runExpFile() throws Exception {
		// Task 00001 and step 00003 select the DP_BAT_MPP row; runtime id 42 and step 00003 come
		// back in the log as RSV1 and RSV2.
		return new ExpFile(new BatchParameters("", 0, "00001", "00003", 42, "20240131", "")).execute();
	}

	private File outFile() {
		return new File(tmp.getRoot(), "out_20240131.dat");
	}

	private List<String> lines(String encoding) throws Exception {
		// readAllLines strips the line terminators, so the delimited test compares bare field
		// strings.
		return Files.readAllLines(outFile().toPath(), Charset.forName(encoding));
	}

	@Test
	public void fixedWidthTextPadsAndCutsFieldsInFileEncoding() throws Exception {
		assertTrue(runExpFile());
		// Width is counted in characters: 张三 is followed by four spaces to fill NAME's six, 12.50
		// is cut to AMT's four as 12.5, and 3 becomes 3.00; every line, including the title, ends
		// with CRLF, and row 3 is missing because of the filter.
		String text = new String(Files.readAllBytes(outFile().toPath()), "GBK");
		assertEquals("标题\r\nID NAME  AMT \r\n1  张三    12.5\r\n2  b&<c> 3.00\r\n", text);

		// queryForMap needs exactly one log row, and one run writes one.
		Map<String, Object> log = jdbc.queryForMap("select * from DP_EXP_LOG");
		assertEquals("1", log.get("EXP_RESULT"));
		assertEquals("E1", log.get("EXP_ID"));
		assertEquals("20240131", log.get("WORK_DATE"));
		assertEquals("txttest", log.get("TABLE_NAME"));
		// Both ids are stored as strings.
		assertEquals("42", log.get("RSV1"));
		assertEquals("00003", log.get("RSV2"));
		// A successful run stores an empty error text, not null.
		assertEquals("", log.get("EXP_ERR_INFO"));
	}

	@Test
	public void delimitedTextJoinsFieldsWithoutTrailingDelimiterAndLeavesFieldWithoutFormulaEmpty() throws Exception {
		fileType("2");
		// With no title, the header line comes first.
		jdbc.update("update DP_EXP_CFG set FILE_TITLE = null");
		// AMT moves to position 4 and a new MEMO field takes position 3; MEMO has no
		// DP_EXP_CFG_DTL formula, so it is written empty between two delimiters.
		jdbc.update("update DP_FILE_DTL set FIELD_SEQ_NO = 4 where FIELD_NAME = 'AMT'");
		row("DP_FILE_DTL", "FILE_ID,FIELD_SEQ_NO,FIELD_NAME,FIELD_LEN", "F1", 3, "MEMO", 5);
		assertTrue(runExpFile());
		// Delimited output keeps the full 12.50 because no width applies, and the last field has
		// no trailing |.
		assertEquals(List.of("ID|NAME|MEMO|AMT", "1|张三||12.50", "2|b&<c>||3.00"), lines("GBK"));
	}

	@Test
	public void csvWritesTitleHeaderAndRows() throws Exception {
		fileType("3");
		// UTF-8 here so the reader below can decode the file with the same charset.
		jdbc.update("update DP_FILE set FILE_ENCODING = 'UTF-8'");
		assertTrue(runExpFile());
		try (CSVReader reader = new CSVReader(new java.io.InputStreamReader(new FileInputStream(outFile()), "UTF-8"))) {
			List<String[]> rows = reader.readAll();
			// Four records: the title, the header, then rows 1 and 2.
			assertEquals(4, rows.size());
			assertArrayEquals(new String[] { "标题" }, rows.get(0));
			assertArrayEquals(new String[] { "ID", "NAME", "AMT" }, rows.get(1));
			assertArrayEquals(new String[] { "1", "张三", "12.50" }, rows.get(2));
			assertArrayEquals(new String[] { "2", "b&<c>", "3.00" }, rows.get(3));
		}
	}

	@Test
	public void fileGoesIntoDirectoriesNotYetCreated() throws Exception {
		// Neither a nor b exists yet, so the export has to create both levels.
		File dir = new File(tmp.getRoot(), "a/b");
		jdbc.update("update DP_EXP_CFG set FILE_PATH = ?", dir.getPath());
		assertTrue(runExpFile());
		assertTrue(new File(dir, "out_20240131.dat").isFile());
	}

	@Test
	public void excelWritesTitleHeaderAndRowsAsText() throws Exception {
		fileType("4");
		assertTrue(runExpFile());
		try (InputStream in = new FileInputStream(outFile()); HSSFWorkbook wb = new HSSFWorkbook(in)) {
			HSSFSheet sheet = wb.getSheetAt(0);
			// getLastRowNum is zero based, so 3 means four rows: title, header and two data rows.
			assertEquals(3, sheet.getLastRowNum());
			assertEquals("标题", sheet.getRow(0).getCell(0).getStringCellValue());
			assertEquals("NAME", sheet.getRow(1).getCell(1).getStringCellValue());
			assertEquals("张三", sheet.getRow(2).getCell(1).getStringCellValue());
			// The amount is stored as the text 3.00 rather than a number, which is why
			// getStringCellValue works.
			assertEquals("3.00", sheet.getRow(3).getCell(2).getStringCellValue());
		}
	}

	@Test
	public void excelGoesOnToANewSheetPastTheXlsRowLimit() throws Exception {
		fileType("4");
		// Adds 65536 rows with amount 1, all passing the filter, beside the 2 original data rows.
		jdbc.update("insert into txttest select 'g' || i, 'n', 1 from generate_series(1, 65536) i");
		assertTrue(runExpFile());
		try (InputStream in = new FileInputStream(outFile()); HSSFWorkbook wb = new HSSFWorkbook(in)) {
			// An .xls sheet holds 65536 rows, indices 0 to 65535, so the first sheet is full; the
			// remaining rows go on the second sheet without a repeated title or header.
			assertEquals(65535, wb.getSheetAt(0).getLastRowNum());
			// 标题2行 + 数据65538行，第二页4行
			assertEquals(3, wb.getSheetAt(1).getLastRowNum());
		}
	}

	@Test
	public void dbfWritesCharacterFieldsOfConfiguredLengthInFileEncoding() throws Exception {
		fileType("5");
		assertTrue(runExpFile());
		try (InputStream in = new FileInputStream(outFile())) {
			// GBK is given so the Chinese name decodes correctly.
			DBFReader reader = new DBFReader(in, Charset.forName("GBK"));
			assertEquals(3, reader.getFieldCount());
			assertEquals("NAME", reader.getField(1).getName());
			assertEquals(6, reader.getField(1).getFieldLength());
			// Only the two filtered rows become records.
			assertEquals(2, reader.getRecordCount());
			Object[] first = reader.nextRecord();
			assertEquals("1", first[0].toString().trim());
			assertEquals("张三", first[1].toString().trim());
			// Values come back padded to the field length, so they are trimmed before comparing.
			assertEquals("12.5", first[2].toString().trim());
		}
	}

	@Test
	public void xmlWritesNodeTreeInFileEncoding() throws Exception {
		fileType("6");
		// Registers @WORK_DATE@ and @PROJ_ID@ under group 0001; both appear replaced in the output
		// below.
		row("DP_MAP_DICT", "GROUP_CODE,IN_VAL", "0001", "@WORK_DATE@");
		row("DP_MAP_DICT", "GROUP_CODE,IN_VAL", "0001", "@PROJ_ID@");
		row("DP_XML_FILE_SQL_CFG", "SQL_ID,SQL_CFG", "S1", "select id, name from txttest where amt > 0 order by id");
		// #S1#.#id# refers to the id of the current S1 row, so each item gets its own amount.
		row("DP_XML_FILE_SQL_CFG", "SQL_ID,SQL_CFG", "S2", "select amt from txttest where id = '#S1#.#id#'");
		// @PROJ_ID@ in the SQL text becomes P01 from the export config; S3 has no filter, so all
		// three ids appear.
		row("DP_XML_FILE_SQL_CFG", "SQL_ID,SQL_CFG", "S3", "select id, '@PROJ_ID@' from txttest order by id");
		String cols = "FILE_ID,NODE_ID,P_NODE_ID,SORT_ID,NODE_SOURCE,SOURCE_CFG,IS_ATTRIBUTE";
		// Source 5 writes the text as given, here the XML declaration naming GBK.
		row("DP_XML_FILE_DTL", cols, "F1", "decl", null, 1, "5", "<?xml version=\"1.0\" encoding=\"GBK\"?>", "0");
		// Source 0 is a plain element with no value; later rows hang under it through P_NODE_ID,
		// in SORT_ID order.
		row("DP_XML_FILE_DTL", cols, "F1", "root", null, 2, "0", null, "0");
		// IS_ATTRIBUTE 1 turns the constant 1.0 (source 2) into an attribute of root.
		row("DP_XML_FILE_DTL", cols, "F1", "ver", "root", 3, "2", "1.0", "1");
		// Source 4 replaces tokens, so date holds 20240131.
		row("DP_XML_FILE_DTL", cols, "F1", "date", "root", 4, "4", "@WORK_DATE@", "0");
		// Source 3 repeats the element once per S1 row, giving two items for ids 1 and 2.
		row("DP_XML_FILE_DTL", cols, "F1", "item", "root", 5, "3", "S1", "0");
		// Source 1 takes a column of the enclosing S1 row; id becomes an attribute and name a
		// child element.
		row("DP_XML_FILE_DTL", cols, "F1", "id", "item", 6, "1", "S1.id", "1");
		row("DP_XML_FILE_DTL", cols, "F1", "name", "item", 7, "1", "S1.name", "0");
		row("DP_XML_FILE_DTL", cols, "F1", "amt", "item", 8, "3", "S2", "0");
		// A source 3 element with no children gets its rows flattened, with columns joined by a
		// comma and rows by |, as in 1,P01|2,P01|3,P01.
		row("DP_XML_FILE_DTL", cols, "F1", "all", "root", 9, "3", "S3", "0");
		row("DP_XML_FILE_SQL_CFG", "SQL_ID,SQL_CFG", "S4", "select id from txttest where amt > 100");
		// S4 returns no rows, yet the none element is still written, empty.
		row("DP_XML_FILE_DTL", cols, "F1", "none", "root", 10, "3", "S4", "0");
		assertTrue(runExpFile());

		// b&<c> comes back intact after parsing, so it was escaped when written.
		Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(outFile()).getDocumentElement();
		assertEquals("root", root.getTagName());
		assertEquals("1.0", root.getAttribute("ver"));
		assertEquals("20240131", root.getElementsByTagName("date").item(0).getTextContent());
		org.w3c.dom.NodeList items = root.getElementsByTagName("item");
		assertEquals(2, items.getLength());
		Element second = (Element) items.item(1);
		assertEquals("2", second.getAttribute("id"));
		assertEquals("b&<c>", second.getElementsByTagName("name").item(0).getTextContent());
		assertEquals("3.00", second.getElementsByTagName("amt").item(0).getTextContent());
		assertEquals("张三", ((Element) items.item(0)).getElementsByTagName("name").item(0).getTextContent());
		assertEquals("1,P01|2,P01|3,P01", root.getElementsByTagName("all").item(0).getTextContent());
		assertEquals("", root.getElementsByTagName("none").item(0).getTextContent());
	}

	@Test
	public void failingFilterOrMissingTableDefinitionStopsTheExport() throws Exception {
		// A type 3 formula adding name to amount; used as the filter, it fails on these rows.
		paraval("P8", "3", "addition(P2, P3)");
		jdbc.update("update DP_EXP_CFG set TABLE_FILTER = 'P8'");
		assertFalse(runExpFile());
		// The message ends with a space; the run returns false but still writes its log.
		assertEquals("调用解析公式方法出错！公式为：P8 出现异常，终止！ ", jdbc.queryForObject("select EXP_ERR_INFO from DP_EXP_LOG", String.class));

		// Removes the first log row so queryForObject again finds exactly one.
		jdbc.update("delete from DP_EXP_LOG");
		// With no DP_TABLE rows, both the table definition and its column configuration are
		// reported missing in one message.
		jdbc.update("delete from DP_TABLE");
		assertFalse(runExpFile());
		assertEquals("没有查到表定义数据：txttest；没有查到表字段配置数据：txttest 出现异常，终止！ ",
				jdbc.queryForObject("select EXP_ERR_INFO from DP_EXP_LOG", String.class));
	}

	@Test
	public void unsupportedFileTypeOrOtherMapTypeGivesFalse() throws Exception {
		// Type 9 matches no format, so the run fails and logs EXP_RESULT 0.
		fileType("9");
		assertFalse(runExpFile());
		assertEquals("0", jdbc.queryForObject("select EXP_RESULT from DP_EXP_LOG", String.class));

		fileType("1");
		// With MAP_TYPE 2 the task and step no longer lead to an export, and no file is created.
		jdbc.update("update DP_BAT_MPP set MAP_TYPE = '2'");
		assertFalse(runExpFile());
		assertFalse(outFile().exists());
	}
}
