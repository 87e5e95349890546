package com.bridator.dataproc.pool;

/**
 * 运行状态枚举
 */
public enum RunStatus {
	//初始化
	init,
	//需要运行状态
	needRun,
	//不要运行状态
	notRun,
	//正在运行状态
	running,
	//已经运行状态
	ran;
}
