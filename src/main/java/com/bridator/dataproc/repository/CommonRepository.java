package com.bridator.dataproc.repository;

import java.util.List;
import java.util.Map;

public interface CommonRepository {
	/**
	 * 执行SQL 返回受影响行数
	 * @param sql
	 * @return
	 */
	public int executeSql(String sql);
	
	/**
	 * 执行存储过程
	 * @param sql
	 * @return
	 */
	public Map<?, ?> executeSp(String sql);
	
	/**
	 * 批量执行SQL
	 * @param sql
	 * @param batchArgs
	 * @return
	 */
	int[] batchUpdate(String sql, List<Object[]> batchArgs);
	
	/**
	 * 查询返回单行
	 * @param sql
	 * @param args
	 * @param clazz
	 * @return
	 */
	public <T> T queryForObject(String sql, Object[] args, Class<T> clazz);

}
