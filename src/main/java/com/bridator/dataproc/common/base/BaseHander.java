package com.bridator.dataproc.common.base;

/**
 * 该接口用来对实际的数据处理服务统一的方法
 */
public interface BaseHander {
	
	/**
	 * 实际的处理
	 */
	public BaseMsg execute();

	
}
