/*
 * Spring-backed implementation of the JDBC helper interface. One injected DataSource builds a
 * positional JdbcTemplate and a named-parameter template that wraps it, and each method delegates
 * to one of the two. Queries map rows either to a single column value or to bean properties,
 * depending on the requested type. Updates cover raw SQL, positional batches, and named parameters
 * bound from beans or maps. execProc calls a stored procedure with string inputs and VARCHAR
 * outputs.
 */
package com.bridator.dataproc.jdbc;

import java.sql.CallableStatement;
import java.sql.Types;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.sql.DataSource;

import org.springframework.beans.BeanUtils;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowMapper;
import org.springframework.jdbc.core.SingleColumnRowMapper;
import org.springframework.jdbc.core.namedparam.BeanPropertySqlParameterSource;
import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.jdbc.core.namedparam.SqlParameterSourceUtils;
import org.springframework.stereotype.Repository;

/**
 * @功能 jdbc工具方法实现，基于Spring JdbcTemplate
 */
@Repository("jdbcOperation")
public class JdbcOperationImpl implements JdbcOperation {

	/**
	 * Both templates are null until setDataSource runs.
	 */
	private JdbcTemplate jdbcTemplate;
	private NamedParameterJdbcTemplate namedParameterJdbcTemplate;

	@Resource
	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new JdbcTemplate(dataSource);
		// Wraps the same JdbcTemplate, so both templates use one DataSource and one set of
		// settings.
		this.namedParameterJdbcTemplate = new NamedParameterJdbcTemplate(jdbcTemplate);
	}

	/**
	 * 简单类型(数字、字符串等)取第一列，其他类型按列名映射到bean属性
	 */
	private static <T> RowMapper<T> rowMapper(Class<T> requiredType) {
		// Simple types are primitives, wrappers, String, dates and similar. Long.class gets a
		// first-column mapper, while a model class gets column-to-property mapping, for example
		// COL_NAME to colName.
		if (BeanUtils.isSimpleProperty(requiredType)) {
			return new SingleColumnRowMapper<T>(requiredType);
		}
		return new BeanPropertyRowMapper<T>(requiredType);
	}

	@Override
	public List<Map<String, Object>> queryForList(String sql) {
		return jdbcTemplate.queryForList(sql);
	}

	@Override
	public int update(String SQL) {
		return jdbcTemplate.update(SQL);
	}

	@Override
	public int[] batchUpdate(String[] SQL) {
		return jdbcTemplate.batchUpdate(SQL);
	}

	/**
	 * 入参依次绑定，出参(字符型)紧随其后注册，返回 出参名->值
	 */
	@Override
	public Map<?, ?> execProc(String sql, String[] inParamMap, String[] outParamMap) {
		return jdbcTemplate.execute(sql, (CallableStatement cs) -> {
			// Parameter indexes are 1-based. With 2 inputs and 1 output, the inputs bind to 1 and
			// 2 and the output registers at 3.
			for (int i = 0; i < inParamMap.length; i++) {
				cs.setString(i + 1, inParamMap[i]);
			}
			for (int i = 0; i < outParamMap.length; i++) {
				cs.registerOutParameter(inParamMap.length + i + 1, Types.VARCHAR);
			}
			cs.execute();
			Map<String, Object> result = new HashMap<String, Object>();
			for (int i = 0; i < outParamMap.length; i++) {
				// Outputs are read back at the same offsets and keyed by the caller's names in
				// order.
				result.put(outParamMap[i], cs.getObject(inParamMap.length + i + 1));
			}
			return result;
		});
	}

	/**
	 * 无记录时返回null，多条记录时取第一条
	 */
	@Override
	public <T> T queryForObject(String sql, Object[] args, Class<T> requiredType) {
		List<T> list = jdbcTemplate.query(sql, rowMapper(requiredType), args);
		// Every row is fetched and the first is kept. Unlike JdbcTemplate.queryForObject, this
		// does not throw for zero or several rows.
		return list.isEmpty() ? null : list.get(0);
	}

	@Override
	public <T> List<T> queryForList(String sql, Object[] args, Class<T> requiredType) {
		return jdbcTemplate.query(sql, rowMapper(requiredType), args);
	}

	@Override
	public int[] batchUpdate(String sql, List<Object[]> argList) {
		return jdbcTemplate.batchUpdate(sql, argList);
	}

	@Override
	public <T> int updateNamed(String sql, T argBean) {
		// Named parameters such as :colName are resolved through the bean's getters.
		return namedParameterJdbcTemplate.update(sql, new BeanPropertySqlParameterSource(argBean));
	}

	@Override
	public <T> int[] updateNamed(String sql, List<T> argBeans) {
		// Each bean becomes one batch entry, and the returned array holds one update count per
		// bean, in order.
		return namedParameterJdbcTemplate.batchUpdate(sql, SqlParameterSourceUtils.createBatch(argBeans));
	}

	@Override
	public int updateNamedMap(String sql, Map<String, Object> argMap) {
		return namedParameterJdbcTemplate.update(sql, argMap);
	}

	@Override
	public int[] updateNamedMap(String sql, List<Map<String, Object>> argMaps) {
		// Each map becomes one batch entry, with its keys matching the :name placeholders.
		return namedParameterJdbcTemplate.batchUpdate(sql, SqlParameterSourceUtils.createBatch(argMaps));
	}
}
