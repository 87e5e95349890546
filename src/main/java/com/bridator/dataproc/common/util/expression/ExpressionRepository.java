/*
 * Reads expression parameter rows from table dp_expr_paraval through the jdbcOperation bean. It
 * fetches either one row by seq_no or all rows of a configuration and map type, keyed by seq_no as
 * ExpressionHandler expects.
 */
package com.bridator.dataproc.common.util.expression;

import com.bridator.dataproc.common.util.AppCtxUtil;
import com.bridator.dataproc.jdbc.JdbcOperation;
import com.bridator.dataproc.model.DpExprParaval;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 表达式储藏库.
 */
public class ExpressionRepository {
	
	/**
	 * The bean is fetched when the class initialises, so the AppCtxUtil context must be available
	 * before this class is first used.
	 */
	private static JdbcOperation jdbcOperation = (JdbcOperation)AppCtxUtil.getCtx().getBean("jdbcOperation");
	
	/**
	 * 根据序列化查询.
	 * @return
	 */
	public static DpExprParaval queryDpExprParaval(String seqNo){
		String sql = "select * from dp_expr_paraval where seq_no = ?";
		String[] params = {seqNo};
		return jdbcOperation.queryForObject(sql, params, DpExprParaval.class);
	}

	/**
	 * 根据配置查询.
	 * @return
	 */
	public static Map<String, DpExprParaval> queryDpExprParaval(String dpCfgId, String mapType){
		Map<String, DpExprParaval> map_paraval = new HashMap<String, DpExprParaval>();
		
		String sql = "select * from dp_expr_paraval where dp_cfg_id = ? and map_type = ?";
		String[] params = {dpCfgId,mapType};
		List<DpExprParaval> list = jdbcOperation.queryForList(sql, params, DpExprParaval.class);
		// A null or empty result yields an empty map, never null.
		if(list != null && list.size()>0){
			for (DpExprParaval dpExprParaval : list) {
				// Rows with a duplicate seq_no overwrite earlier ones, so the last row returned
				// wins.
				map_paraval.put(dpExprParaval.getSeqNo(), dpExprParaval);
			}
		}
		return map_paraval;
	}
}
