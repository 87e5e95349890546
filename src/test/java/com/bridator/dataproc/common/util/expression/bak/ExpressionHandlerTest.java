/*
 * Tests the text-based expression parser in the bak package. It checks that nested calls are
 * evaluated innermost first, that parenthesis and comma characters inside results are not treated
 * as syntax, and that unbalanced brackets raise an exception.
 */
package com.bridator.dataproc.common.util.expression.bak;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class ExpressionHandlerTest {

	@Test
	public void nestedCallsEvaluateInnermostFirst() throws Exception {
		// The parser returns text even for numeric results, such as "790.0".
		assertEquals("790.0", ExpressionHandler.parseHandler("f0003(1,f0002(f0003(1,f0002(2,4),f0002(2,f0003(2,3,4))),2),5)"));
		// 字符串结果中的括号、逗号不再当作语法
		assertEquals("ab)(,", ExpressionHandler.parseHandler("f0004(a,f0001(b))"));
		// 内层调用起始位置为两位数（63）时，不当作最外层
		String text = "a".repeat(50);
		// Fifty a characters push the inner call to a later starting position while leaving the
		// expected text unchanged.
		assertEquals(text + "b)(,", ExpressionHandler.parseHandler("f0004(" + text + ",f0001(b))"));
	}

	@Test
	public void unbalancedBracketsThrow() {
		// A missing closing bracket and an extra closing bracket must each throw.
		assertThrows(Exception.class, () -> ExpressionHandler.parseHandler("f0002(1,2"));
		assertThrows(Exception.class, () -> ExpressionHandler.parseHandler("f0002(1,2))"));
	}
}
