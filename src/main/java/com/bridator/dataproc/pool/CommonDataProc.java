/*
 * Default placeholder job for free pool positions. The no-argument constructor sets init, so the
 * dispatcher skips it. If it is run anyway, it only logs a warning and hands its position back.
 */
package com.bridator.dataproc.pool;

import com.bridator.dataproc.common.util.LogUtil;

/**
 * 一般的数据集实体类 
 */
class CommonDataProc extends DataProcSuper {

	private static final LogUtil log = new LogUtil(CommonDataProc.class);
	
	/**
	 * 构造函数
	 */
	public CommonDataProc(){
		super.setRunStatus(RunStatus.init);
	}
	
	/**
	 * 构造函数
	 * @param runStatus
	 */
	public CommonDataProc(RunStatus runStatus){
		super.setRunStatus(runStatus);
	}
	
	/**
	 * 重写run方法
	 */
	@Override
	public void run() {
		//什么也不干，只记录日志
		log.warn("此次数据处理运行了公共处理类！线程号为：" + Thread.currentThread().getId());
        //将数据集返还到对象池中
        DataProcPool.returnDataProcs(this);
	}

}
