/*
 * Declares shared processing lookups: the batch mapping for a task step, the work date, and
 * batched and single SQL updates.
 */
package com.bridator.dataproc.service;

import com.bridator.dataproc.model.DpBatMpp;

import java.util.List;

/**
 * 处理逻辑公共接口
 *
 */
public interface ProcCommonService {
    // 根据任务ID,任务顺序号 查询 批量映射配置表
    DpBatMpp getDpBatMpp(String taskId, String stepId);

    String queryWorkDate();

    int[] batchCommitSql(String sql, List<Object[]> lo);

    int update(String sql);
}
