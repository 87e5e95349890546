/*
 * Base for pooled jobs: a Runnable with a RunStatus that starts as needRun, which the dispatcher
 * checks. finalize passes the object to returnDataProcs, which marks it ran.
 */
package com.bridator.dataproc.pool;

/**
 * 数据集抽象父类，包含重要属性：数据集运行状态 
 */
public abstract class DataProcSuper implements Runnable {

	//数据运行状态（默认需要运行）
	private RunStatus runStatus = RunStatus.needRun;
	
	/**
	 * 重写run方法
	 */
	@Override
	public abstract void run();
	
	/**
	 * 添加Finalize，确保当对象被回收时，返还至对象池
	 */
	@Override
	public void finalize() throws Throwable {
        DataProcPool.returnDataProcs(this);
		super.finalize();
	}

	public RunStatus getRunStatus() {
		return runStatus;
	}

	public void setRunStatus(RunStatus runStatus) {
		this.runStatus = runStatus;
	}
}
