/*
 * Manual driver that loads the Spring context, fetches expression parameters for a fixed
 * configuration id and map type, and prints the value evaluated for one sequence number.
 */
package com.bridator.dataproc.common.util;

import com.bridator.dataproc.common.util.expression.ExpressionHandler;
import com.bridator.dataproc.common.util.expression.ExpressionRepository;
import com.bridator.dataproc.model.DpExprParaval;

import java.util.Map;

public class TestUtil {

	/**
	 * @throws Exception 
	 */
	public static void main(String[] args) throws Exception {
		SpringUtil.getBean("jdbcOperation");
		Map<String, DpExprParaval> map_paraval = ExpressionRepository.queryDpExprParaval("00000000000000000000000000010200","2");
		// The null data map becomes an empty map, so any column parameter resolves to null.
		Object obj = ExpressionHandler.parseHandler("00000000000000000000000000010399",null,map_paraval);
		System.out.println(obj);
	}

}
