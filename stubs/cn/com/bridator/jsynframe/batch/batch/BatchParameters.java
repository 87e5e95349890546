/*
 * 替身（stand-in）：批处理框架 cn.com.bridator.jsynframe 不在公开仓库中提供，
 * 此处只为让本项目的批处理步骤能够编译和运行，不是该框架本身。
 */
package cn.com.bridator.jsynframe.batch.batch;

/**
 * 批处理步骤的运行参数（替身），只保留步骤类读取的任务ID、步骤ID和运行ID
 */
public class BatchParameters {

	private final String taskId;
	private final String stepId;
	private final long runtimeId;

	/**
	 * 参数顺序与调用方一致：(名称, 批次, 任务ID, 步骤ID, 运行ID, 日期, 附加参数)，
	 * 替身只保存步骤类读取的三个值
	 */
	public BatchParameters(String name, long batchId, String taskId, String stepId, long runtimeId,
			String date, String extra) {
		this.taskId = taskId;
		this.stepId = stepId;
		this.runtimeId = runtimeId;
	}

	public String getTaskId() {
		return taskId;
	}

	public String getStepId() {
		return stepId;
	}

	public long getRuntimeId() {
		return runtimeId;
	}
}
