/*
 * 替身（stand-in）：批处理框架 cn.com.bridator.jsynframe 不在公开仓库中提供，
 * 此处只为让本项目的批处理步骤能够编译和运行，不是该框架本身。
 */
package cn.com.bridator.jsynframe.batch.batch;

import cn.com.bridator.jsynframe.util.ExceptionBase;

/**
 * 批处理步骤基类（替身）：由子类实现 execute
 */
public abstract class BatchServerBase {

	/**
	 * 步骤类自己从参数中读取任务ID、步骤ID和运行ID，替身不再保存
	 */
	public BatchServerBase(BatchParameters batchParameters) throws ExceptionBase {
	}

	/**
	 * 执行批处理步骤，返回是否成功
	 */
	protected abstract boolean execute() throws ExceptionBase;
}
