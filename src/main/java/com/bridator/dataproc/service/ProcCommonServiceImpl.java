/*
 * Implements the shared lookups on JdbcOperation, each method a single query or update: the batch
 * mapping row for a task and step, the work date from the batch control table, and plain or
 * batched SQL execution.
 */
package com.bridator.dataproc.service;

import com.bridator.dataproc.common.util.DateUtil;
import com.bridator.dataproc.jdbc.JdbcOperation;
import com.bridator.dataproc.model.DpBatMpp;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service("procCommonService")
public class ProcCommonServiceImpl  implements  ProcCommonService {
    @Resource
    private JdbcOperation jdbcOperation;

    @Override
    public DpBatMpp getDpBatMpp(String taskId, String stepId) {
        // Selects by both task id and step id; execute treats a null result as not found.
        String sqlDpBatMpp = "select *"
                + " from DP_BAT_MPP where BAT_TASK_ID=? and BAT_STEP_ID=?";
        DpBatMpp dpBatMpp = jdbcOperation.queryForObject(sqlDpBatMpp,
                new Object[] { taskId, stepId }, DpBatMpp.class);
        return dpBatMpp;
    }

    /**
     * 取系统工作日期，无批量控制记录时取当前日期
     */
    @Override
    public String queryWorkDate() {
        String workDate = null;
        String sqlBatCtl = "select * from BAT_CTL";
        List<Map<String, Object>> lBatCtl = jdbcOperation
                .queryForList(sqlBatCtl);
        // Only the first BAT_CTL row is read; with no rows, the current date in pattern yyyyMMdd
        // is used.
        if (lBatCtl == null || lBatCtl.isEmpty()) {
            workDate = DateUtil.getNow("yyyyMMdd");
        } else {
            workDate = String.valueOf(lBatCtl.get(0).get("BAT_DATE"));
        }
        return workDate;
    }


    @Override
    @Transactional
    public int[] batchCommitSql(String sql, List<Object[]> lo) {
        return jdbcOperation.batchUpdate(sql, lo);
    }

    @Override
    @Transactional
    public int update(String sql) {
        return jdbcOperation.update(sql);
    }



}
