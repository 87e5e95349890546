/*
 * Pushes 50 needRun jobs through occupyPosition. Once all 30 positions are busy, each further call
 * blocks until a finished job frees a position.
 */
package com.bridator.dataproc.pool;

/**
 * 测试此数据集池（对象池）的性能 
 */
public class Test{
	
	/**
	 * 测试main函数
	 */
	public static void main(String[] args){
        //这里要测试的只是占位置
        for (int i = 0; i < 50; i++) {
        	CommonDataProc dataProc = new CommonDataProc(RunStatus.needRun);
        	//输出此数据集的内存地址
        	System.err.println("dataProc[" + i + "]地址：" + dataProc);
            DataProcPool.occupyPosition(dataProc);
		}
	}

}
