/*
 * Spring repository that hands generic SQL updates, batch updates, single-row queries and
 * stored-procedure calls straight to the injected JdbcOperation, so each result is whatever that
 * call returns.
 */
package com.bridator.dataproc.repository;

import com.bridator.dataproc.jdbc.JdbcOperation;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Repository;

@Repository
public class CommonRepositoryImpl implements CommonRepository {

	@Resource
    private JdbcOperation jdbcOperation;
	
	@Override
	public int executeSql(String sql) {
		return  jdbcOperation.update(sql);
	}

	@Override
	public Map<?, ?> executeSp(String sp) {
		
		// Every procedure is called with the same one-element input and output parameter arrays,
		// so the procedure text in sp must fit that fixed shape.
		String[] inparams = new String[]{""};
		String[] outparams = new String[]{""};
		Map<?,?> m = jdbcOperation.execProc(sp, inparams, outparams);
		return m;
	}
	
	@Override
	public int[] batchUpdate(String sql, List<Object[]> batchArgs){
        return jdbcOperation.batchUpdate(sql,batchArgs);
    }
	
	@Override
	public <T> T queryForObject(String sql, Object[] args, Class<T> clazz){
		return jdbcOperation.queryForObject(sql,args,clazz);
	}
}
