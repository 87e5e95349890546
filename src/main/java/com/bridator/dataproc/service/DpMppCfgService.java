package com.bridator.dataproc.service;

/**
 * Step contract like DpExpCfgService: execute returns the step result, and writeLog records it.
 */
public interface DpMppCfgService {
	
	/**
	 * 执行方法
	 * @param taskId	任务id
	 * @param stepId	步骤id
	 */
	public boolean execute(String taskId, String stepId);
	
	/**
	 * 记录日志
	 * @param starttime			该步骤开始时间
	 * @param endtime			该步骤结束时间
	 * @param isSucess			该步骤执行结果是否成功
	 * @param runtimeId			任务执行的唯一标识符
	 * @param stepId			该步骤的id
	 * @return 无
	 */
	public void writeLog(String starttime, String endtime, boolean isSucess, long runtimeId, String stepId);
	
}
