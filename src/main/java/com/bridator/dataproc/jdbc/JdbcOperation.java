package com.bridator.dataproc.jdbc;

import java.util.List;
import java.util.Map;

/**
 * @功能 jdbc工具方法
 */
public interface JdbcOperation {	
	/**
     * 执行查询语句，返回List对象，每个元素为Map<列名,值>
     * @param sql
     * @return
     */
    public List<Map<String,Object>> queryForList(String sql);
    
    /**
	 * 单独执行一个sql
	 * @param SQL
	 */
    public int update(String SQL);
    
    /**
	 * 批量执行多个sql
	 * @param SQL
	 */
    public int[] batchUpdate(String[] SQL);
    
    /**
     * 执行存储过程
     * @param sql
     * @param inParamMap
     * @param outParamMap
     * @return
     */
    public Map<?, ?> execProc(String sql, String[] inParamMap, String[] outParamMap);
    
    /**
	 * 使用query来实现查询统计
	 * @param sql
	 * @param args
	 * @param requiredType
	 * @return
	 */
	public <T> T queryForObject(String sql, Object[] args, Class<T> requiredType);
	
	/**
	 * 使用普通方式查询
	 * @param sql
	 * @param args
	 * @param requiredType
	 * @return
	 */
	public <T> List<T> queryForList(String sql, Object[] args, Class<T> requiredType);
	
	 /**
     * 批量更新：需要参数、sql相同
     * @param sql
     * @param argList
     * @return
     */
    public int[] batchUpdate(String sql, List<Object[]> argList);

    /**
     * 使用命名参数
     * @param sql
     * @param argBean
     * @return
     */
    public <T> int updateNamed(String sql, T argBean);

    /**
     * 批量添加---使用命名参数
     * @param sql
     * @param argBeans
     * @return
     */
    public <T> int[] updateNamed(String sql, List<T> argBeans);
    
    /**
     * 使用命名参数
	 * @param sql
	 * @param argMap
	 * @return
	 */
    public int updateNamedMap(String sql, Map<String, Object> argMap);

    /**
     * 批量添加---使用命名参数
     * @param sql
     * @param argMaps
     * @return
     */
    public int[] updateNamedMap(String sql, List<Map<String, Object>> argMaps);
}
