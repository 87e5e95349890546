/*
 * Reads export and XML-file configuration through JdbcOperation and writes export log rows. Fixed
 * lookups bind their key as a positional parameter and map rows onto model classes, while
 * queryList, querySqlData and queryMapDict build or accept full SQL text and return rows as
 * column-name maps. querySqlData is where stored SQL templates become runnable: it substitutes
 * system values first, then table-column values, and only then queries.
 */
package com.bridator.dataproc.repository;

import com.bridator.dataproc.common.constants.DataProcConst;
import com.bridator.dataproc.jdbc.JdbcOperation;
import com.bridator.dataproc.model.DpExpCfg;
import com.bridator.dataproc.model.DpExpCfgDtl;
import com.bridator.dataproc.model.DpExpLog;
import com.bridator.dataproc.model.DpFile;
import com.bridator.dataproc.model.DpFileDtl;
import com.bridator.dataproc.model.DpXmlFileDtl;
import com.bridator.dataproc.model.DpXmlFileSqlCfg;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 导出实现类
 *
 */

@Repository
public class DpExpCfgRepositoryImpl implements DpExpCfgRepository {

    @Autowired
    private JdbcOperation jdbcOperation;

    @Override
    public DpExpCfg queryDpExpCfg(String expId) {
        String sql = "select * from Dp_Exp_CFG where Exp_ID = ?";
        String[] params = {expId};
        return jdbcOperation.queryForObject(sql, params, DpExpCfg.class);
    }

    @Override
    public List<DpExpCfgDtl> queryDpExpCfgDtlList(String expId) {
        String sql = "select * from Dp_Exp_CFG_DTL where Exp_ID = ?";
        String[] params = {expId};

        return jdbcOperation.queryForList(sql, params, DpExpCfgDtl.class);
    }

    @Override
    public int insertDpExpLog(DpExpLog dpExpLog) {
        // The :name placeholders are filled from dpExpLog by updateNamed, so each one pairs with
        // the column at the same position; the method returns whatever count updateNamed reports.
        String sql = "insert into dp_exp_log (exp_log_id, exp_id, work_date, proj_id, branch_id, batch_no, seq_no, table_name, file_name, file_path, exp_result, exp_err_info, begin_time, end_time, rsv1, rsv2, rsv3, rsv4, rsv5) " +
                "values (:expLogId, :expId, :workDate, :projId, :branchId, :batchNo, :seqNo, :tableName, :fileName, :filePath, :expResult, :expErrInfo, :beginTime, :endTime, :rsv1, :rsv2, :rsv3, :rsv4, :rsv5)";

        int result = jdbcOperation.updateNamed(sql, dpExpLog);
        return result;
    }

    @Override
    public DpFile queryDpFile(String fileId) {
        // The export io_flag value is appended into the SQL text rather than bound, so only file
        // rows with that flag can match fileId.
        String sql = new StringBuilder("select * from dp_file where io_flag=").append(DataProcConst.IO_FLAG_EXP).append(" and file_id=?").toString();
        String[] params = {fileId};
        DpFile dpFile = jdbcOperation.queryForObject(sql, params, DpFile.class);
        return dpFile;
    }

    @Override
    public List<DpFileDtl> queryDpFileList(String fileId) {
        // Ordering by field_seq_no returns the fields in their configured sequence.
        String sql = "select * from dp_file_dtl where file_id = ? order by field_seq_no";
        String[] params = {fileId};

        return jdbcOperation.queryForList(sql, params, DpFileDtl.class);
    }

	@Override
	public List<Map<String,Object>> queryList(String sql) {
		// Runs the caller's SQL text unchanged.
		return this.jdbcOperation.queryForList(sql);
	}
	
	@Override
	public List<DpXmlFileDtl> queryDpXmlFileDtlList(String fileId){
		String sql = "SELECT * FROM DP_XML_FILE_DTL D WHERE D.FILE_ID = ? ORDER BY SORT_ID";
		String[] params = {fileId};
		List<DpXmlFileDtl> list = jdbcOperation.queryForList(sql, params, DpXmlFileDtl.class);
		return list;
	}

	@Override
	public DpXmlFileSqlCfg getSQL(String sqlId) {
		String sql = "select * from DP_XML_FILE_SQL_CFG WHERE SQL_ID = ? ";
        String[] params = {sqlId};
        DpXmlFileSqlCfg sqlCfg = jdbcOperation.queryForObject(sql, params, DpXmlFileSqlCfg.class);
        return sqlCfg;
	}
	
	@Override
	public List<Map<String,Object>> querySqlData(DpXmlFileSqlCfg sqlCfg,Map<String,Object> sysParam,Map<String, Map<String, Object>> sqlParam){
		
        String sql = sqlCfg.getSqlCfg();
        // System parameters are replaced as plain substrings in key iteration order, so a key that
        // is part of another key, or that appears inside a #table#.#column# placeholder, changes
        // what later replacements can find.
        Set<String> keys = sysParam.keySet();
        
        for(Iterator<String> it=keys.iterator();it.hasNext();){
        	 String key = it.next();
        	 if(sql.contains(key)) sql = sql.replace(key, sysParam.get(key).toString());
        }
        
        Set<String> sqlkeys = sqlParam.keySet();
        for(Iterator<String> sqlit=sqlkeys.iterator();sqlit.hasNext();){
        	 String key = sqlit.next();
        	 // The inner loop runs only when #key# occurs somewhere; only the full
        	 // #table#.#column# form is replaced and a lone #table# is left in place. Example:
        	 // sqlParam {T1: {COL: 5}} turns select * from x where c = #T1#.#COL# into select *
        	 // from x where c = 5.
        	 if(sql.contains("#"+key+"#")){//表名,表的配置数据
        		 Map<String, Object> map = sqlParam.get(key);
        		 Set<String> sqlParamkeys = map.keySet();
        		 for(Iterator<String> sqlParamit=sqlParamkeys.iterator();sqlParamit.hasNext();){
            		 String key_ = sqlParamit.next();
            		 String table_column = "#"+key+"#.#"+key_+"#";//表名.列名
            		 if(sql.contains(table_column)){//替换 表名.列名
            			 sql = sql.replace(table_column, map.get(key_).toString()); 
            		 }
            	 }
        	 }
        }
        
        // The query runs on the fully substituted text with no bound parameters.
        List<Map<String,Object>> list = jdbcOperation.queryForList(sql);//最终查询到的数据
		return list;
	}

	@Override
	public List<Map<String, Object>> queryMapDict(String groupCode) {
		// 转义单引号，防止拼接的SQL被注入
		String safeGroupCode = groupCode == null ? null : groupCode.replace("'", "''");
		// Doubling quotes keeps the value inside one literal, e.g. A'B becomes 'A''B'; a null
		// groupCode is appended by StringBuilder as the text null, giving group_code = 'null'.
		String sql = new StringBuilder("select in_val,out_val from dp_map_dict t where group_code = '")
				.append(safeGroupCode).append("'").toString();
		List<Map<String,Object>> list = jdbcOperation.queryForList(sql);
		return list;
	}
}
