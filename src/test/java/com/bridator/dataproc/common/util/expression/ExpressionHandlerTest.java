/*
 * Checks expression evaluation against parameter rows stored in DP_EXPR_PARAVAL under config C1.
 * It covers literals, column lookups from a row map, and nested arithmetic and string calls that
 * refer to other entries by sequence number. Only map type 2 is queried, so the map-type-3 S1
 * entry never replaces the map-type-2 one.
 */
package com.bridator.dataproc.common.util.expression;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import java.util.Map;

import org.junit.Test;

import com.bridator.dataproc.DbTestSupport;
import com.bridator.dataproc.common.util.DateUtil;

/**
 * 表达式：从 DP_EXPR_PARAVAL 载入，经 Operation 计算
 */
public class ExpressionHandlerTest extends DbTestSupport {

	private static void paraval(String seqNo, String mapType, String paramType, String paramValue) {
		row("DP_EXPR_PARAVAL", "SEQ_NO,DP_CFG_ID,MAP_TYPE,PARAM_TYPE,PARAM_VALUE", seqNo, "C1", mapType, paramType, paramValue);
	}

	private static Object eval(String seqNo, Map<String, Object> row) throws Exception {
		// Entries are reloaded from the table on each call.
		return ExpressionHandler.parseHandler(seqNo, row, ExpressionRepository.queryDpExprParaval("C1", "2"));
	}

	@Test
	public void storedEntriesEvaluateStringsColumnsAndNestedCalls() throws Exception {
		paraval("S1", "2", "1", "7");
		paraval("S2", "2", "2", "amt");
		paraval("S3", "2", "3", "multiplication(S1, S4)");
		paraval("S4", "2", "3", "addition(S2, S5)");
		paraval("S5", "2", "3", "division(S1, S6)");
		paraval("S6", "2", "1", "2");
		paraval("S7", "2", "3", "linkStr(S8, S9)");
		paraval("S8", "2", "3", "getWorkDate()");
		paraval("S9", "2", "3", "inputSepeStr(S10)");
		paraval("S10", "2", "3", "substruction(S2, S1)");
		paraval("S11", "2", "3", "getColVal(S1)");
		paraval("S1", "3", "1", "other map type");
		Map<String, Object> row = Map.of("amt", "1.5");

		assertEquals("7", eval("S1", row));
		assertEquals("1.5", eval("S2", row));
		// 7 * (1.5 + 7 / 2)
		assertEquals(35.0, eval("S3", row));
		// With BAT_CTL empty, the expected value is today's yyyyMMdd date followed by "-5.5".
		assertEquals(DateUtil.getNow("yyyyMMdd") + "-5.5", eval("S7", row));
		row("BAT_CTL", "BAT_DATE", "20240131");
		// Once BAT_CTL holds a date, that date replaces today's in the same expression.
		assertEquals("20240131-5.5", eval("S7", row));
		// getColVal(S1) returns "7", the value S1 holds.
		assertEquals("7", eval("S11", row));
		// An unknown sequence number gives null, not an exception.
		assertNull(eval("S99", row));
	}

	@Test
	public void argumentThatIsNotANumberThrows() {
		paraval("S1", "2", "1", "abc");
		paraval("S2", "2", "3", "addition(S1, S1)");
		// A non-numeric literal passed to arithmetic raises NumberFormatException, and the row can
		// be null because no column is read.
		assertThrows(NumberFormatException.class, () -> eval("S2", null));
	}
}
