/*
 * Reads data-processing configuration and table definitions through JdbcOperation and writes run
 * log rows. Keyed lookups bind their key as a positional parameter and map rows onto model
 * classes; queryList passes SQL text through unchanged and returns column-name maps.
 */
package com.bridator.dataproc.repository;

import com.bridator.dataproc.jdbc.JdbcOperation;
import com.bridator.dataproc.model.DpMppCfg;
import com.bridator.dataproc.model.DpMppCfgDtl;
import com.bridator.dataproc.model.DpMppLog;
import com.bridator.dataproc.model.DpTable;
import com.bridator.dataproc.model.DpTableDtl;

import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Repository;

/**
 * 数据加工配置表接口实现
 * 
 *
 */

@Repository
public class DpMppCfgRepositoryImpl implements DpMppCfgRepository {

    @Autowired
    private JdbcOperation jdbcOperation;


    @Override
    public DpMppCfg queryDpMppCfg(String mppId) {
        // Both configuration queries key on MPP_ID, so the header and its detail rows are loaded
        // with the same id.
        String sql = "select * from DP_MPP_CFG where MPP_ID = ?";
        String[] params = {mppId};
        return jdbcOperation.queryForObject(sql, params, DpMppCfg.class);
    }

    @Override
    public List<DpMppCfgDtl> queryDpMppCfgDtlList(String mppId) {
        String sql = "select * from DP_MPP_CFG_DTL where MPP_ID = ?";
        String[] params = {mppId};

        return jdbcOperation.queryForList(sql, params, DpMppCfgDtl.class);
    }

    @Override
    public int insertDpMppLog(DpMppLog dpMppLog) {
        // The 21 columns and 21 :name placeholders pair up by position and are filled from
        // dpMppLog by updateNamed; SRC_TALBE and :srcTalbe keep that spelling, so adding a column
        // means adding its placeholder at the same position.
        String sql = "insert into DP_MPP_LOG(MPP_LOG_ID,MPP_ID,WORK_DATE,PROJ_ID,BRANCH_ID,BATCH_NO,SEQ_NO,DEST_TABLE,SRC_TALBE,PROC_TYPE,PROC_CFG,MPP_RESULT,MPP_ERR_INFO,BEGIN_TIME,END_TIME,COMMENTS,RSV1,RSV2,RSV3,RSV4,RSV5) " +
                    "values(:mppLogId,:mppId,:workDate,:projId,:branchId,:batchNo,:seqNo,:destTable,:srcTalbe,:procType,:procCfg,:mppResult,:mppErrInfo,:beginTime,:endTime,:comments,:rsv1,:rsv2,:rsv3,:rsv4,:rsv5)";

        int result = jdbcOperation.updateNamed(sql, dpMppLog);
        return result;
    }

    @Override
    public DpTable queryDpTable(String tableName) {
        // Looks up by table_name, whereas queryDpTableList takes the table_id.
        String sql = "select * from dp_table where table_name=?";
        String[] params = {tableName};
        DpTable dpTable = jdbcOperation.queryForObject(sql, params, DpTable.class);
        return dpTable;
    }

    @Override
    public List<DpTableDtl> queryDpTableList(String tableId) {
        // Columns come back ordered by col_id.
        String sql = "select * from dp_table_dtl where table_id = ? order by col_id";
        String[] params = {tableId};

        return jdbcOperation.queryForList(sql, params, DpTableDtl.class);
    }

	@Override
	public List<Map<String,Object>> queryList(String sql) {
		return this.jdbcOperation.queryForList(sql);
	}
}
