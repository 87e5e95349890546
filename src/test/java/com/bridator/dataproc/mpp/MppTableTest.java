/*
 * Checks the mapping step end to end: mppCfg writes one DP_MPP_CFG row for M1, runMppTable runs
 * MppTable for task T022 step S001, and the tests read MPPTEST and the single DP_MPP_LOG row.
 * PROC_TYPE picks what runs: 1 a stored procedure call, 2 one SQL statement with tokens replaced,
 * 3 column mapping from txttest through formula parameters, 4 a handler class; type 9 fails. In
 * column mapping, DUP_PROC_TYPE 1 inserts every row, and 2 updates the rows whose key already
 * exists.
 */
package com.bridator.dataproc.mpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

import cn.com.bridator.jsynframe.batch.batch.BatchParameters;

import com.bridator.dataproc.DbTestSupport;

/**
 * 数据映射：经 MppTable 按 DP_MPP_CFG.PROC_TYPE 处理，并写 DP_MPP_LOG
 */
public class MppTableTest extends DbTestSupport {

	@Before
	public void config() {
		row("BAT_CTL", "BAT_DATE", "20240131");
		// MAP_TYPE 2 matches the MAP_TYPE of the formula parameters in columnMapping.
		row("DP_BAT_MPP", "BAT_TASK_ID,BAT_STEP_ID,MAP_TYPE,DP_CFG_ID", "T022", "S001", "2", "M1");
		row("txttest", "ID,NAME,AMT", "1", "a", 12.5);
		row("txttest", "ID,NAME,AMT", "2", "b", 3);
		row("txttest", "ID,NAME,AMT", "3", "c", 0);
	}

	private static void mppCfg(String procType, String procCfg, String dupProcType) {
		// SEQ_NO 2 and PROJ_ID P01 are what @SEQ_NO@ and @PROJ_ID@ become in the single SQL test.
		row("DP_MPP_CFG", "MPP_ID,SRC_TABLE,DEST_TABLE,PROC_TYPE,PROC_CFG,DUP_PROC_TYPE,PROJ_ID,BRANCH_ID,BATCH_NO,SEQ_NO",
				"M1", "txttest", "MPPTEST", procType, procCfg, dupProcType, "P01", "B01", 7, 2);
	}

	/** 与 main 相同：先启动上下文，再建步骤并执行 */
	private static boolean runMppTable() throws Exception {
		// Runtime id 42 and step S001 come back in the log as RSV1 and RSV2.
		return new MppTable(new BatchParameters("", 0L, "T022", "S001", 42L, "20240131", "")).execute();
	}

	private static List<Map<String, Object>> mpptest() {
		return jdbc.queryForList("select ID, NAME, AMT, WORK_DATE from MPPTEST order by ID, NAME");
	}

	private static Map<String, Object> log() {
		return jdbc.queryForMap("select * from DP_MPP_LOG");
	}

	@Test
	public void storedProcedureIsCalledWithItsInAndOutValue() throws Exception {
		// A null input would store the text null; NAME below is empty, so the step passes an empty
		// string as the in value.
		jdbc.execute("create or replace function mpp_sp(p_in text, out p_out text) as $$ begin "
				+ "insert into MPPTEST (ID, NAME) values ('sp', coalesce(p_in, 'null')); p_out := 'done'; end $$ language plpgsql");
		mppCfg("1", "{call mpp_sp(?,?)}", "1");
		assertTrue(runMppTable());
		assertEquals(1, mpptest().size());
		assertEquals("sp", mpptest().get(0).get("ID"));
		assertEquals("", mpptest().get(0).get("NAME"));

		Map<String, Object> log = log();
		assertEquals("1", log.get("MPP_RESULT"));
		assertEquals("M1", log.get("MPP_ID"));
		// SRC_TALBE is the log column name as spelled in the table.
		assertEquals("txttest", log.get("SRC_TALBE"));
		assertEquals("MPPTEST", log.get("DEST_TABLE"));
		assertEquals("{call mpp_sp(?,?)}", log.get("PROC_CFG"));
		assertEquals("20240131", log.get("WORK_DATE"));
		assertEquals("42", log.get("RSV1"));
		assertEquals("S001", log.get("RSV2"));
	}

	@Test
	public void singleSqlRunsWithTokensReplaced() throws Exception {
		mppCfg("2", "insert into MPPTEST (ID, NAME, WORK_DATE) values ('@SEQ_NO@', '@PROJ_ID@', '@WORK_DATE@')", "1");
		assertTrue(runMppTable());
		// PostgreSQL returns unquoted column labels in lower case, so the expected map uses
		// lower-case keys.
		assertEquals(Map.of("id", "2", "name", "P01", "work_date", "20240131"),
				jdbc.queryForMap("select ID, NAME, WORK_DATE from MPPTEST"));
	}

	@Test
	public void failingSqlGivesFalseWithItsText() throws Exception {
		mppCfg("2", "insert into NO_SUCH_TABLE values (1)", "1");
		assertFalse(runMppTable());
		assertEquals("执行失败:insert into NO_SUCH_TABLE values (1)", log().get("MPP_ERR_INFO"));
	}

	/** 源表 txttest 按 DP_MPP_CFG_DTL 逐列映射到 MPPTEST，PROC_CFG 为过滤条件 */
	private static void columnMapping(String dupProcType) {
		// PROC_CFG names filter parameter P9, amt > 0, so only rows 1 and 2 of txttest are mapped.
		mppCfg("3", "P9", dupProcType);
		row("DP_TABLE", "TABLE_ID,TABLE_NAME", "T1", "txttest");
		row("DP_TABLE_DTL", "TABLE_ID,COL_ID,COL_NAME", "T1", 1, "id");
		row("DP_TABLE_DTL", "TABLE_ID,COL_ID,COL_NAME", "T1", 2, "name");
		row("DP_TABLE_DTL", "TABLE_ID,COL_ID,COL_NAME", "T1", 3, "amt");
		String cols = "SEQ_NO,DP_CFG_ID,MAP_TYPE,PARAM_TYPE,PARAM_VALUE";
		// Parameters for mapping type 2: type 2 names a column, 1 is literal text and 3 a formula;
		// P5 appends -new to the name, and P6 gives the work date.
		row("DP_EXPR_PARAVAL", cols, "P1", "M1", "2", "2", "id");
		row("DP_EXPR_PARAVAL", cols, "P2", "M1", "2", "2", "name");
		row("DP_EXPR_PARAVAL", cols, "P3", "M1", "2", "2", "amt");
		row("DP_EXPR_PARAVAL", cols, "P4", "M1", "2", "1", "-new");
		row("DP_EXPR_PARAVAL", cols, "P5", "M1", "2", "3", "linkStr(P2, P4)");
		row("DP_EXPR_PARAVAL", cols, "P6", "M1", "2", "3", "getWorkDate()");
		row("DP_EXPR_PARAVAL", cols, "P9", "M1", "2", "1", "amt > 0");
		String dtl = "MPP_ID,DEST_COL_NAME,COL_FORMULA,UK_FLAG,DUP_PROC_TYPE";
		// ID is the key (UK_FLAG 1); NAME and WORK_DATE have DUP_PROC_TYPE 1, AMT has 0.
		row("DP_MPP_CFG_DTL", dtl, "M1", "ID", "P1", "1", "0");
		row("DP_MPP_CFG_DTL", dtl, "M1", "NAME", "P5", "0", "1");
		row("DP_MPP_CFG_DTL", dtl, "M1", "AMT", "P3", "0", "0");
		row("DP_MPP_CFG_DTL", dtl, "M1", "WORK_DATE", "P6", "0", "1");
		// An existing row with key 1, to collide with source row 1.
		row("MPPTEST", "ID,NAME,AMT,WORK_DATE", "1", "old", 99, "20200101");
	}

	@Test
	public void columnMappingInsertsEveryRowWhenDuplicatesAreIgnored() throws Exception {
		columnMapping("1");
		assertTrue(runMppTable());
		List<Map<String, Object>> rows = mpptest();
		// The old row stays and both mapped rows are added; sorted by ID and then NAME, a-new
		// comes before old.
		assertEquals(3, rows.size());
		assertEquals("a-new", rows.get(0).get("NAME"));
		assertEquals("old", rows.get(1).get("NAME"));
		assertEquals("b-new", rows.get(2).get("NAME"));
		assertEquals(0, new java.math.BigDecimal("3").compareTo((java.math.BigDecimal) rows.get(2).get("AMT")));
		assertEquals("20240131", rows.get(2).get("WORK_DATE"));
	}

	@Test
	public void columnMappingUpdatesRowsWhoseKeyExists() throws Exception {
		columnMapping("2");
		MppTable mpp = new MppTable(new BatchParameters("", 0L, "T022", "S001", 42L, "20240131", ""));
		assertTrue(mpp.execute());
		List<Map<String, Object>> rows = mpptest();
		// Key 1 is updated in place and key 2 inserted, giving two rows.
		assertEquals(2, rows.size());
		// 已有键：只更新 DUP_PROC_TYPE 为是的列
		assertEquals("a-new", rows.get(0).get("NAME"));
		assertEquals("20240131", rows.get(0).get("WORK_DATE"));
		// AMT keeps 99 because its column has DUP_PROC_TYPE 0.
		assertEquals(0, new java.math.BigDecimal("99").compareTo((java.math.BigDecimal) rows.get(0).get("AMT")));
		assertEquals("b-new", rows.get(1).get("NAME"));

		// 同一步骤再次执行：源数据SQL重新拼接，两行都已存在而更新
		assertTrue(mpp.execute());
		// The count stays 2, so key 2 is not inserted a second time.
		assertEquals(2, mpptest().size());
	}

	@Test
	public void failingColumnFormulaStopsTheMappingBeforeWriting() throws Exception {
		columnMapping("2");
		// Both keys now exist, so every mapped row would be an update.
		row("MPPTEST", "ID,NAME", "2", "old2");
		row("DP_EXPR_PARAVAL", "SEQ_NO,DP_CFG_ID,MAP_TYPE,PARAM_TYPE,PARAM_VALUE", "P7", "M1", "2", "3", "addition(P2, P3)");
		jdbc.update("update DP_MPP_CFG_DTL set COL_FORMULA = 'P7' where DEST_COL_NAME = 'NAME'");
		assertFalse(runMppTable());
		// Key 1 still holds old, so the failure left no partial update.
		assertEquals("old", mpptest().get(0).get("NAME"));
		assertEquals("调用解析公式方法出错！原始公式为：P7执行公式为：P7", log().get("MPP_ERR_INFO"));
	}

	@Test
	public void handlerClassCopiesTablesAndOtherClassesGiveFalse() throws Exception {
		// PROC_CFG names the class to run; all three txttest rows reach MPPTEST.
		mppCfg("4", "com.bridator.dataproc.mpp.ClassMpp", "1");
		assertTrue(runMppTable());
		assertEquals(3, mpptest().size());
		assertEquals("执行成功！", log().get("MPP_ERR_INFO"));

		// log() uses queryForMap, which needs exactly one row, so the first log is removed.
		jdbc.update("delete from DP_MPP_LOG");
		// A class that exists but is not a handler is rejected with a message and MPP_RESULT 0.
		jdbc.update("update DP_MPP_CFG set PROC_CFG = 'java.lang.Object'");
		assertFalse(runMppTable());
		assertEquals("java.lang.Object不是可执行的处理类！", log().get("MPP_ERR_INFO"));
		assertEquals("0", log().get("MPP_RESULT"));
	}

	@Test
	public void unknownProcessingTypeGivesFalse() throws Exception {
		// Type 9 has no handler.
		mppCfg("9", "", "1");
		assertFalse(runMppTable());
		assertEquals("暂不支持的处理类型！", log().get("MPP_ERR_INFO"));
	}
}
